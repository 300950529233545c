/*
 * Hosts the map. onCreate registers this instance in AppContext, resolves the data paths, starts
 * the native engine with the screen size, inflates the layout and wires the bars and panels. It
 * then starts a 100 ms TickTask timer and, when the setting is on, the location service. Most
 * public methods are aliases that store a value and end in refreshMap, which stamps
 * lastRefreshTime and invalidates the MapView; callers off the UI thread go through postMessage2
 * and the main-looper handler. Static fields are shared with the other screens, AppState.pauseTime
 * tells TickTask whether the map is in front, and nested classes hold tour, route, selection and
 * view state.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;

/**
 * The launcher: the map screen. It starts the engine, builds the main bars and panels, runs the
 * tick timer and keeps the map view state (type, level, centre) that the other screens read.
 */
public class aldadorMapActivity extends Activity implements View.OnClickListener {
	/**
	 * Statics outlive this activity and are shared by every screen for as long as the process
	 * lives; a new map instance sees the values the old one left.
	 */
	public static boolean appVisible;
	public static boolean attachToSign, multiPhoto, bCusMapBusy, isAttaSyncing, busyFlag, uploading;
	public static boolean isCompOsDownloading, childActivityShown, attaTransferring, attaDownloading;
	public static boolean portraitMode, inPointTrans, webThirdPartyChanged, vipRequired, isLoggedInExt;
	public static boolean screenRotateEnabled, rotateLocked, rotateEnabled, bFreeOrientation;
	public static boolean compassTracking, compassActive, secureLoginFlag;
	public static int photoSignId, attachSignId, tmpSignId, photoState, autoUseRecordFlag;
	public static int attaImgPixel = -1;
	public static int statusBarHeight, statusBarOffset, dialogState;
	public static int pickImageOption, imgPickOpt, tempDir;
	public static long lastTimeMapX, lastTimeMapY, boundUserId;
	public static String lastShapeName, lastAddress;

	public boolean isFileOpenPending, flagO, needsRefresh, cityChanged, needBgLocation;
	public int naviRouteId, previewRouteId;
	public int navStep, menuLockState, errorCount, crosshairSize, iInSetDownMode, editObjId, pendingRouteRequest;
	public long lastTimeMs, lastRefreshTime;
	public String cityName, dataPath, filesPath, mstrOmapPath;
	public Dialog permissionDialog, permTipDialog, permissionTipDialog, pendingDialog;
	public ListItem pendingItem, returnState, backState;
	public Object pendingDirectSend;
	public PtpObjSyncCmpActivity syncCmpActivity;
	public EditMode editMode;
	/** Expanded state of the "more" panels of the object screens, one slot per screen. */
	public int[] moreState = new int[4];
	/**
	 * Both names point at the same array as moreState, so a write through any of the three is seen
	 * by all.
	 */
	public int[] moreToolsState = moreState, panelFlags = moreState;

	public View layoutSideD, topToolbar, bottomToolbar, toolbarMain, menuView, zoomInButton, zoomOutButton;
	public View locateButton, btnLocationMe, locationHolder, searchScopeBar, model3dView, pluginBtn;
	public View compassLayout, compassHint, compassIndicator, compassButton, compassToggle;
	public View coordView, centerCoordView, sunPanel, naviTopView, naviMiddleView;
	public TextView coordLabel2, coordTextView, centerCoordTextView, sunTimeView, sunDateView, textView_tipForDrawSign;
	public ImageView imageView_compassDirection, imageView_compassPointer, sunPlayImage, sunShadowImage;
	public WebView webView;
	public LoadingView loadingAnim;
	public CompassView compassView;
	public PluginImage pluginBtnImg;
	public ModeBar bottomBar, modeBar, pickPointBar, designToolbar;
	public NaviText naviBottomView;
	public oGlSurfaceView glSurfaceView;
	public MapView mapView;
	/**
	 * Built in a field initializer, before onCreate, while the TourPanel constructor only stores
	 * the activity. TourSession and trackPlayer are the same object as tourCtrl.
	 */
	public final TourPanel tourCtrl = new TourPanel(this), TourSession = tourCtrl, trackPlayer = tourCtrl;
	/**
	 * searchRoute_2 is the same RoutePanel as routePanel.
	 */
	public final RoutePanel routePanel = new RoutePanel(), searchRoute_2 = routePanel;
	public final ObjSelection objSelection = new ObjSelection();
	public final RecordState trackStatus = new RecordState();
	public final UnitLlPlay unitTracker = new UnitLlPlay();
	final MainBottomBar mainBottomBar = new MainBottomBar();
	final MainToolbar mainToolbar = new MainToolbar();
	final Navigation navigation = new Navigation();
	final RoutePreview routePreview = new RoutePreview();
	final SignEdit signEdit = new SignEdit();
	final MapMarkPreview markPreview = new MapMarkPreview();

