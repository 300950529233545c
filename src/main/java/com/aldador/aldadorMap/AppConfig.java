/*
 * Holds the map app's process-wide settings and flags as static fields that screens read and write
 * directly. Each setter assigns its field and then stores the value through AppSettings under a
 * key equal to the field's name, and load reads those same keys back into the fields.
 * AppContext.setMainActivity calls load with AppSettings.prefs after AppSettings.load, so
 * persisted values are in place once the map screen is set. Until then the fields hold their Java
 * or declared defaults. It also keeps the map screen references config and mainActivity and the
 * shared satellite counter.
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

/** AppConfig */
public class AppConfig {
	/**
	 * Fields that have a setter below survive restarts; the others return to their defaults each
	 * time the process starts.
	 */
	public static int smallWindowMode;
	public static boolean vipEditMode;
	public static boolean webPluginEnabled;

	public static final int FLAG_WAIT_DIALOG = 1;
	public static Object attaDownloadFlag = "attaDownloadFlag";
	public static boolean autoSearchOffRoute;
	public static boolean bAudioPermAsked;
	public static boolean bLockFollow;
	public static boolean bMediaPermAsked;
	public static boolean bNightMode;
	public static boolean bNoCamera;
	public static boolean bOpenCusMapSel;
	public static boolean bPopupShown;
	public static boolean bSkipFndSta;
	public static boolean bStoragePermAsked;
	public static boolean bWebPluginLoaded;
	public static boolean blocked;
	public static Object busyFlag = "busyFlag";
	public static int buttonInterval;
	public static int cachedUserId;
	public static boolean compressOvobj;
	/** The map screen, whose settings (map type, image pick option) the web screen reads. */
	public static aldadorMapActivity config;
	public static boolean darkMode;
	public static boolean darkTheme;
	public static int displayMode;
	public static boolean doubleTapLogoRefresh;
	public static boolean drawing;
	public static HashMap fndExpandFlags = new HashMap();
	public static boolean followPending;
	public static boolean fullScreen;
	public static boolean hideSmallWindowOption;
	public static boolean hideStatusBarInFullscreen;
	public static int iCaptureMode;
	public static int iChatState;
	public static int iDeviceType;
	public static int iScale;
	public static Object iconConfig;
	public static int iconSize;
	public static int imgScale;
	public static boolean immersive;
	public static boolean jsOk;
	public static boolean keepOnlineInBackground;
	public static boolean keepScreenOn;
	public static long lastPickTime;
	/** Location update interval in ms. */
	public static int locationInterval = 10000;
	/** Satellite counts from the GNSS status callback. */
	public static class SatelliteTracker extends GnssStatus.Callback {
		/**
		 * Last count seen; 0 until the first status callback arrives.
		 */
		int used;
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			// Counted in a local and assigned once, so a reader never sees a half-finished count.
			int n = 0;
			for (int i = 0; i < status.getSatelliteCount(); i++) if (status.usedInFix(i)) n++;
			used = n;
		}
		/**
		 * Despite the name, this returns the used-in-fix count from the last callback.
		 */
		public int getSatelliteCount() { return used; }
	}
	/** The location state the providers share. */
	public static class LocationState {
		/**
		 * Null until some code assigns a tracker, so readers have to check it.
		 */
		public SatelliteTracker satelliteTracker;
	}
	/**
	 * Created at class load, so it is non-null unless reassigned.
	 */
	public static LocationState locationState = new LocationState();
	public static boolean longPressAddTag;
	public static aldadorMapActivity mainActivity;
	public static boolean measuring;
	public static boolean modelBrowsing;
	public static int moveMode;
	public static int navMode;
	public static boolean navigating;
	public static boolean padSmallWindow;
	public static String pendingCapture;
	public static boolean pickAreaMode;
	public static int platformType;
	public static boolean publishHidden;
	public static int pwdErrorCount;
	public static int pwdLockTime;
	public static String pwdLockUser;
	public static boolean qrLoginOnly;
	public static boolean ready;
	/** Relate points picked on the map for a CAD import. */
	public static final ArrayList<Object> relatePickList = new ArrayList<Object>();
	public static boolean relatePickPending;
	public static boolean resetBeforeJump;
	public static boolean restricted;
	public static int routeCenterPos;
	public static boolean runAfterLogin;
	public static int savedOrientation;
	public static int showMode;
	public static boolean showSearchObj;
	public static boolean smallWindowRight;
	public static int snapStrength;
	public static boolean tapToggleFullscreen;
	public static int tourScriptId;
	public static boolean useAltArrow;
	/**
	 * Reads through AppSettings.prefs on each call, returning def when the key was never stored.
	 */
	public static boolean getBoolean(Activity act, String key, boolean def) {
		return AppSettings.prefs(act).getBoolean(key, def);
	}
	public static long getLong(Activity act, String key, long def) {
		return AppSettings.prefs(act).getLong(key, def);
	}
	/**
	 * apply commits to memory at once and writes to disk in the background, so a following getLong
	 * already sees the value.
	 */
	public static void putLong(Activity act, String key, long value) {
		AppSettings.prefs(act).edit().putLong(key, value).apply();
	}
	/**
	 * Every setter follows this pattern: the field first, then AppSettings.store under the field's
	 * own name, which is the key load reads back.
	 */
	public static void setAudioPermAsked(boolean v) {
		bAudioPermAsked = v;
		AppSettings.store("bAudioPermAsked", v);
	}
	public static void setAutoSearchOffRoute(boolean v) {
		autoSearchOffRoute = v;
		AppSettings.store("autoSearchOffRoute", v);
	}
	public static void setButtonInterval(int v) {
		buttonInterval = v;
		AppSettings.store("buttonInterval", v);
	}
	public static void setCompressOvobj(boolean v) {
		compressOvobj = v;
		AppSettings.store("compressOvobj", v);
	}
	public static void setDoubleTapLogoRefresh(boolean v) {
		doubleTapLogoRefresh = v;
		AppSettings.store("doubleTapLogoRefresh", v);
	}
	public static void setHideStatusBarInFullscreen(boolean v) {
		hideStatusBarInFullscreen = v;
		AppSettings.store("hideStatusBarInFullscreen", v);
	}
	public static void setKeepOnlineInBackground(boolean v) {
		keepOnlineInBackground = v;
		AppSettings.store("keepOnlineInBackground", v);
	}
	public static void setKeepScreenOn(boolean v) {
		keepScreenOn = v;
		AppSettings.store("keepScreenOn", v);
	}
	public static void setLongPressAddTag(boolean v) {
		longPressAddTag = v;
		AppSettings.store("longPressAddTag", v);
	}
	public static void setMediaPermAsked(boolean v) {
		bMediaPermAsked = v;
		AppSettings.store("bMediaPermAsked", v);
	}
	/**
	 * navMode is stored as a plain int; nothing here checks its range.
	 */
	public static void setNavMode(int v) {
		navMode = v;
		AppSettings.store("navMode", v);
	}
	public static void setPadSmallWindow(boolean v) {
		padSmallWindow = v;
		AppSettings.store("padSmallWindow", v);
	}
	public static void setRouteCenterPos(int v) {
		routeCenterPos = v;
		AppSettings.store("routeCenterPos", v);
	}
	public static void setSmallWindowMode(int v) {
		smallWindowMode = v;
		AppSettings.store("smallWindowMode", v);
	}
	public static void setSmallWindowRight(boolean v) {
		smallWindowRight = v;
		AppSettings.store("smallWindowRight", v);
	}
	public static void setSnapStrength(int v) {
		snapStrength = v;
		AppSettings.store("snapStrength", v);
	}
	public static void setStoragePermAsked(boolean v) {
		bStoragePermAsked = v;
		AppSettings.store("bStoragePermAsked", v);
	}
	public static void setTapToggleFullscreen(boolean v) {
		tapToggleFullscreen = v;
		AppSettings.store("tapToggleFullscreen", v);
	}
	public static void setVipEditMode(boolean v) {
		vipEditMode = v;
		AppSettings.store("vipEditMode", v);
	}
	public static void setWebPluginEnabled(boolean v) {
		webPluginEnabled = v;
		AppSettings.store("webPluginEnabled", v);
	}
	/**
	 * Same effect as setCompressOvobj, under the same key.
	 */
	public static void updateCompressOvobj(boolean v) {
		compressOvobj = v;
		AppSettings.store("compressOvobj", v);
	}
	/**
	 * Alias of getBoolean.
	 */
	public static boolean getPrefBool(Activity act, String key, boolean def) { return getBoolean(act, key, def); }
	public static void setFullScreen(boolean v) {
		fullScreen = v;
		AppSettings.store("fullScreen", v);
	}
	public static void setShowMode(int v) {
		showMode = v;
		AppSettings.store("showMode", v);
	}

	/** Reads the settings stored by the setters above. */
	public static void load(SharedPreferences p) {
		autoSearchOffRoute = p.getBoolean("autoSearchOffRoute", autoSearchOffRoute);
		bAudioPermAsked = p.getBoolean("bAudioPermAsked", bAudioPermAsked);
		bMediaPermAsked = p.getBoolean("bMediaPermAsked", bMediaPermAsked);
		bStoragePermAsked = p.getBoolean("bStoragePermAsked", bStoragePermAsked);
		buttonInterval = p.getInt("buttonInterval", buttonInterval);
		compressOvobj = p.getBoolean("compressOvobj", compressOvobj);
		doubleTapLogoRefresh = p.getBoolean("doubleTapLogoRefresh", doubleTapLogoRefresh);
		fullScreen = p.getBoolean("fullScreen", fullScreen);
		hideStatusBarInFullscreen = p.getBoolean("hideStatusBarInFullscreen", hideStatusBarInFullscreen);
		keepOnlineInBackground = p.getBoolean("keepOnlineInBackground", keepOnlineInBackground);
		keepScreenOn = p.getBoolean("keepScreenOn", keepScreenOn);
		longPressAddTag = p.getBoolean("longPressAddTag", longPressAddTag);
		navMode = p.getInt("navMode", navMode);
		padSmallWindow = p.getBoolean("padSmallWindow", padSmallWindow);
		routeCenterPos = p.getInt("routeCenterPos", routeCenterPos);
		showMode = p.getInt("showMode", showMode);
		smallWindowMode = p.getInt("smallWindowMode", smallWindowMode);
		smallWindowRight = p.getBoolean("smallWindowRight", smallWindowRight);
		snapStrength = p.getInt("snapStrength", snapStrength);
		tapToggleFullscreen = p.getBoolean("tapToggleFullscreen", tapToggleFullscreen);
		vipEditMode = p.getBoolean("vipEditMode", vipEditMode);
		webPluginEnabled = p.getBoolean("webPluginEnabled", webPluginEnabled);
	}
}
