package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

/** The app side of com.aldador.aldadorLib.AppState: the state that names app screens. */
public class AppState extends com.aldador.aldadorLib.AppState {
	/* GeoVis登录服务的地址和密钥, 由配置设置 */
	public static String geoVisAuthUrl, geoVisAuthKey, geoVisAuthSecret;
	public static Activity prevActivity, hostActivity;
	public static UnitRunStatisticsActivity runStatActivity;
	public static ForecastActivity forecastActivity;
	public static long lastPickTime, pauseTime;
	public static int scanMode, appVersion, curMapId, glRenderMode, listStyle, t;
	/** The query UnitRunResultActivity lists: unit, statistics type, way (1 by day), speed limit and time range. */
	public static class RunCountParams {
		public long unitId;
		public int trackType, statusFilter, mapType, startTime, endTime;
	}
	public static RunCountParams runCountParams;
	/** How the map is looked at: iType 0 normal, else a history map view (its time shows in the title). */
	public static class LookMode {
		public int iType;
	}
	public static final LookMode lookMode = new LookMode();
	/** The timed screen refresh (on the UI thread): redraws the map. */
	public static void timedRefresh() {
		if (AppContext.mainActivity != null)
			AppContext.mainActivity.refreshMap();
	}
	/** The unit list last read from the engine, when one is kept. */
	public static class UnitCache {
		public UnitList[] units;
	}
	public static UnitCache unitCache;
	/** The statistics screen that made runCountParams. */
	public static Activity runCountOwner;
	/** Folders the app writes to. */
	public static class Paths {
		/** Where upgrade packages are downloaded. */
		public String downloadDir = oFun.getAppPath(aldadorMapApp.getAppContext(), "download");
	}
	public static final Paths paths = new Paths();
	/** The file name of the upgrade package for a version (three digits, e.g. 345). */
	public static String upgradeFileName(int version) {
		return "aldadorMap_" + version + ".apk";
	}
	/** Deletes the file; with quiet false a failure is told to the user. */
	public static boolean deleteFile(String path, boolean quiet) {
		java.io.File f = new java.io.File(path);
		boolean ok = !f.exists() || f.delete();
		if (!ok && !quiet && aldadorMapApp.getAppContext() != null)
			showToast(path, aldadorMapApp.getAppContext());
		return ok;
	}
	/** Whether the last QR scan WebActivity asked for could start. */
	public static boolean scanResult;
	/** Asks the top screen for storage permission (request 23003) unless it is granted. */
	public static void requestStoragePermission(boolean ask) {
		Activity act = AppContext.topActivity;
		if (ask && act != null)
			AppUiUtil.checkPermission(act, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 23003);
	}
	public static boolean shouldShowRationale, developerMode, hidePluginMode, recordReplaying, hideTimeLabel,
			compactMode, showMapTime, glTimerRender, timedRefreshOn, objCntWarnOn, mainLoopOn, bgLoopOn, locWatchOn;

	public static String getPrefString(Context ctx, String key, String def) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, def);
	}
	public static void showToast(String msg, Context ctx) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	public static void showMessage(String msg, Context ctx) { showToast(msg, ctx); }
	public static void showErrorText(String msg, Context ctx) { showToast(msg, ctx); }
	/* 秒数显示为 时:分:秒 */
	public static String formatDuration(int sec) {
		return String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}
}
