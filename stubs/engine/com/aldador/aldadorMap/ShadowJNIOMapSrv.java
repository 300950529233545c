// Part of the engine's stand-in (not the engine): settings and lists the screens hand the map
// service and read back, kept in EngineStore, and the coordinate conversions a screen shows.
package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOMapSrv for the engine's stand-in: a value set is the value got. */
@Implements(JNIOMapSrv.class)
public class ShadowJNIOMapSrv {

	// ---- int settings
	@Implementation protected static void Set2dFontScale(int v) { EngineStore.put("2dFontScale", v); }
	@Implementation protected static int Get2dFontScale() { return EngineStore.getInt("2dFontScale", 0); }
	@Implementation protected static void Set3dFontScale(int v) { EngineStore.put("3dFontScale", v); }
	@Implementation protected static int Get3dFontScale() { return EngineStore.getInt("3dFontScale", 0); }
	@Implementation protected static void Set3gStatus(int v) { EngineStore.put("3gStatus", v); }
	@Implementation protected static int Get3gStatus() { return EngineStore.getInt("3gStatus", 0); }
	@Implementation protected static void SetAltDataType(int v) { EngineStore.put("AltDataType", v); }
	@Implementation protected static int GetAltDataType() { return EngineStore.getInt("AltDataType", 0); }
	@Implementation protected static void SetAltiAccu(int v) { EngineStore.put("AltiAccu", v); }
	@Implementation protected static int GetAltiAccu() { return EngineStore.getInt("AltiAccu", 0); }
	@Implementation protected static void SetAutoBackupFavCfg(int v) { EngineStore.put("AutoBackupFavCfg", v); }
	@Implementation protected static int GetAutoBackupFavCfg() { return EngineStore.getInt("AutoBackupFavCfg", 0); }
	@Implementation protected static void SetBackgroundMode(int v) { EngineStore.put("BackgroundMode", v); }
	@Implementation protected static int GetBackgroundMode() { return EngineStore.getInt("BackgroundMode", 0); }
	@Implementation protected static void SetBeelineTickMeter(int v) { EngineStore.put("BeelineTickMeter", v); }
	@Implementation protected static int GetBeelineTickMeter() { return EngineStore.getInt("BeelineTickMeter", 0); }
	@Implementation protected static void SetDecodeExit(int v) { EngineStore.put("DecodeExit", v); }
	@Implementation protected static int GetDecodeExit() { return EngineStore.getInt("DecodeExit", 0); }
	@Implementation protected static void SetDecodeFlag(int v) { EngineStore.put("DecodeFlag", v); }
	@Implementation protected static int GetDecodeFlag() { return EngineStore.getInt("DecodeFlag", 0); }
	@Implementation protected static void SetDnsCacheFlag(int v) { EngineStore.put("DnsCacheFlag", v); }
	@Implementation protected static int GetDnsCacheFlag() { return EngineStore.getInt("DnsCacheFlag", 0); }
	@Implementation protected static void SetFixUtmZone(int v) { EngineStore.put("FixUtmZone", v); }
	@Implementation protected static int GetFixUtmZone() { return EngineStore.getInt("FixUtmZone", 0); }
	@Implementation protected static void SetGpsArrowColor(int v, boolean b) { EngineStore.put("GpsArrowColor", v); }
	@Implementation protected static int GetGpsArrowColor() { return EngineStore.getInt("GpsArrowColor", 0); }
	@Implementation protected static void SetGpsArrowSize(int v, boolean b) { EngineStore.put("GpsArrowSize", v); }
	@Implementation protected static int GetGpsArrowSize() { return EngineStore.getInt("GpsArrowSize", 0); }
	@Implementation protected static void SetLatlangAccu(int v) { EngineStore.put("LatlangAccu", v); }
	@Implementation protected static int GetLatlangAccu() { return EngineStore.getInt("LatlangAccu", 0); }
	@Implementation protected static void SetMapCoordShowFlag(int v) { EngineStore.put("MapCoordShowFlag", v); }
	@Implementation protected static int GetMapCoordShowFlag() { return EngineStore.getInt("MapCoordShowFlag", 0); }
	@Implementation protected static void SetMapDbEngineType(int v) { EngineStore.put("MapDbEngineType", v); }
	@Implementation protected static int GetMapDbEngineType() { return EngineStore.getInt("MapDbEngineType", 0); }
	/** The default size is kept as 0, which the screens read as "default". */
	@Implementation protected static void SetMapMemCacheSize(int size, boolean isDefault) { EngineStore.put("MapMemCacheSize", isDefault ? 0 : size); }
	@Implementation protected static int GetMapMemCacheSize() { return EngineStore.getInt("MapMemCacheSize", 0); }
	@Implementation protected static void SetMapVersionCheck(int v) { EngineStore.put("MapVersionCheck", v); }
	@Implementation protected static int GetMapVersionCheck() { return EngineStore.getInt("MapVersionCheck", 0); }
	@Implementation protected static void SetMaxDownloadLv(int v) { EngineStore.put("MaxDownloadLv", v); }
	@Implementation protected static int GetMaxDownloadLv() { return EngineStore.getInt("MaxDownloadLv", 0); }
	@Implementation protected static void SetMaxZoomLevel(int v) { EngineStore.put("MaxZoomLevel", v); }
	@Implementation protected static int GetMaxZoomLevel() { return EngineStore.getInt("MaxZoomLevel", 0); }
	@Implementation protected static void SetModelFirstFlag(int v) { EngineStore.put("ModelFirstFlag", v); }
	@Implementation protected static int GetModelFirstFlag() { return EngineStore.getInt("ModelFirstFlag", 0); }
	@Implementation protected static void SetMoveSpeedValue(int v) { EngineStore.put("MoveSpeedValue", v); }
	@Implementation protected static int GetMoveSpeedValue() { return EngineStore.getInt("MoveSpeedValue", 0); }
	@Implementation protected static void SetOm3dMoverSlideUs(int v) { EngineStore.put("Om3dMoverSlideUs", v); }
	@Implementation protected static float GetOm3dMoverSlideUs() { return EngineStore.getInt("Om3dMoverSlideUs", 0); }
	@Implementation protected static void SetOmSrvPort(int v) { EngineStore.put("OmSrvPort", v); }
	@Implementation protected static int GetOmSrvPort() { return EngineStore.getInt("OmSrvPort", 0); }
	@Implementation protected static void SetRecordTrackFlag(int v) { EngineStore.put("RecordTrackFlag", v); }
	@Implementation protected static int GetRecordTrackFlag() { return EngineStore.getInt("RecordTrackFlag", 0); }
	@Implementation protected static void SetShowAreaUnit(int v) { EngineStore.put("ShowAreaUnit", v); }
	@Implementation protected static int GetShowAreaUnit() { return EngineStore.getInt("ShowAreaUnit", 0); }
	@Implementation protected static void SetShowLatlangFmt(int v) { EngineStore.put("ShowLatlangFmt", v); }
	@Implementation protected static int GetShowLatlangFmt() { return EngineStore.getInt("ShowLatlangFmt", 0); }
	@Implementation protected static void SetShowLenUnitFmt(int v) { EngineStore.put("ShowLenUnitFmt", v); }
	@Implementation protected static int GetShowLenUnitFmt() { return EngineStore.getInt("ShowLenUnitFmt", 0); }
	@Implementation protected static void SetSignTxtArrangeFlag(int v) { EngineStore.put("SignTxtArrangeFlag", v); }
	@Implementation protected static int GetSignTxtArrangeFlag() { return EngineStore.getInt("SignTxtArrangeFlag", 0); }
	@Implementation protected static void SetTiandituApiKeyType(int v, boolean b) { EngineStore.put("TiandituApiKeyType", v); }
	@Implementation protected static int GetTiandituApiKeyType() { return EngineStore.getInt("TiandituApiKeyType", 0); }
	/** Keeps the grid scale; the map level to zoom to is the drawing engine's, so none (0) is returned. */
	@Implementation protected static int SetTopographicSegGridScale(int v) { EngineStore.put("TopographicSegGridScale", v); return 0; }
	@Implementation protected static int GetTopographicSegGridScale() { return EngineStore.getInt("TopographicSegGridScale", 0); }
	@Implementation protected static void SetShowCustomGrid(boolean v) { EngineStore.put("ShowCustomGrid", v); }
	@Implementation protected static boolean GetShowCustomGrid() { return EngineStore.getBool("ShowCustomGrid"); }
	/** The track arrow colour: its type and its value. */
	@Implementation protected static void DbCfgSetTrackArrowClr(int type, int color) {
		EngineStore.put("TrackArrowClrType", type);
		EngineStore.put("TrackArrowClrVal", color);
	}
	@Implementation protected static int GetTrackArrowClrType() { return EngineStore.getInt("TrackArrowClrType", 0); }
	@Implementation protected static int GetdwTrackArrowClrVal() { return EngineStore.getInt("TrackArrowClrVal", 0); }
	@Implementation protected static void DbCfgSetTrackCadMinWidth(int v) { EngineStore.put("TrackCadMinWidth", v); }
	@Implementation protected static int GetTrackCadMinWidth() { return EngineStore.getInt("TrackCadMinWidth", 0); }
	@Implementation protected static void DbCfgSetAttaImgPixel(int v) { EngineStore.put("AttaImgPixel", v); }
	@Implementation protected static int DbCfgGetAttaImgPixel() { return EngineStore.getInt("AttaImgPixel", 0); }
	@Implementation protected static void DbCfgSetGoogleApiKeyType(int v) { EngineStore.put("GoogleApiKeyType", v); }
	@Implementation protected static int DbCfgGetGoogleApiKeyType() { return EngineStore.getInt("GoogleApiKeyType", 0); }

	// ---- double and boolean settings
	@Implementation protected static void SetAlt3dScale(double v) { EngineStore.put("Alt3dScale", v); }
	@Implementation protected static double GetAlt3dScale() { return EngineStore.getDouble("Alt3dScale"); }
	@Implementation protected static void SetBeelineNaviMode(boolean v) { EngineStore.put("BeelineNaviMode", v); }
	@Implementation protected static boolean IsBeelineNaviMode() { return EngineStore.getBool("BeelineNaviMode"); }
	@Implementation protected static void SetCfgAutoBakUnloadGroup(boolean v) { EngineStore.put("CfgAutoBakUnloadGroup", v); }
	@Implementation protected static boolean IsCfgAutoBakUnloadGroup() { return EngineStore.getBool("CfgAutoBakUnloadGroup"); }
	@Implementation protected static void SetExpectSendSignAttach(boolean v) { EngineStore.put("ExpectSendSignAttach", v); }
	@Implementation protected static boolean IsExpectSendSignAttach() { return EngineStore.getBool("ExpectSendSignAttach"); }
	@Implementation protected static void SetInvertMode(boolean v) { EngineStore.put("InvertMode", v); }
	@Implementation protected static boolean IsInvertMode() { return EngineStore.getBool("InvertMode"); }
	@Implementation protected static void SetLockZ(boolean v) { EngineStore.put("LockZ", v); }
	@Implementation protected static boolean IsLockZ() { return EngineStore.getBool("LockZ"); }
	@Implementation protected static void SetOffLine(boolean v) { EngineStore.put("OffLine", v); }
	@Implementation protected static boolean IsOffLine() { return EngineStore.getBool("OffLine"); }
	@Implementation protected static void SetShowGridLine(boolean v) { EngineStore.put("ShowGridLine", v); }
	@Implementation protected static boolean IsShowGridLine() { return EngineStore.getBool("ShowGridLine"); }
	@Implementation protected static void SetShowLatlngLine(boolean v) { EngineStore.put("ShowLatlngLine", v); }
	@Implementation protected static boolean IsShowLatlngLine() { return EngineStore.getBool("ShowLatlngLine"); }
	@Implementation protected static void SetShowSun(boolean v) { EngineStore.put("ShowSun", v); }
	@Implementation protected static boolean IsShowSun() { return EngineStore.getBool("ShowSun"); }
	@Implementation protected static void SetSignObjectShow(int msgType, int nShow) { EngineStore.put("SignObjectShow:" + msgType, nShow); }
	@Implementation protected static boolean IsSignObjectShow(int msgType) { return EngineStore.getInt("SignObjectShow:" + msgType, 1) != 0; }
	@Implementation protected static void SetCurrentObjItem(int objId, boolean b) { EngineStore.put("CurrentObjItem", objId); }
	@Implementation protected static int GetCurrentObjItem() { return EngineStore.getInt("CurrentObjItem", 0); }
	@Implementation protected static boolean IsCurrentObjItem(int objId) { return EngineStore.has("CurrentObjItem") && GetCurrentObjItem() == objId; }

	// ---- texts and keyed config values
	@Implementation protected static void DbCfgSetGoogleApiKeyTxt(String v) { EngineStore.put("GoogleApiKeyTxt", v); }
	@Implementation protected static String DbCfgGetGoogleApiKeyTxt() { return EngineStore.get("GoogleApiKeyTxt"); }
	@Implementation protected static void SetOpenCycleApiKey(byte[] v) { EngineStore.put("OpenCycleApiKey", EngineStore.utf8(v)); }
	@Implementation protected static String GetOpenCycleApiKey() { String v = EngineStore.get("OpenCycleApiKey"); return v != null ? v : ""; }
	@Implementation protected static void SetGeoVisToken(byte[] v) { EngineStore.put("GeoVisToken", EngineStore.utf8(v)); }
	@Implementation protected static int SetTiandituApiKeyTxt(byte[] v, boolean b) { EngineStore.put("TiandituApiKeyTxt", EngineStore.utf8(v)); return 0; }
	@Implementation protected static String GetTiandituApiKeyTxt() { String v = EngineStore.get("TiandituApiKeyTxt"); return v != null ? v : ""; }
	@Implementation protected static void SetOvRelateProjSysName(String v) { EngineStore.put("OvRelateProjSysName", v); }
	@Implementation protected static String GetOvRelateProjSysName() { return EngineStore.get("OvRelateProjSysName"); }
	/** A null path goes back to the built-in font. */
	@Implementation protected static boolean SetOfontPath(String v) { EngineStore.put("OfontPath", v); return true; }
	@Implementation protected static String GetOfontPath(boolean b) { return EngineStore.get("OfontPath"); }
	@Implementation protected static void DbCfgSetInnerInt(int key, int v) { EngineStore.put("InnerInt:" + key, v); }
	@Implementation protected static int DbCfgGetInnerInt(int key, int dflt) { return EngineStore.getInt("InnerInt:" + key, dflt); }
	@Implementation protected static boolean DbSetCfgInt(byte[] name, int v) { EngineStore.put("CfgInt:" + EngineStore.utf8(name), v); return true; }
	@Implementation protected static int DbGetCfgInt(byte[] name, int dflt) { return EngineStore.getInt("CfgInt:" + EngineStore.utf8(name), dflt); }
	@Implementation protected static boolean DbSetMacCfgInt(byte[] name, int v) { EngineStore.put("MacCfgInt:" + EngineStore.utf8(name), v); return true; }
	@Implementation protected static int DbGetMacCfgInt(byte[] name, int dflt) { return EngineStore.getInt("MacCfgInt:" + EngineStore.utf8(name), dflt); }
	@Implementation protected static void DbSetCfgBlob(String name, byte[] v) { EngineStore.put("CfgBlob:" + name, v); }
	@Implementation protected static byte[] DbGetCfgBlob(String name) { return EngineStore.get("CfgBlob:" + name); }

