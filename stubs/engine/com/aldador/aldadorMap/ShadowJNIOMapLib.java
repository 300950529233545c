// Part of the engine's stand-in (not the engine): distance and EPSG look-up that screens show,
// and the values the screens hand JNIOMapLib and read back.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOMapLib for the engine's stand-in. */
@Implements(JNIOMapLib.class)
public class ShadowJNIOMapLib {

	/**
	 * Geodesic distance on WGS84 in km. The callers pass longitude before latitude for each
	 * point (and scale the km by 1000 to compare with metres); the method and Baidu flag are not
	 * needed for an exact geodesic.
	 */
	@Implementation protected static double GetDistance(double lng1, double lat1, double lng2, double lat2, int disMethod, boolean bSameAsBaidu) {
		return EngineGeo.distanceKm(lat1, lng1, lat2, lng2);
	}

	/** EPSG code of the plane system at a point; the callers pass longitude first. */
	@Implementation protected static int GetCGCS2000_3Degree_OR_UTM_EPSG(double lng, double lat) {
		return EngineGeo.cgcs2000OrUtmEpsg(lat, lng);
	}

	@Implementation protected static void SetSysProjStr(VcSysCrs crs) { EngineStore.put("SysProjStr", crs); }
	@Implementation protected static VcSysCrs GetSysProjStr() { return EngineStore.getOrEmpty("SysProjStr", VcSysCrs.class); }
	/** My location as the app hands it ({lng, lat} in the map's coordinates, time in s); GetMeSta reads it back, false before the first. */
	@Implementation protected static boolean SetMeSta(double[] pLatLng, int speed, int direction, int altitude, int accuracy, int satellites, double tm, boolean bValid) {
		EngineStore.put("MeSta", pLatLng);
		EngineStore.put("MeStaTime", tm);
		EngineStore.put("MeStaValid", bValid);
		return true;
	}
	@Implementation protected static boolean GetMeSta(double[] pLatLng, int[] pInfo) {
		double[] p = EngineStore.get("MeSta");
		if (p == null || !EngineStore.getBool("MeStaValid")) return false;
		System.arraycopy(p, 0, pLatLng, 0, 2);
		if (pInfo != null && pInfo.length > 0) pInfo[0] = (int) EngineStore.getDouble("MeStaTime");
		return true;
	}
	@Implementation protected static void SetMapDirectionsMode(int mode, boolean focusPoint) { EngineStore.put("MapDirectionsMode", mode); }
	@Implementation protected static int GetMapDirectionsMode() { return EngineStore.getInt("MapDirectionsMode", 0); }
	/** Lng/lat to the map pixel at the level (Web Mercator world pixel). */
	@Implementation protected static void LngLatToPixel(double lng, double lat, int level, int mapType, boolean bReal, int[] pixel) {
		VcPoint64 p = EngineGeo.latLngToPixel(lat, lng, level);
		pixel[0] = (int) p.x;
		pixel[1] = (int) p.y;
	}
	/** A route point as the app hands it ({lat, lng}; 1 the start, 2 the end). */
	@Implementation protected static void SetMapDirectionsPoint(int type, double lat, double lng, int nMode, int nTrafficType, boolean adjust) {
		EngineStore.put("MapDirectionsPoint:" + type, new double[] { lat, lng });
	}
	/** The route search goes to the server with the points and the mode handed over. */
	@Implementation protected static int GetMapDirections() {
		ShadowJNIOmClient.sent("GetMapDirections", EngineStore.get("MapDirectionsPoint:1"), EngineStore.get("MapDirectionsPoint:2"), GetMapDirectionsMode());
		return 0;
	}

