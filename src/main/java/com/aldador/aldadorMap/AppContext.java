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

/** AppContext */
public class AppContext {
	/** Plays an attachment's media bytes (as the engine hands them over) with a MediaPlayer. */
	public static class AttaPlayer {
		android.media.MediaPlayer player;
		public void play(java.nio.ByteBuffer buf, int offset) {
			stop();
			try {
				File f = new File(aldadorMapApp.getAppContext().getCacheDir(), "atta_play.tmp");
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write(buf.array(), buf.arrayOffset() + offset, buf.remaining() - offset);
				}
				player = new android.media.MediaPlayer();
				player.setDataSource(f.getAbsolutePath());
				player.prepare();
				player.start();
			} catch (IOException e) {
				LogUtil.error("AttaPlayer", "%s", e);
			}
		}
		public void stop() {
			if (player != null) player.release();
			player = null;
		}
	}
	/** What the map title shows: the map name and, for history maps, the compared date. */
	public static class TitleState {
		public String mapName;
		public String compareTimeText;
	}
	public static aldadorMapActivity MapSettings;
	public static AttaPlayer attaPlayer = new AttaPlayer();
	public static boolean bFollowFnd;
	public static ChatActivity chatActivity;
	public static CompUserListTabActivity compUserListTab;
	public static int compUserTabIndex;
	public static int curFndTab;
	public static FndListTabActivity fndListActivity;
	public static aldadorMapActivity instance;
	public static aldadorMapActivity main;
	public static aldadorMapActivity mainActivity;
	public static aldadorMapActivity mapActivity;
	public static aldadorMapActivity mapMain;
	public static aldadorMapActivity mapPage;
	public static aldadorMapActivity mapSettings;
	public static aldadorMapActivity mapView;
	public static int onlineFileFlag;
	public static Activity ownerActivity;
	public static Activity parentActivity;
	public static PointBatchEditActivity2 pointBatchEditActivity;
	public static int searchRange;
	public static int searchSource;
	public static String startupInfo;
	public static SystemMsgActivity systemMsgActivity;
	public static SystemMsgListActivity systemMsgListActivity;
	public static TitleState titleState = new TitleState();
	public static Activity topActivity;
	public static Bitmap[] treeIcons;
	public static int verCode;
	public static long x;
	public static long y;
	public static boolean allowClick(Activity act) {
		return isReady(act);
	}
	public static boolean canOperate(Activity act) {
		return isReady(act);
	}
	public static boolean canProceed(Activity act) {
		return isReady(act);
	}
	public static boolean checkAccess(Activity act) {
		return isReady(act);
	}
	public static boolean checkAvailable(Activity act) {
		return isReady(act);
	}
	public static boolean checkCanOperate(Activity act) {
		return isReady(act);
	}
	public static boolean checkInit(Activity act) {
		return isReady(act);
	}
	public static boolean checkLogin(Activity act) {
		return isReady(act) && JNIOmClient.IsLogin();
	}
	public static boolean checkMainActivity(Activity act) {
		return isReady(act);
	}
	public static boolean checkReady(Activity act) {
		return isReady(act);
	}
	/** A copy of a cached {lat, lng, accuracy} entry, to adjust without changing the cache. */
	public static float[] convert(float[] v) {
		return v == null ? null : v.clone();
	}
	public static void finishAll() {
		if (topActivity != null && topActivity != mainActivity) topActivity.finish();
	}
	/** A distance (metres) as text in the user's unit, from the engine. */
	public static String formatDistance(int meters) {
		return JCommon.FmtDistanceL(meters);
	}
	public static boolean isAvailable(Activity act) {
		return isReady(act);
	}
	public static boolean isClickAllowed(Activity act) {
		return isReady(act);
	}
	/** True while the map screen navigates a route. */
	public static boolean isNaviBusy() {
		return mainActivity != null && mainActivity.naviRouteId != 0;
	}
	public static boolean isNavigating() {
		return isNaviBusy();
	}
	public static boolean isOwnActivity(Activity act) {
		return act != null && act.getClass().getName().startsWith(aldadorMapApp.class.getPackage().getName());
	}
	public static boolean isReady(Activity act) {
		return mainActivity != null && !act.isFinishing();
	}
	/** True while the map screen previews a route. */
	public static boolean isRouteMode() {
		return mainActivity != null && mainActivity.previewRouteId != 0;
	}
	/** Whether the device runs at least Android API level apiLevel. */
	public static boolean isSupported(int apiLevel) {
		return android.os.Build.VERSION.SDK_INT >= apiLevel;
	}
	public static boolean isTrackingSelf() {
		return !bFollowFnd;
	}
	/** Centres the map on a friend and follows them; false when the friend's position is unknown. */
	public static boolean locateUser(long fndId) {
		bFollowFnd = JNIOmClient.SetMapFollowFnd(fndId, 1);
		if (!bFollowFnd) return false;
		if (mainActivity != null) mainActivity.refreshMap();
		return true;
	}
	/** A long as the 8 bytes of a native (little-endian) int64. */
	public static byte[] longToBytes(long v) {
		return java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putLong(v).array();
	}
	public static void updateMsgList() {
		if (chatActivity != null) chatActivity.runOnUiThread(() -> {});
	}
	/** Refreshes the unread-message count shown on the map screen. */
	public static void updateUnread() {
		if (mainActivity != null) mainActivity.updateUnreadMsg();
	}
	/** A tip over the given screen for about ms milliseconds (a toast, repeated while it lasts). */
	public static void showTip(String msg, Activity act, int ms) {
		Toast t = Toast.makeText(act, msg, Toast.LENGTH_LONG);
		t.show();
		for (int at = 3500; at < ms; at += 3500) new Handler(Looper.getMainLooper()).postDelayed(t::show, at);
	}
	public static void showTip(String msg, Activity act) {
		showTip(msg, act, 3500);
	}
	public static void showLongTip(String msg, Activity act, int ms) {
		showTip(msg, act, ms);
	}

	/** Sets the main map screen under every name the app reads it by (null when it is destroyed), and loads the settings. */
	public static void setMainActivity(aldadorMapActivity a) {
		mainActivity = MapSettings = mapActivity = mapMain = instance = main = mapPage = mapSettings = mapView = a;
		AppData.mapActivity = AppData.mapView = a;
		AppGlobal.mainActivity = AppGlobal.mapView = a;
		AppGlobals.mainActivity = AppGlobals.mainContext = a;
		com.aldador.aldadorMap.MapSettings.mainActivity = com.aldador.aldadorMap.MapSettings.instance = a;
		MyStaMem.mainActivity = MapStateUtil.mapActivity = MapStateUtil.current = a;
		MainApplication.MapSettings = a;
		AppSettings.mainActivity = AppConfig.mainActivity = AppConfig.config = a;
		if (a != null) {
			AppSettings.load(a);
			AppConfig.load(AppSettings.prefs(a));
			if (oCfg.ol == null || oCfg.ol.context != a.getApplicationContext()) oCfg.ol = new OLocation(a.getApplicationContext());
			// the folder icons of the tree lists: closed, then open
			treeIcons = new Bitmap[] { BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_expander_minimized),
					BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_expander_maximized) };
		}
	}

}