	// ---- value objects
	@Implementation protected static void SetAldadorCoordCenter(VcOvCoordCenter v) { EngineStore.put("AldadorCoordCenter", v); }
	@Implementation protected static VcOvCoordCenter GetAldadorCoordCenter() { return EngineStore.getOrEmpty("AldadorCoordCenter", VcOvCoordCenter.class); }
	@Implementation protected static void SetMercatorArgv(VcMercatorArgv v) { EngineStore.put("MercatorArgv", v); }
	@Implementation protected static VcMercatorArgv GetMercatorArgv() { return EngineStore.getOrEmpty("MercatorArgv", VcMercatorArgv.class); }
	@Implementation protected static void SetAltLineShowCfg(ALtLineShowFlag v) { EngineStore.put("AltLineShowCfg", v); }
	@Implementation protected static ALtLineShowFlag GetAltLineShowCfg() { return EngineStore.getOrEmpty("AltLineShowCfg", ALtLineShowFlag.class); }
	@Implementation protected static void SetCustomGridSet(VcCustomGridSet v) { EngineStore.put("CustomGridSet", v); }
	@Implementation protected static VcCustomGridSet GetCustomGridSet() { return EngineStore.get("CustomGridSet"); }
	@Implementation protected static void SetMarkElevSet(VcMarkElevSet v) { EngineStore.put("MarkElevSet", v); }
	@Implementation protected static VcMarkElevSet GetMarkElevSet() { return EngineStore.getOrEmpty("MarkElevSet", VcMarkElevSet.class); }
	@Implementation protected static void SetQuickFavSignNrm(VcNameRuleModifty v) { EngineStore.put("QuickFavSignNrm", v); }
	@Implementation protected static VcNameRuleModifty GetQuickFavSignNrm() { return EngineStore.getOrEmpty("QuickFavSignNrm", VcNameRuleModifty.class); }
	@Implementation protected static void SetCameraSignAttr(VcCameraSignAttr v) { EngineStore.put("CameraSignAttr", v); }
	/** bDefault asks for the defaults: an empty attribute set, since the stand-in has no canned ones. */
	@Implementation protected static VcCameraSignAttr GetCameraSignAttr(boolean bDefault) {
		return bDefault ? EngineStore.newEmpty(VcCameraSignAttr.class, 3) : EngineStore.get("CameraSignAttr");
	}
	@Implementation protected static void DbCfgSetQuickFavAttr(VcQuickFavAttr v) { EngineStore.put("QuickFavAttr", v); }
	@Implementation protected static VcQuickFavAttr DbCfgGetQuickFavAttr(boolean bDefault) {
		return bDefault ? EngineStore.newEmpty(VcQuickFavAttr.class, 3) : EngineStore.get("QuickFavAttr");
	}
	@Implementation protected static void DbSetOm3dPopTourTextArgv(VcOm3dPopTourText txt, VcOm3dPopTourImg img, VcOm3dPopTourVideo video) {
		EngineStore.put("Om3dPopTourText", txt);
		EngineStore.put("Om3dPopTourImg", img);
		EngineStore.put("Om3dPopTourVideo", video);
	}
	@Implementation protected static void DbGetOm3dPopTourTextArgv(VcOm3dPopTourText txt, VcOm3dPopTourImg img, VcOm3dPopTourVideo video) {
		EngineStore.fill(EngineStore.get("Om3dPopTourText"), txt);
		EngineStore.fill(EngineStore.get("Om3dPopTourImg"), img);
		EngineStore.fill(EngineStore.get("Om3dPopTourVideo"), video);
	}
	/** One tour set per tour type. */
	@Implementation protected static void DbSetOm3dTrackTourArgv(VcOm3dTrackTrouSet set, VcOm3dTrackTrouSetExt ext, int tourType) {
		EngineStore.put("Om3dTrackTourSet:" + tourType, set);
		EngineStore.put("Om3dTrackTourSetExt:" + tourType, ext);
	}
	@Implementation protected static void DbGetOm3dTrackTourArgv(VcOm3dTrackTrouSet set, VcOm3dTrackTrouSetExt ext, int tourType) {
		EngineStore.fill(EngineStore.get("Om3dTrackTourSet:" + tourType), set);
		EngineStore.fill(EngineStore.get("Om3dTrackTourSetExt:" + tourType), ext);
	}
	@Implementation protected static void SaveDefaultFontInfo(VcMapSignExtInfo v) { EngineStore.put("DefaultFontInfo", v); }
	@Implementation protected static VcMapSignExtInfo LoadDefaultFontInfo() { return EngineStore.get("DefaultFontInfo"); }
	@Implementation protected static void SetHttpAgent(int iAgentFlag, byte[] strIP, int wPort, int iProxyAuthType, byte[] strPorxyUser,
			byte[] strPorxyPwd, int[] iHttpMap, int nHttpMap) {
		VcHttpAgent a = new VcHttpAgent();
		a.iAgentFlag = iAgentFlag;
		a.strIP = strIP;
		a.wPort = wPort;
		a.iProxyAuthType = iProxyAuthType;
		a.strPorxyUser = strPorxyUser;
		a.strPorxyPwd = strPorxyPwd;
		a.iHttpMap = iHttpMap;
		a.nHttpMap = nHttpMap;
		EngineStore.put("HttpAgent", a);
	}
	/** Fills agent with what was set; false while nothing was. */
	@Implementation protected static boolean GetHttpAgent(VcHttpAgent agent) {
		if (!EngineStore.has("HttpAgent")) return false;
		EngineStore.fill(EngineStore.get("HttpAgent"), agent);
		return true;
	}

	// ---- lists
	@Implementation protected static boolean SetDnsCacheUser(VcDnsCache[] list) { EngineStore.put("DnsCacheUser", list); return true; }
	@Implementation protected static VcDnsCache[] GetDnsCacheUser() { return EngineStore.get("DnsCacheUser"); }
	@Implementation protected static void SetOvRelatePtListInfo(VcCadCoordAdj[] list) { EngineStore.put("OvRelatePtListInfo", list); }
	@Implementation protected static VcCadCoordAdj[] GetOvRelatePtListInfo() { return EngineStore.get("OvRelatePtListInfo"); }

	/** The custom maps by id, in id order. */
	private static TreeMap<Integer, VcCustomMap> customMaps() {
		TreeMap<Integer, VcCustomMap> m = EngineStore.get("CustomMapCfg");
		return m != null ? m : new TreeMap<>();
	}
	/** Adds the map or replaces the one of its id. */
	@Implementation protected static int SetCustomMapCfg(VcCustomMap map, boolean bAdd) {
		TreeMap<Integer, VcCustomMap> m = customMaps();
		m.put(map.idMap, (VcCustomMap) EngineStore.copy(map));
		EngineStore.put("CustomMapCfg", m);
		return CoordConst.CFG_OK;
	}
	/** The map of that id, with a handle holding it (lpThis, ShadowJNIOCommon's "CfgObj:"), as a message or an upload adds it. */
	@Implementation protected static VcCustomMap GetCustomMapCfg(int id) {
		VcCustomMap m = (VcCustomMap) EngineStore.copy(customMaps().get(id));
		if (m != null) m.lpThis = ShadowJNIOCommon.cfgHandle(m);
		return m;
	}
	@Implementation protected static VcCustomMap[] GetCustomMapCfgList(int sortType, boolean bInvert) {
		return (VcCustomMap[]) EngineStore.copy(customMaps().values().toArray(new VcCustomMap[0]));
	}
	@Implementation protected static void DelCustomMapCfg(int[] ids) {
		TreeMap<Integer, VcCustomMap> m = customMaps();
		for (int id : ids) m.remove(id);
		EngineStore.put("CustomMapCfg", m);
	}
	/** One above the highest id in use (ids start at 1; 0 means a new map). */
	@Implementation protected static int GetCustomMapNewId() {
		TreeMap<Integer, VcCustomMap> m = customMaps();
		return m.isEmpty() ? 1 : Math.max(1, m.lastKey() + 1);
	}

	/** The comment templates by name, in the order they were first stored. */
	private static LinkedHashMap<String, VcCommentTemplate> templates() {
		LinkedHashMap<String, VcCommentTemplate> m = EngineStore.get("CommentTemplate");
		return m != null ? m : new LinkedHashMap<>();
	}
	/** Adds the template or replaces the one of its name. */
	@Implementation protected static void DbSetCommentTemplate(VcCommentTemplate t) {
		LinkedHashMap<String, VcCommentTemplate> m = templates();
		m.put(EngineStore.utf8(t.strName), (VcCommentTemplate) EngineStore.copy(t));
		EngineStore.put("CommentTemplate", m);
	}
	@Implementation protected static VcCommentTemplate[] DbGetCommentTemplateList() {
		return (VcCommentTemplate[]) EngineStore.copy(templates().values().toArray(new VcCommentTemplate[0]));
	}
	@Implementation protected static VcCommentTemplate DbGetCommentTemplateData(String name) {
		return (VcCommentTemplate) EngineStore.copy(templates().get(name));
	}
	/** Deletes the templates of these names (the callers pass names). */
	@Implementation protected static void DbDelCommentTemplate(String[] names) {
		LinkedHashMap<String, VcCommentTemplate> m = templates();
		for (String n : names) m.remove(n);
		EngineStore.put("CommentTemplate", m);
	}

	/** The compasses added, by id; the built-in ones (ids 1 to 4) are the drawing engine's and not listed here. */
	private static TreeMap<Integer, VcCompassPngInfo> compasses() {
		TreeMap<Integer, VcCompassPngInfo> m = EngineStore.get("CompassPng");
		return m != null ? m : new TreeMap<>();
	}
	/** Adds a compass image: its new id, -1 when the same image is already added, 0 past 100 compasses. */
	@Implementation protected static int SaveCompassPng(byte[] name, byte[] png, int flag) {
		TreeMap<Integer, VcCompassPngInfo> m = compasses();
		for (int id : m.keySet()) {
			if (Arrays.equals(png, EngineStore.get("CompassPngImg:" + id))) return -1;
		}
		if (m.size() >= 100) return 0;
		VcCompassPngInfo info = new VcCompassPngInfo();
		info.id = Math.max(4, m.isEmpty() ? 0 : m.lastKey()) + 1;
		info.strName = name;
		m.put(info.id, info);
		EngineStore.put("CompassPng", m);
		EngineStore.put("CompassPngImg:" + info.id, png);
		return info.id;
	}
	@Implementation protected static VcCompassPngInfo[] GetCompassPngList() {
		return (VcCompassPngInfo[]) EngineStore.copy(compasses().values().toArray(new VcCompassPngInfo[0]));
	}
	@Implementation protected static byte[] GetCompassPngBufById(int id, int scale, boolean bFlag) {
		return EngineStore.get("CompassPngImg:" + id);
	}
	@Implementation protected static void DelCompassPng(int id) {
		TreeMap<Integer, VcCompassPngInfo> m = compasses();
		m.remove(id);
		EngineStore.put("CompassPng", m);
		EngineStore.remove("CompassPngImg:" + id);
	}
	/** A mark's ext id is a compass when it names a compass picture added here and no attachment. */
	@Implementation protected static boolean IS_ATTA_ID_COMPASS(int idExt) {
		return compasses().containsKey(idExt) && !attachments().containsKey((long) idExt);
	}

	/** The system map layer settings, one per map type. */
	private static TreeMap<Integer, VcSysmapLayerCfg> sysmapLayers() {
		TreeMap<Integer, VcSysmapLayerCfg> m = EngineStore.get("SysmapLayerCfg");
		return m != null ? m : new TreeMap<>();
	}
	@Implementation protected static void SetSysmapLayerCfg(int iMapType, int iLayerID, int dwClr, int bTxtLayerLast) {
		TreeMap<Integer, VcSysmapLayerCfg> m = sysmapLayers();
		VcSysmapLayerCfg c = new VcSysmapLayerCfg();
		c.iMapType = iMapType;
		c.iLayerID = iLayerID;
		c.dwClr = dwClr;
		c.bTxtLayerLast = bTxtLayerLast;
		m.put(iMapType, c);
		EngineStore.put("SysmapLayerCfg", m);
	}
	@Implementation protected static int GetnSlc() {
		return sysmapLayers().size();
	}
	@Implementation protected static VcSysmapLayerCfg GetSysmapLayerCfgByIndex(int i) {
		VcSysmapLayerCfg[] a = sysmapLayers().values().toArray(new VcSysmapLayerCfg[0]);
		return i >= 0 && i < a.length ? (VcSysmapLayerCfg) EngineStore.copy(a[i]) : null;
	}
	@Implementation protected static boolean IsSysmapLayerCfgShow(int i) {
		return i >= 0 && i < GetnSlc();
	}

	/** The beeline destinations, in the order they were added. */
	private static ArrayList<VcLatLng> beelineEnds() {
		ArrayList<VcLatLng> l = EngineStore.get("BeelineEnd");
		return l != null ? l : new ArrayList<>();
	}
	/** Makes this point the only destination. */
	@Implementation protected static void SetSingleBeelineEnd(double lat, double lng, byte[] name) {
		ArrayList<VcLatLng> l = new ArrayList<>();
		l.add(new VcLatLng(lat, lng));
		EngineStore.put("BeelineEnd", l);
	}
	@Implementation protected static void AddMultiBeelineEnd(double lat, double lng, byte[] name) {
		ArrayList<VcLatLng> l = beelineEnds();
		l.add(new VcLatLng(lat, lng));
		EngineStore.put("BeelineEnd", l);
	}
	@Implementation protected static boolean RemoveBeelineEnd(int index) {
		ArrayList<VcLatLng> l = beelineEnds();
		if (index < 0 || index >= l.size()) return false;
		l.remove(index);
		EngineStore.put("BeelineEnd", l);
		return true;
	}
	@Implementation protected static boolean ClearBeelineEnd() {
		EngineStore.remove("BeelineEnd");
		return true;
	}
	@Implementation protected static int GetBeeLinePointCnt() {
		return beelineEnds().size();
	}
	@Implementation protected static boolean IsBeeLineZero() {
		return beelineEnds().isEmpty();
	}

	/** The relate projections by name, in the order they were first added. */
	private static LinkedHashMap<String, VcOvRelateProj> relateProjs() {
		LinkedHashMap<String, VcOvRelateProj> m = EngineStore.get("OvRelateProj");
		return m != null ? m : new LinkedHashMap<>();
	}
	/** Adds the projection or replaces the one of its name. */
	@Implementation protected static void AddOvRelateProjListInfo(VcOvRelateProj p) {
		LinkedHashMap<String, VcOvRelateProj> m = relateProjs();
		m.put(EngineStore.utf8(p.strName), (VcOvRelateProj) EngineStore.copy(p));
		EngineStore.put("OvRelateProj", m);
	}
	@Implementation protected static VcOvRelateProj FindOvRelateProjListInfo(String name) {
		return (VcOvRelateProj) EngineStore.copy(relateProjs().get(name));
	}
	@Implementation protected static String[] GetOvRelateProjNameList() {
		return relateProjs().keySet().toArray(new String[0]);
	}

