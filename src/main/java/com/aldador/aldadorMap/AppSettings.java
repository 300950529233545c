/*
 * Holds the map app's settings as public static fields that any code can read, and mirrors many of
 * them into the app's default preferences file. Most setters assign their field and then call
 * store. A few setters write only a preference key and no field. store picks the typed put from
 * the value's runtime class, keeps doubles as long bits and removes the key for null. load reads
 * each value back, using the field's current value as the default and loadDouble to undo the bit
 * encoding, and also sets the density fields. The get, put and remove helpers work on the same
 * file by key and never touch the fields.
 */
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
	/**
	 * Plain int codes; nothing in this class reads or writes them.
	 */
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
	/**
	 * Starts as an interned string literal, so any code that writes the same literal gets this
	 * very object.
	 */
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
	/**
	 * Set by load as Math.round(density). For example, 1.5 gives 2, 2.625 gives 3 and 0.75 gives
	 * 1. Until load runs it stays 0.
	 */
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
	/**
	 * This field is separate from fullScreen. Its own setter writes the key "fullscreen", and
	 * preference keys are case-sensitive, so the two values never mix.
	 */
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
	/**
	 * setRouteSetFullScreen assigns this only in memory, and load does not read it. After a
	 * restart it is false, while the fullScreen value stored alongside it does come back.
	 */
	public static boolean routeSetFullScreen;
	public static boolean keep3dFullScreen;
	public static boolean keepScriptPlaying;
	/**
	 * load restores these five key actions under their field names. No setter here writes them, so
	 * putInt with the same key is the way this class can change them on disk.
	 */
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
		/**
		 * setSplitViewType stores this under "splitViewType", and load reads it back first. idMap
		 * and tmDate are kept in memory only.
		 */
		public int iType;
		public int idMap;
		public long tmDate;
	}
	/**
	 * setSplitViewType and load write into this one shared instance rather than replacing it, so
	 * references other code holds stay current.
	 */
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
	/**
	 * Reads the same file that store writes, so any key store uses works here if the type matches.
	 * A key that store wrote from a double holds a long. getBoolean on it throws
	 * ClassCastException, as SharedPreferences does on any type mismatch.
	 */
	public static boolean getBoolean(Activity act, String key, boolean defValue) {
		return prefs(act).getBoolean(key, defValue);
	}
	/**
	 * The default comes back only when the key is absent. Keys holding doubles from store return
	 * raw bits through getLong, and throw ClassCastException here.
	 */
	public static int getInt(Activity act, String key, int defValue) {
		return prefs(act).getInt(key, defValue);
	}
	/**
	 * A key removed by store on a null value, or by removeConfig, yields defValue.
	 */
	public static String getString(Activity act, String key, String defValue) {
		return prefs(act).getString(key, defValue);
	}
	/**
	 * Both storage callbacks forward to setStorageDenied, which writes only the "storageDenied"
	 * key and leaves every field unchanged.
	 */
	public static void onStorageDenied(boolean denied) {
		setStorageDenied(denied);
	}
	public static void onStoragePermissionDenied(boolean denied) {
		setStorageDenied(denied);
	}
	/**
	 * The put helpers change the file but no field. A field with the same key name shows the new
	 * value only after the next load.
	 */
	public static void putBoolean(Activity act, String key, boolean value) {
		prefs(act).edit().putBoolean(key, value).apply();
	}
	public static void putInt(Activity act, String key, int value) {
		prefs(act).edit().putInt(key, value).apply();
	}
	public static void putString(Activity act, String key, String value) {
		prefs(act).edit().putString(key, value).apply();
	}
	/**
	 * After removal, load keeps the field's current value for that key, because it reads the field
	 * itself as the default. So removing a key does not reset the field to zero or false.
	 */
	public static void removeConfig(Activity act, String key) {
		prefs(act).edit().remove(key).apply();
	}
	public static void resetCustomButtons(boolean a0) {
		
	}
	public static void resetTitleBar(boolean a0) {
		
	}
	/**
	 * Same effect as putBoolean: only the file changes, and the field of that name waits for load.
	 */
	public static void saveBoolean(Activity act, String key, boolean value) {
		putBoolean(act, key, value);
	}
	/**
	 * Goes through setCompressExport, so the compressExport field and the "compressExport" key
	 * both change.
	 */
	public static void saveCompressChecked(boolean on) {
		setCompressExport(on);
	}
	/**
	 * The key matches the field name, so load restores favGroupId from the same entry.
	 */
	public static void saveFavGroupId(int groupId) {
		favGroupId = groupId;
		store("favGroupId", groupId);
	}
	/**
	 * The field is accuracyValue, but the key is "accuracy". load reads that key with loadDouble,
	 * since store keeps a Double as long bits.
	 */
	public static void setAccuracy(double value) {
		accuracyValue = value;
		store("accuracy", value);
	}
	public static void setAccuracyIndex(int value) {
		accuracyIndex = value;
		store("accuracyIndex", accuracyIndex);
	}
	public static void setAngle(double value) {
		angle = value;
		store("angle", angle);
	}
	/**
	 * Writes the key only; no field holds it. getBoolean(act, "anglePanelFlag", def) reads it
	 * back.
	 */
	public static void setAnglePanelFlag(boolean on) {
		store("anglePanelFlag", on);
	}
	public static void setAskAgain(boolean on) {
		askAgain = on;
		store("askAgain", askAgain);
	}
	public static void setAutoRecognize(boolean on) {
		autoRecognize = on;
		store("autoRecognize", autoRecognize);
	}
	public static void setAuxLocEnabled(boolean on) {
		auxLocEnabled = on;
		store("auxLocEnabled", auxLocEnabled);
	}
	public static void setBackgroundEnabled(boolean on) {
		store("backgroundEnabled", on);
	}
	public static void setBeelineSelMode(int value) {
		beelineSelMode = value;
		store("beelineSelMode", beelineSelMode);
	}
	public static void setBluetoothKey(boolean on) {
		bluetoothKey = on;
		store("bluetoothKey", bluetoothKey);
	}
	/**
	 * A null value makes store remove the key. On the next load the default becomes 0 because the
	 * field is null, so the field ends up as the Integer 0 rather than null. The other nine
	 * Bluetooth key setters behave the same way.
	 */
	public static void setBtKeyDoubleClickNext(Integer value) {
		btKeyDoubleClickNext = value;
		store("btKeyDoubleClickNext", btKeyDoubleClickNext);
	}
	public static void setBtKeyDoubleClickPause(Integer value) {
		btKeyDoubleClickPause = value;
		store("btKeyDoubleClickPause", btKeyDoubleClickPause);
	}
	public static void setBtKeyDoubleClickPrevious(Integer value) {
		btKeyDoubleClickPrevious = value;
		store("btKeyDoubleClickPrevious", btKeyDoubleClickPrevious);
	}
	public static void setBtKeyDoubleClickVolumeDown(Integer value) {
		btKeyDoubleClickVolumeDown = value;
		store("btKeyDoubleClickVolumeDown", btKeyDoubleClickVolumeDown);
	}
	public static void setBtKeyDoubleClickVolumeUp(Integer value) {
		btKeyDoubleClickVolumeUp = value;
		store("btKeyDoubleClickVolumeUp", btKeyDoubleClickVolumeUp);
	}
	public static void setBtKeyNext(Integer value) {
		btKeyNext = value;
		store("btKeyNext", btKeyNext);
	}
	public static void setBtKeyPause(Integer value) {
		btKeyPause = value;
		store("btKeyPause", btKeyPause);
	}
	public static void setBtKeyPrevious(Integer value) {
		btKeyPrevious = value;
		store("btKeyPrevious", btKeyPrevious);
	}
	public static void setBtKeyVolumeDown(Integer value) {
		btKeyVolumeDown = value;
		store("btKeyVolumeDown", btKeyVolumeDown);
	}
	public static void setBtKeyVolumeUp(Integer value) {
		btKeyVolumeUp = value;
		store("btKeyVolumeUp", btKeyVolumeUp);
	}
	/**
	 * Uses the key "btnScale", which is separate from "buttonScalePercent". The buttonScalePercent
	 * field is unchanged, and load does not read this key.
	 */
	public static void setBtnScale(int value) {
		store("btnScale", value);
	}
	public static void setBtnSizeLevel(int value) {
		store("btnSizeLevel", value);
	}
	public static void setButtonBgClrMode(int value) {
		buttonBgClrMode = value;
		store("buttonBgClrMode", buttonBgClrMode);
	}
	public static void setButtonScalePercent(int value) {
		buttonScalePercent = value;
		store("buttonScalePercent", buttonScalePercent);
	}
	public static void setCameraPreviewWater(boolean on) {
		cameraPreviewWater = on;
		store("cameraPreviewWater", cameraPreviewWater);
	}
	public static void setCellularWarnOff(boolean on) {
		cellularWarnOff = on;
		store("cellularWarnOff", cellularWarnOff);
	}
	public static void setCenterCrossMode(int value) {
		centerCrossMode = value;
		store("centerCrossMode", centerCrossMode);
	}
	/**
	 * Sets compassId and curCompassId together and stores one key. load likewise assigns both from
	 * that key, so they start equal.
	 */
	public static void setCompassId(int value) {
		compassId = curCompassId = value;
		store("compassId", compassId);
	}
	public static void setCompassOption(boolean on) {
		store("compassOption", on);
	}
	public static void setCompassRotateMode(int value) {
		store("compassRotateMode", value);
	}
	/**
	 * Shares its field and key with saveCompressChecked.
	 */
	public static void setCompressExport(boolean on) {
		compressExport = on;
		store("compressExport", compressExport);
	}
	public static void setCusMapChanged(boolean on) {
		store("cusMapChanged", on);
	}
	public static void setCustomItems(boolean on) {
		customItems = on;
		store("customItems", customItems);
	}
	public static void setCustomMainAlpha(boolean on) {
		store("customMainAlpha", on);
	}
	public static void setCustomMainColor(boolean on) {
		store("customMainColor", on);
	}
	public static void setCustomToolbarOn(int value) {
		store("customToolbarOn", value);
	}
	public static void setDeclination(double value) {
		declination = value;
		store("declination", declination);
	}
	public static void setExtDevBtnVisible(boolean on) {
		store("extDevBtnVisible", on);
	}
	public static void setExtNoteBarSize(int value) {
		store("extNoteBarSize", value);
	}
	public static void setEyeAngle(double value) {
		eyeAngle = value;
		store("eyeAngle", eyeAngle);
	}
	public static void setEyeDistance(double value) {
		eyeDistance = value;
		store("eyeDistance", eyeDistance);
	}
	public static void setFloatButtonMode(boolean on) {
		store("floatButtonMode", on);
	}
	public static void setFollowMyPosition(boolean on) {
		followMyPosition = on;
		store("followMyPosition", followMyPosition);
	}
	public static void setFullScreenHideTopBar(boolean on) {
		fullScreenHideTopBar = on;
		store("fullScreenHideTopBar", fullScreenHideTopBar);
	}
	public static void setGpsSettingsScale(int value) {
		store("gpsSettingsScale", value);
	}
	public static void setGpsSettingsSizeLevel(int value) {
		store("gpsSettingsSizeLevel", value);
	}
	public static void setHideToolbarLocateButton(boolean on) {
		hideToolbarLocateButton = on;
		store("hideToolbarLocateButton", hideToolbarLocateButton);
	}
	public static void setHtmlFloat(boolean on) {
		htmlFloat = on;
		store("htmlFloat", htmlFloat);
	}
	public static void setHtmlFloatMode(int value) {
		htmlFloatMode = value;
		store("htmlFloatMode", htmlFloatMode);
	}
	public static void setIncludeObject(boolean on) {
		includeObject = on;
		store("includeObject", includeObject);
	}
	public static void setLabelPosition(int value) {
		labelPosition = value;
		store("labelPosition", labelPosition);
	}
	public static void setLocModule(int value) {
		locModule = value;
		store("locModule", locModule);
	}
	public static void setLocationEnabled(boolean on) {
		locationEnabled = on;
		store("locationEnabled", locationEnabled);
	}
	public static void setLocationMode(int value) {
		locationMode = value;
		store("locationMode", locationMode);
	}
	public static void setLockAngle(boolean on) {
		lockAngle = on;
		store("lockAngle", lockAngle);
	}
	public static void setMapNoRotate(boolean on) {
		mapNoRotate = on;
		store("mapNoRotate", mapNoRotate);
	}
	public static void setMapScale(double value) {
		mapScale = value;
		store("mapScale", mapScale);
	}
	public static void setMyLocWndHideFlags(int value) {
		myLocWndHideFlags = value;
		store("myLocWndHideFlags", myLocWndHideFlags);
	}
	public static void setNameAttachByLabel(boolean on) {
		nameAttachByLabel = on;
		store("nameAttachByLabel", nameAttachByLabel);
	}
	public static void setNameEditPopup(boolean on) {
		nameEditPopup = on;
		store("nameEditPopup", nameEditPopup);
	}
	public static void setNameLabelByAddress(boolean on) {
		nameLabelByAddress = on;
		store("nameLabelByAddress", nameLabelByAddress);
	}
	public static void setNameLabelByShape(boolean on) {
		nameLabelByShape = on;
		store("nameLabelByShape", nameLabelByShape);
	}
	public static void setNeedRefresh(boolean on) {
		store("needRefresh", on);
	}
	public static void setPermissionDenied(boolean denied) {
		store("permissionDenied", denied);
	}
	/**
	 * The field is noteText and the key is "photoNote". load uses that key. A null value removes
	 * the key, so after load noteText keeps whatever it already held.
	 */
	public static void setPhotoNote(String value) {
		noteText = value;
		store("photoNote", value);
	}
	/**
	 * The field is titleText, stored under "photoTitle". A null value removes the key, as with
	 * setPhotoNote.
	 */
	public static void setPhotoTitle(String value) {
		titleText = value;
		store("photoTitle", value);
	}
	public static void setPinchLock(boolean on) {
		pinchLock = on;
		store("pinchLock", pinchLock);
	}
	/** Turns pop-up notifications on (time 0) or off (-1). */
	public static void setPopNotify(long time, boolean save) {
		// Any time other than 0 turns the notice off. For example, 5000 gives false just as -1
		// does. With save false, only the field changes, so the next load brings back the stored
		// value.
		popNotify = time == 0;
		if (save) store("popNotify", popNotify);
	}
	public static void setPreviewHeight(int value) {
		previewHeight = value;
		store("previewHeight", previewHeight);
	}
	public static void setPreviewWidth(int value) {
		previewWidth = value;
		store("previewWidth", previewWidth);
	}
	public static void setQuickSinglePhoto(boolean on) {
		quickSinglePhoto = on;
		store("quickSinglePhoto", quickSinglePhoto);
	}
	public static void setRotateLock(boolean on) {
		rotateLock = on;
		store("rotateLock", rotateLock);
	}
	public static void setRotatePanelFlag(boolean on) {
		store("rotatePanelFlag", on);
	}
	public static void setShow3dButton(boolean on) {
		show3dButton = on;
		store("show3dButton", show3dButton);
	}
	public static void setShow3dCompass(boolean on) {
		show3dCompass = on;
		store("show3dCompass", show3dCompass);
	}
	public static void setShow3dModel(boolean on) {
		show3dModel = on;
		store("show3dModel", show3dModel);
	}
	public static void setShow3dOptBtn(boolean on) {
		store("show3dOptBtn", on);
	}
	public static void setShowAddress(boolean on) {
		showAddress = on;
		store("showAddress", showAddress);
	}
	public static void setShowAltitude(boolean on) {
		showAltitude = on;
		store("showAltitude", showAltitude);
	}
	public static void setShowBeelineButton(boolean on) {
		showBeelineButton = on;
		store("showBeelineButton", showBeelineButton);
	}
	public static void setShowClearTempButton(boolean on) {
		showClearTempButton = on;
		store("showClearTempButton", showClearTempButton);
	}
	public static void setShowCompassOnLocate(boolean on) {
		showCompassOnLocate = on;
		store("showCompassOnLocate", showCompassOnLocate);
	}
	public static void setShowCompassSettingButton(boolean on) {
		showCompassSettingButton = on;
		store("showCompassSettingButton", showCompassSettingButton);
	}
	public static void setShowCompassToolbar(boolean on) {
		store("showCompassToolbar", on);
	}
	public static void setShowCourseBtn(boolean on) {
		store("showCourseBtn", on);
	}
	public static void setShowCreateTime(boolean on) {
		showCreateTime = on;
		store("showCreateTime", showCreateTime);
	}
	public static void setShowDate(boolean on) {
		showDate = on;
		store("showDate", showDate);
	}
	public static void setShowDestLineNavButton(boolean on) {
		showDestLineNavButton = on;
		store("showDestLineNavButton", showDestLineNavButton);
	}
	public static void setShowEditDialog(boolean on) {
		showEditDialog = on;
		store("showEditDialog", showEditDialog);
	}
	/**
	 * Writes "showFullScreenBtn", which is separate from "showFullScreenButton", the key that
	 * setShowFullScreenButton and load use. The showFullScreenButton field is left as it was.
	 */
	public static void setShowFullScreenBtn(boolean on) {
		store("showFullScreenBtn", on);
	}
	public static void setShowFullScreenButton(boolean on) {
		showFullScreenButton = on;
		store("showFullScreenButton", showFullScreenButton);
	}
	public static void setShowFullscreenLocBtn(boolean on) {
		store("showFullscreenLocBtn", on);
	}
	public static void setShowGpsInfoBtn(boolean on) {
		store("showGpsInfoBtn", on);
	}
	public static void setShowGpsSettingsBtn(boolean on) {
		store("showGpsSettingsBtn", on);
	}
	public static void setShowLatLon(boolean on) {
		showLatLon = on;
		store("showLatLon", showLatLon);
	}
	/**
	 * Writes "showLayerSwitchBtn" only. The showLayerSwitchButton field and its own key are
	 * untouched.
	 */
	public static void setShowLayerSwitchBtn(boolean on) {
		store("showLayerSwitchBtn", on);
	}
	public static void setShowLayerSwitchButton(boolean on) {
		showLayerSwitchButton = on;
		store("showLayerSwitchButton", showLayerSwitchButton);
	}
	public static void setShowLead2DgpsBtn(boolean on) {
		store("showLead2DgpsBtn", on);
	}
	public static void setShowLexBtn(boolean on) {
		store("showLexBtn", on);
	}
	public static void setShowLocationSettingButton(boolean on) {
		showLocationSettingButton = on;
		store("showLocationSettingButton", showLocationSettingButton);
	}
	public static void setShowMachineCode(boolean on) {
		showMachineCode = on;
		store("showMachineCode", showMachineCode);
	}
	public static void setShowMainToolbar(boolean on) {
		showMainToolbar = on;
		store("showMainToolbar", showMainToolbar);
	}
	public static void setShowMapRecordButton(boolean on) {
		showMapRecordButton = on;
		store("showMapRecordButton", showMapRecordButton);
	}
	public static void setShowMapSwitchBtn(boolean on) {
		store("showMapSwitchBtn", on);
	}
	public static void setShowModifyTime(boolean on) {
		showModifyTime = on;
		store("showModifyTime", showModifyTime);
	}
	public static void setShowNavTip(boolean on) {
		showNavTip = on;
		store("showNavTip", showNavTip);
	}
	public static void setShowNote(boolean on) {
		showNote = on;
		store("showNote", showNote);
	}
	public static void setShowOtherDeviceBtn(boolean on) {
		store("showOtherDeviceBtn", on);
	}
	public static void setShowPeripheralButton(boolean on) {
		showPeripheralButton = on;
		store("showPeripheralButton", showPeripheralButton);
	}
	public static void setShowPermissionRationale(boolean on) {
		store("showPermissionRationale", on);
	}
	public static void setShowPhoneOrientation(boolean on) {
		showPhoneOrientation = on;
		store("showPhoneOrientation", showPhoneOrientation);
	}
	public static void setShowPhotoBtn(boolean on) {
		store("showPhotoBtn", on);
	}
	public static void setShowPhotoTagButton(boolean on) {
		showPhotoTagButton = on;
		store("showPhotoTagButton", showPhotoTagButton);
	}
	public static void setShowPlaneCoord(boolean on) {
		showPlaneCoord = on;
		store("showPlaneCoord", showPlaneCoord);
	}
	public static void setShowQrCode(boolean on) {
		showQrCode = on;
		store("showQrCode", showQrCode);
	}
	public static void setShowQuickFavoriteButton(boolean on) {
		showQuickFavoriteButton = on;
		store("showQuickFavoriteButton", showQuickFavoriteButton);
	}
	public static void setShowQuickSwitchMapButton(boolean on) {
		showQuickSwitchMapButton = on;
		store("showQuickSwitchMapButton", showQuickSwitchMapButton);
	}
	public static void setShowRecentLocalDataBtn(boolean on) {
		store("showRecentLocalDataBtn", on);
	}
	public static void setShowRecordTagButton(boolean on) {
		showRecordTagButton = on;
		store("showRecordTagButton", showRecordTagButton);
	}
	public static void setShowRelocateBtn(boolean on) {
		store("showRelocateBtn", on);
	}
	public static void setShowScaleBar(boolean on) {
		showScaleBar = on;
		store("showScaleBar", showScaleBar);
	}
	public static void setShowScaleLayout(boolean on) {
		store("showScaleLayout", on);
	}
	public static void setShowSelectMapButton(boolean on) {
		showSelectMapButton = on;
		store("showSelectMapButton", showSelectMapButton);
	}
	public static void setShowTagName(boolean on) {
		showTagName = on;
		store("showTagName", showTagName);
	}
	public static void setShowTextNoteBtn(boolean on) {
		store("showTextNoteBtn", on);
	}
	public static void setShowTextTagButton(boolean on) {
		showTextTagButton = on;
		store("showTextTagButton", showTextTagButton);
	}
	public static void setShowTime(boolean on) {
		showTime = on;
		store("showTime", showTime);
	}
	public static void setShowTimeOfDay(boolean on) {
		showTimeOfDay = on;
		store("showTimeOfDay", showTimeOfDay);
	}
	public static void setShowTitle(boolean on) {
		showTitle = on;
		store("showTitle", showTitle);
	}
	public static void setShowUserName(boolean on) {
		showUserName = on;
		store("showUserName", showUserName);
	}
	public static void setShowVoiceBtn(boolean on) {
		store("showVoiceBtn", on);
	}
	public static void setShowWeekday(boolean on) {
		showWeekday = on;
		store("showWeekday", showWeekday);
	}
	/**
	 * Writes "showZoomBtns" only. The showZoomButtons field and the "showZoomButtons" key that
	 * load reads are a separate setting.
	 */
	public static void setShowZoomBtns(boolean on) {
		store("showZoomBtns", on);
	}
	public static void setShowZoomButtons(boolean on) {
		showZoomButtons = on;
		store("showZoomButtons", showZoomButtons);
	}
	public static void setShowZoomInBtn(boolean on) {
		store("showZoomInBtn", on);
	}
	public static void setShowZoomOutBtn(boolean on) {
		store("showZoomOutBtn", on);
	}
	public static void setSignFloatButton(boolean on) {
		signFloatButton = on;
		store("signFloatButton", signFloatButton);
	}
	public static void setSignatureMode(int value) {
		signatureMode = value;
		store("signatureMode", signatureMode);
	}
	public static void setSkipHideLocalFavHint(boolean on) {
		skipHideLocalFavHint = on;
		store("skipHideLocalFavHint", skipHideLocalFavHint);
	}
	public static void setSoundNotify(boolean on) {
		soundNotify = on;
		store("soundNotify", soundNotify);
	}
	public static void setSplitInPortrait(boolean on) {
		splitInPortrait = on;
		store("splitInPortrait", splitInPortrait);
	}
	/**
	 * Only iType is set. idMap and tmDate in the same instance keep their values.
	 */
	public static void setSplitViewType(int value) {
		splitViewSet.iType = value;
		store("splitViewType", value);
	}
	public static void setSplitWindow(boolean on) {
		splitWindow = on;
		store("splitWindow", splitWindow);
	}
	/**
	 * The key has no field, so load does not restore it. getBoolean(act, "storageDenied", def)
	 * reads it.
	 */
	public static void setStorageDenied(boolean denied) {
		store("storageDenied", denied);
	}
	public static void setThemeMode(int value) {
		themeMode = value;
		store("themeMode", themeMode);
	}
	public static void setTitleUnderline(boolean on) {
		titleUnderline = on;
		store("titleUnderline", titleUnderline);
	}
	public static void setToolbarClrMode(int value) {
		toolbarClrMode = value;
		store("toolbarClrMode", toolbarClrMode);
	}
	public static void setVibrateNotify(boolean on) {
		vibrateNotify = on;
		store("vibrateNotify", vibrateNotify);
	}
	public static void setVideoQuality(int value) {
		videoQuality = value;
		store("videoQuality", videoQuality);
	}
	public static void setWatermarkImage(boolean on) {
		watermarkImage = on;
		store("watermarkImage", watermarkImage);
	}
	public static void setWebThirdParty(boolean on) {
		webThirdParty = on;
		store("webThirdParty", webThirdParty);
	}
	public static void setWindow1ItemCount(int value) {
		window1ItemCount = value;
		store("window1ItemCount", window1ItemCount);
	}
	public static void setWindow2ItemCount(int value) {
		window2ItemCount = value;
		store("window2ItemCount", window2ItemCount);
	}
	/**
	 * setFullScreen assigns and stores fullScreen first. routeSetFullScreen then changes in memory
	 * only.
	 */
	public static void setRouteSetFullScreen(boolean full) {
		setFullScreen(full);
		routeSetFullScreen = full;
	}
	public static void setButtonBgAlpha(int value) {
		buttonBgAlpha = value;
		store("buttonBgAlpha", buttonBgAlpha);
	}
	public static void setCusMapChildFullScreen(boolean on) {
		cusMapChildFullScreen = on;
		store("cusMapChildFullScreen", cusMapChildFullScreen);
	}
	public static void setCusMapFullScreen(boolean on) {
		cusMapFullScreen = on;
		store("cusMapFullScreen", cusMapFullScreen);
	}
	/**
	 * Also called by setRouteSetFullScreen, so a route screen's choice lands in this same key.
	 */
	public static void setFullScreen(boolean on) {
		fullScreen = on;
		store("fullScreen", fullScreen);
	}
	public static void setFullWnd(boolean on) {
		fullWnd = on;
		store("fullWnd", fullWnd);
	}
	/**
	 * The key "fullscreen" differs from "fullScreen" only in case, and SharedPreferences treats
	 * the two as different entries.
	 */
	public static void setFullscreen(boolean on) {
		fullscreen = on;
		store("fullscreen", fullscreen);
	}
	public static void setHideHiddenFiles(boolean on) {
		hideHiddenFiles = on;
		store("hideHiddenFiles", hideHiddenFiles);
	}
	public static void setScaleFullScreen(boolean on) {
		scaleFullScreen = on;
		store("scaleFullScreen", scaleFullScreen);
	}
	public static void setSelLocShareFullScreen(boolean on) {
		selLocShareFullScreen = on;
		store("selLocShareFullScreen", selLocShareFullScreen);
	}
	public static void setShowMapSwitchBar(boolean on) {
		store("showMapSwitchBar", on);
	}
	public static void setSingleCheckFullScreen(boolean on) {
		singleCheckFullScreen = on;
		store("singleCheckFullScreen", singleCheckFullScreen);
	}
	public static void setToolbarAlpha(int value) {
		toolbarAlpha = value;
		store("toolbarAlpha", toolbarAlpha);
	}
	public static void setWndFull(boolean on) {
		wndFull = on;
		store("wndFull", wndFull);
	}
	/**
	 * Stored as an int under the field's own name, so load restores autoReturnTime directly.
	 */
	public static void saveAutoReturnTime(int sec) {
		autoReturnTime = sec;
		store("autoReturnTime", sec);
	}
	/**
	 * Writes the key only; compassStatus has no field here.
	 */
	public static void setCompassStatus(int value) {
		store("compassStatus", value);
	}
	public static void setEyeDistanceType(int value) {
		eyeDistanceType = value;
		store("eyeDistanceType", eyeDistanceType);
	}

	/** The app's settings file (the default preferences, as the settings screens use). */
	public static SharedPreferences prefs(Context ctx) {
		// The application context yields the same default file whatever Activity or Context is
		// passed in. So store, the get and put helpers and load all share one set of entries.
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
	}

	/** Stores one setting under its field name; a value stored is the value loaded next start. */
	static void store(String key, Object value) {
		// store needs no caller context. It asks the application for one, which lets the static
		// setters run from anywhere.
		Context ctx = aldadorMapApp.getAppContext();
		// The setters assign their field before calling store, so on this early return the new
		// value still holds for this run but never reaches the file. For example, setThemeMode(2)
		// with no context leaves themeMode at 2 until the next load brings back the old stored
		// value.
		if (ctx == null) return;
		SharedPreferences.Editor e = prefs(ctx).edit();
		// The branch follows the boxed runtime type. An int argument becomes Integer and goes
		// through putInt. A double goes through putLong as its bits: 1.0 is kept as
		// 4607182418800017408, so only loadDouble reads it correctly. null removes the key. Any
		// other type, such as a String or a Short, is kept through toString, so a Short 5 becomes
		// the string "5".
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer) e.putInt(key, (Integer) value);
		else if (value instanceof Long) e.putLong(key, (Long) value);
		else if (value instanceof Float) e.putFloat(key, (Float) value);
		else if (value instanceof Double) e.putLong(key, Double.doubleToLongBits((Double) value));
		else if (value == null) e.remove(key);
		else e.putString(key, value.toString());
		// apply updates the in-memory preferences at once and writes to disk in the background. A
		// load called right after therefore already sees the new value.
		e.apply();
	}

	/** A double that store() kept as its long bits. */
	static double loadDouble(SharedPreferences p, String key, double def) {
		// The default is encoded the same way, so a missing key gives def back unchanged. For
		// example, def 0.5 becomes its bits, getLong returns those bits, and they decode to 0.5. A
		// key holding a non-long value throws ClassCastException.
		return Double.longBitsToDouble(p.getLong(key, Double.doubleToLongBits(def)));
	}

	/** Reads back every setting that has a setter. */
	public static void load(Context ctx) {
		// Each read passes the field's current value as its default. A key that was never stored
		// therefore leaves the field as it is, which is 0, false or null on a fresh start. Calling
		// load again re-syncs the fields with the file without resetting them.
		SharedPreferences p = prefs(ctx);
		// Read from the Context's display metrics. For example, a 480 dpi screen gives 3.0, which
		// the next line rounds to level 3.
		density = ctx.getResources().getDisplayMetrics().density;
		densityLevel = Math.round(density);
		// Only the type is restored, straight into the shared splitViewSet instance.
		splitViewSet.iType = p.getInt("splitViewType", splitViewSet.iType);
		tiandituWebUrl = p.getString("tiandituWebUrl", tiandituWebUrl);
		// These three AppState strings are read from keys that no setter in this class writes. A
		// key that is absent keeps the AppState value already set.
		AppState.geoVisAuthUrl = p.getString("geoVisAuthUrl", AppState.geoVisAuthUrl);
		AppState.geoVisAuthKey = p.getString("geoVisAuthKey", AppState.geoVisAuthKey);
		AppState.geoVisAuthSecret = p.getString("geoVisAuthSecret", AppState.geoVisAuthSecret);
		// The int, boolean and String reads below must match the type the setters stored under
		// each key. A key written with another type makes the getter throw ClassCastException, and
		// the rest of load does not run.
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
		// The field is an Integer that may be null, and getInt needs a primitive default, so a
		// null field falls back to 0. When the key is absent, the field becomes 0.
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
		// These two reads use the keys "photoTitle" and "photoNote", not the field names titleText
		// and noteText, to match what setPhotoTitle and setPhotoNote store.
		titleText = p.getString("photoTitle", titleText);
		noteText = p.getString("photoNote", noteText);
		buttonBgAlpha = p.getInt("buttonBgAlpha", buttonBgAlpha);
		buttonBgClrMode = p.getInt("buttonBgClrMode", buttonBgClrMode);
		buttonScalePercent = p.getInt("buttonScalePercent", buttonScalePercent);
		cameraPreviewWater = p.getBoolean("cameraPreviewWater", cameraPreviewWater);
		cellularWarnOff = p.getBoolean("cellularWarnOff", cellularWarnOff);
		centerCrossMode = p.getInt("centerCrossMode", centerCrossMode);
		// Both compass IDs get the stored value, just as setCompassId sets both.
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
		// fullScreen and fullscreen are read from separate keys, because keys are case-sensitive.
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
		// These five key-action fields are restored here, although no setter in this class stores
		// them.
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
		// wndFull and fullWnd are separate fields with separate keys, read independently.
		wndFull = p.getBoolean("wndFull", wndFull);
	}

}
