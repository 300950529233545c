package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** AppSettings */
public class AppSettings {
	public static final int COMP_OS_DOWNLOADING = 1;
	public static final int DOWNLOADING = 2;
	public static Object accuracyChoice;
	public static int accuracyIndex;
	public static double accuracyValue;
	public static AMapLocationProvider amapLocator;
	public static double angle;
	public static boolean askAgain;
	public static boolean autoRecognize;
	public static int autoReturnTime;
	public static boolean auxLocEnabled;
	public static boolean bHidePluginBtn;
	public static boolean bTourEnabled;
	public static int beelineSelMode;
	public static boolean bgFlag;
	public static boolean bluetoothKey;
	public static Integer btKeyDoubleClickNext;
	public static Integer btKeyDoubleClickPause;
	public static Integer btKeyDoubleClickPrevious;
	public static Integer btKeyDoubleClickVolumeDown;
	public static Integer btKeyDoubleClickVolumeUp;
	public static Integer btKeyNext;
	public static Integer btKeyPause;
	public static Integer btKeyPrevious;
	public static Integer btKeyVolumeDown;
	public static Integer btKeyVolumeUp;
	public static Object busyFlag = "busyFlag";
	public static Object busyLock = "busyLock";
	public static Object busyView;
	public static int buttonBgAlpha;
	public static int buttonBgClrMode;
	public static int buttonScalePercent;
	public static boolean buyDisabled;
	/** Data of the open CAD file, dropped when another file loads. */
	public static final HashMap<String, Object> cache = new HashMap<String, Object>();
	public static boolean cadLoaded;
	public static boolean cadRendering;
	public static boolean cameraDisabled;
	public static boolean cameraPreviewWater;
	public static String cameraResult;
	public static boolean cellularWarnOff;
	public static int centerCrossMode;
	public static boolean closeMenusOnLocate;
	public static int compassAlpha;
	public static boolean compassFollow;
	public static int compassId;
	public static boolean compassLocked;
	public static boolean compressExport;
	public static boolean continuousShoot;
	public static int curCompassId;
	public static boolean cusMapChildFullScreen;
	public static boolean cusMapFullScreen;
	public static boolean cusMapImported;
	public static boolean customCompass;
	public static int customCompassState;
	public static boolean customItems;
	public static boolean darkMode;
	public static boolean darkTheme;
	public static double declination;
	public static int defaultMapScale;
	/** The screen's density scale (1 at 160 dpi) and its rounded level; read by load. */
	public static float density;
	public static int densityLevel;
	public static Object directSendFlag = "directSendFlag";
	public static boolean disableSystemUiFlags;
	/** The items of the DXF file loaded into the map. */
	public static ArrayList<Object> dxfItems = new ArrayList<>();
	public static boolean dxfLoaded;
	public static boolean enable3DTo2D;
	public static boolean enable3dTo2d;
	public static boolean enter3dFullScreen;
	public static boolean errorReportEnabled;
	public static double eyeAngle;
	public static double eyeDistance;
	public static int eyeDistanceType;
	public static int favGroupId;
	public static boolean followMode;
	public static boolean followMyPosition;
	public static boolean followRoadMode;
	public static int fontScale;
	public static int forumFlag;
	public static boolean fromFavorite;
	public static boolean fullScreen;
	public static boolean fullScreenEnabled;
	public static boolean fullScreenHideTopBar;
	public static boolean fullWnd;
	public static boolean fullscreen;
	public static int gps3dPitch;
	public static boolean gps3dPitchLocked;
	public static int gps3dRotate;
	public static boolean gps3dRotateLocked;
	public static boolean hideCompassView;
	public static boolean hideHiddenFiles;
	public static boolean hidePurchase;
	public static boolean hideToolbarLocateButton;
	public static int highlightTrackId;
	public static boolean htmlFloat;
	public static int htmlFloatMode;
	public static int iEndScriptAction;
	public static int iconScale;
	public static int iconSize;
	public static boolean includeObject;
	public static int innerImgScale;
	public static boolean isTablet;
	public static boolean k;
	public static boolean keep3dFullScreen;
	public static boolean keepScriptPlaying;
	public static int keyDownAction;
	public static int keyNextAction;
	public static int keyPlayPauseAction;
	public static int keyPrevAction;
	public static int keyUpAction;
	public static int labelPosition;
	public static boolean landscapeOnly;
	public static int lastGroupId;
	public static int lastListPos;
	public static String lastPhotoName;
	public static Object loadingTarget = "loadingTarget";
	public static int locModule;
	public static boolean locateFollowMode;
	public static boolean locationEnabled;
	public static int locationMode;
	public static boolean lockAngle;
	public static aldadorMapActivity mainActivity;
	public static int mapLevel;
	public static boolean mapNoRotate;
	public static double mapScale;
	public static boolean mapSelFullScreen;
	public static int minMoveIndex;
	public static boolean modelBrowseMode;
	public static boolean modelBrowsing;
	public static int moveMode;
	public static boolean moveObjRelated;
	public static int moveObjType;
	public static int moveRelated;
	public static int moveStartMode;
	public static boolean moveStarted;
	public static int myLocWndHideFlags;
	public static boolean nameAttachByLabel;
	public static boolean nameByAddress;
	public static boolean nameByShape;
	public static boolean nameEditPopup;
	public static boolean nameLabelByAddress;
	public static boolean nameLabelByShape;
	public static boolean navigating;
	public static boolean needRestoreMapView;
	public static int nextPhotoGroup;
	public static String noteText;
	public static boolean notifyAttach;
	public static boolean notifyOnLogout;
	public static boolean permissionExplainMode;
	public static boolean permissionTipEnabled;
	public static int photoGroup;
	public static boolean photoHasGps;
	public static int photoPosMode;
	public static long photoTime;
	public static int pickState;
	public static long pickTime;
	public static int pickType;
	public static boolean pinchLock;
	public static boolean popNotify;
	public static int previewHeight;
	public static int previewWidth;
	public static Object progressFlag = "progressFlag";
	public static Object progressFlagKey = "progressFlagKey";
	public static Object progressShown = "progressShown";
	public static boolean quickFavCustomNum;
	public static Object quickFavNameRuleNum;
	public static int quickFavObjId;
	public static int quickFavState;
	public static boolean quickSinglePhoto;
	public static String recordPath;
	public static boolean refreshOnDisconnect;
	public static boolean refreshOnSurroundToggle;
	public static boolean refreshPending;
	public static boolean rotateLock;
	public static boolean routeFollowMode;
	public static int runningScriptObjId;
	public static float scale;
	public static boolean scaleFullScreen;
	public static boolean selLocShareFullScreen;
	public static int shakeAction;
	public static boolean show3dButton;
	public static boolean show3dCompass;
	public static boolean show3dModel;
	public static boolean showAddress;
	public static boolean showAltitude;
	public static boolean showAttachDialog;
	public static boolean showBeelineButton;
	public static boolean showCenterCrossOption;
	public static boolean showClearTempButton;
	public static boolean showCompass;
	public static boolean showCompassOnLocate;
	public static boolean showCompassSettingButton;
	public static boolean showCreateTime;
	public static boolean showCustomGrid;
	public static boolean showDate;
	public static boolean showDestLineNavButton;
	public static boolean showEditDialog;
	public static boolean showFullScreenButton;
	public static boolean showLatLon;
	public static boolean showLayer;
	public static boolean showLayerSwitchButton;
	public static boolean showLocationSettingButton;
	public static boolean showMachineCode;
	public static boolean showMainToolbar;
	public static boolean showMapRecordButton;
	public static boolean showModifyTime;
	public static boolean showNavTip;
	public static boolean showNote;
	public static boolean showPeripheralButton;
	public static boolean showPhoneOrientation;
	public static boolean showPhotoTagButton;
	public static boolean showPlaneCoord;
	public static boolean showQrCode;
	public static boolean showQuickFavoriteButton;
	public static boolean showQuickSwitchMapButton;
	public static boolean showRationale;
	public static boolean showRecordTagButton;
	public static boolean showScaleBar;
	public static boolean showSelectMapButton;
	public static boolean showStorageHint;
	public static boolean showTagName;
	public static boolean showTextTagButton;
	public static boolean showTime;
	public static boolean showTimeOfDay;
	public static boolean showTitle;
	public static boolean showUserName;
	public static boolean showWeekday;
	public static boolean showZoomButtons;
	public static boolean signFloatButton;
	public static int signatureMode;
	public static boolean simpleMode;
	public static boolean singleCheckFullScreen;
	public static boolean skipHideLocalFavHint;
	public static boolean soundNotify;
	public static boolean splitInPortrait;
	public static int splitMapType;
	/** The split view: its type (1 left/right, 2 top/bottom), map and history date. */
	public static class SplitViewSet {
		public int iType;
		public int idMap;
		public long tmDate;
	}
	public static SplitViewSet splitViewSet = new SplitViewSet();
	public static boolean splitWindow;
	public static boolean storageTipFlag;
	public static boolean sunAnimating;
	public static boolean surround3d;
	public static boolean switchToMapOnLocate;
	public static int themeMode;
	public static String tiandituWebUrl;
	public static boolean tileCacheEnabled;
	public static String titleText;
	public static boolean titleUnderline;
	public static int tmpMapScriptIdx;
	public static int toolbarAlpha;
	public static int toolbarClrMode;
	public static boolean useOwnCamera;
	public static boolean usePermissionDialog;
	public static boolean useScreenCenter;
	public static boolean vibrateNotify;
	public static int videoQuality;
	public static boolean viewingCresdaArea;
	public static boolean volumeKeyEnabled;
	public static boolean watermarkAddress;
	public static boolean watermarkDirection;
	public static boolean watermarkImage;
	public static boolean watermarkLogo;
	public static boolean watermarkPrompt;
	public static boolean watermarkRemark;
	public static boolean watermarkText;
	public static boolean watermarkTime;
	public static boolean webThirdParty;
	public static int window1ItemCount;
	public static int window2ItemCount;
	public static boolean wndFull;
	public static Object workingView;
	public static boolean getBoolean(Activity a0, String a1, boolean a2) {
		return prefs(a0).getBoolean(a1, a2);
	}
	public static int getInt(Activity a0, String a1, int a2) {
		return prefs(a0).getInt(a1, a2);
	}
	public static String getString(Activity a0, String a1, String a2) {
		return prefs(a0).getString(a1, a2);
	}
	public static void onStorageDenied(boolean denied) {
		setStorageDenied(denied);
	}
	public static void onStoragePermissionDenied(boolean denied) {
		setStorageDenied(denied);
	}
	public static void putBoolean(Activity a0, String a1, boolean a2) {
		prefs(a0).edit().putBoolean(a1, a2).apply();
	}
	public static void putInt(Activity a0, String a1, int a2) {
		prefs(a0).edit().putInt(a1, a2).apply();
	}
	public static void putString(Activity a0, String a1, String a2) {
		prefs(a0).edit().putString(a1, a2).apply();
	}
	public static void removeConfig(Activity a0, String a1) {
		prefs(a0).edit().remove(a1).apply();
	}
	public static void resetCustomButtons(boolean a0) {
		
	}
	public static void resetTitleBar(boolean a0) {
		
	}
	public static void saveBoolean(Activity a0, String a1, boolean a2) {
		putBoolean(a0, a1, a2);
	}
	public static void saveCompressChecked(boolean on) {
		setCompressExport(on);
	}
	public static void saveFavGroupId(int groupId) {
		favGroupId = groupId;
		store("favGroupId", groupId);
	}
	public static void setAccuracy(double a0) {
		accuracyValue = a0;
		store("accuracy", a0);
	}
	public static void setAccuracyIndex(int a0) {
		accuracyIndex = a0;
		store("accuracyIndex", accuracyIndex);
	}
	public static void setAngle(double a0) {
		angle = a0;
		store("angle", angle);
	}
	public static void setAnglePanelFlag(boolean a0) {
		store("anglePanelFlag", a0);
	}
	public static void setAskAgain(boolean a0) {
		askAgain = a0;
		store("askAgain", askAgain);
	}
	public static void setAutoRecognize(boolean a0) {
		autoRecognize = a0;
		store("autoRecognize", autoRecognize);
	}
	public static void setAuxLocEnabled(boolean a0) {
		auxLocEnabled = a0;
		store("auxLocEnabled", auxLocEnabled);
	}
	public static void setBackgroundEnabled(boolean a0) {
		store("backgroundEnabled", a0);
	}
	public static void setBeelineSelMode(int a0) {
		beelineSelMode = a0;
		store("beelineSelMode", beelineSelMode);
	}
	public static void setBluetoothKey(boolean a0) {
		bluetoothKey = a0;
		store("bluetoothKey", bluetoothKey);
	}
	public static void setBtKeyDoubleClickNext(Integer a0) {
		btKeyDoubleClickNext = a0;
		store("btKeyDoubleClickNext", btKeyDoubleClickNext);
	}
	public static void setBtKeyDoubleClickPause(Integer a0) {
		btKeyDoubleClickPause = a0;
		store("btKeyDoubleClickPause", btKeyDoubleClickPause);
	}
	public static void setBtKeyDoubleClickPrevious(Integer a0) {
		btKeyDoubleClickPrevious = a0;
		store("btKeyDoubleClickPrevious", btKeyDoubleClickPrevious);
	}
	public static void setBtKeyDoubleClickVolumeDown(Integer a0) {
		btKeyDoubleClickVolumeDown = a0;
		store("btKeyDoubleClickVolumeDown", btKeyDoubleClickVolumeDown);
	}
	public static void setBtKeyDoubleClickVolumeUp(Integer a0) {
		btKeyDoubleClickVolumeUp = a0;
		store("btKeyDoubleClickVolumeUp", btKeyDoubleClickVolumeUp);
	}
	public static void setBtKeyNext(Integer a0) {
		btKeyNext = a0;
		store("btKeyNext", btKeyNext);
	}
	public static void setBtKeyPause(Integer a0) {
		btKeyPause = a0;
		store("btKeyPause", btKeyPause);
	}
	public static void setBtKeyPrevious(Integer a0) {
		btKeyPrevious = a0;
		store("btKeyPrevious", btKeyPrevious);
	}
	public static void setBtKeyVolumeDown(Integer a0) {
		btKeyVolumeDown = a0;
		store("btKeyVolumeDown", btKeyVolumeDown);
	}
	public static void setBtKeyVolumeUp(Integer a0) {
		btKeyVolumeUp = a0;
		store("btKeyVolumeUp", btKeyVolumeUp);
	}
	public static void setBtnScale(int a0) {
		store("btnScale", a0);
	}
	public static void setBtnSizeLevel(int a0) {
		store("btnSizeLevel", a0);
	}
	public static void setButtonBgClrMode(int a0) {
		buttonBgClrMode = a0;
		store("buttonBgClrMode", buttonBgClrMode);
	}
	public static void setButtonScalePercent(int a0) {
		buttonScalePercent = a0;
		store("buttonScalePercent", buttonScalePercent);
	}
	public static void setCameraPreviewWater(boolean a0) {
		cameraPreviewWater = a0;
		store("cameraPreviewWater", cameraPreviewWater);
	}
	public static void setCellularWarnOff(boolean a0) {
		cellularWarnOff = a0;
		store("cellularWarnOff", cellularWarnOff);
	}
	public static void setCenterCrossMode(int a0) {
		centerCrossMode = a0;
		store("centerCrossMode", centerCrossMode);
	}
	public static void setCompassId(int a0) {
		compassId = curCompassId = a0;
		store("compassId", compassId);
	}
	public static void setCompassOption(boolean a0) {
		store("compassOption", a0);
	}
	public static void setCompassRotateMode(int a0) {
		store("compassRotateMode", a0);
	}
	public static void setCompressExport(boolean a0) {
		compressExport = a0;
		store("compressExport", compressExport);
	}
	public static void setCusMapChanged(boolean a0) {
		store("cusMapChanged", a0);
	}
	public static void setCustomItems(boolean a0) {
		customItems = a0;
		store("customItems", customItems);
	}
	public static void setCustomMainAlpha(boolean a0) {
		store("customMainAlpha", a0);
	}
	public static void setCustomMainColor(boolean a0) {
		store("customMainColor", a0);
	}
	public static void setCustomToolbarOn(int a0) {
		store("customToolbarOn", a0);
	}
	public static void setDeclination(double a0) {
		declination = a0;
		store("declination", declination);
	}
	public static void setExtDevBtnVisible(boolean a0) {
		store("extDevBtnVisible", a0);
	}
	public static void setExtNoteBarSize(int a0) {
		store("extNoteBarSize", a0);
	}
	public static void setEyeAngle(double a0) {
		eyeAngle = a0;
		store("eyeAngle", eyeAngle);
	}
	public static void setEyeDistance(double a0) {
		eyeDistance = a0;
		store("eyeDistance", eyeDistance);
	}
	public static void setFloatButtonMode(boolean a0) {
		store("floatButtonMode", a0);
	}
	public static void setFollowMyPosition(boolean a0) {
		followMyPosition = a0;
		store("followMyPosition", followMyPosition);
	}
	public static void setFullScreenHideTopBar(boolean a0) {
		fullScreenHideTopBar = a0;
		store("fullScreenHideTopBar", fullScreenHideTopBar);
	}
	public static void setGpsSettingsScale(int a0) {
		store("gpsSettingsScale", a0);
	}
	public static void setGpsSettingsSizeLevel(int a0) {
		store("gpsSettingsSizeLevel", a0);
	}
	public static void setHideToolbarLocateButton(boolean a0) {
		hideToolbarLocateButton = a0;
		store("hideToolbarLocateButton", hideToolbarLocateButton);
	}
	public static void setHtmlFloat(boolean a0) {
		htmlFloat = a0;
		store("htmlFloat", htmlFloat);
	}
	public static void setHtmlFloatMode(int a0) {
		htmlFloatMode = a0;
		store("htmlFloatMode", htmlFloatMode);
	}
	public static void setIncludeObject(boolean a0) {
		includeObject = a0;
		store("includeObject", includeObject);
	}
	public static void setLabelPosition(int a0) {
		labelPosition = a0;
		store("labelPosition", labelPosition);
	}
	public static void setLocModule(int a0) {
		locModule = a0;
		store("locModule", locModule);
	}
	public static void setLocationEnabled(boolean a0) {
		locationEnabled = a0;
		store("locationEnabled", locationEnabled);
	}
	public static void setLocationMode(int a0) {
		locationMode = a0;
		store("locationMode", locationMode);
	}
	public static void setLockAngle(boolean a0) {
		lockAngle = a0;
		store("lockAngle", lockAngle);
	}
	public static void setMapNoRotate(boolean a0) {
		mapNoRotate = a0;
		store("mapNoRotate", mapNoRotate);
	}
	public static void setMapScale(double a0) {
		mapScale = a0;
		store("mapScale", mapScale);
	}
	public static void setMyLocWndHideFlags(int a0) {
		myLocWndHideFlags = a0;
		store("myLocWndHideFlags", myLocWndHideFlags);
	}
	public static void setNameAttachByLabel(boolean a0) {
		nameAttachByLabel = a0;
		store("nameAttachByLabel", nameAttachByLabel);
	}
	public static void setNameEditPopup(boolean a0) {
		nameEditPopup = a0;
		store("nameEditPopup", nameEditPopup);
	}
	public static void setNameLabelByAddress(boolean a0) {
		nameLabelByAddress = a0;
		store("nameLabelByAddress", nameLabelByAddress);
	}
	public static void setNameLabelByShape(boolean a0) {
		nameLabelByShape = a0;
		store("nameLabelByShape", nameLabelByShape);
	}
	public static void setNeedRefresh(boolean a0) {
		store("needRefresh", a0);
	}
	public static void setPermissionDenied(boolean a0) {
		store("permissionDenied", a0);
	}
	public static void setPhotoNote(String a0) {
		noteText = a0;
		store("photoNote", a0);
	}
	public static void setPhotoTitle(String a0) {
		titleText = a0;
		store("photoTitle", a0);
	}
	public static void setPinchLock(boolean a0) {
		pinchLock = a0;
		store("pinchLock", pinchLock);
	}
	/** Turns pop-up notifications on (time 0) or off (-1). */
	public static void setPopNotify(long time, boolean save) {
		popNotify = time == 0;
		if (save) store("popNotify", popNotify);
	}
	public static void setPreviewHeight(int a0) {
		previewHeight = a0;
		store("previewHeight", previewHeight);
	}
	public static void setPreviewWidth(int a0) {
		previewWidth = a0;
		store("previewWidth", previewWidth);
	}
	public static void setQuickSinglePhoto(boolean a0) {
		quickSinglePhoto = a0;
		store("quickSinglePhoto", quickSinglePhoto);
	}
	public static void setRotateLock(boolean a0) {
		rotateLock = a0;
		store("rotateLock", rotateLock);
	}
	public static void setRotatePanelFlag(boolean a0) {
		store("rotatePanelFlag", a0);
	}
	public static void setShow3dButton(boolean a0) {
		show3dButton = a0;
		store("show3dButton", show3dButton);
	}
	public static void setShow3dCompass(boolean a0) {
		show3dCompass = a0;
		store("show3dCompass", show3dCompass);
	}
	public static void setShow3dModel(boolean a0) {
		show3dModel = a0;
		store("show3dModel", show3dModel);
	}
	public static void setShow3dOptBtn(boolean a0) {
		store("show3dOptBtn", a0);
	}
	public static void setShowAddress(boolean a0) {
		showAddress = a0;
		store("showAddress", showAddress);
	}
	public static void setShowAltitude(boolean a0) {
		showAltitude = a0;
		store("showAltitude", showAltitude);
	}
	public static void setShowBeelineButton(boolean a0) {
		showBeelineButton = a0;
		store("showBeelineButton", showBeelineButton);
	}
	public static void setShowClearTempButton(boolean a0) {
		showClearTempButton = a0;
		store("showClearTempButton", showClearTempButton);
	}
	public static void setShowCompassOnLocate(boolean a0) {
		showCompassOnLocate = a0;
		store("showCompassOnLocate", showCompassOnLocate);
	}
	public static void setShowCompassSettingButton(boolean a0) {
		showCompassSettingButton = a0;
		store("showCompassSettingButton", showCompassSettingButton);
	}
	public static void setShowCompassToolbar(boolean a0) {
		store("showCompassToolbar", a0);
	}
	public static void setShowCourseBtn(boolean a0) {
		store("showCourseBtn", a0);
	}
	public static void setShowCreateTime(boolean a0) {
		showCreateTime = a0;
		store("showCreateTime", showCreateTime);
	}
	public static void setShowDate(boolean a0) {
		showDate = a0;
		store("showDate", showDate);
	}
	public static void setShowDestLineNavButton(boolean a0) {
		showDestLineNavButton = a0;
		store("showDestLineNavButton", showDestLineNavButton);
	}
	public static void setShowEditDialog(boolean a0) {
		showEditDialog = a0;
		store("showEditDialog", showEditDialog);
	}
	public static void setShowFullScreenBtn(boolean a0) {
		store("showFullScreenBtn", a0);
	}
	public static void setShowFullScreenButton(boolean a0) {
		showFullScreenButton = a0;
		store("showFullScreenButton", showFullScreenButton);
	}
	public static void setShowFullscreenLocBtn(boolean a0) {
		store("showFullscreenLocBtn", a0);
	}
	public static void setShowGpsInfoBtn(boolean a0) {
		store("showGpsInfoBtn", a0);
	}
	public static void setShowGpsSettingsBtn(boolean a0) {
		store("showGpsSettingsBtn", a0);
	}
	public static void setShowLatLon(boolean a0) {
		showLatLon = a0;
		store("showLatLon", showLatLon);
	}
	public static void setShowLayerSwitchBtn(boolean a0) {
		store("showLayerSwitchBtn", a0);
	}
	public static void setShowLayerSwitchButton(boolean a0) {
		showLayerSwitchButton = a0;
		store("showLayerSwitchButton", showLayerSwitchButton);
	}
	public static void setShowLead2DgpsBtn(boolean a0) {
		store("showLead2DgpsBtn", a0);
	}
	public static void setShowLexBtn(boolean a0) {
		store("showLexBtn", a0);
	}
	public static void setShowLocationSettingButton(boolean a0) {
		showLocationSettingButton = a0;
		store("showLocationSettingButton", showLocationSettingButton);
	}
	public static void setShowMachineCode(boolean a0) {
		showMachineCode = a0;
		store("showMachineCode", showMachineCode);
	}
	public static void setShowMainToolbar(boolean a0) {
		showMainToolbar = a0;
		store("showMainToolbar", showMainToolbar);
	}
	public static void setShowMapRecordButton(boolean a0) {
		showMapRecordButton = a0;
		store("showMapRecordButton", showMapRecordButton);
	}
	public static void setShowMapSwitchBtn(boolean a0) {
		store("showMapSwitchBtn", a0);
	}
	public static void setShowModifyTime(boolean a0) {
		showModifyTime = a0;
		store("showModifyTime", showModifyTime);
	}
	public static void setShowNavTip(boolean a0) {
		showNavTip = a0;
		store("showNavTip", showNavTip);
	}
	public static void setShowNote(boolean a0) {
		showNote = a0;
		store("showNote", showNote);
	}
	public static void setShowOtherDeviceBtn(boolean a0) {
		store("showOtherDeviceBtn", a0);
	}
	public static void setShowPeripheralButton(boolean a0) {
		showPeripheralButton = a0;
		store("showPeripheralButton", showPeripheralButton);
	}
	public static void setShowPermissionRationale(boolean a0) {
		store("showPermissionRationale", a0);
	}
	public static void setShowPhoneOrientation(boolean a0) {
		showPhoneOrientation = a0;
		store("showPhoneOrientation", showPhoneOrientation);
	}
	public static void setShowPhotoBtn(boolean a0) {
		store("showPhotoBtn", a0);
	}
	public static void setShowPhotoTagButton(boolean a0) {
		showPhotoTagButton = a0;
		store("showPhotoTagButton", showPhotoTagButton);
	}
	public static void setShowPlaneCoord(boolean a0) {
		showPlaneCoord = a0;
		store("showPlaneCoord", showPlaneCoord);
	}
	public static void setShowQrCode(boolean a0) {
		showQrCode = a0;
		store("showQrCode", showQrCode);
	}
	public static void setShowQuickFavoriteButton(boolean a0) {
		showQuickFavoriteButton = a0;
		store("showQuickFavoriteButton", showQuickFavoriteButton);
	}
	public static void setShowQuickSwitchMapButton(boolean a0) {
		showQuickSwitchMapButton = a0;
		store("showQuickSwitchMapButton", showQuickSwitchMapButton);
	}
	public static void setShowRecentLocalDataBtn(boolean a0) {
		store("showRecentLocalDataBtn", a0);
	}
	public static void setShowRecordTagButton(boolean a0) {
		showRecordTagButton = a0;
		store("showRecordTagButton", showRecordTagButton);
	}
	public static void setShowRelocateBtn(boolean a0) {
		store("showRelocateBtn", a0);
	}
	public static void setShowScaleBar(boolean a0) {
		showScaleBar = a0;
		store("showScaleBar", showScaleBar);
	}
	public static void setShowScaleLayout(boolean a0) {
		store("showScaleLayout", a0);
	}
	public static void setShowSelectMapButton(boolean a0) {
		showSelectMapButton = a0;
		store("showSelectMapButton", showSelectMapButton);
	}
	public static void setShowTagName(boolean a0) {
		showTagName = a0;
		store("showTagName", showTagName);
	}
	public static void setShowTextNoteBtn(boolean a0) {
		store("showTextNoteBtn", a0);
	}
	public static void setShowTextTagButton(boolean a0) {
		showTextTagButton = a0;
		store("showTextTagButton", showTextTagButton);
	}
	public static void setShowTime(boolean a0) {
		showTime = a0;
		store("showTime", showTime);
	}
	public static void setShowTimeOfDay(boolean a0) {
		showTimeOfDay = a0;
		store("showTimeOfDay", showTimeOfDay);
	}
	public static void setShowTitle(boolean a0) {
		showTitle = a0;
		store("showTitle", showTitle);
	}
	public static void setShowUserName(boolean a0) {
		showUserName = a0;
		store("showUserName", showUserName);
	}
	public static void setShowVoiceBtn(boolean a0) {
		store("showVoiceBtn", a0);
	}
	public static void setShowWeekday(boolean a0) {
		showWeekday = a0;
		store("showWeekday", showWeekday);
	}
	public static void setShowZoomBtns(boolean a0) {
		store("showZoomBtns", a0);
	}
	public static void setShowZoomButtons(boolean a0) {
		showZoomButtons = a0;
		store("showZoomButtons", showZoomButtons);
	}
	public static void setShowZoomInBtn(boolean a0) {
		store("showZoomInBtn", a0);
	}
	public static void setShowZoomOutBtn(boolean a0) {
		store("showZoomOutBtn", a0);
	}
	public static void setSignFloatButton(boolean a0) {
		signFloatButton = a0;
		store("signFloatButton", signFloatButton);
	}
	public static void setSignatureMode(int a0) {
		signatureMode = a0;
		store("signatureMode", signatureMode);
	}
	public static void setSkipHideLocalFavHint(boolean a0) {
		skipHideLocalFavHint = a0;
		store("skipHideLocalFavHint", skipHideLocalFavHint);
	}
	public static void setSoundNotify(boolean a0) {
		soundNotify = a0;
		store("soundNotify", soundNotify);
	}
	public static void setSplitInPortrait(boolean a0) {
		splitInPortrait = a0;
		store("splitInPortrait", splitInPortrait);
	}
	public static void setSplitViewType(int a0) {
		splitViewSet.iType = a0;
		store("splitViewType", a0);
	}
	public static void setSplitWindow(boolean a0) {
		splitWindow = a0;
		store("splitWindow", splitWindow);
	}
	public static void setStorageDenied(boolean a0) {
		store("storageDenied", a0);
	}
	public static void setThemeMode(int a0) {
		themeMode = a0;
		store("themeMode", themeMode);
	}
	public static void setTitleUnderline(boolean a0) {
		titleUnderline = a0;
		store("titleUnderline", titleUnderline);
	}
	public static void setToolbarClrMode(int a0) {
		toolbarClrMode = a0;
		store("toolbarClrMode", toolbarClrMode);
	}
	public static void setVibrateNotify(boolean a0) {
		vibrateNotify = a0;
		store("vibrateNotify", vibrateNotify);
	}
	public static void setVideoQuality(int a0) {
		videoQuality = a0;
		store("videoQuality", videoQuality);
	}
	public static void setWatermarkImage(boolean a0) {
		watermarkImage = a0;
		store("watermarkImage", watermarkImage);
	}
	public static void setWebThirdParty(boolean a0) {
		webThirdParty = a0;
		store("webThirdParty", webThirdParty);
	}
	public static void setWindow1ItemCount(int a0) {
		window1ItemCount = a0;
		store("window1ItemCount", window1ItemCount);
	}
	public static void setWindow2ItemCount(int a0) {
		window2ItemCount = a0;
		store("window2ItemCount", window2ItemCount);
	}
	public static void a1(boolean full) {
		setFullScreen(full);
		k = full;
	}
	public static void setButtonBgAlpha(int a0) {
		buttonBgAlpha = a0;
		store("buttonBgAlpha", buttonBgAlpha);
	}
	public static void setCusMapChildFullScreen(boolean a0) {
		cusMapChildFullScreen = a0;
		store("cusMapChildFullScreen", cusMapChildFullScreen);
	}
	public static void setCusMapFullScreen(boolean a0) {
		cusMapFullScreen = a0;
		store("cusMapFullScreen", cusMapFullScreen);
	}
	public static void setFullScreen(boolean a0) {
		fullScreen = a0;
		store("fullScreen", fullScreen);
	}
	public static void setFullWnd(boolean a0) {
		fullWnd = a0;
		store("fullWnd", fullWnd);
	}
	public static void setFullscreen(boolean a0) {
		fullscreen = a0;
		store("fullscreen", fullscreen);
	}
	public static void setHideHiddenFiles(boolean a0) {
		hideHiddenFiles = a0;
		store("hideHiddenFiles", hideHiddenFiles);
	}
	public static void setScaleFullScreen(boolean a0) {
		scaleFullScreen = a0;
		store("scaleFullScreen", scaleFullScreen);
	}
	public static void setSelLocShareFullScreen(boolean a0) {
		selLocShareFullScreen = a0;
		store("selLocShareFullScreen", selLocShareFullScreen);
	}
	public static void setShowMapSwitchBar(boolean a0) {
		store("showMapSwitchBar", a0);
	}
	public static void setSingleCheckFullScreen(boolean a0) {
		singleCheckFullScreen = a0;
		store("singleCheckFullScreen", singleCheckFullScreen);
	}
	public static void setToolbarAlpha(int a0) {
		toolbarAlpha = a0;
		store("toolbarAlpha", toolbarAlpha);
	}
	public static void setWndFull(boolean a0) {
		wndFull = a0;
		store("wndFull", wndFull);
	}
	public static void saveAutoReturnTime(int sec) {
		autoReturnTime = sec;
		store("autoReturnTime", sec);
	}
	public static void setCompassStatus(int a0) {
		store("compassStatus", a0);
	}
	public static void setEyeDistanceType(int a0) {
		eyeDistanceType = a0;
		store("eyeDistanceType", eyeDistanceType);
	}