	/** True for a non-empty text of digits only. */
	@Implementation protected static boolean IsAllNumber(byte[] str) {
		String s = EngineStore.utf8(str);
		return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit);
	}
	@Implementation protected static void DbSetAdvise(byte[] buf) { EngineStore.put("Advise", EngineStore.utf8(buf)); }
	/** The friends the server delivered. */
	@Implementation protected static FndList[] GetFndList() { return EngineStore.get("FndList"); }
	/** Whether my location is shared with this friend. */
	@Implementation protected static void SetFndStaFlag(long idFnd, int nFlag) {
		FndList[] list = GetFndList();
		if (list == null) return;
		for (FndList f : list) {
			if (f != null && f.idFnd == idFnd) f.staflag = nFlag;
		}
		EngineStore.put("FndList", list);
	}
	/** The forum tree kept from the server; pNum[0] gets the logged-in user's id. */
	@Implementation protected static BbsTree[] DbGetBbsTree(int[] pNum) {
		UserInfo u = EngineStore.get("UserInfo");
		if (pNum != null && pNum.length > 0) pNum[0] = u != null ? u.id.intValue() : 0;
		return EngineStore.get("BbsTree");
	}
	@Implementation protected static void DbCleanBbsCache() { EngineStore.remove("BbsTree"); }
	@Implementation protected static int SendGetBbsTitle(int idTree, int index, int count, long bid) { ShadowJNIOmClient.sent("SendGetBbsTitle", idTree, index, count, bid); return 0; }
	@Implementation protected static int SendGetBbsContent(long bid, int index, int count) { ShadowJNIOmClient.sent("SendGetBbsContent", bid, index, count); return 0; }
	/** Adds a weather city by its code: its place in the list, -1 when it is already there. */
	@Implementation protected static int AddWeatherCityNameBySub(int code) {
		java.util.ArrayList<Integer> cities = EngineStore.get("WeatherCities");
		if (cities == null) cities = new java.util.ArrayList<>();
		if (cities.contains(code)) return -1;
		cities.add(code);
		EngineStore.put("WeatherCities", cities);
		return cities.size() - 1;
	}
	@Implementation protected static void ReqToFnd(long idFnd, int iReqFlag, int ret, int reqType, long ost) { ShadowJNIOmClient.sent("ReqToFnd", idFnd, iReqFlag, ret, reqType); }
	/** A sign-in request to the server: the user, password and kind (0 name, 1 QR token, 2 phone code). */
	@Implementation protected static void Login(byte[] user, byte[] pwd, boolean bVerifyCode, int kind) {
		ShadowJNIOmClient.sent("Login", EngineStore.utf8(user), EngineStore.utf8(pwd), kind);
	}
	/** The search categories the engine offers: none in the stand-in. */
	@Implementation protected static int SendAddUnitCmd(UnitAdd unit) { ShadowJNIOmClient.sent("SendAddUnitCmd", unit); return 1; }
	@Implementation protected static void SendSetUnitCmd(UnitArea unitArea, MapArea[] mapAreas) { ShadowJNIOmClient.sent("SendSetUnitCmd", unitArea, mapAreas); }
	@Implementation protected static void SendSetUnitMoveAlertCmd(UnitMoveAlert alert) { ShadowJNIOmClient.sent("SendSetUnitMoveAlertCmd", alert); }
	/** The summary of a unit's searched history (distance, stops); empty until a search delivered one. */
	@Implementation protected static UnitLlSumary GetUnitLlSumary(long unitId) { return EngineStore.getOrEmpty("UnitLlSumary:" + unitId, UnitLlSumary.class); }
	@Implementation protected static BaiduClass[] GetBaiduClassInfo(int type) { return new BaiduClass[0]; }

	/** Who waits for a command's reply: the engine sends it to the id (lCls) registered last. */
	@Implementation protected static void SetCmdCallbackL(int cmd, boolean bReg, int retErr, long pvParam) { waitFor("Cmd:" + cmd, bReg, pvParam); }
	@Implementation protected static void SetCmdCallbackOsa(int cmd, boolean bReg, int retErr, long osa, long pCallBack) { waitFor("Cmd:" + cmd, bReg, osa); }
	@Implementation protected static void SetCmdCallbackOst(int cmd, boolean bReg, int retErr, long ost, long pCallBack) { waitFor("Cmd:" + cmd, bReg, ost); }
	@Implementation protected static void SetCompCmdCallbackL(int cmd, boolean bReg, int retErr, long pvParam) { waitFor("CompCmd:" + cmd, bReg, pvParam); }
	@Implementation protected static void SetNoCmdCallbackL(int code, boolean bReg, long sfd) { waitFor("NoCmd:" + code, bReg, sfd); }

	private static void waitFor(String key, boolean bReg, long lCls) {
		java.util.ArrayList<Long> ids = EngineStore.get(key);
		if (ids == null) ids = new java.util.ArrayList<>();
		ids.remove(lCls);
		if (bReg && lCls != 0) ids.add(lCls);
		EngineStore.put(key, ids);
	}

	/** The id that the engine sends a reply of that key ("Cmd:218", "CompCmd:5", "NoCmd:4") to; 0 when nobody waits. */
	static long waiting(String key) {
		java.util.ArrayList<Long> ids = EngineStore.get(key);
		return ids == null || ids.isEmpty() ? 0 : ids.get(ids.size() - 1);
	}
	/** The number of objects of each sign type; the stand-in holds the map areas (type 4, counted up to the highest index). */
	@Implementation protected static boolean GetSignTypeNumInfo(int[] vTp) {
		java.util.TreeMap<Integer, MapArea> m = EngineStore.get("MapArea");
		vTp[4] = m == null || m.isEmpty() ? 0 : m.lastKey() + 1;
		return true;
	}
}
