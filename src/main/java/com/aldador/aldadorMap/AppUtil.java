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

/** AppUtil */
public class AppUtil {
	/**
	 * The default map menu: the system maps (ids below JNIODef.CUSTOM_MAP_START()) that have a menu
	 * title, a separator and the display modes (MapMenuDef); without defaultOnly (the full pick list) the
	 * custom maps follow.
	 */
	public static void getDefaultMapMenuIds(ArrayList<Integer> menuIds, boolean defaultOnly) {
		int[] len = new int[1];
		for (int id = 0; id < JNIODef.CUSTOM_MAP_START(); id++) {
			int menuId = MapMenuUtil.makeMenuId(MapMenuDef.MENU_MAP, id);
			JNIOCommon.GetCusMapMenuTitle(menuId, 1, len);
			if (len[0] >= 0) menuIds.add(menuId);
		}
		menuIds.add(MapMenuUtil.makeMenuId(MapMenuDef.MENU_SEPARATOR, 0));
		for (int mode : new int[] { MapMenuDef.MODE_WHITE_BG, MapMenuDef.MODE_GRAY_BG, MapMenuDef.MODE_INVERT }) menuIds.add(MapMenuUtil.makeMenuId(MapMenuDef.MENU_MODE, mode));
		VcCustomMap[] maps = defaultOnly ? null : JNIOMapSrv.GetCustomMapCfgList(-1, false);
		if (maps != null) for (VcCustomMap m : maps) menuIds.add(MapMenuUtil.makeMenuId(MapMenuDef.MENU_CUSTOM_MAP, m.idMap));
	}
	public static void initWindow(Activity act, int step) {
		oFun.initWindow(act, step);
	}
	/** True when the active network is a mobile (cellular) one. */
	public static boolean isMobileNetwork(Activity act) {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
		return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
	}
	/** The user's own map menu (map ids), kept in the engine's configuration database; null when none. */
	public static int[] loadCusMapMenuIds() {
		try {
			return (int[]) oFun.deserialize(JNIOMapSrv.DbGetCfgBlob("CusMapMenuIds"));
		} catch (java.io.IOException | ClassNotFoundException e) {
			return null;
		}
	}
	/** Opens the web page of custom link linkId (JNIODef.URL_CUSTOM_LINK_*), passing option as WebActivity's EXTRA_OPTION. */
	public static void openPage(Activity act, int linkId, boolean option) {
		Bundle b = new Bundle();
		b.putString(WebActivity.EXTRA_URL, JNIOCommon.GetUrlCustomLink(linkId));
		b.putBoolean(WebActivity.EXTRA_OPTION, option);
		ActivityUtil.showActivity(act, WebActivity.class, b);
	}
	public static void refreshCustomGrid() {
		oFun.refreshMap(true, false);
	}
	public static void saveCusMapMenuIds(int[] ids) {
		try {
			JNIOMapSrv.DbSetCfgBlob("CusMapMenuIds", ids == null ? null : oFun.serialize(ids));
		} catch (java.io.IOException e) {
			LogUtil.error(AppUtil.class, "%s", e);
		}
	}
	public static boolean set3DMode(Activity a0, int a1) {
		return false;
	}
	/** Switches the main map to map type mapId; then runs after (if any). */
	public static void switchMapType(Activity act, int mapId, boolean full, Runnable after) {
		oFun.changeMap(AppContext.mainActivity, mapId, false, null);
		if (after != null) after.run();
	}
	public static Integer[] toIntegerArray(int[] arr) {
		Integer[] r = new Integer[arr.length];
		for (int i = 0; i < arr.length; i++) r[i] = arr[i];
		return r;
	}
	/** Shows or hides the road network or overlay of the map, and redraws it. */
	public static void toggleMapLayer() {
		AppSettings.showLayer = !AppSettings.showLayer;
		oFun.refreshMap(true, false);
	}
	public static boolean checkVip(Activity a0, String a1) {
		return oFun.checkVip(a0, a1);
	}
	/** A two-button message dialog (oFun.showDialog3Btn). */
	public static AlertDialog showConfirmDialog(Context act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return oFun.showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null);
	}
	/** Shows the full-screen button in its state (selected while full screen). */
	public static void setFullScreenIcon(Activity act, ImageView icon, boolean full) {
		icon.setSelected(full);
	}
	public static void showMessage(Activity act, Object title, String msg) {
		oFun.showDialog3Btn(act, (String) title, msg, null, null, null, null, null, null);
	}
	public static boolean toBoolean(int value) {
		return value != 0;
	}
}
