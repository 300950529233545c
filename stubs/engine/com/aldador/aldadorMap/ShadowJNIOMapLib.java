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
	/** A forum post or reply goes to the server; a text over the limit is refused with the limit, else the id of the queued command. */
	@Implementation protected static int SendBbsTitle(int idTitle, byte[] title, byte[] content, long hFndMsg) { return sendBbs("SendBbsTitle", idTitle, title, content); }
	@Implementation protected static int SendBbsReply(long bid, byte[] content, long hFndMsg) { return sendBbs("SendBbsReply", bid, null, content); }
	private static int sendBbs(String name, Object id, byte[] title, byte[] content) {
		if (content.length > ShadowJNIODef.MAX_BBSTXT_LEN()) return ShadowJNIODef.MAX_BBSTXT_LEN();
		ShadowJNIOmClient.sent(name, id, EngineStore.utf8(title), EngineStore.utf8(content));
		return 1;
	}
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
	@Implementation protected static BaiduClass[] GetBaiduClassInfo(int type) { BaiduClass[] c = EngineStore.get("BaiduClass:" + type); return c != null ? c : new BaiduClass[0]; }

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

	// ---- the sign lists by sign type: sign type 0 lists the marks the engine holds, 3 its tracks, 2 its shapes, each in its order (signIds)
	private static final String[] SIGN_KEYS = { "MapSign:", null, "MapShape:", "MapTrack:" };
	private static Object[] signs(int signType) {
		return java.util.Arrays.stream(signIds(signType)).mapToObj(id -> EngineStore.get(SIGN_KEYS[signType] + id)).toArray();
	}
	/** The length of each sign type's list: the marks at 0, shapes at 2, tracks at 3, the map areas at 4 (the stand-in lists no other type). */
	@Implementation protected static boolean GetSignTypeNumInfo(int[] vTp) {
		java.util.Arrays.fill(vTp, 0);
		for (int t = 0; t < SIGN_KEYS.length; t++) vTp[t] = signs(t).length;
		java.util.TreeMap<Integer, MapArea> m = EngineStore.get("MapArea");
		vTp[4] = m == null || m.isEmpty() ? 0 : m.lastKey() + 1;
		return true;
	}
	/** Item i of sign type j (a mark, shape or track): its name, the name of its folder as its text, its show level and a mark's icon; false past the list. */
	@Implementation protected static boolean GetSignTypeItemInfo(int j, int i, byte[] bufNearName, byte[] bufDesc, int[] vLv) {
		Object[] a = signs(j);
		if (i < 0 || i >= a.length) return false;
		Object o = a[i];
		byte[] name = o instanceof VcMapSign ? ((VcMapSign) o).strName : o instanceof VcMapTrack ? ((VcMapTrack) o).strName : ((VcMapShape) o).strName;
		if (bufNearName != null && name != null) System.arraycopy(name, 0, bufNearName, 0, Math.min(name.length, bufNearName.length - 1));
		VcObjItem it = EngineStore.get("ObjItem:" + signIds(j)[i]);
		VcObjGroup g = it == null ? null : EngineStore.get("ObjGroup:" + it.idParent);
		if (bufDesc != null && g != null && g.strName != null) System.arraycopy(g.strName, 0, bufDesc, 0, Math.min(g.strName.length, bufDesc.length - 1));
		vLv[0] = o instanceof VcMapSign ? ((VcMapSign) o).iShowLevel : o instanceof VcMapTrack ? ((VcMapTrack) o).iShowLevel : ((VcMapShape) o).iShowLevel;
		vLv[1] = o instanceof VcMapSign && ((VcMapSign) o).pic != null ? ((VcMapSign) o).pic.iSignPic : 0;
		return true;
	}
	/** The search history the engine keeps (newest first). */
	@Implementation protected static SrhHistory[] DbGetSrhHistory(int tmDelta, int maxNum) { return EngineStore.get("SrhHistory"); }
	@Implementation protected static void DbResetSrhHistory() { EngineStore.remove("SrhHistory"); }
	/** The parts of a friend request the server delivered, as the engine reads them from the message's info ("AddFndInfo:" and the info's bytes). */
	@Implementation protected static byte[][] GetAddFndInfo(byte[] info) { return EngineStore.get("AddFndInfo:" + java.util.Arrays.toString(info)); }
	@Implementation protected static void AddFndReply(long idFrom, byte[] localName, byte[] rcvIds, long auth, int reply, byte[] fndName) {
		ShadowJNIOmClient.sent("AddFndReply", idFrom, EngineStore.utf8(localName), EngineStore.utf8(rcvIds), auth, reply);
	}
	/** The server deletes the friend: it leaves the friend list. */
	@Implementation protected static void DelFnd(long idFnd, int id, boolean bExitTrk) {
		ShadowJNIOmClient.sent("DelFnd", idFnd);
		EngineStore.remove("Fnd:" + idFnd);
		FndList[] list = EngineStore.get("FndList");
		if (list != null) EngineStore.put("FndList", java.util.Arrays.stream(list).filter(f -> f.idFnd != idFnd).toArray(FndList[]::new));
	}
	/** A phone number: digits, with a leading + for an international one. */
	@Implementation protected static boolean IsTelNumber(byte[] phone) {
		String s = EngineStore.utf8(phone);
		return s != null && s.matches("\\+?\\d{5,20}");
	}

	// ---- the projection screens (EngineCrs: proj4j and its EPSG registry)
	/** Checks a system's text (coord_type 0 WKT, 1 proj4) with proj4j: null and its type in values[0], or the reason. */
	@Implementation protected static byte[] CreateProjSys(int coord_type, byte[] name, int[] values) {
		try {
			values[0] = EngineCrs.crsType(EngineCrs.create(coord_type == 0 ? EngineCrs.WKT : EngineCrs.PROJ, EngineStore.utf8(name)));
			return null;
		} catch (RuntimeException e) {
			return StringUtil.strToBytes(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}
	/** The user's own systems by wkid ("1" to "200"), in the order they were added. */
	private static java.util.LinkedHashMap<String, VcSysCrs> userCrs() {
		java.util.LinkedHashMap<String, VcSysCrs> m = EngineStore.get("UserCrs");
		return m != null ? m : new java.util.LinkedHashMap<>();
	}
	/** Keeps a user's system (a new one, or the edited node's) once proj4j takes its text; null, or the reason. */
	@Implementation protected static byte[] SetUserCrs(byte[] sUserName, byte[] sProj, VcSysCrs pSysCrs, VcCrsNode pCrs, int nType) {
		byte[] err = CreateProjSys(nType == EngineCrs.WKT ? 0 : 1, sProj, new int[1]);
		if (err != null) return err;
		java.util.LinkedHashMap<String, VcSysCrs> m = userCrs();
		String wkid = pCrs != null && m.containsKey(pCrs.wkid) ? pCrs.wkid : null;
		for (int i = 1; wkid == null && i <= 200; i++) if (!m.containsKey("" + i)) wkid = "" + i;
		if (wkid == null) return StringUtil.strToBytes("200 user systems at most");
		pSysCrs.strWkid = wkid;
		pSysCrs.strName = EngineStore.utf8(sUserName);
		pSysCrs.strProj = EngineStore.utf8(sProj);
		pSysCrs.iType = nType;
		m.put(wkid, (VcSysCrs) EngineStore.copy(pSysCrs));
		EngineStore.put("UserCrs", m);
		return null;
	}
	@Implementation protected static void DelUserCrs(byte[] name) {
		java.util.LinkedHashMap<String, VcSysCrs> m = userCrs();
		m.values().removeIf(c -> c.strName.equals(EngineStore.utf8(name)));
		EngineStore.put("UserCrs", m);
	}
	/** The tree's groups from the data file: a line each, its name, a tab and what it holds (user, geographic or projected). */
	@Implementation protected static boolean FillSysPrj(boolean bProjSys, byte[] szSelWkid, byte[] trData, VcSysCrs pProjSys) {
		java.util.ArrayList<String[]> groups = new java.util.ArrayList<>();
		for (String line : EngineStore.utf8(trData).split("\n"))
			if (!line.startsWith("#") && line.contains("\t")) groups.add(line.trim().split("\t"));
		EngineStore.put("PrjTree", groups.toArray(new String[0][]));
		return !groups.isEmpty();
	}
	@Implementation protected static void SearchTheNode(byte[] key) { EngineStore.put("PrjTreeSearch", EngineStore.utf8(key)); }
	/** The tree's nodes: each group, then its systems (those the search finds, when searching); the node of szPrj selected. */
	@Implementation protected static VcCrsNode[] RefreshTree(byte[] szPrj, VcCrsSelSta sel, boolean bSearch) {
		String[][] groups = EngineStore.get("PrjTree");
		String key = bSearch ? String.valueOf((String) EngineStore.get("PrjTreeSearch")).toLowerCase() : "";
		String selWkid = EngineStore.utf8(szPrj);
		java.util.ArrayList<VcCrsNode> nodes = new java.util.ArrayList<>();
		for (int g = 0; groups != null && g < groups.length; g++) {
			VcCrsNode root = crsNode(nodes, -1, 0, groups[g][0], "", -1, 0, "");
			root.bIsParent = true;
			if (groups[g][1].equals("common")) commonSystems(nodes, root.id, groups, key, commonCrs());
			else if (groups[g][1].equals("user")) {
				for (VcSysCrs c : userCrs().values())
					if (c.strName.toLowerCase().contains(key)) crsNode(nodes, root.id, 1, c.strName, c.strWkid, 2, c.iType, c.strProj).sevenParam = c.param;
			} else {
				for (java.util.Map.Entry<String, String[]> e : EngineCrs.registry().entrySet()) {
					String[] v = e.getValue();
					if (v[1].contains("+proj=longlat") != groups[g][1].equals("geographic")) continue;
					if (v[0].toLowerCase().contains(key) || e.getKey().equals(key)) crsNode(nodes, root.id, 1, v[0], e.getKey(), 1, EngineCrs.EPSG, v[1]);
				}
			}
		}
		for (VcCrsNode n : nodes) n.iSelIndex = !n.wkid.isEmpty() && n.wkid.equals(selWkid) ? n.id : -1;
		return nodes.toArray(new VcCrsNode[0]);
	}
	private static VcCrsNode crsNode(java.util.List<VcCrsNode> nodes, int parentId, int level, String name, String wkid, int iType, int iProjType, String proj) {
		VcCrsNode n = new VcCrsNode();
		n.id = nodes.size();
		n.parentId = parentId;
		n.level = level;
		n.name = name;
		n.strPath = "";
		n.wkid = wkid;
		n.iType = iType;
		n.iProjType = iProjType;
		n.proj = proj;
		n.sevenParam = new VcSysCrs().param;
		nodes.add(n);
		return n;
	}
	/** The name of a system (csWkt its code, WKT or proj4 text, wktLen its source type); it becomes the one ReadCrs and GetCrsWkt describe. */
	@Implementation protected static byte[] getCrsName(boolean isEn, byte[] csWkt, int wktLen) {
		EngineStore.put("Crs", new String[] {"" + wktLen, EngineStore.utf8(csWkt)});
		return StringUtil.strToBytes(EngineCrs.name(wktLen, EngineStore.utf8(csWkt)));
	}
	/** The proj4 parameters of the system named last; with bHideEmpty those without a value are left out. */
	@Implementation protected static VcCrsKVPair[] ReadCrs(boolean bHideEmpty) {
		String[] crs = EngineStore.get("Crs");
		if (crs == null) return null;
		java.util.ArrayList<VcCrsKVPair> rows = new java.util.ArrayList<>();
		rows.add(kv("name", EngineCrs.name(Integer.parseInt(crs[0]), crs[1])));
		for (String p : EngineCrs.proj4(Integer.parseInt(crs[0]), crs[1]).split("\\s+")) {
			String[] kv = p.replaceFirst("^\\+", "").split("=", 2);
			if (kv.length == 2 || !bHideEmpty) rows.add(kv(kv[0], kv.length == 2 ? kv[1] : ""));
		}
		return rows.toArray(new VcCrsKVPair[0]);
	}
	private static VcCrsKVPair kv(String key, String val) {
		VcCrsKVPair p = new VcCrsKVPair();
		p.strKey = key;
		p.strVal = val;
		return p;
	}
	@Implementation protected static byte[] GetCrsWkt() {
		String[] crs = EngineStore.get("Crs");
		return crs == null ? null : StringUtil.strToBytes(EngineCrs.wkt(Integer.parseInt(crs[0]), crs[1]));
	}
	/** The WKT of a code (src_len the source type) or of a WKT text. */
	@Implementation protected static byte[] ExportWKTFromStr(byte[] src_utf, int src_len) {
		return StringUtil.strToBytes(EngineCrs.wkt(src_len, EngineStore.utf8(src_utf)));
	}
	/** The transfer screen's password check: the company one's (ShadowJNIOmCompany.CheckLoginPwd), the password of the last sign-in by name. */
	@Implementation protected static boolean CheckLoginPwd(byte[] p_nk_map) { return ShadowJNIOmCompany.CheckLoginPwd(p_nk_map); }

	// ---- kept accounts
	/** The accounts signed in on this device ("LocalUsers"), the last signed in first. */
	static java.util.List<LocalUser> localUsers() {
		LocalUser[] l = EngineStore.get("LocalUsers");
		return l != null ? new java.util.ArrayList<>(java.util.Arrays.asList(l)) : new java.util.ArrayList<>();
	}
	/** Keeps the user just signed in (offline the one ChangeUser took, else the one Login sent) first, in place of one of that name:
	 *  with its password or token when savePwd, the offline flag and the token type (0 a typed password) as the caller passes them. */
	@Implementation protected static void DbAddUser(boolean saveUser, boolean savePwd, boolean offline, int tokenType) {
		Object[] login = EngineStore.get(offline ? "ChangeUser" : "Sent:Login");
		if (!saveUser || login == null) return;
		LocalUser u = new LocalUser();
		u.strUser = StringUtil.toBytes((String) login[0]);
		u.strPwd = StringUtil.toBytes(savePwd ? (String) login[1] : "");
		u.bOffline = offline ? 1 : 0;
		u.bTokenLogin = tokenType;
		java.util.List<LocalUser> l = localUsers();
		l.removeIf(k -> EngineStore.utf8(k.strUser).equals(login[0]));
		l.add(0, u);
		EngineStore.put("LocalUsers", l.toArray(new LocalUser[0]));
	}
	/** The first num kept accounts. */
	@Implementation protected static LocalUser[] DbGetUserList(int num) {
		java.util.List<LocalUser> l = localUsers();
		return l.subList(0, Math.min(num, l.size())).toArray(new LocalUser[0]);
	}
	// ---- the temporary mark of my position
	/** My position (我在这) as the temporary mark 211, a new mark at map pixel x, y of the level and map type. */
	@Implementation protected static void SetTmpMapSign(long x, long y, int level, int mapType, double head, int color, int size, int flag, boolean bShow) {
		VcMapSign s = ShadowJNIOmShare.InitMapSign();
		VcLatLng ll = EngineGeo.pixelToLatLng(x, y, level);
		s.idObj = 211;
		s.mp.lat = ll.lat;
		s.mp.lng = ll.lng;
		s.mp.iLevel = level;
		s.mp.iMapType = mapType;
		ShadowJNIOMapSrv.tmpItem(211, 7, "MapSign:", s);
	}
	// ---- the favourites tab's rows by their place in a sign type's list
	/** The object ids of sign type t's list, in its order (see signOrder). */
	static int[] signIds(int t) {
		String k = t >= 0 && t < SIGN_KEYS.length ? SIGN_KEYS[t] : null;
		return k == null ? new int[0] : EngineStore.keys(k).stream().mapToInt(x -> Integer.parseInt(x.substring(k.length()))).sorted().boxed().sorted(signOrder(t)).mapToInt(Integer::intValue).toArray();
	}
	/** Hides (any state but 0: show level MaxLevel) or shows (0: a hidden one at all levels) item index of sign type nType; false when there is none. */
	@Implementation protected static boolean ChangeSignState(int nType, int index, int nState) {
		int[] ids = signIds(nType);
		return index >= 0 && index < ids.length && ShadowJNIOMapSrv.setLevel(SIGN_KEYS[nType] + ids[index], nState == 0, false);
	}
	// ---- the common coordinate systems, "group|name" entries of the projection tree's systems, with the names they are shown under
	private static java.util.LinkedHashMap<String, String> commonCrs() {
		java.util.LinkedHashMap<String, String> m = EngineStore.get("CommonCoord");
		return m != null ? m : new java.util.LinkedHashMap<>();
	}
	/** The common group's nodes (PrjSysSetActivity.nodeTypeProj, keyed by strPath): each entry whose system its group still holds, under its own name. */
	private static void commonSystems(java.util.List<VcCrsNode> nodes, int rootId, String[][] groups, String key, java.util.Map<String, String> entries) {
		for (java.util.Map.Entry<String, String> c : entries.entrySet()) {
			String[] gn = c.getKey().split("\\|", 2);
			VcCrsNode n = null;
			for (String[] g : groups) {
				if (!g[0].equals(gn[0]) || !c.getValue().toLowerCase().contains(key)) continue;
				if (g[1].equals("user")) {
					for (VcSysCrs u : userCrs().values())
						if (n == null && u.strName.equals(gn[1])) {
							n = crsNode(nodes, rootId, 1, c.getValue(), u.strWkid, 0, u.iType, u.strProj);
							n.sevenParam = u.param;
						}
				} else for (java.util.Map.Entry<String, String[]> e : EngineCrs.registry().entrySet())
					if (n == null && e.getValue()[0].equals(gn[1]) && e.getValue()[1].contains("+proj=longlat") == g[1].equals("geographic"))
						n = crsNode(nodes, rootId, 1, c.getValue(), e.getKey(), 0, EngineCrs.EPSG, e.getValue()[1]);
			}
			if (n != null) n.strPath = c.getKey();
		}
	}
	/** Adds a system ("group|name") to the common ones: its place, or -1 when it is there already or the tree holds no such system. */
	@Implementation protected static int AddCommonCoordList(byte[] coordList, boolean bUseUtf) {
		String entry = EngineStore.utf8(coordList);
		java.util.LinkedHashMap<String, String> m = commonCrs();
		String[][] groups = EngineStore.get("PrjTree");
		if (entry == null || !entry.contains("|") || groups == null || m.containsKey(entry)) return -1;
		java.util.ArrayList<VcCrsNode> found = new java.util.ArrayList<>();
		commonSystems(found, -1, groups, "", java.util.Collections.singletonMap(entry, entry.substring(entry.indexOf('|') + 1)));
		if (found.isEmpty()) return -1;
		m.put(entry, found.get(0).name);
		EngineStore.put("CommonCoord", m);
		return m.size() - 1;
	}
	/** Takes a common entry out: 0, or -1 when the node is none of them. */
	@Implementation protected static int DelCommonCoord(VcCrsNode pCrs) {
		java.util.LinkedHashMap<String, String> m = commonCrs();
		if (pCrs == null || m.remove(pCrs.strPath) == null) return -1;
		EngineStore.put("CommonCoord", m);
		return 0;
	}
	/** Renames a common entry: 0, -1 for a name it can't take (empty, or with the entry's '|') or a node that is none of them, -2 when another entry has the name. */
	@Implementation protected static int ModifyCommonCoord(VcCrsNode pCrs, byte[] name) {
		String s = EngineStore.utf8(name);
		java.util.LinkedHashMap<String, String> m = commonCrs();
		if (pCrs == null || !m.containsKey(pCrs.strPath) || s == null || s.trim().isEmpty() || s.contains("|")) return -1;
		if (m.entrySet().stream().anyMatch(e -> !e.getKey().equals(pCrs.strPath) && e.getValue().equals(s))) return -2;
		m.put(pCrs.strPath, s);
		EngineStore.put("CommonCoord", m);
		return 0;
	}
	/** The engine's own common systems can't be renamed: the stand-in holds none, every entry is one the user added. */
	@Implementation protected static boolean IsSysDefCoordName(byte[] pCoordName) { return false; }

	// ---- real-time tracks of a friend and a unit
	/** Switches the delivered friend's real-time track (FndExtData.bShowRealTrack); 1 when it is on now, 0 off or no such friend. */
	@Implementation protected static int GetFndRealTrack(long ost) {
		FndExtData f = ShadowJNIOmClient.GetFndExtDataItem(true, ost);
		if (f == null) return 0;
		f.bShowRealTrack = !f.bShowRealTrack;
		EngineStore.put("FndExtData:" + ost, f);
		return f.bShowRealTrack ? 1 : 0;
	}
	/** Switches the listed unit's real-time track (UnitExtData.bShowRealTrack). */
	@Implementation protected static void ChgUnitTrackShow(long flag) {
		UnitExtData u = ShadowJNIOmClient.GetUnitExtDataItem(true, flag);
		if (u == null) return;
		u.bShowRealTrack = u.bShowRealTrack == 0 ? 1 : 0;
		EngineStore.put("UnitExtData:" + flag, u);
	}

	// ---- a system's name and wkid by its EPSG code
	/** The system its callers hand in (an EPSG code in strProj) with the registry's name and the code as its wkid, as the projection tree's nodes carry them. */
	@Implementation protected static VcSysCrs GetSysCrsNameWkid(VcSysCrs pSysCrs) {
		pSysCrs.strName = EngineCrs.name(pSysCrs.iType, pSysCrs.strProj);
		pSysCrs.strWkid = pSysCrs.strProj.trim();
		return pSysCrs;
	}

	// ---- each sign type's list in the order the user gives it
	/** The order of sign type t's list as moveSigns left it ("SignOrder:<t>"); objects it does not hold (new ones) come after, in id order, and deleted ones drop out. */
	private static java.util.Comparator<Integer> signOrder(int t) {
		int[] o = EngineStore.get("SignOrder:" + t);
		java.util.List<Integer> l = o == null ? new java.util.ArrayList<>() : java.util.Arrays.stream(o).boxed().collect(java.util.stream.Collectors.toList());
		return java.util.Comparator.comparingInt(id -> l.contains(id) ? l.indexOf(id) : Integer.MAX_VALUE);
	}
	/** Moves the objects ids of sign type t's list as one block to index nDestBkIndex, as the favourites tab renumbers its rows (shiftRowIndices):
	 *  before the object there when they come from below it, after it when from above; the list keeps that order. */
	static void moveSigns(int t, java.util.List<Integer> ids, int nDestBkIndex) {
		int[] l = signIds(t);
		int from = 0;
		while (from < l.length && !ids.contains(l[from])) from++;
		int q = Math.max(0, Math.min(nDestBkIndex > from ? nDestBkIndex + 1 : nDestBkIndex, l.length));
		int at = (int) java.util.Arrays.stream(l, 0, q).filter(x -> !ids.contains(x)).count();
		java.util.ArrayList<Integer> out = new java.util.ArrayList<>();
		for (int id : l) if (!ids.contains(id)) out.add(id);
		for (int id : l) if (ids.contains(id)) out.add(at++, id);
		EngineStore.put("SignOrder:" + t, out.stream().mapToInt(Integer::intValue).toArray());
	}
}