	/**
	 * The map starts at JNIODef.DFT_MAP_TYPE and level 3 with centre pixel 0, 0; setMapType and
	 * gotoLevel change the type and level.
	 */
	int mapType = JNIODef.DFT_MAP_TYPE, mapLevel = 3, mapX, mapY, coopMapId;
	boolean followLocation, anglePanel, rotatePanel, menuVisible, toolbarVisible = true;
	double myLng, myLat, myAlti, mySpeed;
	/** The last compass heading in degrees; NaN while there is no reading. */
	public double compassAngle = Double.NaN;
	Class<?> returnClass;
	Bundle returnBundle;
	Timer tickTimer;
	RotationListener rotationListener;
	/** Runs the location source the settings choose; its fixes reach updateGpsInfo and setGPSPosition. */
	final LocationService locationService = new LocationService();
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted.
	 * msg.what is not read, so every message becomes one redraw.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			refreshMap();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first, so code reached during the engine and panel setup below can already
		// find this activity through AppContext.
		AppContext.setMainActivity(this);
		filesPath = getFilesDir().getAbsolutePath();
		dataPath = PathUtil.getDataPath(this);
		// mstrOmapPath is the same string as dataPath.
		mstrOmapPath = dataPath;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The engine gets the screen's pixel width and height and the pixel size of 16 sp text,
		// which is 32 at scaledDensity 2.0. The paths go in as bytes from StringUtil.toBytes.
		JNIOMapLib.InitOmap(this, 0, dm.widthPixels, dm.heightPixels, (int) (dm.scaledDensity * 16), 0,
				StringUtil.toBytes(dataPath), StringUtil.toBytes(filesPath), 0, false);

		setContentView(R.layout.main);
		View root = findViewById(R.id.layout_main);
		mapView = findViewById(R.id.mapView);
		layoutSideD = findViewById(R.id.layout_sideD);
		topToolbar = findViewById(R.id.layout_topToolbar);
		bottomToolbar = findViewById(R.id.layout_bottomToolbar);
		// One view under two names, as with locateButton and btnLocationMe, and bottomBar and
		// modeBar below.
		toolbarMain = menuView = findViewById(R.id.layout_toolbarMain);
		zoomInButton = findViewById(R.id.btn_zoomIn);
		zoomOutButton = findViewById(R.id.btn_zoomOut);
		locateButton = btnLocationMe = findViewById(R.id.btn_locate);
		locationHolder = findViewById(R.id.layout_location);
		searchScopeBar = findViewById(R.id.layout_searchScope);
		model3dView = findViewById(R.id.layout_model3d);
		pluginBtn = findViewById(R.id.layout_plugin);
		pluginBtnImg = findViewById(R.id.img_plugin);
		compassLayout = findViewById(R.id.layout_compass);
		compassHint = findViewById(R.id.textView_compassHint);
		compassIndicator = findViewById(R.id.img_compassIndicator);
		compassButton = findViewById(R.id.btn_compass);
		compassToggle = findViewById(R.id.btn_compassToggle);
		compassView = findViewById(R.id.img_compass);
		imageView_compassDirection = findViewById(R.id.imageView_compassDirection);
		imageView_compassPointer = findViewById(R.id.imageView_compassPointer);
		coordView = findViewById(R.id.layout_coord);
		coordTextView = findViewById(R.id.textView_coord);
		coordLabel2 = findViewById(R.id.textView_coord2);
		centerCoordView = findViewById(R.id.layout_centerCoord);
		centerCoordTextView = findViewById(R.id.textView_centerCoord);
		sunPanel = findViewById(R.id.layout_sun);
		sunTimeView = findViewById(R.id.textView_sunTime);
		sunDateView = findViewById(R.id.textView_sunDate);
		sunPlayImage = findViewById(R.id.img_sunPlay);
		sunShadowImage = findViewById(R.id.img_sunShadow);
		naviTopView = findViewById(R.id.layout_naviTop);
		naviMiddleView = findViewById(R.id.layout_naviMiddle);
		naviBottomView = findViewById(R.id.textView_naviBottom);
		textView_tipForDrawSign = findViewById(R.id.textView_tipForDrawSign);
		loadingAnim = findViewById(R.id.progress_loading);
		bottomBar = modeBar = findViewById(R.id.bar_bottom);
		pickPointBar = findViewById(R.id.bar_pickPoint);
		designToolbar = findViewById(R.id.bar_design);
		webView = findViewById(R.id.webView_plugin);
		// tourLayout is assigned before initPlayBtn, which receives it, so the whole tour layout
		// is the play/pause click target.
		tourCtrl.tourLayout = tourCtrl.tourView = findViewById(R.id.layout_tour);
		tourCtrl.initPlayBtn(tourCtrl.tourLayout);
		locateButton.setOnClickListener(this);
		zoomInButton.setOnClickListener(this);
		zoomOutButton.setOnClickListener(this);

		// The panels are set up after every field above is looked up; all but markPreview get the
		// whole root layout.
		mainBottomBar.init(this, root);
		mainToolbar.Init(this, root);
		navigation.Init(this, root);
		routePreview.Init(this, root);
		signEdit.Init(this, root);
		markPreview.Init(this, findViewById(R.id.layout_markPreview));
		unitTracker.Init(this, root);

