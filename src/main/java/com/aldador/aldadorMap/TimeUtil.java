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

/** TimeUtil */
public class TimeUtil {
	/** Sets the track recording flag (1 record, 2 pause, 3 stop); true when it changed. */
	public static boolean setRecordTrackFlag(int flag) {
		return JCommon.SetRecordTrackFlag(flag);
	}
	/** Turns the point's shown (offset, "fake") position into the real one. */
	public static void fakeToReal(VcMapTrackPoint pt) {
		VcLatLng ll = new VcLatLng();
		ll.lat = pt.mp.lat;
		ll.lng = pt.mp.lng;
		JNIOCommon.GoogleLlToRealL(ll);
		pt.mp.lat = ll.lat;
		pt.mp.lng = ll.lng;
	}
	public static void gcjToReal(VcMapTrackPoint pt) {
		fakeToReal(pt);
	}
	/** An integer setting stored in the engine's configuration database. */
	public static int getConfigInt(String key, int def) {
		return JNIOMapSrv.DbGetCfgInt(StringUtil.toBytes(key), def);
	}
	public static int getHigh(Integer v) {
		return getHigh(v.intValue());
	}
	/** The high 16 bits of a packed map id. */
	public static int getHigh(int v) {
		return v >>> 16;
	}
	public static int getLow(Integer v) {
		return getLow(v.intValue());
	}
	/** The low 16 bits of a packed map id. */
	public static int getLow(int v) {
		return v & 0xFFFF;
	}
	/** The map id (low 16 bits) of a map menu id, as MapMenuUtil makes it. */
	public static int getMapId(int id) {
		return MapMenuUtil.getMapId(id);
	}
	public static String getMapName(Integer id) {
		return getMapTypeName(id);
	}
	/** The menu row type (MapMenuDef.MENU_*, high 16 bits) of a map menu id, as MapMenuUtil makes it. */
	public static int getMapType(int id) {
		return getHigh(id);
	}
	/** A map type's name, from the engine. */
	public static String getMapTypeName(int mapType) {
		return JNIOMapSrv.GetMapUtf8NameByID(mapType, false);
	}
	/** The map id of a coop map menu id (see MapMenuUtil). */
	public static int getMenuId(int menuId) {
		return MapMenuUtil.getMapId(menuId);
	}
	/** The name shown for a coop map menu entry: its map type's name. */
	public static String getMenuName(int id) {
		return getMapTypeName(id);
	}
	/** An object type's name, from the engine. */
	public static String getObjTypeName(int type) {
		return StringUtil.fromBytes(JNIOCommon.GetSignObjTypeName(type));
	}
	/** Turns the point's real position into the shown (offset, "fake") one. */
	public static void realToFake(VcMapTrackPoint pt) {
		VcLatLng ll = new VcLatLng();
		ll.lat = pt.mp.lat;
		ll.lng = pt.mp.lng;
		JNIOCommon.RealLlToGoogleL(ll);
		pt.mp.lat = ll.lat;
		pt.mp.lng = ll.lng;
	}
	public static void realToGcj(VcMapTrackPoint pt) {
		realToFake(pt);
	}
	/** True for a longitude/latitude inside the valid range. */
	public static boolean checkLngLat(double lng, double lat) {
		return lng >= -180 && lng <= 180 && lat >= -90 && lat <= 90;
	}
	/** The map menu id of a menu type (CoordConst.mapGroup*) and a map id. */
	public static int makeMenuId(Object menuType, int mapId) {
		return MapMenuUtil.makeMenuId((Integer) menuType, mapId);
	}
	public static boolean isLngLat(double lng, double lat) {
		return checkLngLat(lng, lat);
	}
	/** The name of a coin operation type, from the engine. */
	public static String opFlagName(int type) {
		return StringUtil.fromBytes(JNIOCommon.GetObOptTypeStr(type));
	}
	/** A device (OS) type's name, from the engine. */
	public static String osTypeName(int osType) {
		return StringUtil.fromBytes(JNIOCommon.GetDeviceTypeName(osType));
	}
	/** A time (seconds) in the app's format: yyyy, mm month, dd, hh, mi minutes, ss. */
	public static String format(int t, String fmt) { return JCommon.hFmtDateTime(t, fmt); }
	public static String formatTime(int t, Object fmt) { return format(t, fmt == null ? null : fmt.toString()); }
	public static String formatTime(int t, String fmt) { return format(t, fmt); }
	public static String formatTime(long t, String fmt) { return format((int) t, fmt); }
	public static String timestamp2str(long t, String fmt) { return format((int) t, fmt); }
	public static String vipLevelName(int level) { return JCommon.GetVipLevelName(level); }
	/** A longitude or latitude in the display format fmt (degrees, degrees-minutes, ...). */
	public static String formatLatLng(double v, int fmt) { return JCommon.FormatLagLongTxt(v, fmt); }
	public static String formatLatLngShort(double v, int fmt) { return formatLatLng(v, fmt); }
	public static String formatDegree(double v, int fmt) { return formatLatLng(v, fmt); }
	public static String formatLl(double v, int fmt) { return formatLatLng(v, fmt); }
	public static String getTrackClassName(int i) { return JCommon.GetMapTrackClass(i); }
	public static String formatDuration(int sec) { return AppState.formatDuration(sec); }
}