	// ---- coordinate conversions
	/** A position as the text a map sign shows: latitude,longitude in the lat/lng format setting. */
	@Implementation protected static String GetMapSignLlTxt(double lat, double lng, boolean bFlag) {
		int fmt = GetShowLatlangFmt();
		return EngineStore.utf8(ShadowJNIOCommon.FormatLagLongTxt(lat, fmt)) + "," + EngineStore.utf8(ShadowJNIOCommon.FormatLagLongTxt(lng, fmt));
	}
	/** WGS84 lat/lng to UTM in zone nZone (0: the zone the point lies in); x is easting, y northing. */
	@Implementation protected static VcCoordTrans LatLng2Utm(double lat, double lng, boolean bFlag, int nZone) {
		return EngineGeo.latLngToUtm(lat, lng, nZone);
	}
	/** UTM northing/easting in zone nZone to WGS84; bNorth tells the hemisphere. */
	@Implementation protected static VcLatLng Utm2LatLng(double utmY, double utmX, int nZone, boolean bNorth) {
		return EngineGeo.utmToLatLng(utmY, utmX, nZone, bNorth);
	}
	/** A map pixel (Web Mercator world pixel at the zoom level) to lat/lng. */
	@Implementation protected static VcLatLng MapPixelToLngLat(long x, long y, int level, int mapType) {
		return EngineGeo.pixelToLatLng(x, y, level);
	}
	/** Lat/lng to the map pixel at the level (Web Mercator world pixel). */
	@Implementation protected static VcPoint64 LngLatToMapPixel(double lng, double lat, int level, int mapType, boolean bReal) {
		return EngineGeo.latLngToPixel(lat, lng, level);
	}
	/** The same, as the map's coordinates (not flagged real). */
	@Implementation protected static VcLatLngExt MapPixelToCoordTypeLngLat(long x, long y, int level, int mapType) {
		VcLatLng ll = EngineGeo.pixelToLatLng(x, y, level);
		return new VcLatLngExt(ll.lat, ll.lng, 0);
	}

	// ---- map signs (marks) by object id: "MapSign:<id>" holds the sign
	@Implementation protected static VcMapSign GetObjMapSign(int objId, boolean bFlag) { return EngineStore.get("MapSign:" + objId); }
	/** The mark the map shows at an index; the stand-in's index of a mark is its object id. */
	@Implementation protected static VcMapSign GetMapSign(int index) { return EngineStore.get("MapSign:" + index); }
	/** Moves the sign to lat/lng (as the map shows them, so no longer flagged real). */
	@Implementation protected static void SetObjMapSignLl(int objId, double lat, double lng, double altitude) {
		VcMapSign sign = EngineStore.get("MapSign:" + objId);
		if (sign == null) return;
		if (sign.mp == null) sign.mp = new VcMapPoint();
		sign.mp.lat = lat;
		sign.mp.lng = lng;
		sign.bRealLl = 0;
		EngineStore.put("MapSign:" + objId, sign);
	}

	/** The objects of the tree the engine holds, under "ObjItem:" and their id (the favorites folder is 1). */
	@Implementation protected static VcObjItem GetObjItemFromTree(int objId, boolean bFlag) { return treeItem(objId); }
	/** As GetObjItemFromTree, filling pOutItem too. */
	@Implementation protected static VcObjItem GetObjItemFromTree1(int objId, boolean bFlag, VcObjItem pOutItem) {
		VcObjItem item = treeItem(objId);
		if (item != null && pOutItem != null) EngineStore.fill(item, pOutItem);
		return item;
	}
	/** The object a tree item holds; the stand-in's item handle (lpThis) is the object's id, a mark (type 7) is its "MapSign:", a track (8) its "MapTrack:", a route (11) its "MapDirections:", a shape (13) its "MapShape:". */
	@Implementation protected static Object GetObjItemObjSign(long lpThis, int nValue, int iType) {
		return iType == 7 ? EngineStore.get("MapSign:" + lpThis) : iType == 8 ? EngineStore.get("MapTrack:" + lpThis) : iType == 11 ? EngineStore.get("MapDirections:" + lpThis) : iType == 13 ? EngineStore.get("MapShape:" + lpThis) : iType == 30 ? folder(lpThis) : null;
	}
	/** The map script (type 53) a tree item holds, under "MapScript:" and the item handle. */
	@Implementation protected static VcMapScript GetObjItemObjScript(long lpThis, int iType) { return EngineStore.get("MapScript:" + lpThis); }
	/** An empty map database: no tile downloaded at any level, no file related to a tile. */
	@Implementation protected static VcMapDbSumary GetMapSumary(int x, int y, int level, int mapType) {
		VcMapDbSumary s = new VcMapDbSumary();
		s.iTotalLevelRec = new int[JNIODef.MAX_LEVEL + 1];
		s.iTotalLevelLen = new long[JNIODef.MAX_LEVEL + 1];
		return s;
	}
	@Implementation protected static VcMapTileFileRelate GetMapTileFile(int x, int y, int level, int mapType) {
		VcMapTileFileRelate r = new VcMapTileFileRelate();
		r.pFnList = new byte[0][];
		r.bFlagShare = new int[0];
		return r;
	}
	/** The server's settings for this app: the defaults until a server sends them. */
	/** The service source a company server offered, by server id; empty when none was stored. */
	@Implementation protected static VcOmapService DbGetCompServiceSrc(int idSrv) { return EngineStore.getOrEmpty("CompServiceSrc:" + idSrv, VcOmapService.class); }
	/** The tracks the engine holds, under "MapTrack:" and their object id. */
	@Implementation protected static VcMapTrack GetObjMapTrack(int objId, boolean bLock) { return EngineStore.get("MapTrack:" + objId); }
	@Implementation protected static VcOmapSrvCfg GetOmapSrvCfg() { return EngineStore.getOrEmpty("OmapSrvCfg", VcOmapSrvCfg.class); }

	/** The service adverts the server delivered, by message id. */
	@Implementation protected static OSrvAdvertInfoNew DbGetOsrvAdvertTextNew(int msgId) { return EngineStore.get("OsrvAdvert:" + msgId); }

	// ---- map shapes by object id: "MapShape:<id>" holds the shape
	@Implementation protected static VcMapShape GetObjMapShape(int objId, boolean bFlag, byte[] buf, boolean bFlag2) { return EngineStore.get("MapShape:" + objId); }
	/** The shape with its ring and hole counts (the stand-in's shapes have one ring, no hole) and the fewest points it simplifies to (4). */
	@Implementation protected static VcMapShape GetShapeRingNum(int objId, int[] numRing, int[] numHole, int[] minPt) {
		VcMapShape s = EngineStore.get("MapShape:" + objId);
		if (s == null) return null;
		numRing[0] = 1;
		numHole[0] = 0;
		minPt[0] = 4;
		return s;
	}
	/** The simplified shape keeps newPointsCount points. */
	@Implementation protected static boolean SimplifyMapShape(int objId, int newPointsCount, int simType) {
		VcMapShape s = EngineStore.get("MapShape:" + objId);
		if (s == null || newPointsCount >= s.nMtp) return false;
		s.nMtp = newPointsCount;
		EngineStore.put("MapShape:" + objId, s);
		return true;
	}

	/** The map areas by index. */
	private static TreeMap<Integer, MapArea> mapAreas() {
		TreeMap<Integer, MapArea> m = EngineStore.get("MapArea");
		return m != null ? m : new TreeMap<>();
	}
	@Implementation protected static MapArea GetMapArea(int index) { return (MapArea) EngineStore.copy(mapAreas().get(index)); }
	/** Stores the area's texts and flags at index (shown: show level 0) and gives the index back. */
	@Implementation protected static int SetMapAreaInfo(int index, byte[] strName, byte[] strComment, byte[] strGroup, boolean bAreaOn, boolean bEditMode, boolean bShowSize, boolean bSave) {
		TreeMap<Integer, MapArea> m = mapAreas();
		MapArea a = m.containsKey(index) ? m.get(index) : new MapArea();
		a.strName = strName;
		a.pstrComment = strComment;
		a.strGroup = strGroup;
		a.iShowLevel = bAreaOn ? 0 : 1;
		a.bEditMode = bEditMode ? 1 : 0;
		a.bShowSize = bShowSize ? 1 : 0;
		m.put(index, a);
		EngineStore.put("MapArea", m);
		return index;
	}
	/** The index of the object of this type and name (map areas, type 10), -1 when there is none. */
	@Implementation protected static int GetObjectIndexByName(int type, byte[] strName) {
		String name = EngineStore.utf8(strName);
		if (type == 10)
			for (java.util.Map.Entry<Integer, MapArea> e : mapAreas().entrySet())
				if (name.equals(EngineStore.utf8(e.getValue().strName))) return e.getKey();
		return -1;
	}

	/** Keeps the sheet scale and the bounds asked for ("TopographicSegGridObj": scale, lngs, lats); the sheets themselves are the engine's (none made here). */
	@Implementation protected static int MakeTopographicSegGridObj(int mapsType, double leftBottomLng, double rightTopLng, double leftBottomLat, double rightTopLat) {
		EngineStore.put("TopographicSegGridObj", new double[] { mapsType, leftBottomLng, rightTopLng, leftBottomLat, rightTopLat });
		return 0;
	}

	/** Writes the common and the shape's own attributes into the shape; its id, or 0 when there is no such shape. */
	@Implementation protected static int SetObjMapShapeInfo(int objId, int idParentGroup, VcMapObjCommonAttr a, VcMapShapeUniqueAttr u, boolean isTmp) {
		VcMapShape s = EngineStore.get("MapShape:" + objId);
		if (s == null) return 0;
		s.strName = a.strName.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		s.pstrComment = a.strComment.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		s.iShowLevel = a.iShowLevel;
		s.iShowLevelMax = a.iShowLevelMax;
		s.bEditMode = a.bEditMode;
		s.iOverlayIdx = a.iOverlayIdx;
		s.mov3d = a.mov3d;
		s.iShowFlag = u.iShowFlag;
		s.dwLineClr = u.dwLineClr;
		s.iLineWidth = u.iLineWidth;
		s.iLineAlpha = u.iLineAlpha;
		s.iAreaAlpha = u.iAreaAlpha;
		s.dwAreaClr = u.dwAreaClr;
		s.iFillType = u.iFillType;
		s.iFillSubType = u.iFillSubType;
		s.dwFillPattern = u.dwFillPattern;
		s.dwFillChgClr = u.dwFillChgClr;
		s.fFillRotate = u.fFillRotate;
		s.fFillScale = u.fFillScale;
		s.fFillOffsetX = u.fFillOffsetX;
		s.fFillOffsetY = u.fFillOffsetY;
		s.bNoClickEvent = u.bNoClickEvent;
		s.mse = u.event;
		s.idShowScheme = u.idShowScheme;
		EngineStore.put("MapShape:" + objId, s);
		return objId;
	}

	/** The folder an object is saved into: the one asked for. */
	@Implementation protected static int CheckGetRealSaveGroup(int groupId, int objId, boolean bSaveToTmp) { return groupId; }

	/** Replaces the shape's points (kept under "Points:" and the shape's buffer handle, its id when it had none). */
	@Implementation protected static boolean SetObjMapShapePointExt3(int objId, VcMapTrackPoint[] points, int nLen, boolean bRealLl, boolean bFlag2, boolean saveFlag) {
		VcMapShape s = EngineStore.get("MapShape:" + objId);
		if (s == null) return false;
		if (s.pMtp == 0) s.pMtp = objId;
		s.nMtp = nLen;
		s.bRealLl = bRealLl ? 1 : 0;
		EngineStore.put("Points:" + s.pMtp, Arrays.copyOf(points, nLen));
		EngineStore.put("MapShape:" + objId, s);
		return true;
	}
	/** Moves point index of the shape to lat/lng (kept under "Points:" and the shape's buffer handle). */
	@Implementation protected static void SetObjMapShapePointExt(int objId, int index, double lat, double lng, int altitude, boolean bRealLl, boolean bFlag2) {
		VcMapShape s = EngineStore.get("MapShape:" + objId);
		VcMapTrackPoint[] pts = s == null ? null : EngineStore.get("Points:" + s.pMtp);
		if (pts == null || index < 0 || index >= pts.length) return;
		pts[index].mp.lat = lat;
		pts[index].mp.lng = lng;
		EngineStore.put("Points:" + s.pMtp, pts);
	}
	/** An altitude as text: whole metres, the low 16 bits signed (the separator flag above them is not shown). */
	@Implementation protected static String GetAltiValueString(int altitude) { return String.valueOf((short) (altitude & 0xFFFF)); }

	/** The shape's point count, perimeter (km) and geodesic area (m²) on WGS84, from its points; one area, not self-crossing. */
	@Implementation protected static MapShapeDetail GetObjMapShapeDetail(int objId) {
		VcMapShape s = EngineStore.get("MapShape:" + objId);
		if (s == null) return null;
		MapShapeDetail d = new MapShapeDetail();
		d.iPointCnt = s.nMtp;
		d.iAreaCnt = 1;
		VcMapTrackPoint[] pts = EngineStore.get("Points:" + s.pMtp);
		if (pts == null) return d;
		net.sf.geographiclib.PolygonArea poly = new net.sf.geographiclib.PolygonArea(net.sf.geographiclib.Geodesic.WGS84, false);
		for (int i = 0; i < Math.min(s.nMtp, pts.length); i++) poly.AddPoint(pts[i].mp.lat, pts[i].mp.lng);
		net.sf.geographiclib.PolygonResult r = poly.Compute();
		d.dPerimeter = r.perimeter / 1000.0;
		d.dAreaSize = Math.abs(r.area);
		return d;
	}