		// Sets the static portraitMode before the rotation listener is created.
		readDisplayRotation();
		rotationListener = new RotationListener(this, this);
		AppState.pauseTime = 1; // in front from here: a tick before onResume must not take the app for hidden
		tickTimer = new Timer();
		// The first tick comes after 100 ms and then every 100 ms, on the Timer's own thread
		// rather than the UI thread; TickTask is given this activity.
		tickTimer.schedule(new TickTask(this), 100, 100);
		// Starts only when the setting is on; startLocation starts the service regardless of it.
		if (AppSettings.locationEnabled)
			locationService.start(this);
		// Set last, after the engine, views, timer and location have been started.
		AppConfig.ready = true;
	}

	/** pauseTime: 1 while the map screen is in front, the time it paused at after that (TickTask reads it). */
	@Override
	protected void onResume() {
		// Set before super.onResume, so a tick that runs during the resume already reads the
		// screen as in front.
		AppState.pauseTime = 1;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// A clock time in milliseconds is far above 1, so TickTask can tell a paused screen from
		// one in front.
		AppState.pauseTime = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks that would otherwise keep running against this
		// destroyed activity.
		tickTimer.cancel();
		locationService.stop();
		// Drops the queued clips and releases the player; a released player fires no completion,
		// so the chain of clips ends here.
		navSounds.clear();
		if (navPlayer != null) {
			navPlayer.release();
			navPlayer = null;
		}
		// Clears the global only while it still points here; a newer map instance may have
		// registered itself first and must stay registered.
		if (AppContext.mainActivity == this)
			AppContext.setMainActivity(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Locate starts the location source in foreground mode and turns following on. Zoom moves
		// the level by one, for example from 3 to 4 or to 2.
		if (v == locateButton)
			startLocation(false);
		else if (v == zoomInButton || v == zoomOutButton)
			gotoLevel(getMapLevel() + (v == zoomInButton ? 1 : -1), false);
	}

	/** Posts a message to the map screen; every message ends in a map refresh. */
	public void postMessage2(int what) {
		// Can be called from any thread. handleMessage ignores the code, so every code, 707 from
		// sendRefreshMessage included, gives the same redraw.
		handler.sendEmptyMessage(what);
	}
	public void postCmd(int what) { postMessage2(what); }
	public void postMapEvent(int what) { postMessage2(what); }
	public void notifyChanged(int what) { postMessage2(what); }
	public void notifyChange(int what) { postMessage2(what); }
	public void updateMenu(int what) { postMessage2(what); }
	public void refreshMapView(int what) { postMessage2(what); }
	public void sendCommand(int what) { postMessage2(what); }
	public void runCommand(int what) { postMessage2(what); }
	public void handleCommand(int what) { postMessage2(what); }
	public void sendRefreshMessage() { postMessage2(707); }
	public void postUiCall(int what, ProgressBar bar, int value) {
		// Runs at once on the UI thread, or is posted there from other threads. The progress is
		// set before the message is queued, so the redraw follows it; a null bar only skips the
		// progress.
		runOnUiThread(() -> { if (bar != null) bar.setProgress(value); postMessage2(what); });
	}

	/** Redraws the map. */
	public void refreshMap() {
		// The time is stamped even while mapView is null. invalidate only schedules a draw and
		// must run on the UI thread; other threads use postMessage2.
		lastRefreshTime = System.currentTimeMillis();
		if (mapView != null)
			mapView.invalidate();
	}
	public void redraw(boolean all) { refreshMap(); }
	public void redraw() { refreshMap(); }
	/** The engine replaces the drawn city area when the next one arrives; until then the map is redrawn without it. */
	public void clearCityArea() { refreshMap(); }
	public void invalidate() { refreshMap(); }
	public void refreshMapView() { refreshMap(); }
	public void updateMapView() { refreshMap(); }
	public void refresh3dMap() { refreshMap(); }
	public void resetMapView() { refreshMap(); }
	public void resetMapState() { refreshMap(); }
	public void refreshView() { refreshMap(); }
	public void refresh() { refreshMap(); }
	public void refreshObjects() { refreshMap(); }
	public void refreshObjs() { refreshMap(); }
	public void restoreMapView() { refreshMap(); }
	public void resetView() { refreshMap(); }
	public void refreshMapScale() { refreshMap(); }
	public void applyMapScale() { refreshMap(); }
	public void recenter() { refreshMap(); }
	/**
	 * Needs toolbarMain, so it works only after onCreate; the toolbar is measured again and then
	 * the map is redrawn.
	 */
	public void refreshLayout() { toolbarMain.requestLayout(); refreshMap(); }
	public void refreshControls() { refreshLayout(); }
	public void onWindowModeChanged() { refreshLayout(); }
	public void applyWindowInsets() { refreshLayout(); }
	public void refreshTheme() { refreshLayout(); }
	/** Opens the screen cls with extras from the main map (options may be null). */
	public void showActivity(Class<?> cls, Bundle extras, Bundle options) {
		Intent it = new Intent(this, cls);
		if (extras != null) it.putExtras(extras);
		// options are activity start options such as transitions; null keeps the defaults.
		startActivity(it, options);
	}
	public void relaunch(Class<?> cls, Bundle extras, Bundle options) { showActivity(cls, extras, options); }
	/**
	 * The bottom bar and toolbar are relabelled in the new language before the redraw.
	 */
	public void refreshLanguage() { mainBottomBar.setLabelTexts(); mainToolbar.IntL(); refreshMap(); }
	public void refreshLengthUnit() { refreshMap(); }
	public void refreshLatlngDisplay() { refreshMap(); }
	public void refreshTeam() { refreshMap(); }
	public void refreshBeeline() { refreshMap(); }
	public void onBeelineUpdated() { refreshMap(); }
	public void updateBeelineNaviMode() { refreshMap(); }
	public void updateRouteCenter() { refreshMap(); }
	public void updateSunViews() { refreshMap(); }
	public void updateNavigation() { navigation.RedetectNavigateScreen(); }
	public void updateCompassInfo() { refreshMap(); }
	/**
	 * The engine's temporary object is reset first, so the redraw no longer shows it.
	 */
	public void clearTmpObj() { JNIOMapLib.ResetTmpObject(); refreshMap(); }

	/** Current map type; custom maps are map types too. */
	public int getMapType() { return mapType; }
	public int getMapTypeId() { return getMapType(); }
	public int getCoordType() { return getMapType(); }
	/** The kind of map shown (its map type). */
	public int getAppKind() { return getMapType(); }
	public int TourSession() { return getMapType(); }
	public int getTourSession() { return getMapType(); }
	public int getCurMapId() { return getMapType(); }
	public int getCurrentMapId() { return getMapType(); }
	public int getMapSrvId() { return getMapType(); }
	public int getCoopMapId() { return coopMapId; }
	public void setMapType(int type) {
		// The type is stored in this activity and the map redrawn; every type getter above returns
		// this field.
		mapType = type;
		refreshMap();
	}
	public void changeMapType(int type) { setMapType(type); }
	public void setCurMapType(int type) { setMapType(type); }
	public void setCurrentMapId(int type) { setMapType(type); }
	public void selectCustomMap(int type) { setMapType(type); }
	public void switchToMap(int type) { setMapType(type); }
	public void reloadMap(int type) { setMapType(type); }

	public int getMapLevel() { return mapLevel; }
	public int getLevel() { return getMapLevel(); }
	public int getZoom() { return getMapLevel(); }
	public int getZoomLevel() { return getMapLevel(); }
	public int getMapZoom() { return getMapLevel(); }
	public int getRealZoom() { return getMapLevel(); }
	public int getUiZoom() { return getMapLevel(); }
	/** The map level a text was entered at (its font binds to it). */
	public int getInputBakLevel() { return getMapLevel(); }
	public void gotoLevel(int level, boolean real) {
		// The level is stored as given and the map redrawn, whereas goToLnglat moves the map
		// through oFun.moveMapTo.
		mapLevel = level;
		refreshMap();
	}
	public void setMapLevel(int level, boolean real) { gotoLevel(level, real); }
	public void goToLnglat(double lng, double lat, int level, boolean real, boolean animate) { oFun.moveMapTo(lng, lat, level, real, animate); }

	/** Map pixel of the view centre at the current level. */
	public int getMapX() { return mapX; }
	public int getMapY() { return mapY; }
	public int getPixelX() { return getMapX(); }
	public int getPixelY() { return getMapY(); }
	public int getCenterX() { return getMapX(); }
	public int getCenterY() { return getMapY(); }
	public long getCenterPixelX() { return getMapX(); }
	public long getCenterPixelY() { return getMapY(); }
	public int getMapCenterX() { return getMapX(); }
	public int getMapCenterY() { return getMapY(); }
	public int getCurrentMapY() { return getMapY(); }
	/**
	 * The root view's size in pixels, which is 0 until the first layout pass; getViewRect and the
	 * map size getters inherit that.
	 */
	public int getViewWidth() { return toolbarMain.getRootView().getWidth(); }
	public int getViewHeight() { return toolbarMain.getRootView().getHeight(); }
	public int getMapWidth() { return getViewWidth(); }
	public int getMapHeight() { return getViewHeight(); }
	public int getViewX() { return getMapX(); }
	public int getViewY() { return getMapY(); }
	/**
	 * Centres a view-sized rectangle on the map pixel. Centre (1000, 500) in a 720×1280 view gives
	 * left 640, top -140, right 1360, bottom 1140. Right and bottom add the full size, so an odd
	 * width of 721 still spans 721 pixels, from 640 to 1361.
	 */
	public VcRect64 getViewRect() {
		VcRect64 rc = new VcRect64();
		rc.left = getMapX() - getViewWidth() / 2;
		rc.top = getMapY() - getViewHeight() / 2;
		rc.right = rc.left + getViewWidth();
		rc.bottom = rc.top + getViewHeight();
		return rc;
	}
	/**
	 * Converts the centre pixel at the current level and map type; each of the two getters makes
	 * its own engine call.
	 */
	public double getMiddleLng() { return JNIOMapSrv.MapPixelToCoordTypeLngLat(getMapX(), getMapY(), getMapLevel(), getMapType()).lng; }
	public double getMiddleLat() { return JNIOMapSrv.MapPixelToCoordTypeLngLat(getMapX(), getMapY(), getMapLevel(), getMapType()).lat; }

	/**
	 * Stores the position from the receiver (real, WGS84) and hands it to the engine as my location
	 * in the map's coordinates, returned as {lng, lat}; a simulated (tmp) position is on the map's
	 * route already. time in s.
	 */
	public double[] setGPSPosition(double lng, double lat, double hacc, double alti, int time, boolean tmp, boolean refresh) {
		// The receiver values are stored before conversion, so getMyLocation reports them
		// unconverted.
		myLng = lng;
		myLat = lat;
		myAlti = alti;
		// VcLatLng takes lat first, while the returned array is {lng, lat}.
		VcLatLng ll = new VcLatLng(lat, lng);
		// Only real fixes are converted, in place; a tmp position skips the conversion.
		if (!tmp)
			JNIOCommon.RealLlToGoogleL(ll);
		double[] pos = { ll.lng, ll.lat };
		// Speed comes from the last updateGpsInfo. Speed, altitude and accuracy are cut to whole
		// numbers, so 12.7 m becomes 12.
		JNIOMapLib.SetMeSta(pos, (int) mySpeed, 0, (int) alti, (int) hacc, 0, time, true);
		if (refresh)
			refreshMap();
		return pos;
	}
	/**
	 * Takes lat before lng, unlike setGPSPosition, and only stores the values, with no engine call
	 * or redraw.
	 */
	public void updateGpsInfo(double lat, double lng, double alti, double speed) {
		myLat = lat;
		myLng = lng;
		myAlti = alti;
		mySpeed = speed;
	}
	public LocationInfo getLocationInfo() { return getMyLocation(); }
	/**
	 * A new object on each call, stamped with the current time rather than the time of the fix.
	 */
	public LocationInfo getMyLocation() {
		LocationInfo info = new LocationInfo();
		info.set(myLat, myLng, myAlti, System.currentTimeMillis());
		info.speed = (float) mySpeed;
		return info;
	}
	/** Starts the location source the settings choose and follows my location. */
	public void startLocation(boolean background) {
		// Starts the service even when the location setting is off, and turns following on with a
		// redraw.
		needBgLocation = background;
		locationService.start(this);
		setFollowLocation(true);
	}
	public void setFollowLocation(boolean follow) { followLocation = follow; refreshMap(); }
	public void stopFollow() { setFollowLocation(false); }

	/** Shows the title bar of a map mode (a MyStaMem.nMainTitlebarType bit; 65535 leaves the mode). */
	public void setMainTitlebar(int type) {
		// The static is stored first. Each bar then shows when type has any of its bits: 0x50000
		// shows route preview (0x40000) and navigate (0x10000, one of the bits in 0x30000). 65535
		// hides all four.
		MyStaMem.nMainTitlebarType = type;
		for (int[] bar : MODE_BARS)
			findViewById(bar[0]).setVisibility(type != 65535 && (type & bar[1]) != 0 ? View.VISIBLE : View.GONE);
		refreshLayout();
	}
	/** The bar of each map mode and the mode bits that show it. */
	static final int[][] MODE_BARS = { { R.id.layout_signEdit, 0x100000 }, { R.id.layout_routePreview, 0x40000 },
			{ R.id.layout_navigate, 0x30000 }, { R.id.layout_unitPlay, 0x80000 } };
	public void enterMode(int type) { setMainTitlebar(type); }
	public void SetDownMode(int mode) { iInSetDownMode = mode; }
	/**
	 * Choosing the active mode again clears it; another mode replaces it.
	 */
	public void toggleEditMode(EditMode mode) { editMode = editMode == mode ? null : mode; }
	public void setMapMode(int mode) { setMainTitlebar(mode); }
	/**
	 * The static route state and pendingRouteRequest both get the value.
	 */
	public void setRouteState(int state) { pendingRouteRequest = AppGlobal.routeState = state; }
	/** Asks the engine for the route between the points SearchRoute handed it; handle marks the request as pending. */
	public void requestRoute(boolean handle) {
		// 1 marks a pending request, 0 none.
		pendingRouteRequest = handle ? 1 : 0;
		JNIOMapLib.GetMapDirections();
	}
	public void openPointInput(int type) { routePanel.nSelectRouteType = type; }
	public void SetMapDirInfo(int index, int sub, int level) { routePreview.setPreviewIndex(index); }
	public void startNavigation(int objId) { naviRouteId = objId; navigation.reSetRouteIndex(0); }
	/** Shows a route on the map in preview. */
	public void previewRoute(int objId) { previewRouteId = objId; routePreview.setPreviewIndex(0); }
	/**
	 * Clears the route id, stops the engine's navigation, then leaves the mode so every mode bar
	 * hides.
	 */
	public void stopNavigation() { naviRouteId = 0; JNIOMapLib.StopNavi(); setMainTitlebar(65535); }
	/** Queues the navigation voice clips; they play one after another. */
	public void playNavigationSound(byte[][] clips) {
		// The queue and player are handled on the UI thread. Null clips are skipped, and a batch
		// starts playing only when nothing plays; otherwise it waits behind the queue.
		runOnUiThread(() -> {
			for (byte[] c : clips) if (c != null) navSounds.add(c);
			if (navPlayer == null) playNextNavSound();
		});
	}
	private final java.util.ArrayDeque<byte[]> navSounds = new java.util.ArrayDeque<>();
	private android.media.MediaPlayer navPlayer;
	private void playNextNavSound() {
		// An empty queue ends the chain and leaves navPlayer null, so the next playNavigationSound
		// starts playback again.
		byte[] clip = navSounds.poll();
		if (clip == null) return;
		navPlayer = new android.media.MediaPlayer();
		try {
			// Every clip is written to one shared cache file. A clip only follows a completion or
			// a failure, so the previous player is already released when the next clip overwrites
			// the file.
			java.io.File f = new java.io.File(getCacheDir(), "navi_sound.tmp");
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) { out.write(clip); }
			navPlayer.setDataSource(f.getAbsolutePath());
			// On completion the player is released and the next clip started, so clips play back
			// to back.
			navPlayer.setOnCompletionListener(p -> { p.release(); navPlayer = null; playNextNavSound(); });
			navPlayer.prepare();
			navPlayer.start();
		} catch (java.io.IOException e) {
			// A clip that cannot be written or opened is dropped and the next one is tried.
			navPlayer.release();
			navPlayer = null;
			playNextNavSound();
		}
	}
	public int getRouteColor() { return routePanel.color; }
	public int getRouteTransparency() { return routePanel.transparency; }
	/**
	 * Sets the selection, then update clears it again if the object no longer has a mark.
	 */
	public void showObjectDetail(int objId, int type) { objSelection.selectedObjId = objId; objSelection.update(); }
	public void showPanel(int panel) { routePanel.setExpanded(true); }

	public void startMoveObj(int objId) { editObjId = objId; refreshMap(); }
	public void startObjMove(int objId) { startMoveObj(objId); }
	public void moveObj(int objId) { startMoveObj(objId); }
	public void startMoveObjOnMap(int objId) { startMoveObj(objId); }
	public void startCompObjMove(int objId) { startMoveObj(objId); }
	public void onRecordTrackStopped() { trackStatus.recording = false; }

	/** Remembers the screen to reopen when the user comes back from the map. */
	public void setReturnActivity(Class<?> cls, Bundle bundle, ListItem item) {
		// Holds one remembered target, which a later call replaces; returnState, backState and
		// pendingItem all hold the same item.
		returnClass = cls;
		returnBundle = bundle;
		returnState = backState = pendingItem = item;
	}
	public void saveReturnState(Class<?> cls, Bundle bundle, ListItem item) { setReturnActivity(cls, bundle, item); }
	public void setReturnState(Class<?> cls, Bundle bundle, ListItem item) { setReturnActivity(cls, bundle, item); }
	public void saveBackState(Class<?> cls, Bundle bundle, ListItem item) { setReturnActivity(cls, bundle, item); }
	public void reopenActivity(Class<?> cls, Bundle bundle, ListItem item) { setReturnActivity(cls, bundle, item); }
	public void pickPointFor(Class<?> cls, Bundle bundle, ListItem item) { setReturnActivity(cls, bundle, item); }
	/** Opens the screen cls with args over the map. */
	public void openPage(Class<?> cls, Bundle args, Object unused) { ViewUtil.startActivity(this, cls, args); }
	public void returnToMap(Class<?> cls, Bundle bundle, ListItem item) { setReturnActivity(cls, bundle, item); }
	public void showFrom(Class<?> cls, Bundle bundle) { setReturnActivity(cls, bundle, null); }
	/** Reopens the remembered screen. */
	public void onSubActivityBack() {
		// Nothing remembered means nothing is opened.
		if (returnClass == null)
			return;
		Intent it = new Intent(this, returnClass);
		if (returnBundle != null)
			it.putExtras(returnBundle);
		// Cleared before starting, so a remembered screen is reopened once; the bundle stays but
		// is only read together with a class.
		returnClass = null;
		startActivity(it);
	}
	public void clearLastActivity() { returnClass = null; }
	/** Set while the login screen is open to switch to another user. */
	public boolean switchingUser;
	public void setSwitchingUser(boolean on) { switchingUser = on; }
	/**
	 * REORDER_TO_FRONT brings the existing map instance forward instead of creating another.
	 */
	public void showMap() { startActivity(new Intent(this, aldadorMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)); }
	/** Shows the map, to come back to the screen cls (with bundle) afterwards. */
	public void jumpToMap(Class<?> cls, Bundle bundle, ListItem item) { setReturnActivity(cls, bundle, item); showMap(); }

	public void setMenuVisible(boolean visible) { menuVisible = visible; }
	public void closePopups() { setMenuVisible(false); }
	public void closeMapMenus() { setMenuVisible(false); }
	/**
	 * show true makes the tip visible, while false removes it from the layout.
	 */
	public void hideTipControl(boolean show) { textView_tipForDrawSign.setVisibility(show ? View.VISIBLE : View.GONE); }
	public void setToolbarVisible(boolean visible) {
		toolbarVisible = visible;
		toolbarMain.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	/**
	 * Applies the stored flag to the toolbar view again.
	 */
	public void updateToolbar(boolean all) { setToolbarVisible(toolbarVisible); }
	public void applyToolbarColor() { refreshLayout(); }
	public void updateButtonBackground() { refreshLayout(); }
	public void setUiColorCustom(boolean on) { refreshLayout(); }
	public void setUiAlphaCustom(boolean on) { refreshLayout(); }
	public void setGestureOperation(boolean on) { refreshLayout(); }
	public boolean isAnglePanel() { return anglePanel; }
	public void setAnglePanel(boolean on) { anglePanel = on; }
	public boolean isRotatePanel() { return rotatePanel; }
	public void setRotatePanel(boolean on) { rotatePanel = on; }
	public void exitSurround() { naviBottomView.setState(0); naviTopView.setVisibility(View.GONE); }
	public void stopSurround() { exitSurround(); }
	public void toggleBigFont() { refreshLayout(); }

	public void setCompassUpdate(boolean on) { compassTracking = on; }
	public void setCompassMode(boolean on) { compassActive = on; }
	public void startCompass() { setCompassMode(true); }
	public void stopCompass() { setCompassMode(false); }
	/**
	 * rotate also sets compassAngle, so it becomes 0 rather than NaN.
	 */
	public void stopCompassRotate() { compassView.rotate(0); }
	public void resetMapRotation() { compassView.rotate(0); refreshMap(); }
	public void updateMapRotation() { refreshMap(); }
	public void updateCompass(boolean on) { compassLayout.setVisibility(on ? View.VISIBLE : View.GONE); }
	public void refreshCompassState() { updateCompass(compassActive); }

	public void readDisplayRotation() {
		// Any orientation that is not landscape, undefined included, counts as portrait.
		portraitMode = getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
	}
	public void updateForegroundState() { appVisible = false; }
	public void updateStatus(boolean online) { refreshLayout(); }
	public void updateOnlineStatus() { refreshLayout(); }
	public void updateCompanyState(boolean on) { refreshLayout(); }
	public void onCompanyDisconnected(boolean show) { updateCompanyState(false); }
	public void updateServiceMessage(String msg) { refreshLayout(); }
	public void updateUnreadMsg() { refreshLayout(); }
	public void updateLoginState(boolean loggedIn) { isLoggedInExt = loggedIn; refreshLayout(); }
	public void logout(boolean clear) {
		JNIOMapLib.Logout();
		updateLoginState(false);
	}
	public void openUpgrade() { startActivity(new Intent(this, UpgradeActivity.class)); }
	public void restartApp(boolean now) {
		Intent it = getPackageManager().getLaunchIntentForPackage(getPackageName());
		finish();
		startActivity(it);
	}
	public void onOmapException() { restartApp(true); }
	public void checkDiskSpace() {
		// Below 10 MiB of usable space (10,485,760 bytes, computed as a long), errorCount becomes
		// 30; otherwise it is 0.
		errorCount = new java.io.File(dataPath).getUsableSpace() < 10L * 1024 * 1024 ? 30 : 0;
	}

	public void searchPlace(String name) { handleSearch(name, 0); }
	public void searchKeyword(String keyword, long customId) { handleSearch(keyword, customId); }
	public void searchHistory(String keyword, boolean save) { handleSearch(keyword, 0); }
	public void handleSearchIntent(Intent intent) { handleSearch(intent.getStringExtra("query"), 0); }
	/** Runs the search around the center the search screen stored (AppContext.x/y, searchRange) and redraws the map. */
	void handleSearch(String keyword, long customId) {
		// customId is cut to int; the centre and range are whatever AppContext holds at the time
		// of the call.
		JNIOMapLib.GetSearchClassL((int) customId, StringUtil.toBytes(keyword), AppContext.x, AppContext.y, AppContext.searchRange, 0, 0);
		refreshMap();
	}
	public void prepareObjList() { objSelection.update(); }

	/** The map-script tour: plays a track as a script; the panel shows while it runs. */
	public static class TourPanel {
		final Activity activity;
		public View tourLayout, tourView;
		public View playBtn;
		public ProgressBar progressBar;
		public boolean bPaused, bLoop;
		public int trackId;
		TourPanel(Activity activity) { this.activity = activity; }
		public boolean startPlay(int objId) {
			// A zero script id means no script was made. Then, or when the script does not start,
			// false is returned and trackId stays as it was.
			int scriptId = JNIOMapSrv.MakeTmpMapScripFromTrack(objId);
			if (scriptId == 0 || !AppHelper.startMapScript(activity, scriptId))
				return false;
			trackId = objId;
			AppConfig.tourScriptId = scriptId;
			// Shows the panel, since trackId is now non-zero.
			refresh();
			return true;
		}
		public void close() {
			JNIOMapSrvFunc.SetData(0, 0, null);
			// Clearing trackId and the pause state lets refresh keep the panel hidden.
			trackId = 0;
			bPaused = false;
			tourLayout.setVisibility(View.GONE);
		}
		public void refresh() {
			// Visible exactly while trackId is non-zero.
			tourLayout.setVisibility(trackId != 0 ? View.VISIBLE : View.GONE);
		}
		/** Shows the running tour's progress (total and current, in microseconds) and its pause state. */
		public void showProgress(long total, long current, boolean restart, boolean paused) {
			// Takes the pause state from the caller, replacing whatever the button toggled.
			bPaused = paused;
			if (progressBar != null) {
				// 90,000,000 µs total gives a max of 90,000 ms, and both values are cut to int.
				// The panel is shown even when no track was started here.
				progressBar.setMax((int) (total / 1000));
				progressBar.setProgress((int) (current / 1000));
			}
			tourLayout.setVisibility(View.VISIBLE);
		}
		/** The play/pause button: pauses or resumes the tour. */
		void initPlayBtn(View btn) {
			playBtn = btn;
			btn.setOnClickListener(v -> {
				JNIOMapSrv.Pause();
				// bPaused flips locally on each click; the next showProgress replaces it with the
				// reported state.
				bPaused = !bPaused;
			});
		}
	}

	/** The map script being played: a stop asks it to end. */
	public static class ScriptPlayer {
		/**
		 * volatile, so a stop set on one thread is seen by the thread that reads it, with no other
		 * locking.
		 */
		public volatile boolean stopRequested;
		public void stop() { stopRequested = true; }
	}
	public final ScriptPlayer scriptPlayer = new ScriptPlayer();

	/** The route being planned: its begin/end points, its colour and transparency. */
	public static class RoutePanel {
		public int nSelectRouteType, color = 0xff0000ff, transparency = 50;
		/**
		 * Indexed by point type; searches read type 1, the start, and type 2, the end. A type
		 * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		 */
		public final double[][] lnglats = new double[4][2];
		public final String[] infos = new String[4];
		boolean expanded;
		public void SetSelectRouteType(int type) { nSelectRouteType = type; }
		public void SetSelectRouteLnglat(int type, double lng, double lat, String info) {
			lnglats[type][0] = lng;
			lnglats[type][1] = lat;
			infos[type] = info;
			// An explicit point replaces my location for that type.
			fromMyLocation[type] = false;
		}
		/** Takes the mark's position as point type (1 the start, 2 the end). */
		public void setRoutePoint(int type, int objId) {
			VcMapSign sign = JNIOMapSrv.GetObjMapSign(objId, true);
			// An object without a mark leaves the point unchanged.
			if (sign != null) SetSelectRouteLnglat(type, sign.mp.lng, sign.mp.lat, ByteUtil.toUtf8(sign.strName));
		}
		/** Searches the route again with the points set. */
		public void refreshRoute(boolean research) { MySearchRouteBtnClick(research); }
		public void setExpanded(boolean on) { expanded = on; }
		/** The travel mode of the search (as GetMapRouteLatLngMode reports it). */
		public int dirFlag;
		/** Whether point type is the current location instead of lnglats; the start is until one is set. */
		public final boolean[] fromMyLocation = { false, true, false, false };
		public void SetDirFlag(int mode) { dirFlag = mode; }
		/** Sets the text of point type's button; myLoc 1 makes the point the current location. */
		public void setRouteBtnText(int type, int myLoc, String text) {
			// Any non-zero myLoc selects the current location; the stored lnglats for the type
			// stay but are not read while it is set.
			fromMyLocation[type] = myLoc != 0;
			infos[type] = text;
		}
		/** Hands the start (1) and end (2) points and the mode to the engine and searches the route. */
		public void MySearchRouteBtnClick(boolean research) {
			double[] me = new double[2]; // my location as the engine holds it, in the marks' coordinates (as SearchRoute takes it)
			for (int type = 1; type <= 2; type++) {
				double lng = lnglats[type][0], lat = lnglats[type][1];
				// Falls back to the stored point when the flag is off or GetMeSta returns false.
				if (fromMyLocation[type] && JNIOMapLib.GetMeSta(me, null)) {
					lng = me[0];
					lat = me[1];
				}
				// Points go to the engine latitude first.
				JNIOMapLib.SetMapDirectionsPoint(type, lat, lng, dirFlag, 0, true);
			}
			// research true passes false as the mode call's second argument, and research false
			// passes true.
			JNIOMapLib.SetMapDirectionsMode(dirFlag, !research);
			// The search runs only after both points and the mode are set.
			JNIOMapLib.GetMapDirections();
		}
	}

	/** The object selected on the map. */
	public class ObjSelection {
		public int selectedObjId;
		public void update() {
			// The class is non-static, so it reaches the activity's refreshMap. A selection whose
			// object has no mark is reset to 0 before the redraw.
			if (selectedObjId != 0 && JNIOMapSrv.GetObjMapSign(selectedObjId, true) == null)
				selectedObjId = 0;
			refreshMap();
		}
	}

	/** Whether a track is being recorded. */
	public static class RecordState {
		public boolean recording;
	}

	/** A bar whose buttons depend on a mode. */
	public static class ModeBar extends LinearLayout {
		public int mode;
		public ModeBar(Context c, android.util.AttributeSet a) { super(c, a); }
		public void setMode(int mode) { this.mode = mode; }
		public void refresh() { requestLayout(); }
	}

	/** The bottom line of the navigation panel. */
	public static class NaviText extends TextView {
		public int state;
		public NaviText(Context c, android.util.AttributeSet a) { super(c, a); }
		/**
		 * State 0 shows the line; any other state removes it from the layout.
		 */
		public void setState(int state) { this.state = state; setVisibility(state == 0 ? VISIBLE : GONE); }
	}

	/** The compass needle. */
	public static class CompassView extends ImageView {
		public CompassView(Context c, android.util.AttributeSet a) { super(c, a); }
		public void rotate(float degree) {
			setRotation(degree);
			// compassAngle follows the needle only when the view's context is the map activity
			// itself; otherwise only the view rotates.
			if (getContext() instanceof aldadorMapActivity) ((aldadorMapActivity) getContext()).compassAngle = degree;
		}
	}

	/** The plugin button image, from a file or from bytes. */
	public static class PluginImage extends ImageView {
		public PluginImage(Context c, android.util.AttributeSet a) { super(c, a); }
		public void setImage(String path, byte[] buf) {
			// A path wins over bytes; an image that cannot be decoded leaves the view empty, since
			// the decoders then return null.
			setImageBitmap(path != null ? BitmapFactory.decodeFile(path) : BitmapFactory.decodeByteArray(buf, 0, buf.length));
		}
	}

	/** The busy circle. */
	public static class LoadingView extends ProgressBar {
		public LoadingView(Context c, android.util.AttributeSet a) { super(c, a); }
		/**
		 * start and stop only switch the indeterminate animation; visibility is left to the
		 * caller.
		 */
		public void start() { setIndeterminate(true); }
		public void stop() { setIndeterminate(false); }
	}
}