	/** The app's settings file (the default preferences, as the settings screens use). */
	public static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
	}

	/** Stores one setting under its field name; a value stored is the value loaded next start. */
	static void store(String key, Object value) {
		Context ctx = aldadorMapApp.getAppContext();
		if (ctx == null) return;
		SharedPreferences.Editor e = prefs(ctx).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer) e.putInt(key, (Integer) value);
		else if (value instanceof Long) e.putLong(key, (Long) value);
		else if (value instanceof Float) e.putFloat(key, (Float) value);
		else if (value instanceof Double) e.putLong(key, Double.doubleToLongBits((Double) value));
		else if (value == null) e.remove(key);
		else e.putString(key, value.toString());
		e.apply();
	}

	/** A double that store() kept as its long bits. */
	static double loadDouble(SharedPreferences p, String key, double def) {
		return Double.longBitsToDouble(p.getLong(key, Double.doubleToLongBits(def)));
	}

	/** Reads back every setting that has a setter. */
	public static void load(Context ctx) {
		SharedPreferences p = prefs(ctx);
		density = ctx.getResources().getDisplayMetrics().density;
		densityLevel = Math.round(density);
		splitViewSet.iType = p.getInt("splitViewType", splitViewSet.iType);
		tiandituWebUrl = p.getString("tiandituWebUrl", tiandituWebUrl);
		AppState.geoVisAuthUrl = p.getString("geoVisAuthUrl", AppState.geoVisAuthUrl);
		AppState.geoVisAuthKey = p.getString("geoVisAuthKey", AppState.geoVisAuthKey);
		AppState.geoVisAuthSecret = p.getString("geoVisAuthSecret", AppState.geoVisAuthSecret);
		favGroupId = p.getInt("favGroupId", favGroupId);
		popNotify = p.getBoolean("popNotify", popNotify);
		autoReturnTime = p.getInt("autoReturnTime", autoReturnTime);
		accuracyIndex = p.getInt("accuracyIndex", accuracyIndex);
		accuracyValue = loadDouble(p, "accuracy", accuracyValue);
		angle = loadDouble(p, "angle", angle);
		askAgain = p.getBoolean("askAgain", askAgain);
		autoRecognize = p.getBoolean("autoRecognize", autoRecognize);
		auxLocEnabled = p.getBoolean("auxLocEnabled", auxLocEnabled);
		beelineSelMode = p.getInt("beelineSelMode", beelineSelMode);
		bluetoothKey = p.getBoolean("bluetoothKey", bluetoothKey);
		btKeyDoubleClickNext = p.getInt("btKeyDoubleClickNext", btKeyDoubleClickNext == null ? 0 : btKeyDoubleClickNext);
		btKeyDoubleClickPause = p.getInt("btKeyDoubleClickPause", btKeyDoubleClickPause == null ? 0 : btKeyDoubleClickPause);
		btKeyDoubleClickPrevious = p.getInt("btKeyDoubleClickPrevious", btKeyDoubleClickPrevious == null ? 0 : btKeyDoubleClickPrevious);
		btKeyDoubleClickVolumeDown = p.getInt("btKeyDoubleClickVolumeDown", btKeyDoubleClickVolumeDown == null ? 0 : btKeyDoubleClickVolumeDown);
		btKeyDoubleClickVolumeUp = p.getInt("btKeyDoubleClickVolumeUp", btKeyDoubleClickVolumeUp == null ? 0 : btKeyDoubleClickVolumeUp);
		btKeyNext = p.getInt("btKeyNext", btKeyNext == null ? 0 : btKeyNext);
		btKeyPause = p.getInt("btKeyPause", btKeyPause == null ? 0 : btKeyPause);
		btKeyPrevious = p.getInt("btKeyPrevious", btKeyPrevious == null ? 0 : btKeyPrevious);
		btKeyVolumeDown = p.getInt("btKeyVolumeDown", btKeyVolumeDown == null ? 0 : btKeyVolumeDown);
		btKeyVolumeUp = p.getInt("btKeyVolumeUp", btKeyVolumeUp == null ? 0 : btKeyVolumeUp);
		titleText = p.getString("photoTitle", titleText);
		noteText = p.getString("photoNote", noteText);
		buttonBgAlpha = p.getInt("buttonBgAlpha", buttonBgAlpha);
		buttonBgClrMode = p.getInt("buttonBgClrMode", buttonBgClrMode);
		buttonScalePercent = p.getInt("buttonScalePercent", buttonScalePercent);
		cameraPreviewWater = p.getBoolean("cameraPreviewWater", cameraPreviewWater);
		cellularWarnOff = p.getBoolean("cellularWarnOff", cellularWarnOff);
		centerCrossMode = p.getInt("centerCrossMode", centerCrossMode);
		curCompassId = compassId = p.getInt("compassId", compassId);
		compressExport = p.getBoolean("compressExport", compressExport);
		cusMapChildFullScreen = p.getBoolean("cusMapChildFullScreen", cusMapChildFullScreen);
		cusMapFullScreen = p.getBoolean("cusMapFullScreen", cusMapFullScreen);
		customItems = p.getBoolean("customItems", customItems);
		declination = loadDouble(p, "declination", declination);
		eyeAngle = loadDouble(p, "eyeAngle", eyeAngle);
		eyeDistance = loadDouble(p, "eyeDistance", eyeDistance);
		eyeDistanceType = p.getInt("eyeDistanceType", eyeDistanceType);
		followMyPosition = p.getBoolean("followMyPosition", followMyPosition);
		fullScreen = p.getBoolean("fullScreen", fullScreen);
		fullScreenHideTopBar = p.getBoolean("fullScreenHideTopBar", fullScreenHideTopBar);
		fullWnd = p.getBoolean("fullWnd", fullWnd);
		fullscreen = p.getBoolean("fullscreen", fullscreen);
		hideHiddenFiles = p.getBoolean("hideHiddenFiles", hideHiddenFiles);
		hideToolbarLocateButton = p.getBoolean("hideToolbarLocateButton", hideToolbarLocateButton);
		htmlFloat = p.getBoolean("htmlFloat", htmlFloat);
		htmlFloatMode = p.getInt("htmlFloatMode", htmlFloatMode);
		includeObject = p.getBoolean("includeObject", includeObject);
		labelPosition = p.getInt("labelPosition", labelPosition);
		locModule = p.getInt("locModule", locModule);
		keyDownAction = p.getInt("keyDownAction", keyDownAction);
		keyNextAction = p.getInt("keyNextAction", keyNextAction);
		keyPlayPauseAction = p.getInt("keyPlayPauseAction", keyPlayPauseAction);
		keyPrevAction = p.getInt("keyPrevAction", keyPrevAction);
		keyUpAction = p.getInt("keyUpAction", keyUpAction);
		locationEnabled = p.getBoolean("locationEnabled", locationEnabled);
		locationMode = p.getInt("locationMode", locationMode);
		lockAngle = p.getBoolean("lockAngle", lockAngle);
		mapNoRotate = p.getBoolean("mapNoRotate", mapNoRotate);
		mapScale = loadDouble(p, "mapScale", mapScale);
		myLocWndHideFlags = p.getInt("myLocWndHideFlags", myLocWndHideFlags);
		nameAttachByLabel = p.getBoolean("nameAttachByLabel", nameAttachByLabel);
		nameEditPopup = p.getBoolean("nameEditPopup", nameEditPopup);
		nameLabelByAddress = p.getBoolean("nameLabelByAddress", nameLabelByAddress);
		nameLabelByShape = p.getBoolean("nameLabelByShape", nameLabelByShape);
		pinchLock = p.getBoolean("pinchLock", pinchLock);
		previewHeight = p.getInt("previewHeight", previewHeight);
		previewWidth = p.getInt("previewWidth", previewWidth);
		quickSinglePhoto = p.getBoolean("quickSinglePhoto", quickSinglePhoto);
		rotateLock = p.getBoolean("rotateLock", rotateLock);
		scaleFullScreen = p.getBoolean("scaleFullScreen", scaleFullScreen);
		selLocShareFullScreen = p.getBoolean("selLocShareFullScreen", selLocShareFullScreen);
		show3dButton = p.getBoolean("show3dButton", show3dButton);
		show3dCompass = p.getBoolean("show3dCompass", show3dCompass);
		show3dModel = p.getBoolean("show3dModel", show3dModel);
		showAddress = p.getBoolean("showAddress", showAddress);
		showAltitude = p.getBoolean("showAltitude", showAltitude);
		showBeelineButton = p.getBoolean("showBeelineButton", showBeelineButton);
		showClearTempButton = p.getBoolean("showClearTempButton", showClearTempButton);
		showCompassOnLocate = p.getBoolean("showCompassOnLocate", showCompassOnLocate);
		showCompassSettingButton = p.getBoolean("showCompassSettingButton", showCompassSettingButton);
		showCreateTime = p.getBoolean("showCreateTime", showCreateTime);
		showDate = p.getBoolean("showDate", showDate);
		showDestLineNavButton = p.getBoolean("showDestLineNavButton", showDestLineNavButton);
		showEditDialog = p.getBoolean("showEditDialog", showEditDialog);
		showFullScreenButton = p.getBoolean("showFullScreenButton", showFullScreenButton);
		showLatLon = p.getBoolean("showLatLon", showLatLon);
		showLayerSwitchButton = p.getBoolean("showLayerSwitchButton", showLayerSwitchButton);
		showLocationSettingButton = p.getBoolean("showLocationSettingButton", showLocationSettingButton);
		showMachineCode = p.getBoolean("showMachineCode", showMachineCode);
		showMainToolbar = p.getBoolean("showMainToolbar", showMainToolbar);
		showMapRecordButton = p.getBoolean("showMapRecordButton", showMapRecordButton);
		showModifyTime = p.getBoolean("showModifyTime", showModifyTime);
		showNavTip = p.getBoolean("showNavTip", showNavTip);
		showNote = p.getBoolean("showNote", showNote);
		showPeripheralButton = p.getBoolean("showPeripheralButton", showPeripheralButton);
		showPhoneOrientation = p.getBoolean("showPhoneOrientation", showPhoneOrientation);
		showPhotoTagButton = p.getBoolean("showPhotoTagButton", showPhotoTagButton);
		showPlaneCoord = p.getBoolean("showPlaneCoord", showPlaneCoord);
		showQrCode = p.getBoolean("showQrCode", showQrCode);
		showQuickFavoriteButton = p.getBoolean("showQuickFavoriteButton", showQuickFavoriteButton);
		showQuickSwitchMapButton = p.getBoolean("showQuickSwitchMapButton", showQuickSwitchMapButton);
		showRecordTagButton = p.getBoolean("showRecordTagButton", showRecordTagButton);
		showScaleBar = p.getBoolean("showScaleBar", showScaleBar);
		showSelectMapButton = p.getBoolean("showSelectMapButton", showSelectMapButton);
		showTagName = p.getBoolean("showTagName", showTagName);
		showTextTagButton = p.getBoolean("showTextTagButton", showTextTagButton);
		showTime = p.getBoolean("showTime", showTime);
		showTimeOfDay = p.getBoolean("showTimeOfDay", showTimeOfDay);
		showTitle = p.getBoolean("showTitle", showTitle);
		showUserName = p.getBoolean("showUserName", showUserName);
		showWeekday = p.getBoolean("showWeekday", showWeekday);
		showZoomButtons = p.getBoolean("showZoomButtons", showZoomButtons);
		signFloatButton = p.getBoolean("signFloatButton", signFloatButton);
		signatureMode = p.getInt("signatureMode", signatureMode);
		singleCheckFullScreen = p.getBoolean("singleCheckFullScreen", singleCheckFullScreen);
		skipHideLocalFavHint = p.getBoolean("skipHideLocalFavHint", skipHideLocalFavHint);
		soundNotify = p.getBoolean("soundNotify", soundNotify);
		splitInPortrait = p.getBoolean("splitInPortrait", splitInPortrait);
		splitWindow = p.getBoolean("splitWindow", splitWindow);
		themeMode = p.getInt("themeMode", themeMode);
		titleUnderline = p.getBoolean("titleUnderline", titleUnderline);
		toolbarAlpha = p.getInt("toolbarAlpha", toolbarAlpha);
		toolbarClrMode = p.getInt("toolbarClrMode", toolbarClrMode);
		vibrateNotify = p.getBoolean("vibrateNotify", vibrateNotify);
		videoQuality = p.getInt("videoQuality", videoQuality);
		watermarkImage = p.getBoolean("watermarkImage", watermarkImage);
		webThirdParty = p.getBoolean("webThirdParty", webThirdParty);
		window1ItemCount = p.getInt("window1ItemCount", window1ItemCount);
		window2ItemCount = p.getInt("window2ItemCount", window2ItemCount);
		wndFull = p.getBoolean("wndFull", wndFull);
	}

}