	// ---- attachments: "MapSa" holds their records by id, "MapSaData:<id>" their bytes
	private static TreeMap<Long, VcMapSignAttachment> attachments() {
		TreeMap<Long, VcMapSignAttachment> m = EngineStore.get("MapSa");
		return m != null ? m : new TreeMap<>();
	}
	/** Keeps the file at path as a new attachment (JNIOCommon.NamedSaveMapSaBuf): 0 and its id in id[0], -1 when it can't be read. */
	static int saveAttachment(String path, long[] id, int tmModify) {
		byte[] data;
		try {
			data = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
		} catch (java.io.IOException | RuntimeException e) {
			return -1;
		}
		TreeMap<Long, VcMapSignAttachment> m = attachments();
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		VcMapSignAttachment a = new VcMapSignAttachment();
		a.idAtta = (int) (m.isEmpty() ? 1 : m.lastKey() + 1);
		a.strName = (dot < 0 ? name : name.substring(0, dot)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		a.strExtTypeName = (dot < 0 ? "" : name.substring(dot + 1)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		a.nDataLen = data.length;
		a.tModify = tmModify;
		m.put((long) a.idAtta, a);
		EngineStore.put("MapSa", m);
		EngineStore.put("MapSaData:" + a.idAtta, data);
		id[0] = a.idAtta;
		return 0;
	}
	@Implementation protected static VcMapSignAttachment DbGetMapSaInfo(long id) { return (VcMapSignAttachment) EngineStore.copy(attachments().get(id)); }
	@Implementation protected static VcMapSignAttachment DbGetMapSaInfo(long id, boolean bFlag) { return DbGetMapSaInfo(id); }
	@Implementation protected static VcMapSignAttachment GetMapSaData(long id, boolean bFlag, boolean bFlag2) { return DbGetMapSaInfo(id); }
	/** Every attachment, in id order. */
	@Implementation protected static VcMapSignAttachment[] DbGetMapSaList(int nValue, int nValue2, boolean bFlag, int nValue3, boolean bFlag2) {
		return (VcMapSignAttachment[]) EngineStore.copy(attachments().values().toArray(new VcMapSignAttachment[0]));
	}
	@Implementation protected static VcMapSignAttachment[] DbGetMapSaList(int nValue, int nValue2, boolean bFlag, int nValue3, boolean bFlag2, byte[] buf, byte[] buf2, byte[] buf3) {
		return DbGetMapSaList(nValue, nValue2, bFlag, nValue3, bFlag2);
	}
	@Implementation protected static boolean SaveMapSaDataToFile(long id, byte[] path) {
		byte[] data = EngineStore.get("MapSaData:" + id);
		if (data == null) return false;
		try {
			java.nio.file.Files.write(new java.io.File(EngineStore.utf8(path)).toPath(), data);
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}
	@Implementation protected static void DelMapSa(int id, boolean bFlag, boolean bFlag2) {
		TreeMap<Long, VcMapSignAttachment> m = attachments();
		m.remove((long) id);
		EngineStore.put("MapSa", m);
		EngineStore.remove("MapSaData:" + id);
	}
	/** The icon an image attachment gives a mark: the image itself; null for other attachments. */
	@Implementation protected static byte[] GetMapSignAttaImgPic(long id, boolean isBigFont) {
		VcMapSignAttachment a = attachments().get(id);
		return a != null && ShadowJNIOCommon.IsImageExt(a.strExtTypeName) ? EngineStore.get("MapSaData:" + id) : null;
	}

	// ---- a mark's attachments and compass values, in the ext info of its "MapSign:<id>"; the stand-in's buffer handle of a mark is its id
	@Implementation protected static VcMapSignExtInfo GetObjMapSignBufExtInfo(long lpThis) {
		VcMapSign sign = EngineStore.get("MapSign:" + lpThis);
		return sign == null ? null : sign.ei;
	}
	private static VcMapSignExtInfo extInfo(VcMapSign sign) {
		if (sign.ei == null) sign.ei = new VcMapSignExtInfo();
		return sign.ei;
	}
	/** Adds the attachment to the mark, first as its main one, then as a backup: 1, 0 when its backups are full, -1 when there is no such mark. */
	@Implementation protected static int AppendObjMapSignSa(int objId, long idAtta) {
		VcMapSign sign = EngineStore.get("MapSign:" + objId);
		if (sign == null) return -1;
		VcMapSignExtInfo ei = extInfo(sign);
		if (ei.idExt == 0) {
			ei.idExt = (int) idAtta;
		} else {
			if (ei.nIdExtBak >= JNIODef.MAX_SIGN_ATTAID_BAK_CNT) return 0;
			int[] bak = new int[JNIODef.MAX_SIGN_ATTAID_BAK_CNT];
			if (ei.pidExtBak != null) System.arraycopy(ei.pidExtBak, 0, bak, 0, Math.min(ei.nIdExtBak, ei.pidExtBak.length));
			bak[ei.nIdExtBak++] = (int) idAtta;
			ei.pidExtBak = bak;
		}
		EngineStore.put("MapSign:" + objId, sign);
		return 1;
	}
	/** The mark's main attachment becomes saId; its backups stay. */
	@Implementation protected static void SetObjMapSaInfo(int objId, long saId, VcMapSignExtInfo info) {
		VcMapSign sign = EngineStore.get("MapSign:" + objId);
		if (sign == null) return;
		extInfo(sign).idExt = (int) saId;
		EngineStore.put("MapSign:" + objId, sign);
	}
	/** The mark's backup attachments become the ids up to the first 0. */
	@Implementation protected static void SetObjMapSaBakAttaId(int objId, long[] ids) {
		VcMapSign sign = EngineStore.get("MapSign:" + objId);
		if (sign == null) return;
		VcMapSignExtInfo ei = extInfo(sign);
		int[] bak = new int[JNIODef.MAX_SIGN_ATTAID_BAK_CNT];
		int n = 0;
		while (ids != null && n < ids.length && n < bak.length && ids[n] != 0) bak[n] = (int) ids[n++];
		ei.pidExtBak = bak;
		ei.nIdExtBak = n;
		EngineStore.put("MapSign:" + objId, sign);
	}
	@Implementation protected static void SetComapValue(int objId, int bNoHotMapEvent, int nExtMapBindLevel, int iBackgroundAlpha, double fMapRotateAngle, double fXScale) {
		VcMapSign sign = EngineStore.get("MapSign:" + objId);
		if (sign == null) return;
		VcMapSignExtInfo ei = extInfo(sign);
		ei.bNoHotMapEvent = bNoHotMapEvent;
		ei.nExtMapBindLevel = nExtMapBindLevel;
		ei.iBackgroundAlpha = iBackgroundAlpha;
		ei.fMapRotateAngle = (float) fMapRotateAngle;
		ei.fXScale = (float) fXScale;
		EngineStore.put("MapSign:" + objId, sign);
	}

	// ---- custom sign images by index ("DbSignImg"); a new one takes the next custom index
	private static TreeMap<Integer, VcDbSignImg> signImgs() {
		TreeMap<Integer, VcDbSignImg> m = EngineStore.get("DbSignImg");
		return m != null ? m : new TreeMap<>();
	}
	/** The images of these indexes (null: all), in index order. */
	@Implementation protected static VcDbSignImg[] DbGetMapSignImgData(int[] ids) {
		TreeMap<Integer, VcDbSignImg> m = signImgs();
		ArrayList<VcDbSignImg> l = new ArrayList<>();
		for (VcDbSignImg img : m.values())
			if (ids == null || Arrays.stream(ids).anyMatch(i -> i == img.iSignIdx)) l.add(img);
		return (VcDbSignImg[]) EngineStore.copy(l.toArray(new VcDbSignImg[0]));
	}
	@Implementation protected static int DbSetMapSignImg(int iSignIdx, byte[] strName, byte[] big, byte[] little, int tmModify) {
		TreeMap<Integer, VcDbSignImg> m = signImgs();
		if (iSignIdx == 0) {
			iSignIdx = ShadowJNIODef.DB_SIGN_CUSTOM_IMG_FIRST;
			for (int i : m.keySet()) if (ShadowJNIODef.IS_DB_SIGN_CUSTOM_IMG(i)) iSignIdx = i + 1;
		}
		VcDbSignImg img = new VcDbSignImg();
		img.iSignIdx = iSignIdx;
		img.strName = strName;
		img.baImgBigPng = big;
		img.baImgLittlePng = little;
		img.tmModify = tmModify;
		m.put(iSignIdx, img);
		EngineStore.put("DbSignImg", m);
		return iSignIdx;
	}
	@Implementation protected static void DbDelMapSignImg(int[] ids) {
		TreeMap<Integer, VcDbSignImg> m = signImgs();
		for (int i : ids) m.remove(i);
		EngineStore.put("DbSignImg", m);
	}

	// ---- shape display schemes
	@Implementation protected static VcShapeShowProj[] DbCfgGetShapeShowProj() { return EngineStore.get("ShapeShowProj"); }
	@Implementation protected static void DbCfgSetShapeShowProj(VcShapeShowProj[] list) { EngineStore.put("ShapeShowProj", list); }

	// ---- fill patterns: "FillPattern" holds the picture patterns (VcShapeFillInfo), "FillPatternCad" the CAD ones, by id
	static TreeMap<Integer, Object> patterns(boolean cad) {
		TreeMap<Integer, Object> m = EngineStore.get(cad ? "FillPatternCad" : "FillPattern");
		return m != null ? m : new TreeMap<>();
	}
	/** The iPatId-th pattern of the kind: its id in pIds[0] and its w x h picture; pIds[0] is 0 past the last one. */
	@Implementation protected static byte[] GetShapeFillPatternTxtImg(int[] pIds, boolean cad, int iPatId, int w, int h) {
		Integer[] ids = patterns(cad).keySet().toArray(new Integer[0]);
		pIds[0] = iPatId >= 0 && iPatId < ids.length ? ids[iPatId] : 0;
		return pIds[0] == 0 ? null : ShadowJNIOMapSrvFunc.plainPng(w, h);
	}
	@Implementation protected static VcShapeFillInfo FindShapeFillPatternInfo(int id) { return (VcShapeFillInfo) EngineStore.copy(patterns(false).get(id)); }

	// ---- the favorites' backup folder: "AutoBackupFavDir" holds the custom folder while it is chosen
	@Implementation protected static void SetAutoBackupFavDir(int iMode, byte[] dir) { EngineStore.put("AutoBackupFavDir", iMode == 1 ? EngineStore.utf8(dir) : null); }
	/** 1 and the custom folder in dir, or 0 for the default folder. */
	@Implementation protected static int GetAutoBackupFavDir(byte[] dir) {
		String d = EngineStore.get("AutoBackupFavDir");
		if (d == null) return 0;
		byte[] b = d.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		System.arraycopy(b, 0, dir, 0, Math.min(b.length, dir.length - 1));
		return 1;
	}

	// ---- the object tree: "ObjItem:<id>" an item (its handles lpThis and lpObjBuf are its id), "ObjGroup:<id>" a folder (type 30), "ObjChildren:<id>" the ids under a folder in order
	/** The item of an id; the favorites folder (1) is always there. */
	static VcObjItem treeItem(int id) {
		if (id == 1 && !EngineStore.has("ObjItem:1")) {
			VcObjGroup g = new VcObjGroup();
			g.strName = new byte[0];
			g.bLoadOk = 1;
			EngineStore.put("ObjGroup:1", g);
			VcObjItem it = new VcObjItem();
			it.idObj = 1;
			it.iType = 30;
			it.lpThis = it.lpObjBuf = 1;
			EngineStore.put("ObjItem:1", it);
		}
		return EngineStore.get("ObjItem:" + id);
	}
	static int[] children(long id) {
		int[] c = EngineStore.get("ObjChildren:" + id);
		return c != null ? c : new int[0];
	}
	/** A folder with its child count (nAllChild: all below it) and its child list handle (its id). */
	private static VcObjGroup folder(long id) {
		VcObjGroup g = EngineStore.get("ObjGroup:" + id);
		if (g == null) return null;
		g.lpThis = g.lpChild = id;
		g.nChild = children(id).length;
		g.nAllChild = g.nChild;
		for (int c : children(id)) {
			VcObjGroup sub = EngineStore.has("ObjGroup:" + c) ? folder(c) : null;
			if (sub != null) g.nAllChild += sub.nAllChild;
		}
		return g;
	}
	/** Puts the item last in folder parent, out of the folder it was in; one already there keeps its place. */
	static void putInFolder(int id, int parent) {
		VcObjItem it = EngineStore.get("ObjItem:" + id);
		if (it == null || !EngineStore.has("ObjGroup:" + parent) || it.idParent == parent && Arrays.stream(children(parent)).anyMatch(c -> c == id)) return;
		EngineStore.put("ObjChildren:" + it.idParent, Arrays.stream(children(it.idParent)).filter(c -> c != id).toArray());
		int[] c = children(parent);
		c = Arrays.copyOf(c, c.length + 1);
		c[c.length - 1] = id;
		EngineStore.put("ObjChildren:" + parent, c);
		it.idParent = parent;
		EngineStore.put("ObjItem:" + id, it);
	}
	/** A new item of the type in the folder: its id, after the engine's fixed ids (1 favorites, 209 company, 212 the recorded track, 244 a new model). */
	static int newTreeItem(int parent, int iType) {
		int id = Math.max(1000, EngineStore.getInt("ObjLastId", 0)) + 1;
		EngineStore.put("ObjLastId", id);
		VcObjItem it = new VcObjItem();
		it.idObj = id;
		it.iType = iType;
		it.lpThis = it.lpObjBuf = id;
		EngineStore.put("ObjItem:" + id, it);
		putInFolder(id, parent);
		return id;
	}
	/** A new folder in the folder selectedGroupId: its id, 0 when there is no such folder. */
	@Implementation protected static int NewGroupToTree(int selectedGroupId, int nValue, String name) {
		treeItem(1);
		if (!EngineStore.has("ObjGroup:" + selectedGroupId)) return 0;
		VcObjGroup g = new VcObjGroup();
		g.strName = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		g.bLoadOk = 1;
		int id = newTreeItem(selectedGroupId, 30);
		EngineStore.put("ObjGroup:" + id, g);
		return id;
	}
	/** Takes the item, and all under a folder, out of the tree. */
	@Implementation protected static void DelObjItemInTree(int objId, int nValue) {
		VcObjItem it = EngineStore.get("ObjItem:" + objId);
		if (it == null || objId == 1) return;
		for (int c : children(objId)) DelObjItemInTree(c, nValue);
		EngineStore.put("ObjChildren:" + it.idParent, Arrays.stream(children(it.idParent)).filter(c -> c != objId).toArray());
		EngineStore.remove("ObjItem:" + objId);
		EngineStore.remove("ObjGroup:" + objId);
		EngineStore.remove("ObjChildren:" + objId);
		for (String k : new String[] {"MapSign:", "MapTrack:", "MapShape:"}) EngineStore.remove(k + objId);
	}
	/** The items chosen for the next operation on the selection ("ObjSelected"). */
	@Implementation protected static void SelectObjItemInTree(int[] idList, boolean bFlag, int nValue) { EngineStore.put("ObjSelected", idList); }
	@Implementation protected static void DelSelectedObjItemInTree(boolean bFlag) {
		int[] ids = EngineStore.get("ObjSelected");
		if (ids != null) for (int id : ids) DelObjItemInTree(id, 0);
	}
	@Implementation protected static VcObjItem GetObjItemObjItem(long idLst, int nValue) {
		int[] c = children(idLst);
		return nValue >= 0 && nValue < c.length ? EngineStore.get("ObjItem:" + c[nValue]) : null;
	}
	@Implementation protected static Object GetObjMapBufSign(long lpObjBuf, int iType) { return GetObjItemObjSign(lpObjBuf, 0, iType); }
	/** The name of the object of the item (a model's is its 2D shape's; a map animation's, type 53, its script's). */
	@Implementation protected static byte[] GetObjItemObjName(long lpThis, int nValue) {
		VcObjItem it = EngineStore.get("ObjItem:" + lpThis);
		Object o = it == null ? null : it.iType == 20 ? EngineStore.get("MapModel:" + lpThis) : it.iType == 53 ? GetObjItemObjScript(lpThis, 53) : GetObjItemObjSign(lpThis, 0, it.iType);
		return o instanceof VcObjGroup ? ((VcObjGroup) o).strName : o instanceof VcMapSign ? ((VcMapSign) o).strName : o instanceof VcMapTrack ? ((VcMapTrack) o).strName
				: o instanceof VcMapShape ? ((VcMapShape) o).strName : o instanceof VcMapModel ? ((VcMapModel) o).ms2d.strName : o instanceof VcMapScript ? ((VcMapScript) o).strName : null;
	}

	/** The number of points of the track (0 when there is none). */
	@Implementation protected static int GetObjMapTrackPointCnt(int objId) {
		VcMapTrack t = EngineStore.get("MapTrack:" + objId);
		return t == null ? 0 : t.nMtp;
	}
	/** Writes the common and the track's own attributes into the track and puts it in folder groupId (unless kept temporary); its id, or 0 when there is no such track. */
	@Implementation protected static int SetObjMapTrackInfo(int objId, int groupId, VcMapObjCommonAttr a, VcMapTrackUniqueAttr u, boolean bSaveToTmp) {
		VcMapTrack t = EngineStore.get("MapTrack:" + objId);
		if (t == null) return 0;
		if (!bSaveToTmp) objId = keptObjId(objId, 8, "MapTrack:");
		t.strName = a.strName.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		t.pstrComment = a.strComment.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		t.iShowLevel = a.iShowLevel;
		t.iShowLevelMax = a.iShowLevelMax;
		t.bEdit = a.bEditMode;
		t.iOverlayIdx = a.iOverlayIdx;
		t.mov3d = a.mov3d;
		t.iTrackType = u.iTrackType;
		t.bShowName = u.bShowName;
		t.bClickEvent = (byte) u.bClickEvent;
		if (t.mtd == null) t.mtd = new VcMapTrackDraw();
		t.mtd.bClose = u.bClose;
		t.mtd.iLineWidth = u.iLineWidth;
		t.mtd.iLineAlpha = u.iLineAlpha;
		t.mtd.iCircleWidth = u.iCircleWidth;
		t.mtd.dwLineClr = u.dwLineClr;
		t.mtd.dwCircleClr = u.dwCircleClr;
		t.mtd.iShowType = u.iShowType;
		t.mtd.iLineType = u.iLineType;
		VcMapTrackCustomAttr c = u.extAttr == null ? null : u.extAttr.cusAttr;
		if (c != null) {
			t.iCustomType1 = c.iCustomType1;
			t.iCustomType2 = c.iCustomType2;
			t.iCustomType3 = c.iCustomType3;
			t.iCustomType4 = c.iCustomType4;
			t.dwCustom1 = c.dwCustom1;
			t.dwCustom2 = c.dwCustom2;
		}
		EngineStore.put("MapTrack:" + objId, t);
		if (!bSaveToTmp) putInFolder(objId, groupId);
		return objId;
	}

	// ---- 3D models by object id: "MapModel:<id>" holds the model (its name, comment, show level and 3D view in its 2D shape ms2d)
	/** Fills modelA with the model and pobj with the item of its folder; false when there is no such model. */
	@Implementation protected static boolean GetObjMapModel(int objId, VcMapModel modelA, VcObjItem pobj) {
		VcMapModel m = EngineStore.get("MapModel:" + objId);
		if (m == null) return false;
		EngineStore.fill(m, modelA);
		VcObjItem it = EngineStore.get("ObjItem:" + objId);
		if (pobj != null && it != null) EngineStore.fill(treeItem(it.idParent), pobj);
		return true;
	}
	/** Hidden is show level 0 (OBJ_HIDE_LEVEL); shown again, a hidden one takes level 1. */
	private static int showLevel(int level, byte show) {
		return show == 0 ? JNIODef.OBJ_HIDE_LEVEL : level == JNIODef.OBJ_HIDE_LEVEL ? 1 : level;
	}
	@Implementation protected static void SetMapModelInfo(int objId, byte[] nameBytes, int groupId, byte[] pstrFileName, byte[] commentBytes, byte hidden, byte show2d,
			byte noClickEvent, byte editMode, byte keepInMemory, float minDist, float maxDist, VcMapObj3DView view3d, byte drawObjType, boolean bFlag) {
		VcMapModel m = EngineStore.get("MapModel:" + objId);
		if (m == null) return;
		if (m.ms2d == null) m.ms2d = new VcMapShape();
		m.ms2d.strName = nameBytes;
		m.ms2d.pstrComment = commentBytes;
		m.ms2d.iShowLevel = showLevel(m.ms2d.iShowLevel, show2d);
		m.ms2d.bEditMode = editMode;
		m.ms2d.mov3d = view3d;
		m.strModPath = pstrFileName;
		m.iShowLevel = showLevel(m.iShowLevel, (byte) (hidden == 0 ? 1 : 0));
		m.bNoClickEvent = noClickEvent;
		m.bKeepInMemory = keepInMemory;
		m.fMinDistShow = minDist;
		m.fMaxDistShow = maxDist;
		m.bDrawObj = drawObjType;
		EngineStore.put("MapModel:" + objId, m);
		putInFolder(objId, groupId);
	}
	@Implementation protected static void SetMapModelInfoExt2(int objId, double lng, double lat, double alt, byte realLl, int altType, float fRotateX, float fRotateY, float fRotateZ,
			float fScale, float scaleX, float scaleY, float scaleZ) {
		VcMapModel m = EngineStore.get("MapModel:" + objId);
		if (m == null) return;
		m.dLng = lng;
		m.dLat = lat;
		m.dAlt = alt;
		m.bRealLl = realLl;
		m.bAltType = altType;
		m.fRotateX = fRotateX;
		m.fRotateY = fRotateY;
		m.fRotateZ = fRotateZ;
		m.fScale = fScale;
		m.fScaleX = scaleX;
		m.fScaleY = scaleY;
		m.fScaleZ = scaleZ;
		EngineStore.put("MapModel:" + objId, m);
	}

	// ---- the offline licence: a licence stand-in issues no code, so it refuses each one, and has no backup to restore (-1, the refusal)
	@Implementation protected static int SetVipAuthInfoHexStr(byte[] authStr) { return -1; }
	@Implementation protected static int BakOfflineVipAuthInfo(int nValue) { return -1; }

	// ---- the custom maps as the map picker lists them: a map without a group (strGroup) by itself, the maps of a group behind one entry of id 0
	// named after it; its children, kept under "CustomMapTmpChild:" and its handle lpTmpChild, GetCustomMapCfgTmpChildList gives
	@Implementation protected static VcCustomMap[] MakeCustomMapGroup() {
		ArrayList<VcCustomMap> out = new ArrayList<>();
		LinkedHashMap<String, ArrayList<VcCustomMap>> groups = new LinkedHashMap<>();
		for (VcCustomMap m : customMaps().values()) {
			String g = EngineStore.utf8(m.strGroup);
			if (g == null || g.isEmpty()) {
				out.add(m);
				continue;
			}
			if (!groups.containsKey(g)) {
				VcCustomMap e = new VcCustomMap();
				e.strName = m.strGroup;
				e.lpTmpChild = groups.size() + 1;
				out.add(e);
				groups.put(g, new ArrayList<>());
			}
			groups.get(g).add(m);
		}
		ArrayList<ArrayList<VcCustomMap>> lists = new ArrayList<>(groups.values());
		for (VcCustomMap e : out) {
			if (e.idMap != 0) continue;
			VcCustomMap[] a = lists.get((int) e.lpTmpChild - 1).toArray(new VcCustomMap[0]);
			e.nTmpChild = a.length;
			EngineStore.put("CustomMapTmpChild:" + e.lpTmpChild, a);
		}
		return (VcCustomMap[]) EngineStore.copy(out.toArray(new VcCustomMap[0]));
	}
	@Implementation protected static VcCustomMap[] GetCustomMapCfgTmpChildList(long dataId, int dataFlag) { return EngineStore.get("CustomMapTmpChild:" + dataId); }
	// ---- a mark's attributes and the engine's mark settings
	@Implementation protected static int SetObjMapSignInfo(int objId, int groupId, VcMapObjCommonAttr a, VcMapSignUniqueAttr u, boolean bFlag, boolean bTmpObjIdSaveGroup) {
		return SetObjMapSignInfo(objId, groupId, a, u, bFlag, bTmpObjIdSaveGroup, null, false);
	}
	/** Writes the common and the mark's own attributes (null: keep them) into the mark; its id, or 0 when there is no such mark. */
	@Implementation protected static int SetObjMapSignInfo(int objId, int groupId, VcMapObjCommonAttr a, VcMapSignUniqueAttr u, boolean bFlag, boolean bFlag2, int[] bSaveOut, boolean bFlag3) {
		VcMapSign s = EngineStore.get("MapSign:" + objId);
		if (s == null) return 0;
		if (!bFlag2) s.idObj = objId = keptObjId(objId, 7, "MapSign:");
		if (a != null) {
			s.strName = a.strName.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			s.pstrComment = a.strComment.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			s.iShowLevel = a.iShowLevel;
			s.iShowLevelMax = a.iShowLevelMax;
			s.bEditMode = a.bEditMode;
			if (a.iOverlayIdx != JNIODef.DRAW_OVERLAY_KEEP()) s.iOverlayIdx = a.iOverlayIdx;
			s.mov3d = a.mov3d;
		}
		if (u != null) {
			s.iTxtType = u.iTxtType;
			s.iTxtShowStaSet = u.iTxtShowStaSet;
			if (s.iType != 0) s.fDiff = u.fDist;
			s.pic = u.signPic;
			s.mse = u.event;
			s.bClickEvent = u.bClickEvent;
		}
		EngineStore.put("MapSign:" + objId, s);
		putInFolder(objId, groupId);
		if (bSaveOut != null && bSaveOut.length > 0) bSaveOut[0] = 1;
		return objId;
	}
	/** The mark's ext info (an empty one when it has none), null when there is no such mark. */
	@Implementation protected static VcMapSignExtInfo GetObjMapSignExtInfo(int objId) {
		VcMapSign sign = EngineStore.get("MapSign:" + objId);
		return sign == null ? null : extInfo(sign);
	}
	/** Copies the font settings of ei into the mark's ext info. */
	@Implementation protected static void CpyObjMapSignFonInfo(int objId, VcMapSignExtInfo ei) {
		VcMapSign sign = EngineStore.get("MapSign:" + objId);
		if (sign == null || ei == null) return;
		VcMapSignExtInfo to = extInfo(sign);
		to.dwFontClr = ei.dwFontClr;
		to.iFontSize = ei.iFontSize;
		to.fFontRotateAngle = ei.fFontRotateAngle;
		to.nFontMinLevel = ei.nFontMinLevel;
		to.nFontMaxLevel = ei.nFontMaxLevel;
		to.bFontZoomWithMap = ei.bFontZoomWithMap;
		to.nFontBindLevel = ei.nFontBindLevel;
		to.bShowComment = ei.bShowComment;
		to.bCommentAlign = ei.bCommentAlign;
		to.fFont3dElevAngle = ei.fFont3dElevAngle;
		to.iFontAlpha = ei.iFontAlpha;
		to.bFontBkStyle = ei.bFontBkStyle;
		to.dwFontBkClr = ei.dwFontBkClr;
		to.bFontEffect = ei.bFontEffect;
		EngineStore.put("MapSign:" + objId, sign);
	}
	/** The marks of these ids that the engine holds, in the order asked. */
	@Implementation protected static VcMapSign[] GetMarksByIds(int[] ids) {
		if (ids == null) return null;
		ArrayList<VcMapSign> l = new ArrayList<>();
		for (int id : ids) {
			VcMapSign s = EngineStore.get("MapSign:" + id);
			if (s != null) l.add(s);
		}
		return l.toArray(new VcMapSign[0]);
	}
	/** The engine's defaults, which nothing here changes: both times off. */
	@Implementation protected static VcMapSignAdvAttr GetMapSignAdvAttr() { return new VcMapSignAdvAttr(); }
	@Implementation protected static void SetSaveFastPubSignFlag(boolean v) { EngineStore.put("SaveFastPubSign", v); }
	@Implementation protected static boolean isSaveFastPubSign() { return EngineStore.getBool("SaveFastPubSign"); }
	/** The ids of the messages kept with a friend or group, oldest first, as the server delivered them ("SrvMsg:" + id each). */
	static long[] srvMsgIds(long idFnd) {
		long[] ids = EngineStore.get("SrvMsgs:" + idFnd);
		return ids != null ? ids : new long[0];
	}
	@Implementation protected static int DbGetSrvMsgNum(long idFnd, int a, int b, int c, int d, int e, int f, boolean bCompany) { return srvMsgIds(idFnd).length; }
	/** A page of the messages from offset: a handle whose GetSubSrvMsg gives each message's id; msgCount[0] gets their number. */
	@Implementation protected static long DbGetSrvMsg(long idFnd, int a, int b, int c, int offset, int pageSize, int e, int[] msgCount, boolean bCompany) {
		long[] ids = srvMsgIds(idFnd);
		int from = Math.min(Math.max(offset, 0), ids.length), to = Math.min(ids.length, from + Math.max(pageSize, 0));
		msgCount[0] = to - from;
		return ShadowJNIOConvObj.newHandle("SrvMsgPage:", java.util.Arrays.copyOfRange(ids, from, to));
	}
	@Implementation protected static long GetSubSrvMsg(long h, int i) {
		long[] p = EngineStore.get("SrvMsgPage:" + h);
		return p != null && i >= 0 && i < p.length ? p[i] : 0;
	}
	/** Drops a page of messages or a message being filled (NewFndMsg); kept messages stay. */
	@Implementation protected static void FreeSrvMsg(long h, int n) {
		EngineStore.remove("SrvMsgPage:" + h);
		EngineStore.remove("FndMsg:" + h);
	}
	/** A kept message; else a message being filled (filledMsg). */
	@Implementation protected static VcSrvMessage GetSrvMessage(long id) { return EngineStore.has("SrvMsg:" + id) ? EngineStore.get("SrvMsg:" + id) : filledMsg(id); }
	/** The text a message shows. */
	@Implementation protected static byte[] FmtSrvMsgDetail(long id, int n, int[] iTypeOut) {
		VcSrvMessage m = GetSrvMessage(id);
		return m == null || m.sContent == null ? null : m.sContent.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
	/** The message's position (1 the oldest) among those with the friend; 0 when it is not there. */
	@Implementation protected static int DbLocateSrvMsg(long idMsg, long idFnd, long a, long b, int c, int d, boolean bCompany) {
		long[] ids = srvMsgIds(idFnd);
		for (int i = 0; i < ids.length; i++) if (ids[i] == idMsg) return i + 1;
		return 0;
	}
	/** A new argument block of a script command (a copy of pArgv's when given): its handle; pidCopy[0] gets the command. */
	@Implementation protected static long NewMapScriptCmdArgv(int cmdId, long pArgv, int[] pidCopy) {
		pidCopy[0] = cmdId;
		return ShadowJNIOConvObj.newHandle("ScriptCmdArgv:", cmdId);
	}
	/** Moves the objects of the tree lpObjItem (a parsed file's, or a group item's that GetSrvMsgObjItem filled) into folder idGroup1 (202: the objects only shown): its id, -1 when there is no such tree. */
	@Implementation protected static int MergeObjGroupTreeToMainGroup1(long lpObjItem, int nValue, boolean bFlag, boolean bFlag2, int idGroup1) {
		if (!EngineStore.has("ObjItem:" + lpObjItem)) return -1;
		if (idGroup1 == 202 && !EngineStore.has("ObjGroup:202")) tmpItem(202, 30, "ObjGroup:", new VcObjGroup()); // the objects only shown, in no folder of the favorites
		for (int c : children(EngineStore.getInt("GroupItem:" + lpObjItem, (int) lpObjItem))) putInFolder(c, idGroup1); // a group item's are in its item 0
		return idGroup1;
	}
	/** Whether a decoder knows the data's format (Robolectric's BitmapFactory takes any bytes for an image). */
	private static boolean isImage(byte[] data) {
		if (data == null) return false;
		try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(data))) {
			return javax.imageio.ImageIO.getImageReaders(in).hasNext();
		} catch (java.io.IOException e) {
			return false;
		}
	}
	/** The image scaled down to at most nMax a side (as it is when smaller), its size in pWidth[0..1]; not an image: null and pWidth[2] 1. */
	@Implementation protected static byte[] ScaleImageWithMax(byte[] imageBytes, int nMax, int[] pWidth, int nValue2) {
		android.graphics.Bitmap b = isImage(imageBytes) ? android.graphics.BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length) : null;
		if (b == null) {
			if (pWidth.length > 2) pWidth[2] = 1;
			return null;
		}
		double f = Math.min(1, (double) nMax / Math.max(b.getWidth(), b.getHeight()));
		pWidth[0] = (int) Math.round(b.getWidth() * f);
		pWidth[1] = (int) Math.round(b.getHeight() * f);
		if (f == 1) return imageBytes.clone();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createScaledBitmap(b, pWidth[0], pWidth[1], true).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
	/** A map's name: the stand-in holds the names of the custom maps only; "" for any other id. */
	@Implementation protected static String GetMapUtf8NameByID(int nMapID, boolean bFlag) {
		VcCustomMap m = customMaps().get(nMapID & 0xFFFF); // a packed id (MapMenuUtil) names the map of its low 16 bits
		return m == null ? "" : EngineStore.utf8(m.strName);
	}
	// ---- datum parameters from point pairs (EngineGeo), and the saved Mercator schemes ("MerArgvExt", in the order saved)
	@Implementation protected static double[] ComputeSevenParameters(VcMercatorArgv[] pairs, int coordType, double meridian) {
		return EngineGeo.sevenParameters(pairs, coordType, meridian);
	}
	@Implementation protected static double[] ComputeThreeParameters(VcMercatorArgv argv, int iCoordType, double fMeridian) {
		return EngineGeo.threeParameters(argv, iCoordType, fMeridian);
	}
	@Implementation protected static VcMercatorArgvExt[] DbCfgGetMerArgvExt() {
		VcMercatorArgvExt[] a = EngineStore.get("MerArgvExt");
		return a != null ? a : new VcMercatorArgvExt[0];
	}
	@Implementation protected static void DbCfgAddMerArgvExt(String name, VcMercatorArgv argv) {
		VcMercatorArgvExt[] a = DbCfgGetMerArgvExt();
		a = Arrays.copyOf(a, a.length + 1);
		a[a.length - 1] = new VcMercatorArgvExt();
		a[a.length - 1].strName = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		a[a.length - 1].argv = argv;
		EngineStore.put("MerArgvExt", a);
	}
	// ---- the shapes a mark lies in
	/** Each shape of the tree whose outline holds the mark's point (even-odd test on lat/lng): its name, and the names of the folders above it as its path. */
	@Implementation protected static VcSrhObjItem[] GetSignBelongShapeInTree(int objId, boolean bFlag) {
		VcMapSign sign = EngineStore.get("MapSign:" + objId);
		if (sign == null || sign.mp == null) return null;
		double lat = sign.mp.lat, lng = sign.mp.lng;
		ArrayList<VcSrhObjItem> in = new ArrayList<>();
		for (String k : EngineStore.keys("MapShape:")) {
			VcMapShape s = EngineStore.get(k);
			VcMapTrackPoint[] p = EngineStore.get("Points:" + s.pMtp);
			VcObjItem it = EngineStore.get("ObjItem:" + k.substring(9));
			if (p == null || it == null) continue;
			boolean inside = false;
			for (int i = 0, j = p.length - 1; i < p.length; j = i++)
				if ((p[i].mp.lat > lat) != (p[j].mp.lat > lat)
						&& lng < p[j].mp.lng + (lat - p[j].mp.lat) * (p[i].mp.lng - p[j].mp.lng) / (p[i].mp.lat - p[j].mp.lat)) inside = !inside;
			if (!inside) continue;
			String path = "";
			while ((it = EngineStore.get("ObjItem:" + it.idParent)) != null) {
				VcObjGroup g = EngineStore.get("ObjGroup:" + it.idObj);
				if (g != null && g.strName != null && g.strName.length > 0) path = "/" + EngineStore.utf8(g.strName) + path;
			}
			VcSrhObjItem r = new VcSrhObjItem();
			r.iObjType = 13;
			r.strName = s.strName;
			r.strPath = path.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			in.add(r);
		}
		return in.toArray(new VcSrhObjItem[0]);
	}
	/** A map type has a layer once its layer setting (叠加层设置, SetSysmapLayerCfg) names one; layer 0 is "无" (SysmapLayerSetActivity:49). */
	@Implementation protected static boolean IsMapTypeHasLayer(int mapType) {
		VcSysmapLayerCfg c = sysmapLayers().get(mapType);
		return c != null && c.iLayerID != 0;
	}
	/** The mark as a screen edited it (MarkTextSetActivity:383) is the mark the engine holds from now on. */
	@Implementation protected static void UpdateMapObjShowArea(int objId, VcMapSign mapSign, int nValue, int nValue2, int nValue3, boolean bFlag) {
		if (mapSign != null && EngineStore.has("MapSign:" + objId)) EngineStore.put("MapSign:" + objId, mapSign);
	}
	/** The sign records that the server's last sign search delivered ("SignSummary"); none until one did. */
	@Implementation protected static SignSummary[] GetSignSummaryAll() { return EngineStore.get("SignSummary"); }
	// ---- altitude text, icon types and the recent icons ("RecentSignPic", most recent first)
	/** The inverse of GetAltiValueString: the text's metres (C atof, rounded) signed in the low 16 bits, held at the 16-bit ends beyond them, no separator flag. */
	@Implementation protected static int GetAltiValueFromString(byte[] vBuf) {
		return (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(ShadowJNIOCommon.batof(vBuf)))) & 0xFFFF;
	}
	/** No preset range (the preset icons are the engine's own pictures); custom and server icons come from the database (pbIsDb). */
	@Implementation protected static int[] GetSignPicRange(int iType, boolean[] pbIsDb) {
		pbIsDb[0] = ShadowJNIODef.IS_SIGN_PIC_TYPE_DB(iType);
		return null;
	}
	/** A custom icon's index is of the custom type, any other of the normal one. */
	@Implementation protected static int GetSignPicType(int iSignIdx) {
		return ShadowJNIODef.IS_DB_SIGN_CUSTOM_IMG(iSignIdx) ? JNIODef.SIGN_PIC_TYPE_CUSTOM : JNIODef.SIGN_PIC_TYPE_NORMAL;
	}
	private static ArrayList<Integer> recentSignPics() {
		ArrayList<Integer> l = EngineStore.get("RecentSignPic");
		return l != null ? l : new ArrayList<>();
	}
	/** The icon used goes to the front of the recent ones (once). */
	@Implementation protected static void DbAddRecentSignPic(int signIdx) {
		ArrayList<Integer> l = recentSignPics();
		l.remove((Integer) signIdx);
		l.add(0, signIdx);
		EngineStore.put("RecentSignPic", l);
	}
	/** How many recent icons there are, at most n; pCount gets them all. */
	@Implementation protected static int GetRecentSignPic(int n, int[] pCount) {
		pCount[0] = recentSignPics().size();
		return Math.min(n, pCount[0]);
	}
	/** The i-th recent icon's index (pIdxSign) and its kept picture, the big one where it has one; none for a preset icon. */
	@Implementation protected static byte[] GetRencentPicImgPng(int i, boolean bFlag, boolean checkAnimation, int[] pIdxSign) {
		ArrayList<Integer> l = recentSignPics();
		if (i < 0 || i >= l.size()) return null;
		pIdxSign[0] = l.get(i);
		VcDbSignImg img = signImgs().get(pIdxSign[0]);
		if (img == null) return null;
		return img.baImgBigPng != null && img.baImgBigPng.length > 0 ? img.baImgBigPng : img.baImgLittlePng;
	}
	// ---- the message that the senders fill ("FndMsg:" and its handle: its parts in order) and the sent messages kept with the friend
	/** A part of a message: its message type and its bytes (a picture, a file, a voice note) or the object it carries (a mark's index, an object's buffer or a group item's handle in obj, a tree item in item). */
	static final class FndMsgPart {
		int type;
		byte[] data;
		long obj;
		VcObjItem item;
	}
	/** Adds a part to the message h: its number (1 the first), 0 when h is no message being filled. */
	static int addFndMsgPart(long h, int type, byte[] data, long obj, VcObjItem item) {
		FndMsgPart[] parts = EngineStore.get("FndMsg:" + h);
		if (parts == null) return 0;
		FndMsgPart p = new FndMsgPart();
		p.type = type;
		p.data = data;
		p.obj = obj;
		p.item = item;
		parts = Arrays.copyOf(parts, parts.length + 1);
		parts[parts.length - 1] = p;
		EngineStore.put("FndMsg:" + h, parts);
		return parts.length;
	}
	/** A new message with no parts: its handle. */
	@Implementation protected static long NewFndMsg() { return ShadowJNIOConvObj.newHandle("FndMsg:", new FndMsgPart[0]); }
	/** Adds the bytes of a picture, file or voice note (type 22, 23, 29): the part's number, 0 without bytes. */
	@Implementation protected static int AddFndMsg(long msg, int type, byte[] buffer) { return buffer == null ? 0 : addFndMsgPart(msg, type, buffer, 0, null); }
	/** Adds the mark of that index as a part of message type iObjType. */
	@Implementation protected static boolean AddFndMsgSign(long pFndMsg, int index, int iObjType) { return addFndMsgPart(pFndMsg, iObjType, null, index, null) != 0; }
	/** A message being filled counts its parts; a kept message its text and its parts (item 0 the text, then part 1, 2, ...); 0 for neither. */
	@Implementation protected static int GetFndMsgCnt(long h) {
		FndMsgPart[] parts = EngineStore.get("FndMsg:" + h);
		if (parts != null) return parts.length;
		parts = EngineStore.get("SrvMsgParts:" + h);
		return EngineStore.has("SrvMsg:" + h) ? 1 + (parts != null ? parts.length : 0) : 0;
	}
	/** The bytes of the parts of a message being filled, together. */
	@Implementation protected static int GetFndMsgLen(long h) {
		FndMsgPart[] parts = EngineStore.get("FndMsg:" + h);
		int n = 0;
		for (FndMsgPart p : parts != null ? parts : new FndMsgPart[0]) n += p.data != null ? p.data.length : 0;
		return n;
	}
	/** The kept message of that id: as GetSubSrvMsg gives them, a message's handle is its id; 0 when none is kept. */
	@Implementation protected static long DbGetSrvMsgByID(long idMsg, boolean bCompany, boolean bQunMsg, boolean bFlag) { return EngineStore.has("SrvMsg:" + idMsg) ? idMsg : 0; }

	// ---- the Cresda account settings: its type and charge mode, and the saved user ("CresdaUser")
	/** Keeps the account type and the charge mode. */
	@Implementation protected static void SetCresdaAccTypeAndMode(int nValue, int chargeMode) {
		EngineStore.put("CresdaAccountType", nValue);
		EngineStore.put("CresdaChargeMode", chargeMode);
	}
	/** The account type kept; 0 (the map's own account) until one is set. */
	@Implementation protected static int GetCresdaAccountType() { return EngineStore.getInt("CresdaAccountType", 0); }
	/** The charge mode kept; 0 (by area) until one is set. */
	@Implementation protected static int GetCresdaChargeMode() { return EngineStore.getInt("CresdaChargeMode", 0); }
	/** Saves the user and password of the sign-in session (ShadowJNIOConvObj's "CresdaMgr:"). */
	@Implementation protected static void DbSetCresdaUser(boolean bFlag, long sessionHandle) { EngineStore.put("CresdaUser", EngineStore.get("CresdaMgr:" + sessionHandle)); }
	/** The saved user; null when none is saved. */
	@Implementation protected static VcCresdaUser DbGetCresdaUser() { return EngineStore.get("CresdaUser"); }
	// ---- group items, trees of their own: the handle is a root folder among the tree's ids, its item 0 a folder ("GroupItem:<handle>" its id)
	// that holds what is copied in: the engine's objects themselves, and a copy of each folder holding its copied items
	/** A new group item (JNIOmShare.NewGroupItem): its handle; its item 0 is an empty folder named as the favorites root (""). */
	static long newGroupItem() {
		int h = newTreeItem(0, 30);
		EngineStore.put("ObjGroup:" + h, new VcObjGroup());
		EngineStore.put("GroupItem:" + h, NewGroupToTree(h, 0, ""));
		return h;
	}
	/** Every item under the folder id (folders too), depth first. */
	static ArrayList<VcObjItem> itemsUnder(long id) {
		ArrayList<VcObjItem> l = new ArrayList<>();
		for (int c : children(id)) {
			VcObjItem it = EngineStore.get("ObjItem:" + c);
			if (it != null) l.add(it);
			if (EngineStore.has("ObjGroup:" + c)) l.addAll(itemsUnder(c));
		}
		return l;
	}
	/** Lists the item last in the folder, leaving it where it is in the tree. */
	static void addToFolder(int folder, int id) {
		int[] c = children(folder);
		c = Arrays.copyOf(c, c.length + 1);
		c[c.length - 1] = id;
		EngineStore.put("ObjChildren:" + folder, c);
	}
	/** Copies the item into the folder: an object as it is, a folder as a new copy of it holding all its items (a root's items, the favorites', go straight in). */
	private static void copyToGroup(int id, int folder) {
		VcObjItem it = EngineStore.get("ObjItem:" + id);
		if (it == null) return;
		if (it.iType != 30) {
			addToFolder(folder, id);
			return;
		}
		int to = folder;
		if (it.idParent != 0) {
			to = NewGroupToTree(folder, 0, "");
			EngineStore.put("ObjGroup:" + to, EngineStore.get("ObjGroup:" + id));
		}
		for (int c : children(id)) copyToGroup(c, to);
	}
	/** Copies the items that SelectObjItemInTree chose into the group's folder; a chosen folder goes in with all it holds, so an item under it is not copied again. */
	@Implementation protected static void CopySelectedObjItemToGroup(long groupItem, byte[] buf, boolean bFlag, int nValue) {
		int[] ids = EngineStore.get("ObjSelected");
		if (ids == null || !EngineStore.has("GroupItem:" + groupItem)) return;
		java.util.Set<Integer> chosen = new java.util.HashSet<>();
		for (int id : ids) chosen.add(id);
		for (int id : ids) {
			VcObjItem p = EngineStore.get("ObjItem:" + id);
			while (p != null && !chosen.contains(p.idParent)) p = EngineStore.get("ObjItem:" + p.idParent);
			if (EngineStore.has("ObjItem:" + id) && p == null) copyToGroup(id, EngineStore.getInt("GroupItem:" + groupItem, 0));
		}
	}
	/** Takes the ids out of the folders under id (JNIOMapSrvFunc.DelSelectedObjItem); a folder copy taken out goes with the copies under it. */
	static void dropFromGroup(long id, int[] ids) {
		for (int c : children(id)) {
			boolean out = Arrays.stream(ids).anyMatch(x -> x == c);
			if (EngineStore.has("ObjGroup:" + c)) {
				if (out) freeFolders(c);
				else dropFromGroup(c, ids);
			}
		}
		EngineStore.put("ObjChildren:" + id, Arrays.stream(children(id)).filter(c -> Arrays.stream(ids).noneMatch(x -> x == c)).toArray());
	}
	/** Takes a group's folder out of the store with the folders under it (JNIOmShare.CkFreeGroupItemTree); the objects in them stay the engine's. */
	static void freeFolders(long id) {
		for (int c : children(id)) if (EngineStore.has("ObjGroup:" + c)) freeFolders(c);
		for (String k : new String[] { "ObjItem:", "ObjGroup:", "ObjChildren:", "GroupItem:", "GroupSelected:" }) EngineStore.remove(k + id);
	}
	/** The name of the first object of the group item (depth first; the suggested file name), "" when it holds none. */
	@Implementation protected static String GetObjItemTreeFirstName(long objPtr) {
		for (VcObjItem it : itemsUnder(objPtr)) if (it.iType != 30) return java.util.Objects.toString(EngineStore.utf8(GetObjItemObjName(it.lpThis, 0)), "");
		return "";
	}

	// ---- kept accounts (ShadowJNIOMapLib.localUsers)
	/** Makes a kept account the engine's user, as an offline sign-in does: true when one of that name keeps that password; a null user leaves none. */
	@Implementation protected static boolean ChangeUser(byte[] strUser, byte[] strPwd, boolean bFlag, boolean bFlag2) {
		String user = EngineStore.utf8(strUser), pwd = EngineStore.utf8(strPwd);
		boolean kept = user == null || ShadowJNIOMapLib.localUsers().stream().anyMatch(u -> user.equals(EngineStore.utf8(u.strUser)) && EngineStore.utf8(u.strPwd).equals(pwd));
		if (kept) EngineStore.put("ChangeUser", user == null ? null : new Object[] { user, pwd });
		return kept;
	}
	/** Forgets a kept account. */
	@Implementation protected static void DbDelUser(String username) {
		java.util.List<LocalUser> l = ShadowJNIOMapLib.localUsers();
		l.removeIf(u -> EngineStore.utf8(u.strUser).equals(username));
		EngineStore.put("LocalUsers", l.toArray(new LocalUser[0]));
	}

	// ---- the account's VIP status
	/** For tests only (no start, setting or screen calls it): the account's VIP level as the server holds it ("VipLevel"). */
	static void setVipLevel(int level) { EngineStore.put("VipLevel", level); }
	/** VIP: the account's level is 1 or more; not VIP until a test set it. */
	@Implementation protected static boolean IsVip() { return IsVipL(1); }
	/** VIP of level 5 or more. */
	@Implementation protected static boolean IsVip5() { return IsVipL(5); }
	/** VIP of at least level nValue; an account that is not VIP (level 0) has no level. */
	@Implementation protected static boolean IsVipL(int nValue) {
		int level = EngineStore.getInt("VipLevel", 0);
		return level > 0 && level >= nValue;
	}
	// ---- saving routes, map animations and track points; the temporary objects (211 my position, 212 the recorded track, 245 a new map animation)
	/** A temporary object's item (type iType, in no folder) with its value under kind and its id. */
	static void tmpItem(int id, int iType, String kind, Object value) {
		VcObjItem it = new VcObjItem();
		it.idObj = id;
		it.iType = iType;
		it.lpThis = it.lpObjBuf = id;
		EngineStore.put("ObjItem:" + id, it);
		EngineStore.put(kind + id, value);
	}
	/** The id an object is saved under for good: a temporary one (JNIODef.IS_TMP_OBJID) becomes a new item of the favorites and leaves the temporary id free (its item and its value under kind gone); any other keeps its id. */
	static int keptObjId(int objId, int iType, String kind) {
		if (!ShadowJNIODef.IS_TMP_OBJID(objId)) return objId;
		treeItem(1);
		DelObjItemInTree(objId, iType);
		EngineStore.remove(kind + objId);
		return newTreeItem(1, iType);
	}
	/** Writes the common and the route's own attributes into the route and puts it in folder groupId (unless only checked); its id, or 0 when there is no such route. */
	@Implementation protected static int SetObjMapDirectionsInfo(int objId, int groupId, VcMapObjCommonAttr a, VcMapDirectionsUniqueAttr u, boolean bCheckOnly) {
		VcMapDirections d = EngineStore.get("MapDirections:" + objId);
		if (d == null) return 0;
		d.strName = a.strName.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		d.pstrComment = a.strComment.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		d.iShowLevel = a.iShowLevel;
		d.iShowLevelMax = a.iShowLevelMax;
		d.bEdit = a.bEditMode;
		if (a.iOverlayIdx != JNIODef.DRAW_OVERLAY_KEEP()) d.iOverlayIdx = a.iOverlayIdx;
		d.mov3d = a.mov3d;
		d.iLineWidth = u.iLineWidth;
		d.iLineAlpha = u.iLineAlpha;
		d.dwLineClr = u.dwLineClr;
		EngineStore.put("MapDirections:" + objId, d);
		if (!bCheckOnly) putInFolder(objId, groupId);
		return objId;
	}
	/** Writes the name, text, commands and tracks into the map animation and puts it in folder groupId (unless only queried); its id, also in pNewId[0], or 0 when there is no such animation. */
	@Implementation protected static int SetObjMapScriptInfo(int objId, int groupId, byte[] pName, byte[] pScript, boolean bQuery, int[] pNewId, boolean bFlag,
			VcMapScriptCmd[] cmds, int cmdCount, VcMapScriptTrack[] tracks, int trackCount) {
		VcMapScript s = EngineStore.get("MapScript:" + objId);
		if (s == null) return 0;
		if (!bQuery) objId = keptObjId(objId, 53, "MapScript:");
		s.strName = pName;
		s.pstrScript = pScript;
		s.pMsc = cmds == null ? null : Arrays.copyOf(cmds, cmdCount);
		s.nMsc = cmdCount;
		s.pMst = tracks == null ? null : Arrays.copyOf(tracks, trackCount);
		s.nMst = trackCount;
		EngineStore.put("MapScript:" + objId, s);
		if (!bQuery) putInFolder(objId, groupId);
		pNewId[0] = objId;
		return objId;
	}
	/** Replaces the track's points (kept under "Points:" and the track's buffer handle, its id when it had none). */
	@Implementation protected static boolean SetObjMapTrackPointExt2(int objId, VcMapTrackPoint[] points, int nLen, boolean bRealLl, boolean bFlag2, boolean isReadOnly) {
		VcMapTrack t = EngineStore.get("MapTrack:" + objId);
		if (t == null) return false;
		if (t.pMtp == 0) t.pMtp = objId;
		t.nMtp = nLen;
		t.bRealLl = bRealLl ? 1 : 0;
		EngineStore.put("Points:" + t.pMtp, Arrays.copyOf(points, nLen));
		EngineStore.put("MapTrack:" + objId, t);
		return true;
	}
	/** The new map animation that the object manager opens: the empty temporary animation 245. */
	@Implementation protected static void ResetTmpMapScrip() { tmpItem(245, 53, "MapScript:", new VcMapScript()); }
	/** The name of a recorded track: its start time (local), as the track screen writes the other temporary tracks' times. */
	@Implementation protected static String GetMacTmName(int iTime0) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(iTime0 * 1000L));
	}
	/** The mark is no longer signed: its machine id (idMac) is 0. */
	@Implementation protected static void UnSignatureObjMapSign(int objId) {
		VcMapSign s = EngineStore.get("MapSign:" + objId);
		if (s == null) return;
		s.idMac = 0;
		EngineStore.put("MapSign:" + objId, s);
	}
	/** The point with its map pixel (mapx, mapy) at the level and map type given, or the point's own for -1. */
	@Implementation protected static VcMapPoint ChangeMapPointDataOne(VcMapPoint mp, boolean bRealLl, int level, int mapType) {
		if (mp == null) return null;
		VcMapPoint p = (VcMapPoint) EngineStore.copy(mp);
		if (level >= 0) p.iLevel = level;
		if (mapType >= 0) p.iMapType = mapType;
		VcPoint64 px = LngLatToMapPixel(p.lng, p.lat, p.iLevel, p.iMapType, bRealLl);
		p.mapx = (int) px.x;
		p.mapy = (int) px.y;
		return p;
	}
	/** Record i of the sign records that the server's last sign search delivered; null past them. */
	@Implementation protected static SignSummary GetSignSummaryOne(int i) {
		SignSummary[] a = GetSignSummaryAll();
		return a != null && i >= 0 && i < a.length ? a[i] : null;
	}
	/** A new object of type iEndType (8 a track, 11 a route, 13 a shape) in the folder of the object of type iType: the values of the same name (name, comment, levels, colours, a copy of the points); its id, 0 when there is no such object. */
	@Implementation protected static int ConvertObjMapObjType(int objId, int iType, int iEndType, boolean bFlag) {
		String kind = iEndType == 8 ? "MapTrack:" : iEndType == 11 ? "MapDirections:" : iEndType == 13 ? "MapShape:" : null;
		Object from = GetObjItemObjSign(objId, 0, iType);
		VcObjItem it = EngineStore.get("ObjItem:" + objId);
		if (kind == null || it == null || !(from instanceof VcMapTrack || from instanceof VcMapDirections || from instanceof VcMapShape)) return 0;
		Class<?> c = iEndType == 8 ? VcMapTrack.class : iEndType == 11 ? VcMapDirections.class : VcMapShape.class;
		Object to = EngineStore.newEmpty(c, 3);
		for (java.lang.reflect.Field f : c.getFields()) {
			try {
				java.lang.reflect.Field g = from.getClass().getField(f.getName());
				if (g.getType() == f.getType()) f.set(to, EngineStore.copy(g.get(from)));
				if (f.getName().equals("pMtp") && f.getLong(to) != 0) f.setLong(to, ShadowJNIOConvObj.newHandle("Points:", EngineStore.get("Points:" + f.getLong(to))));
			} catch (ReflectiveOperationException e) {
				// a value the other kind does not have keeps its default
			}
		}
		int id = newTreeItem(it.idParent, iEndType);
		EngineStore.put(kind + id, to);
		return id;
	}
	@Implementation protected static int ConvertObjMapObjType(int objId, int iType, int iEndType) { return ConvertObjMapObjType(objId, iType, iEndType, false); }

	// ---- the object manager and the favourites tab (moves, sorting, show states, loading, the marks' folders)
	/** Moves the selected items ("ObjSelected") into folder idGroup, before its item at nValue as the folder lists them now (past the end: last). */
	@Implementation protected static void MoveOrCopySelectedObjItemInTree(int idGroup, int nValue, boolean bFlag) {
		int[] ids = EngineStore.get("ObjSelected");
		if (ids == null || !EngineStore.has("ObjGroup:" + idGroup)) return;
		java.util.List<Integer> moved = Arrays.stream(ids).boxed().collect(java.util.stream.Collectors.toList());
		int[] c = children(idGroup);
		int at = (int) Arrays.stream(c, 0, Math.min(Math.max(nValue, 0), c.length)).filter(x -> !moved.contains(x)).count();
		for (int id : ids) putInFolder(id, idGroup);
		ArrayList<Integer> l = new ArrayList<>();
		for (int x : children(idGroup)) if (!moved.contains(x)) l.add(x);
		for (int x : children(idGroup)) if (moved.contains(x)) l.add(at++, x);
		EngineStore.put("ObjChildren:" + idGroup, l.stream().mapToInt(Integer::intValue).toArray());
	}
	/** Puts the folder's items in the order of by (a stable sort). */
	private static void sortFolder(int idGroup, java.util.Comparator<Integer> by) {
		EngineStore.put("ObjChildren:" + idGroup, Arrays.stream(children(idGroup)).boxed().sorted(by).mapToInt(Integer::intValue).toArray());
	}
	/** Sorts the folder's items by name, in text order. */
	@Implementation protected static void SortTreeGroupItemByName(int idGroup, boolean bFlag, boolean bFlag2) {
		sortFolder(idGroup, java.util.Comparator.comparing(id -> String.valueOf(EngineStore.utf8(GetObjItemObjName(id, 0)))));
	}
	/** Sorts the folder's items by 11 creation (the order of their ids), 12 modification time (tmModify) or 13 type. */
	@Implementation protected static void SortTreeGroupItemByFlagType(int nValue, int idGroup, boolean bFlag, boolean bFlag2) {
		sortFolder(idGroup, java.util.Comparator.comparingInt(id -> nValue == 11 ? id : nValue == 12 ? treeItem(id).tmModify : treeItem(id).iType));
	}
	/** The key of the object that a tree item of the type holds with a show level: a mark, track, route or shape; null for another type. */
	static String levelKey(int iType) {
		return iType == 7 ? "MapSign:" : iType == 8 ? "MapTrack:" : iType == 11 ? "MapDirections:" : iType == 13 ? "MapShape:" : null;
	}
	/** Hides the object under key (show level MaxLevel) or shows it (a hidden one, or any when fully, at all levels: 0); false when there is none. */
	static boolean setLevel(String key, boolean show, boolean fully) {
		Object o = EngineStore.get(key);
		if (o == null) return false;
		try {
			java.lang.reflect.Field f = o.getClass().getField("iShowLevel");
			if (!show || fully || f.getInt(o) == JNIODef.MAX_LEVEL) f.setInt(o, show ? 0 : JNIODef.MAX_LEVEL);
		} catch (ReflectiveOperationException e) {
			return false;
		}
		EngineStore.put(key, o);
		return true;
	}
	/** The show state of a tree item: 0 hidden (show level MaxLevel), 1 shown; a folder 1 when all under it are shown (or it is empty), 0 when all are hidden, else 3. */
	static int showState(int id) {
		if (EngineStore.has("ObjGroup:" + id)) {
			int[] s = Arrays.stream(children(id)).map(ShadowJNIOMapSrv::showState).distinct().toArray();
			return s.length == 0 ? 1 : s.length == 1 ? s[0] : 3;
		}
		VcObjItem it = EngineStore.get("ObjItem:" + id);
		Object o = it == null || levelKey(it.iType) == null ? null : EngineStore.get(levelKey(it.iType) + id);
		try {
			return o != null && o.getClass().getField("iShowLevel").getInt(o) == JNIODef.MAX_LEVEL ? 0 : 1;
		} catch (ReflectiveOperationException e) {
			return 1;
		}
	}
	/** Shows or hides the tree item, and all under a folder (see setLevel). */
	static void setShown(int id, boolean show, boolean fully) {
		for (int c : children(id)) setShown(c, show, fully);
		VcObjItem it = EngineStore.get("ObjItem:" + id);
		if (it != null && levelKey(it.iType) != null) setLevel(levelKey(it.iType) + id, show, fully);
	}
	/** Hides (bHide) or shows the selected items ("ObjSelected"), all under a folder. */
	@Implementation protected static void HideSelectedObjItemInTree(boolean bHide, boolean bFlag, boolean bFlag2) {
		int[] ids = EngineStore.get("ObjSelected");
		if (ids != null) for (int id : ids) setShown(id, !bHide, false);
	}
	/** Shows the selected items fully: all under them, at all levels. */
	@Implementation protected static void ShowSelectedObjItemTree(boolean bFlag, boolean bFlag2) {
		int[] ids = EngineStore.get("ObjSelected");
		if (ids != null) for (int id : ids) setShown(id, true, true);
	}
	/** A type hidden on the map is the type whose signs are not shown (SetSignObjectShow; the object types are the message types 7, 8, 13). */
	@Implementation protected static void HideObjType(int nValue, boolean bFlag) { SetSignObjectShow(nValue, bFlag ? 0 : 1); }
	@Implementation protected static boolean IsObjTypeHide(int nValue) { return !IsSignObjectShow(nValue); }
	/** Unloads the folder (bLoadOk 0); its items stay kept, as in the database. */
	@Implementation protected static void UnLoadObjGroup(int objId, boolean bFlag) { setLoaded(objId, 0); }
	/** Loads the folder again (bLoadOk 1); false when there is no such folder. */
	@Implementation protected static boolean LoadObjGroupFromDb(int idGroup, byte[] buf) { return setLoaded(idGroup, 1); }
	private static boolean setLoaded(int id, int bLoadOk) {
		VcObjGroup g = EngineStore.get("ObjGroup:" + id);
		if (g == null) return false;
		g.bLoadOk = bLoadOk;
		EngineStore.put("ObjGroup:" + id, g);
		return true;
	}
	/** The favourites tab's flags on its rows: the ids of the objects of the message type flagged by their place in its list ("ObjDelFlag:<type>"). */
	@Implementation protected static void CleanObjDelFlag(int msgType) { EngineStore.remove("ObjDelFlag:" + msgType); }
	@Implementation protected static void SetObjDelFlag(int msgType, int index, boolean bFlag) {
		int[] ids = ShadowJNIOMapLib.signIds(ShadowJNIOCommon.MsgTypeToSignType(msgType));
		ArrayList<Integer> l = EngineStore.get("ObjDelFlag:" + msgType);
		if (l == null) l = new ArrayList<>();
		if (index >= 0 && index < ids.length && bFlag) l.add(ids[index]);
		EngineStore.put("ObjDelFlag:" + msgType, l);
	}
	private static ArrayList<Integer> flagged(int msgType) {
		ArrayList<Integer> l = EngineStore.get("ObjDelFlag:" + msgType);
		return l != null ? l : new ArrayList<>();
	}
	/** Deletes the flagged objects, as the tree deletes them. */
	@Implementation protected static void DelObjByDelFlag(int msgType) {
		for (int id : flagged(msgType)) DelObjItemInTree(id, 0);
	}
	/** The folders of the tree of that name (the favorites folder's is ""). */
	private static int[] foldersNamed(String name) {
		return EngineStore.keys("ObjGroup:").stream().mapToInt(k -> Integer.parseInt(k.substring(9)))
				.filter(id -> name.equals(EngineStore.utf8(((VcObjGroup) EngineStore.get("ObjGroup:" + id)).strName))).toArray();
	}
	/** Moves the flagged objects as one block to index nDestBkIndex of their list (ShadowJNIOMapLib.moveSigns) and into the folder named buf (null: they stay; "" the favorites folder; a new folder in it when there is none). */
	@Implementation protected static void MoveObjByDelFlag(int msgType, int nDestBkIndex, byte[] buf) {
		ShadowJNIOMapLib.moveSigns(ShadowJNIOCommon.MsgTypeToSignType(msgType), flagged(msgType), nDestBkIndex);
		if (buf == null) return;
		int to = folderNamed(EngineStore.utf8(buf));
		for (int id : flagged(msgType)) putInFolder(id, to);
	}
	/** The folder of that name ("" the favorites folder), made in the favorites folder when there is none. */
	static int folderNamed(String name) {
		treeItem(1);
		int[] f = name.isEmpty() ? new int[] {1} : foldersNamed(name);
		return f.length > 0 ? f[0] : NewGroupToTree(1, 0, name);
	}
	/** The folder of the object at index of the message type's list takes the name. */
	@Implementation protected static void SetGroupName(int msgType, int index, byte[] szGroupName) {
		int[] ids = ShadowJNIOMapLib.signIds(ShadowJNIOCommon.MsgTypeToSignType(msgType));
		VcObjItem it = index >= 0 && index < ids.length ? EngineStore.get("ObjItem:" + ids[index]) : null;
		VcObjGroup g = it == null ? null : EngineStore.get("ObjGroup:" + it.idParent);
		if (g == null || it.idParent == 1) return;
		g.strName = szGroupName;
		EngineStore.put("ObjGroup:" + it.idParent, g);
	}
	/** Hides or shows all in the folders of that name. */
	@Implementation protected static void SetMapFolderHideFlag(byte[] szGroupName, boolean bSetHide) {
		for (int id : foldersNamed(EngineStore.utf8(szGroupName))) setShown(id, !bSetHide, false);
	}
	/** A folder name is hidden when the folders of that name hold only hidden objects. */
	@Implementation protected static boolean IsMapFolderHide(byte[] szDesc) {
		int[] f = foldersNamed(EngineStore.utf8(szDesc));
		return f.length > 0 && Arrays.stream(f).allMatch(id -> showState(id) == 0);
	}

	// ---- the chat's newest messages and those after the last shown, and each message's direction
	/** A page as DbGetSrvMsg gives: with a count, the newest count messages; else those after the message lastIdLog (all while none is shown); nRecCount[0] gets their number. */
	@Implementation protected static long DbGetSrvMsgNew(long idFnd, int iLastMsgTm, int nValue, long lastIdLog, long lValue, int count, int[] nRecCount, boolean bCompany) {
		int n = srvMsgIds(idFnd).length, from = count > 0 ? Math.max(0, n - count) : DbLocateSrvMsg(lastIdLog, idFnd, 0, 0, 0, 0, bCompany);
		return DbGetSrvMsg(idFnd, 0, 0, 0, from, n - from, 0, nRecCount, bCompany);
	}
	/** The kept message's direction (ShadowJNIODef's SRV_MSG_DIR_*). */
	@Implementation protected static int GetSrvMsgDirType(long idMsg, boolean bCompany) {
		VcSrvMessage m = GetSrvMessage(idMsg);
		return m != null ? m.direction : 0;
	}
	// ---- the server's compass pictures
	/** The compass pictures of a reply (command 674): the records in its block ("Mem:"). */
	@Implementation protected static VcCompassPngInfo[] GetCompassPngListByReply(long replyId, int msgId) { return EngineStore.get("Mem:" + replyId); }

	// ---- my last position
	/** The position the app handed last with SetMeSta (in the map's coordinates); null before a valid one. */
	@Implementation protected static VcLatLng GetLastStaL(int nValue, int nValue2) {
		double[] p = new double[2];
		return ShadowJNIOMapLib.GetMeSta(p, null) ? new VcLatLng(p[1], p[0]) : null;
	}

	// ---- the conversations list
	/** The latest kept message with each friend or group ("SrvMsgs:"), newest first: a page whose GetSubSrvMsg gives each message's id; numMsg[0] gets their number. */
	@Implementation protected static long DbGetSrvMsgSummary(int nValue, int nValue2, int[] numMsg, boolean isGroup) {
		long[] latest = EngineStore.keys("SrvMsgs:").stream().map(k -> EngineStore.<long[]>get(k)).filter(ids -> ids.length > 0)
				.map(ids -> ids[ids.length - 1]).sorted(java.util.Comparator.comparingInt(id -> -GetSrvMessage(id).iLogTm)).mapToLong(Long::longValue).toArray();
		numMsg[0] = latest.length;
		return ShadowJNIOConvObj.newHandle("SrvMsgPage:", latest);
	}
	/** The first n messages of such a page, as kept, each from the friend or group of its conversation (a row opens that chat, my own message too); null for no page. */
	@Implementation protected static VcSrvMessage[] GetSrvMessages(long hMsg, int n) {
		long[] p = EngineStore.get("SrvMsgPage:" + hMsg);
		return p == null ? null : Arrays.stream(p).limit(n).mapToObj(id -> {
			VcSrvMessage m = GetSrvMessage(id);
			m.idFrom = (int) withWhom(id);
			return m;
		}).toArray(VcSrvMessage[]::new);
	}
	/** The friend or group whose conversation ("SrvMsgs:" and its id) holds the message; 0 for none. */
	static long withWhom(long idMsg) {
		for (String k : EngineStore.keys("SrvMsgs:")) if (Arrays.stream(EngineStore.<long[]>get(k)).anyMatch(id -> id == idMsg)) return Long.parseLong(k.substring(8));
		return 0;
	}

	// ---- a message being filled as GetSrvMessage reads it
	/** The message being filled (NewFndMsg) as a message: of the type of its first part (0 with none), its parts' count and their bytes; null when h is none. */
	static VcSrvMessage filledMsg(long h) {
		FndMsgPart[] parts = EngineStore.get("FndMsg:" + h);
		if (parts == null) return null;
		VcSrvMessage m = new VcSrvMessage();
		m.type = parts.length > 0 ? parts[0].type : 0;
		m.nMsgCount = parts.length;
		m.iExtLen = GetFndMsgLen(h);
		return m;
	}

	// ---- the friend limit
	/** A VIP limit of type nValue at level nValue2 (-1 the account's): 100 friends (type 10000) at every level; the other limits are not in the stand-in (0). */
	@Implementation protected static int GetVipLevelLimit(int nValue, int nValue2) { return nValue == 10000 ? 100 : 0; }

	// ---- a kept message's parts, the name an object is sent by, the GEE service and track attribute settings as handles (ShadowJNIOCommon's "CfgObj:")
	/** The bytes of part iSignIndex (1 the first) of the kept message idLog: a picture, file or voice note; null for another part. */
	@Implementation protected static byte[] GetFndMsg(long idLog, int iSignIndex, byte[] buf) {
		FndMsgPart[] parts = EngineStore.get("SrvMsgParts:" + idLog);
		return parts != null && iSignIndex >= 1 && iSignIndex <= parts.length ? parts[iSignIndex - 1].data : null;
	}
	/** An object is sent by its name. */
	@Implementation protected static byte[] GetFndMsgShow2(long lpObjBuf, int iType) { return GetObjItemObjName(lpObjBuf, 0); }
	/** Takes the GEE service setting of the message (its part of type 48), kept under "GeEnterpriseCfg" until ClearGeEnterpriseCfg. */
	@Implementation protected static void SetGeEnterpriseCfg(long idLog, boolean bFlag) {
		FndMsgPart[] parts = EngineStore.get("SrvMsgParts:" + idLog);
		for (FndMsgPart p : parts != null ? parts : new FndMsgPart[0]) if (p.type == 48) EngineStore.put("GeEnterpriseCfg", EngineStore.get("CfgObj:" + p.obj));
	}
	@Implementation protected static void ClearGeEnterpriseCfg() { EngineStore.remove("GeEnterpriseCfg"); }
	/** A handle holding the GEE service setting; 0 while none is kept. */
	@Implementation protected static long NewGeEnterpriseCfgP() { return ShadowJNIOCommon.cfgHandle(EngineStore.get("GeEnterpriseCfg")); }
	/** A handle holding the track attribute setting ("MapTrackAdvAttr"; the engine's defaults, all off, until one is kept). */
	@Implementation protected static long GetMapTrackAdvAttrP(boolean bFlag) { return ShadowJNIOCommon.cfgHandle(EngineStore.getOrEmpty("MapTrackAdvAttr", VcMapTrackAdvAttr.class)); }
	// ---- the objects of a message read back: a part's object, new copies of them, and where the map moves to see them
	/** The parts of a kept message, else of a message being filled; null for neither. */
	static FndMsgPart[] msgParts(long h) {
		FndMsgPart[] parts = EngineStore.get("SrvMsgParts:" + h);
		return parts != null ? parts : EngineStore.get("FndMsg:" + h);
	}
	/** The object of part index (1 the first) of the message, its type in piSubIndex[0]: a tree object's handle or a setting's; 0 for a part without one. */
	@Implementation protected static long GetFndMsgL(long pSMsgCmt, int index, int[] piSubIndex) {
		FndMsgPart[] parts = msgParts(pSMsgCmt);
		if (parts == null || index < 1 || index > parts.length) return 0;
		piSubIndex[0] = parts[index - 1].type;
		return parts[index - 1].item != null ? parts[index - 1].item.lpObjBuf : parts[index - 1].obj;
	}
	/** A new object in the folder, a copy of the item's (a folder with copies of what it holds, a track's or shape's points its own): its id, 0 for a kind the stand-in does not keep. */
	static int copyObject(VcObjItem it, int folder) {
		if (it == null) return 0;
		if (it.iType == 30) {
			int id = NewGroupToTree(folder, 0, java.util.Objects.toString(EngineStore.utf8(GetObjItemObjName(it.lpThis, 0)), ""));
			for (int c : children(it.lpThis)) copyObject(EngineStore.get("ObjItem:" + c), id);
			return id;
		}
		String kind = it.iType == 7 ? "MapSign:" : it.iType == 8 ? "MapTrack:" : it.iType == 11 ? "MapDirections:" : it.iType == 13 ? "MapShape:" : null;
		Object o = kind == null ? null : EngineStore.get(kind + it.lpThis);
		if (o == null) return 0;
		int id = newTreeItem(folder, it.iType);
		if (o instanceof VcMapSign) ((VcMapSign) o).idObj = id;
		try {
			java.lang.reflect.Field f = o.getClass().getField("pMtp");
			if (f.getLong(o) != 0) f.setLong(o, ShadowJNIOConvObj.newHandle("Points:", EngineStore.get("Points:" + f.getLong(o))));
		} catch (ReflectiveOperationException e) {
			// a mark has no points
		}
		EngineStore.put(kind + id, o);
		return id;
	}
	/** Where the map goes to show the tree's objects: its first mark, at the level shown now (0); null without a mark. */
	@Implementation protected static VcLatLngLv GetObjItemTreeLlGo(long lpObjItem) {
		for (VcObjItem it : itemsUnder(lpObjItem)) {
			VcMapSign s = it.iType == 7 ? EngineStore.get("MapSign:" + it.lpThis) : null;
			if (s == null || s.mp == null) continue;
			VcLatLngLv ll = new VcLatLngLv();
			ll.lat = s.mp.lat;
			ll.lng = s.mp.lng;
			return ll;
		}
		return null;
	}
}
