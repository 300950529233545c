// Part of the engine's stand-in (not the engine): the text formatting and coordinate conversions
// whose results the screens show, and the values the screens hand JNIOCommon and read back.
package com.aldador.aldadorMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOCommon for the engine's stand-in. */
@Implements(JNIOCommon.class)
public class ShadowJNIOCommon {

	// ---- numbers as text
	/** A double in plain decimal text without trailing zeros (at most 10 decimals): 1.5, 3, 116.3912. */
	@Implementation protected static String hdtoa(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
		String s = BigDecimal.valueOf(d).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}

	@Implementation protected static String FormatFloatTextD(double d) {
		return hdtoa(d);
	}

	/** A byte count in B, KB, MB or GB (1024 steps), e.g. 1536 gives "1.50KB". */
	@Implementation protected static String hfmtbytes(long n) {
		if (Math.abs(n) < 1024) return n + "B";
		String[] units = {"KB", "MB", "GB", "TB"};
		double v = n / 1024.0;
		int i = 0;
		while (Math.abs(v) >= 1024 && i < units.length - 1) {
			v /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.2f%s", v, units[i]);
	}

	@Implementation protected static String hfmtbytes2(long n, boolean b) {
		return hfmtbytes(n);
	}

	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*[+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?");

	/** C atof: the number at the start of the text (after blanks), 0 when there is none. */
	@Implementation protected static double batof(String s) {
		Matcher m = LEADING_NUMBER.matcher(s == null ? "" : s);
		return m.find() ? Double.parseDouble(m.group().trim()) : 0;
	}

	@Implementation protected static double batof(byte[] b) {
		return batof(EngineStore.utf8(b));
	}

	/** C atof, in double precision. */
	@Implementation protected static double atof(String s) {
		Matcher m = LEADING_NUMBER.matcher(s == null ? "" : s);
		return m.find() ? Double.parseDouble(m.group().trim()) : 0;
	}

	/** C atoi: the whole number at the start of the text, 0 when there is none. */
	@Implementation protected static int atoi(String s) {
		Matcher m = Pattern.compile("^\\s*[+-]?\\d+").matcher(s == null ? "" : s);
		return m.find() ? Integer.parseInt(m.group().trim()) : 0;
	}

	// ---- time: seconds since 1970, in local time
	/** The time t as text in fmt, whose yyyy mm dd hh mi ss stand for its parts. */
	@Implementation protected static byte[] hfmtdatetime(int t, byte[] fmt) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(t * 1000L);
		String f = EngineStore.utf8(fmt);
		f = f.replace("yyyy", String.format(Locale.US, "%04d", c.get(java.util.Calendar.YEAR)))
				.replace("mm", String.format(Locale.US, "%02d", c.get(java.util.Calendar.MONTH) + 1))
				.replace("dd", String.format(Locale.US, "%02d", c.get(java.util.Calendar.DAY_OF_MONTH)))
				.replace("hh", String.format(Locale.US, "%02d", c.get(java.util.Calendar.HOUR_OF_DAY)))
				.replace("mi", String.format(Locale.US, "%02d", c.get(java.util.Calendar.MINUTE)))
				.replace("ss", String.format(Locale.US, "%02d", c.get(java.util.Calendar.SECOND)));
		return f.getBytes(StandardCharsets.UTF_8);
	}

	/** Year, month (1-12), day, hour, minute, second of the time t. */
	@Implementation protected static int[] GetTimeDateInfo(long t) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(t * 1000L);
		return new int[] {c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH),
				c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND)};
	}

	@Implementation protected static int MakeDateTime(int y, int mon, int d, int h, int mi, int sec) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(y, mon - 1, d, h, mi, sec);
		return (int) (c.getTimeInMillis() / 1000);
	}

	/** The track classes: class 0, which every new track has (its name is the engine's text, which the stand-in lacks). */
	@Implementation protected static int GetMapTrackClassCnt() {
		return 1;
	}

	/** The stand-in carries no language packs: only "as the system" is offered. */
	@Implementation protected static int[] GetSupportedLanguages() {
		return new int[0];
	}

	@Implementation protected static int batoi(byte[] b) {
		return atoi(EngineStore.utf8(b));
	}

	@Implementation protected static short hatou(byte[] b) {
		return (short) atoi(EngineStore.utf8(b));
	}

	/** A dotted IPv4 address as an int (first byte highest), 0 when the text is not one. */
	@Implementation protected static int hstoip(byte[] b) {
		String[] p = (EngineStore.utf8(b) == null ? "" : EngineStore.utf8(b).trim()).split("\\.", -1);
		if (p.length != 4) return 0;
		int ip = 0;
		for (String x : p) {
			if (!x.matches("\\d{1,3}") || Integer.parseInt(x) > 255) return 0;
			ip = ip << 8 | Integer.parseInt(x);
		}
		return ip;
	}

	@Implementation protected static byte[] hiptos(int ip) {
		return ((ip >>> 24) + "." + (ip >>> 16 & 255) + "." + (ip >>> 8 & 255) + "." + (ip & 255)).getBytes(StandardCharsets.UTF_8);
	}

	@Implementation protected static double ToDeg(double rad) {
		return Math.toDegrees(rad);
	}

	@Implementation protected static double ToRad(double deg) {
		return Math.toRadians(deg);
	}

	// ---- lengths, areas, altitudes in the units the settings choose
	/**
	 * A length in metres, in unit fmt (LengthUnitIds: 0 metres, 1 metres with cm, 2 km, 3 km from
	 * 1 km up and metres below); a negative fmt uses the length unit setting.
	 */
	@Implementation protected static String MyFmtLengthTxt(double meters, int fmt) {
		if (fmt < 0) fmt = ShadowJNIOMapSrv.GetShowLenUnitFmt();
		switch (fmt) {
		case LengthUnitIds.LENGTH_METER_CM:
			return String.format(Locale.US, "%.2fm", meters);
		case LengthUnitIds.LENGTH_KM:
			return String.format(Locale.US, "%.3fkm", meters / 1000);
		case LengthUnitIds.LENGTH_KM_METER:
			return Math.abs(meters) < 1000 ? String.format(Locale.US, "%.0fm", meters)
					: String.format(Locale.US, "%.2fkm", meters / 1000);
		default:
			return String.format(Locale.US, "%.0fm", meters);
		}
	}

	/** A distance in metres as UTF-8 text, in metres below 1 km and km from there. */
	@Implementation protected static byte[] FmtDistanceL(int meters) {
		return MyFmtLengthTxt(meters, LengthUnitIds.LENGTH_KM_METER).getBytes(StandardCharsets.UTF_8);
	}

	/** An area in square metres in the area unit setting: 0 square metres / km² (from 1 km² up), 1 mu (15 mu a hectare). */
	@Implementation protected static String FmtAreaSizeTxt(double m2) {
		if (ShadowJNIOMapSrv.GetShowAreaUnit() == 1) return String.format(Locale.US, "%.2f亩", m2 * 15 / 10000);
		return Math.abs(m2) < 1e6 ? String.format(Locale.US, "%.2fm²", m2) : String.format(Locale.US, "%.4fkm²", m2 / 1e6);
	}

	/** An altitude in metres with digits decimals; a negative digits uses the altitude accuracy setting. */
	@Implementation protected static String MyFmtAltitudeTxt(double meters, int digits) {
		if (digits < 0) digits = EngineStore.has("AltiAccu") ? ShadowJNIOMapSrv.GetAltiAccu() : JNIODef.ALTI_DIG_ACCE_DFT;
		return String.format(Locale.US, "%." + Math.max(0, digits) + "fm", meters);
	}

	// ---- coordinates
	/** WGS84 ("real") to GCJ-02 ("Google", the offset Chinese maps use), in place. */
	@Implementation protected static void RealLlToGoogleL(VcLatLng ll) {
		EngineGeo.realToGoogle(ll);
	}

	/** GCJ-02 ("Google") to WGS84 ("real"), in place. */
	@Implementation protected static void GoogleLlToRealL(VcLatLng ll) {
		EngineGeo.googleToReal(ll);
	}

	/**
	 * Degrees as text in form type: 0 degrees (116.50416667), 1 degrees and minutes
	 * (116°30.2500'), 2 degrees, minutes and seconds (116°30'15.00"); decimals is the precision of
	 * the degrees, two fewer for minutes, four fewer for seconds.
	 */
	static String fmtDegrees(double v, int type, int decimals) {
		String sign = v < 0 ? "-" : "";
		v = Math.abs(v);
		if (type == 1 || type == 2) {
			int dec = Math.max(0, decimals - 2 * type);
			double unit = type == 1 ? 60 : 3600;
			double total = BigDecimal.valueOf(v * unit).setScale(dec, RoundingMode.HALF_UP).doubleValue();
			long d = (long) Math.floor(total / unit);
			double rest = total - d * unit;
			if (type == 1) return String.format(Locale.US, "%s%d°%." + dec + "f'", sign, d, rest);
			long m = (long) Math.floor(rest / 60);
			return String.format(Locale.US, "%s%d°%d'%." + dec + "f\"", sign, d, m, rest - m * 60);
		}
		return String.format(Locale.US, "%s%." + decimals + "f", sign, v);
	}

	/** A latitude or longitude as UTF-8 text in form iType (see fmtDegrees), to the lat/lng accuracy setting (8 digits by default). */
	@Implementation protected static byte[] FormatLagLongTxt(double l, int iType) {
		int accu = EngineStore.has("LatlangAccu") ? ShadowJNIOMapSrv.GetLatlangAccu() : 8;
		return fmtDegrees(l, iType, accu).getBytes(StandardCharsets.UTF_8);
	}

	@Implementation protected static int CalcUtmZone(double lat, double lng) {
		return EngineGeo.utmZone(lat, lng);
	}

	private static final Pattern NUM = Pattern.compile("\\d+(?:\\.\\d*)?|\\.\\d+");

	/**
	 * Degrees from text in any of the shown forms: 116.5, 116°30', 116°30'15.5", 116 30 15; a
	 * leading minus or an S/W marks the negative side. No number gives 0.
	 */
	@Implementation protected static double DecodeMixFmtLl(String s) {
		if (s == null) return 0;
		Matcher m = NUM.matcher(s);
		double v = 0, div = 1;
		for (int i = 0; i < 3 && m.find(); i++, div *= 60) v += Double.parseDouble(m.group()) / div;
		String t = s.trim().toUpperCase(Locale.US);
		return t.startsWith("-") || t.contains("S") || t.contains("W") ? -v : v;
	}

	// ---- values set and got
	@Implementation protected static boolean DbSetMacCfgInt4(byte[] key, int[] v) {
		EngineStore.put("MacCfgInt4:" + EngineStore.utf8(key), v);
		return true;
	}

	/** Fills v with the four values set under key; false while none were. */
	@Implementation protected static boolean DbGetMacCfgInt4(byte[] key, int[] v) {
		int[] s = EngineStore.get("MacCfgInt4:" + EngineStore.utf8(key));
		if (s == null) return false;
		System.arraycopy(s, 0, v, 0, Math.min(s.length, v.length));
		return true;
	}

	@Implementation protected static void SetIImportObj(int v) { EngineStore.put("IImportObj", v); }
	@Implementation protected static int GetIImportObj() { return EngineStore.getInt("IImportObj", 0); }
	@Implementation protected static void setOvobjDecodeExit(int v) { EngineStore.put("OvobjDecodeExit", v); }
	@Implementation protected static int getOvobjDecodeExit() { return EngineStore.getInt("OvobjDecodeExit", 0); }

	// ---- paths
	/** The name after the last '/' of a UTF-8 path. */
	@Implementation protected static byte[] GetPathFileName(byte[] path) {
		String p = EngineStore.utf8(path);
		return p == null ? null : p.substring(p.lastIndexOf('/') + 1).getBytes(StandardCharsets.UTF_8);
	}

	/** The extension (after the last '.') of the file name of a UTF-8 path, "" when it has none. */
	@Implementation protected static byte[] GetPathNameExt(byte[] path) {
		byte[] n = GetPathFileName(path);
		if (n == null) return null;
		String s = new String(n, StandardCharsets.UTF_8);
		int dot = s.lastIndexOf('.');
		return (dot < 0 ? "" : s.substring(dot + 1)).getBytes(StandardCharsets.UTF_8);
	}

	/** 1 when the file exists, else 0. */
	@Implementation protected static int hIsFileExist(String path) {
		return path != null && new java.io.File(path).exists() ? 1 : 0;
	}

	/** The built-in image of a user tree row: 21 a folder, 41/42 a group user, 51/52 a device (1 is its offline status), else 31/32 a user, on/offline. */
	@Implementation protected static int GetCompUserImageInnerType(boolean isGroupUser, boolean isOn, int iType, int nSta) {
		if (iType == CoordConst.ITEM_TYPE_FRIEND_DIR || iType == CoordConst.ITEM_TYPE_ROOT_DIR) return 21;
		if (isGroupUser) return isOn ? 41 : 42;
		if (iType == CoordConst.ITEM_TYPE_DEVICE) return nSta == 1 ? 52 : 51;
		return isOn ? 31 : 32;
	}
	/** The user tree the server delivered: its root has handle 1 (see ShadowJNIOConvObj). */
	@Implementation protected static long NewLocalUserTree(boolean b, int n) { return 1; }
	@Implementation protected static long NewCompUserTree(boolean b) { return 1; }
	/** The number a text of digits spells. */
	@Implementation protected static long hatoi64(byte[] b) {
		String s = EngineStore.utf8(b);
		return s == null || s.isEmpty() ? 0 : Long.parseLong(s.trim());
	}

	// ---- projection arguments
	/** A fresh argument set, zeroed: the screens fill in what the user picks. */
	@Implementation protected static VcMercatorArgv InitMercatorArgv(boolean bFlag) { return new VcMercatorArgv(); }

	// ---- the engine's tables, as it delivered them (under "BatModifyResBmpInfo:" and the object type)
	/** The attributes a batch modification of objects of a type can change. */
	@Implementation protected static VcMixDataInt1Txt2[] GetBatModifyResBmpInfo(int iObjType) {
		return EngineStore.get("BatModifyResBmpInfo:" + iObjType);
	}

	/** An attribute is shown when the engine lists it for the type. */
	@Implementation protected static boolean IsShowBatModifyResBmpItem(int iObjType, int extFlag, int iData) {
		VcMixDataInt1Txt2[] a = EngineStore.get("BatModifyResBmpInfo:" + iObjType);
		if (a != null) for (VcMixDataInt1Txt2 v : a) if (v.iData == iData) return true;
		return false;
	}
	/** The price of the area drawn for a cloud-map purchase; an empty one (nothing to pay) until an area is priced. */
	@Implementation protected static VcCgQuarterBuyInfo GetPriceAndCloud(boolean bFlag, int verId) {
		return EngineStore.getOrEmpty("CgQuarterBuyInfo", VcCgQuarterBuyInfo.class);
	}

	/** The object conversion plugins kept in the configuration database; none until one is added. */
	@Implementation protected static VcObjConvPlugin[] GetDbObjConvPlugin() {
		VcObjConvPlugin[] a = EngineStore.get("DbObjConvPlugin");
		return a != null ? a : new VcObjConvPlugin[0];
	}
	/** The range a map position may take: longitude [-180,180], latitude [-85,85]. */
	@Implementation protected static boolean IsLlInRange(double lat, double lng) {
		return lat >= -85 && lat <= 85 && lng >= -180 && lng <= 180;
	}
	/** C atoll: the whole number at the start of the text, 0 when there is none. */
	@Implementation protected static long hatoll(String s) {
		Matcher m = Pattern.compile("^\\s*[+-]?\\d+").matcher(s == null ? "" : s);
		return m.find() ? Long.parseLong(m.group().trim()) : 0;
	}
	/** The remaining-flow records of the image-map account, as the server delivered them. */
	@Implementation protected static VcCresdaFlowInfo[] GetCresdaFlowInfo() { return EngineStore.get("CresdaFlowInfo"); }
	/** The engine's built-in overlay layers: none in the stand-in. */
	@Implementation protected static int[] GetInnerMapLayerList() { return new int[0]; }
	/** The start (00:00 local time) of the day of time t. */
	@Implementation protected static int GetDayBeginTime(int t) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(t * 1000L);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return (int) (c.getTimeInMillis() / 1000);
	}
	/** A sheet scale as its text, e.g. "1:50000" (UTF-8). */
	@Implementation protected static byte[] GetTopographicSegGridTxt(int nValue) {
		return ("1:" + nValue).getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
	/** The folder of an object: the stand-in's objects stay in the folder they are under. */
	@Implementation protected static int CheckGetObjGroupId(int objId, int idParent, long lpThis, boolean bFlag) {
		return idParent;
	}
	/** A Bluetooth address "AA:BB:CC:DD:EE:FF" as a number; 0 when the text is not one. */
	@Implementation protected static long GetBthAddrLong(String s) {
		if (s == null || !s.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) return 0;
		return Long.parseLong(s.replace(":", ""), 16);
	}
	/** The number of a Bluetooth address as its text "AA:BB:CC:DD:EE:FF". */
	@Implementation protected static String GetBthAddrTxt(long v) {
		StringBuilder b = new StringBuilder();
		for (int i = 5; i >= 0; i--) b.append(String.format("%02X", (v >> (8 * i)) & 0xff)).append(i > 0 ? ":" : "");
		return b.toString();
	}

	// ---- attachments (kept by ShadowJNIOMapSrv)
	/** Saves the file at the UTF-8 path as a new attachment (named as the file, typed by its extension); its id in id[0], 0 on success, -1 when the file can't be read. */
	@Implementation protected static int NamedSaveMapSaBuf(byte[] path, long[] id, int nValue, int tmModify) {
		return ShadowJNIOMapSrv.saveAttachment(EngineStore.utf8(path), id, tmModify);
	}
	@Implementation protected static int NamedSaveMapSaBuf(byte[] path, long[] id, int nValue, int nValue2, boolean bFlag) {
		return ShadowJNIOMapSrv.saveAttachment(EngineStore.utf8(path), id, nValue2);
	}
	/** name.ext, or the name alone when there is no extension. */
	@Implementation protected static byte[] GetFullExtName(byte[] strName, byte[] strExtTypeName) {
		String n = EngineStore.utf8(strName), e = EngineStore.utf8(strExtTypeName);
		return ((n == null ? "" : n) + (e == null || e.isEmpty() ? "" : "." + e)).getBytes(StandardCharsets.UTF_8);
	}
	@Implementation protected static boolean IsImageExt(byte[] ext) { return isExt(ext, "png", "jpg", "jpeg", "gif", "bmp", "webp"); }
	@Implementation protected static boolean IsAudioExt(byte[] ext) { return isExt(ext, "mp3", "wav", "amr", "aac", "m4a", "ogg"); }
	@Implementation protected static boolean IsSpeexExt(byte[] ext) { return isExt(ext, "spx"); }
	private static boolean isExt(byte[] ext, String... list) {
		String e = EngineStore.utf8(ext);
		if (e == null) return false;
		e = e.toLowerCase(Locale.ROOT);
		if (e.startsWith(".")) e = e.substring(1);
		return java.util.Arrays.asList(list).contains(e);
	}

	// ---- the engine's control ids of the batch-modify rows: one each, numbered in this order
	@Implementation protected static int IDC_BTN_NAME_RULE() { return 1001; }
	@Implementation protected static int IDC_CK_BMC_NAME() { return 1002; }
	@Implementation protected static int IDC_CK_BMC_SHAPE_SHOW_PROJ() { return 1003; }
	@Implementation protected static int IDC_CK_BMC_SHAPE_LINE_WIDTH() { return 1004; }
	@Implementation protected static int IDC_CK_BMC_SHAPE_LINE_ALPHA() { return 1005; }
	@Implementation protected static int IDC_CK_BMC_SHAPE_LINE_CLR() { return 1006; }
	@Implementation protected static int IDC_CK_BMC_SHAPE_AREA_ALPHA() { return 1007; }
	@Implementation protected static int IDC_CK_BMC_SHAPE_AREA_CLR() { return 1008; }

	/** Why an offline licence was refused: the stand-in issues none, so every refusal is an invalid code. */
	@Implementation protected static String GetMacVipAuthErrString(int iRet) {
		return iRet == 0 ? "" : com.aldador.aldadorLib.StringRes.get("无效的授权码");
	}
	/** A machine id as its code: 16 hex digits in groups of 4 ("0011-2233-4455-6677"), as JNIOmShare.DecodeMacIDString reads it. */
	@Implementation protected static String EncodeVipAuthString(long macId) {
		return String.format("%016X", macId).replaceAll("(.{4})(?!$)", "$1-");
	}

	/** A map menu id (MapMenuUtil: the row type in the high 16 bits, the map id in the low ones): the type in retLen[0], -1 when there is no such
	 *  row, and its title: a custom map's name, a map's name, a mode's name. */
	@Implementation protected static String GetCusMapMenuTitle(int mapId, int nValue, int[] retLen) {
		int type = mapId >>> 16, id = mapId & 0xFFFF;
		VcCustomMap cm = type == MapMenuDef.MENU_CUSTOM_MAP ? JNIOMapSrv.GetCustomMapCfg(id) : null;
		String[] modes = { "白底模式", "灰底模式", "反相模式" };
		boolean ok = type < MapMenuDef.MENU_MODE || type == MapMenuDef.MENU_MODE && id >= 1 && id <= 3 || cm != null;
		if (retLen != null && retLen.length > 0) retLen[0] = ok ? type : -1;
		if (!ok || type == MapMenuDef.MENU_SEPARATOR) return ok ? "" : null;
		return cm != null ? EngineStore.utf8(cm.strName) : type == MapMenuDef.MENU_MODE ? com.aldador.aldadorLib.StringRes.translate(modes[id - 1]) : JNIOMapSrv.GetMapUtf8NameByID(id, true);
	}
	/** Whether the tree item (its handle is its id, ShadowJNIOMapSrv) is of the type. */
	@Implementation protected static boolean IsObjItemBufTypeOk(long lpThis, int iType) {
		VcObjItem it = EngineStore.get("ObjItem:" + lpThis);
		return it != null && it.iType == iType;
	}
	// ---- sign types and message types: the sign manager's tabs (SignManageTreeViewActivity2.signTypeCodes, named there) are marks 0, areas 4, routes 5, tracks 3, shapes 2
	private static final int[][] SIGN_MSG_TYPES = { { 0, 7 }, { 4, 10 }, { 5, 11 }, { 3, 8 }, { 2, 13 } };
	@Implementation protected static int SignTypeToMsgType(int signType) {
		for (int[] t : SIGN_MSG_TYPES) if (t[0] == signType) return t[1];
		return 0;
	}
	@Implementation protected static int MsgTypeToSignType(int msgType) {
		for (int[] t : SIGN_MSG_TYPES) if (t[1] == msgType) return t[0];
		return -1;
	}
	/** The bit of the message type's sign type, 0 for a type that has none. */
	@Implementation protected static int MsgTypeToSignBit(int msgType) {
		int t = MsgTypeToSignType(msgType);
		return t < 0 ? 0 : 1 << t;
	}
	/** An e-mail address: a local part, @, and a domain with a dot, no blanks. */
	@Implementation protected static boolean IsEmailAddr(byte[] btEmailAddr) {
		String s = EngineStore.utf8(btEmailAddr);
		return s != null && s.matches("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");
	}
	// ---- memory blocks and files
	/** A copy of the bytes in an engine block: its handle in pData, its length in llData. */
	@Implementation protected static VcMemData ByteArrayToMemData(byte[] bbData) {
		if (bbData == null) return null;
		VcMemData m = new VcMemData();
		m.pData = ShadowJNIOConvObj.newHandle("Mem:", bbData);
		m.llData = bbData.length;
		return m;
	}
	/** The bytes of the block, null once it is freed (JNIOmShare.OmFree). */
	@Implementation protected static byte[] MemToDataByteArray(VcMemData omd) {
		return omd == null ? null : EngineStore.get("Mem:" + omd.pData);
	}
	/** The whole file, null when it cannot be read. */
	@Implementation protected static byte[] hreadfile(byte[] bbFileD) {
		try {
			return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(EngineStore.utf8(bbFileD)));
		} catch (java.io.IOException | RuntimeException e) {
			return null;
		}
	}
	// ---- the Mercator and plane coordinate settings
	/** The central meridian, zone and Y offset of a WGS84 lng/lat and its plane X/Y with the zone number in Y (see EngineGeo.bandCodeArgv). */
	@Implementation protected static VcMercatorArgv Mycomputetmerclon2(double lng, double lat, double dxCad, double dyCad) {
		return EngineGeo.bandCodeArgv(lng, lat, dxCad, dyCad);
	}
	@Implementation protected static VcOvCoordCenter CopyOvCoordCenter(VcOvCoordCenter c) { return (VcOvCoordCenter) EngineStore.copy(c); }
	/** a and 1/f of a preset ellipsoid (JNIODef.ELLPS_*); null for another. */
	@Implementation protected static VcProjArgs GetProjArgs(int ellps) {
		org.locationtech.proj4j.datum.Ellipsoid e = EngineGeo.presetEllipsoid(ellps);
		if (e == null) return null;
		VcProjArgs a = new VcProjArgs();
		a.a = e.getA();
		a.rf = EngineGeo.rf(e);
		return a;
	}
	/** The system's coordinate settings into the config, as PlaneCoordSetActivity's "使用系统设置" takes them: centre, Mercator arguments, relate scheme, projection. */
	@Implementation protected static void LoadSysCoordToPlaneCoordCfg(VcPlaneCoordCfg cfg, int nValue) {
		int flag = JNIOMapSrv.GetMapCoordShowFlag();
		if (flag == JNIODef.SYS_COORD_SET_TYPE_RELATE) cfg.strOvRelProjName = StringUtil.stringToBytes(JNIOMapSrv.GetOvRelateProjSysName());
		if (flag == JNIODef.SYS_COORD_SET_TYPE_PROJ) cfg.crs = JNIOMapLib.GetSysProjStr();
		cfg.ovCoordCenter = JNIOMapSrv.GetAldadorCoordCenter();
		cfg.maCfg = JNIOMapSrv.GetMercatorArgv();
	}
	/** The number of objects of the message type that the engine lists (GetSignTypeNumInfo's count of its sign type). */
	@Implementation protected static int GetSignObjCount(int msgType) {
		int t = MsgTypeToSignType(msgType);
		int[] n = new int[6];
		ShadowJNIOMapLib.GetSignTypeNumInfo(n);
		return t < 0 || t >= n.length ? 0 : n[t];
	}
	/** The two coin types (DownTrackOptActivity.updateNeedInfo: types 1 and 2 are paid in coins, 3 in score). */
	@Implementation protected static boolean IsOviCoinType(int iType) {
		return iType == ShadowJNIODef.PROPERTY_TYPE_IOB() || iType == ShadowJNIODef.PROPERTY_TYPE_OB();
	}
	/** MakeDateTime's time (seconds since 1970, local time) as a long. */
	@Implementation protected static long MakeDateLongTime(int y, int mon, int d, int h, int mi, int sec) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(y, mon - 1, d, h, mi, sec);
		return c.getTimeInMillis() / 1000;
	}
	/** Whether a map menu row type (a menu id's high 16 bits, MapMenuUtil) stands for a map: not a separator or a display mode. */
	@Implementation protected static boolean IS_CMM_TYPE_MAP(int mapType) {
		return mapType == MapMenuDef.MENU_MAP || mapType == MapMenuDef.MENU_GEE_MAP || mapType == MapMenuDef.MENU_COOP_MAP || mapType == MapMenuDef.MENU_CUSTOM_MAP;
	}
	// ---- the export screens' file types and writers
	/** The extension of each LengthUnitIds.FILE_TYPE_* id, 1 (ovobj) to 15 (kmz) in order; the DJI format is a kmz. */
	private static final String[] FILE_TYPE_EXT = { "", "ovobj", "ovjsn", "geojson", "ovkml", "ovkmz", "kmz", "gpx", "plt", "dxf", "dwg", "txt", "csv", "shp", "kml", "kmz" };
	@Implementation protected static String GetFileIntTypeTxt(int fmtType) { return fmtType > 0 && fmtType < FILE_TYPE_EXT.length ? FILE_TYPE_EXT[fmtType] : ""; }
	/** The engine's file formats are not rebuilt: writes exportOption.strFile with a line for each object of the group (its type and name); iFmt[0] gets
	 *  the format and the answer is the file, or -1 and the reason when it can't be written. */
	private static byte[] writeExport(long objPtr, VcMapObjExportOption o, int[] iFmt) {
		StringBuilder b = new StringBuilder();
		for (VcObjItem it : ShadowJNIOMapSrv.itemsUnder(objPtr))
			if (it.iType != 30) b.append(it.iType).append('\t').append(EngineStore.utf8(ShadowJNIOMapSrv.GetObjItemObjName(it.lpThis, 0))).append('\n');
		try {
			java.nio.file.Files.write(java.nio.file.Paths.get(EngineStore.utf8(o.strFile)), b.toString().getBytes(StandardCharsets.UTF_8));
			iFmt[0] = o.iFormat;
			return o.strFile;
		} catch (java.io.IOException | RuntimeException e) {
			iFmt[0] = -1;
			return String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
	}
	@Implementation protected static byte[] ExportMapObjToFile(long objPtr, VcMapObjExportOption exportOption, VcOvobjMacArgv macChoice, int[] iFmt) {
		return writeExport(objPtr, exportOption, iFmt);
	}
	@Implementation protected static byte[] ExportMapObjToFileCad(long objPtr, VcMapObjExportOption exportOption, VcCadArgv cadArgv, VcSysCrs sysCrs, boolean useNewDxf, int[] iFmt) {
		return writeExport(objPtr, exportOption, iFmt);
	}
	@Implementation protected static byte[] ExportMapObjToFileKmlKmz(long objPtr, VcMapObjExportOption exportOption, VcKmlEncodeOpt vcKmlOpt, int[] iFmt) {
		return writeExport(objPtr, exportOption, iFmt);
	}
	@Implementation protected static byte[] ExportMapObjToFileShp(long objPtr, VcMapObjExportOption exportOption, VcSysCrs sysCrs, int[] iFmt) {
		return writeExport(objPtr, exportOption, iFmt);
	}
	@Implementation protected static byte[] ExportMapObjToFileTxtCsv(long objPtr, VcMapObjExportOption exportOption, VcPlaneCoordCfg planeCoordCfg, int[] valueList, int llFmt, int iRet, int idObj, int[] iFmt) {
		return writeExport(objPtr, exportOption, iFmt);
	}

	// ---- security answers and the clock
	/** A text's id: the first 8 bytes of its MD5 (JNIOmShare.GetHashPwd), so the same text gives the same id and different texts different ones. */
	@Implementation protected static long GetIdByString(byte[] tmpBytes) {
		return java.nio.ByteBuffer.wrap(ShadowJNIOmShare.GetHashPwd(EngineStore.utf8(tmpBytes).getBytes(StandardCharsets.UTF_8))).getLong();
	}
	/** The time in seconds since 1970, on the clock of GetSrvTime. */
	@Implementation protected static int htime() { return ShadowJNIOmClient.GetSrvTime(); }

	// ---- what publishing a mark costs
	/** The need of publishing at a level (level coins, level score, VIP discount, VIP coins, VIP score, the level): the server's price list is not in the stand-in, so nothing to pay and no discount, at the level asked for. */
	@Implementation protected static int[] getPubSignNeedInfo(PubSignNeedInfo needInfo, int level, int objId) { return new int[] {0, 0, 0, 0, 0, level}; }

	// ---- the object manager's eyes
	/** Toggles the tree item, all under a folder (nValue 2, as the callers pass): hides one that reads shown, shows another (ShadowJNIOMapSrv.showState). */
	@Implementation protected static void SetMapObjTmpShowState(int groupId, int nValue, boolean bFlag) {
		ShadowJNIOMapSrv.setShown(groupId, ShadowJNIOMapSrv.showState(groupId) != 1, false);
	}
	// ---- QR codes (zxing) of the plain texts the engine's are made from, as PNG; the engine's text formats and logo are not rebuilt
	/** A PNG of the QR code of text, size pixels wide or as wide as the code needs (blank when there is no text); empty when the text is too long for a QR code. */
	static byte[] qrPng(String text, int size) {
		com.google.zxing.common.BitMatrix m = new com.google.zxing.common.BitMatrix(size);
		try {
			if (text != null) m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size,
					java.util.Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
		} catch (com.google.zxing.WriterException e) {
			return new byte[0];
		}
		int w = m.getWidth();
		int[] px = new int[w * m.getHeight()];
		for (int i = 0; i < px.length; i++) px[i] = m.get(i % w, i / w) ? 0xff000000 : 0xffffffff;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(px, w, m.getHeight(), android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
	/** The side of the QR codes the screens show as they come. */
	private static final int QR_SIZE = 400;
	/** The QR code of an object: its name, then a line "lat,lng" for a mark's position or for each vertex of a track or shape; empty for more than 10 vertices or no such object. pSize[0] gets the length. */
	@Implementation protected static byte[] CreateObjTxtQRcodeLogoImage(int objId, int[] pSize) {
		VcMapSign sign = ShadowJNIOMapSrv.GetObjMapSign(objId, false);
		VcMapTrack track = ShadowJNIOMapSrv.GetObjMapTrack(objId, false);
		VcMapShape shape = ShadowJNIOMapSrv.GetObjMapShape(objId, false, null, false);
		String text = null;
		if (sign != null) text = java.util.Objects.toString(EngineStore.utf8(sign.strName), "") + "\n" + sign.mp.lat + "," + sign.mp.lng;
		else if (track != null || shape != null) {
			VcMapTrackPoint[] pts = track != null ? ShadowJNIOConvObj.MyGetLatLngPointArray(track.pMtp, track.nMtp) : ShadowJNIOConvObj.MyGetLatLngPointArray(shape.pMtp, shape.nMtp);
			if (pts != null && pts.length <= 10) {
				StringBuilder b = new StringBuilder(java.util.Objects.toString(EngineStore.utf8(track != null ? track.strName : shape.strName), ""));
				for (VcMapTrackPoint p : pts) b.append('\n').append(p.mp.lat).append(',').append(p.mp.lng);
				text = b.toString();
			}
		}
		byte[] png = text == null ? new byte[0] : qrPng(text, QR_SIZE);
		pSize[0] = png.length;
		return png;
	}
	/** The QR code of the user's id. */
	@Implementation protected static byte[] CreateMyQRcodeLogoImage(long id) { return qrPng(String.valueOf(id), QR_SIZE); }
	/** The QR code of a custom map's settings: its name, then its address; empty for no such map. addrOut[0] gets the length. */
	@Implementation protected static byte[] CreateCusMapTxtQRcodeLogoImage(int idMap, int[] addrOut) {
		VcCustomMap m = ShadowJNIOMapSrv.GetCustomMapCfg(idMap);
		byte[] png = m == null ? new byte[0] : qrPng(java.util.Objects.toString(EngineStore.utf8(m.strName), "") + "\n" + java.util.Objects.toString(EngineStore.utf8(m.strUrl), ""), QR_SIZE);
		addrOut[0] = png.length;
		return png;
	}
	/** The QR code, nValue pixels wide, of the login code (idRnd) in a reply's block (command 654, "Mem:"); a blank picture when there is none (an expired code). */
	@Implementation protected static byte[] CreateQrLoginImage(long pckAddr, int nValue) {
		VcUserTokenOpt o = EngineStore.get("Mem:" + pckAddr);
		return qrPng(o == null ? null : String.valueOf(o.idRnd), nValue);
	}

	// ---- in China, fixed projections, custom map fields
	/** Whether lng/lat lies where Chinese maps apply the GCJ-02 offset (EngineGeo's box). */
	@Implementation protected static boolean IsLlInChina(double fDx, double fDy) { return EngineGeo.inChina(fDy, fDx); }
	/** The fixed projection of code i (an EPSG code, JNIODef.e*_BEGIN to _END): the registry's name and transverse Mercator parameters; false for a code it lacks. */
	@Implementation protected static boolean FillPrj(int i, VcShpPrj prj) {
		String[] e = EngineCrs.registry().get("" + i);
		if (e == null) return false;
		java.util.Map<String, Double> v = new java.util.HashMap<>();
		for (String p : e[1].split("\\s+")) if (p.matches("\\+\\w+=-?[\\d.]+")) v.put(p.substring(1, p.indexOf('=')), Double.parseDouble(p.substring(p.indexOf('=') + 1)));
		prj.strPrjName = StringUtil.strToBytes(e[0]);
		prj.iType = e[1].contains("+proj=longlat") ? 0 : JNIODef.ePROJCSType;
		prj.dCentral_Meridian = v.getOrDefault("lon_0", 0.0);
		prj.dLatitude_Of_Origin = v.getOrDefault("lat_0", 0.0);
		prj.dScale_Factor = v.getOrDefault("k", v.getOrDefault("k_0", 1.0));
		prj.dFalse_Easting = v.getOrDefault("x_0", 0.0);
		prj.dFalse_Northing = v.getOrDefault("y_0", 0.0);
		return true;
	}
	/** A custom map's host indexes as CusMapSetActivity states them: 0-9 (CUS_MAP_HOST_IDX_MAX), a-f, A-F, numbered in that order. */
	private static final String HOST_IDX = "0123456789abcdefABCDEF";
	/** The index of a host index's text; -1 for any other text. */
	@Implementation protected static int GetCusMapHostIdx(String value) {
		return value != null && value.trim().length() == 1 ? HOST_IDX.indexOf(value.trim()) : -1;
	}
	/** The text of a host index; "" for none. */
	@Implementation protected static String FmtCusMapHostIdx(int iHostStart) {
		return iHostStart >= 0 && iHostStart < HOST_IDX.length() ? HOST_IDX.substring(iHostStart, iHostStart + 1) : "";
	}
	/** Why a custom map's setting was refused: a version below 0 (JNIODef.IS_CUM_MAP_VER_OK), a map that could not be saved, or another error. */
	@Implementation protected static String GetCustomMapCfgErrTxt(int nValue) {
		return com.aldador.aldadorLib.StringRes.get(nValue == CoordConst.CFG_ERR_VERSION ? "版本号不能小于0"
				: nValue == CoordConst.CFG_SET_ERR ? "自定义地图配置保存失败" : "未知错误");
	}
	// ---- the conversations list and group join requests
	/** A kept message's title: the name of the friend or group of its conversation, else its sender's nick; "" for none kept. */
	@Implementation protected static String FmtSrvMsgTitle(long hSub, int nValue) {
		VcSrvMessage m = ShadowJNIOMapSrv.GetSrvMessage(hSub);
		long with = ShadowJNIOMapSrv.withWhom(hSub);
		FndList f = EngineStore.get("Fnd:" + with);
		VcUserQunDetail q = EngineStore.get("Qun:" + with);
		byte[] name = f != null ? f.strNick : q != null && q.uqi != null ? q.uqi.strName : m != null ? m.strNickFrom : null;
		return name != null ? EngineStore.utf8(name) : "";
	}
	/** A kept message's text; "" for none kept. */
	@Implementation protected static String FmtSrvMsgInfo(long hSub, byte[] buf) {
		VcSrvMessage m = ShadowJNIOMapSrv.GetSrvMessage(hSub);
		return m != null && m.sContent != null ? m.sContent : "";
	}
	/** The ids of a group request the server delivered, as the engine reads them from the message's info ("SrvMsgQunInfo:" and the info's bytes): qid[0] the user to add, tag[0] the group, as SystemMsgActivity sends them; false for another info. */
	@Implementation protected static boolean ParseSrvMsgQunInfo(byte[] pInfo, long[] qid, long[] tag) {
		long[] ids = EngineStore.get("SrvMsgQunInfo:" + java.util.Arrays.toString(pInfo));
		if (ids == null) return false;
		qid[0] = ids[0];
		tag[0] = ids[1];
		return true;
	}
	// ---- a group item's objects into a message, and the attachments of its marks
	/** Puts each object of the group item (ShadowJNIOMapSrv.newGroupItem; its folders' too, depth first) into the message being filled: a part of the object's type,
	 *  holding the object, with a line of its type and name as its bytes (the engine's format is not rebuilt); false when there is no such message or group. */
	@Implementation protected static boolean EncodeObjToSrvMsgExt(long lObjItem, long lMsg, boolean bAtta) {
		if (!EngineStore.has("FndMsg:" + lMsg) || !EngineStore.has("ObjGroup:" + lObjItem)) return false;
		for (VcObjItem it : ShadowJNIOMapSrv.itemsUnder(lObjItem)) {
			if (it.iType == 30) continue;
			String line = it.iType + "\t" + EngineStore.utf8(ShadowJNIOMapSrv.GetObjItemObjName(it.lpThis, 0)) + "\n";
			ShadowJNIOMapSrv.addFndMsgPart(lMsg, it.iType, line.getBytes(StandardCharsets.UTF_8), it.lpThis, it);
		}
		return true;
	}
	/** The kept attachments of the group item's marks (each mark's main one and its backups, once each); arrObjId[0] gets their bytes together. */
	@Implementation protected static long[] GetSignRelateAttaFromObjItem(long hGroupItem, long[] arrObjId) {
		java.util.LinkedHashSet<Long> ids = new java.util.LinkedHashSet<>();
		for (VcObjItem it : ShadowJNIOMapSrv.itemsUnder(hGroupItem)) {
			VcMapSignExtInfo ei = it.iType == 7 ? ShadowJNIOMapSrv.GetObjMapSignBufExtInfo(it.lpThis) : null;
			if (ei == null) continue;
			ids.add((long) ei.idExt);
			for (int i = 0; i < ei.nIdExtBak; i++) ids.add((long) ei.pidExtBak[i]);
		}
		long len = 0;
		for (java.util.Iterator<Long> i = ids.iterator(); i.hasNext();) {
			VcMapSignAttachment a = ShadowJNIOMapSrv.DbGetMapSaInfo(i.next());
			if (a == null) i.remove();
			else len += a.nDataLen;
		}
		arrObjId[0] = len;
		return ids.stream().mapToLong(Long::longValue).toArray();
	}
	// ---- the friend group picker's tree, friend track errors
	/** The friend groups of the kept user tree (NewLocalUserTree) as a tree of their own, without the group skipId (0: none) and what is under it; its root's handle. */
	@Implementation protected static long NewLocalGroupTree(boolean bFlag, long skipId, boolean bFlag2) {
		VcCompUserItemData root = EngineStore.get("UserTree:" + NewLocalUserTree(bFlag, 1));
		if (root == null) return 0;
		root.lpChild = groupCopies(root.lpChild, skipId);
		return ShadowJNIOmClient.newEntry(root);
	}
	/** Copies of the friend groups among the entries from c on (each with its own groups under it), linked in order; the first one's handle, 0 when none. */
	private static long groupCopies(long c, long skipId) {
		VcCompUserItemData e = c != 0 ? EngineStore.get("UserTree:" + c) : null;
		if (e == null) return 0;
		long next = groupCopies(e.lpNext, skipId);
		if (!ShadowJNIOmClient.isFndGroup(e) || skipId != 0 && e.idUser == skipId) return next;
		e.lpNext = next;
		e.lpChild = groupCopies(e.lpChild, skipId);
		return ShadowJNIOmClient.newEntry(e);
	}
	/** Why a friend's track was not saved: -2 no real-time track is recorded, -3 it has too few points, else the code. */
	@Implementation protected static String GetSaveFndTrackErr(int res) {
		String s = res == -2 ? "没有记录实时轨迹" : res == -3 ? "实时轨迹的点数太少" : null;
		return s != null ? com.aldador.aldadorLib.StringRes.get(s) : com.aldador.aldadorLib.StringRes.formatIndexed(com.aldador.aldadorLib.StringRes.get("未知错误[%1]"), res);
	}

	// ---- objects in a message's text, as a plain tag <o t="type" i="part" .../> of BbsObjArg's fields that GetBbsObjByString reads back;
	// the settings a message carries as handles holding the value given ("CfgObj:" and the handle)
	/** The tag of the fields and values (numbers, UTF-8 texts) given in turn; texts escaped, so that "/>" only ends it. */
	static String msgTag(Object... kv) {
		StringBuilder b = new StringBuilder("<o");
		for (int k = 0; k < kv.length; k += 2) {
			String v = kv[k + 1] instanceof Integer ? kv[k + 1].toString() : java.util.Objects.toString(EngineStore.utf8((byte[]) kv[k + 1]), "");
			b.append(' ').append(kv[k]).append("=\"").append(v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")).append('"');
		}
		return b.append("/>").toString();
	}
	/** A file (type 23), a picture (22, its size) and a voice note (29, its seconds) at part n of the message, shown by their name. */
	@Implementation protected static byte[] FmtFileFndMsgTxt(int n, byte[] bbFName) { return msgTag("t", 23, "i", n, "s", bbFName).getBytes(StandardCharsets.UTF_8); }
	@Implementation protected static byte[] FmtImgFndMsgTxt(int n, int iWidth, int iHeight, byte[] sPath) { return msgTag("t", 22, "i", n, "s", sPath, "w", iWidth, "h", iHeight).getBytes(StandardCharsets.UTF_8); }
	@Implementation protected static byte[] FmtSpxFndMsgTxt(int n, byte[] bbFName, int lDuration) { return msgTag("t", 29, "i", n, "s", bbFName, "iSec", lDuration).getBytes(StandardCharsets.UTF_8); }
	/** An object of the message type at part n (a mark with its icon), shown by its text. */
	@Implementation protected static byte[] FmtSignFndMsgTxt(int iMsgType, int n, int iMarkIcon, byte[] bbSign) { return msgTag("t", iMsgType, "i", n, "s", bbSign, "ico", iMarkIcon).getBytes(StandardCharsets.UTF_8); }
	/** A setting (its handle) of the message type at part n, shown by its name (strName; "" for a setting without one). */
	@Implementation protected static String FmtObjBufMsgTxt(long idCfg, int nValue, int nValue2) {
		Object o = EngineStore.get("CfgObj:" + idCfg);
		byte[] name = null;
		try {
			if (o != null) name = (byte[]) o.getClass().getField("strName").get(o);
		} catch (ReflectiveOperationException e) {
			// a setting without a name
		}
		return msgTag("t", nValue, "i", nValue2, "s", name);
	}
	/** The object of a tag that msgTag wrote; null for any other text. */
	@Implementation protected static BbsObjArg GetBbsObjByString(byte[] sSign) {
		String s = EngineStore.utf8(sSign);
		if (s == null || !s.matches("<o( \\w+=\"[^\"]*\")*/>")) return null;
		BbsObjArg a = new BbsObjArg();
		for (Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(s); m.find();) {
			String v = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
			try {
				java.lang.reflect.Field f = BbsObjArg.class.getField(m.group(1));
				if (f.getType() == int.class) f.setInt(a, Integer.parseInt(v));
				else f.set(a, v.getBytes(StandardCharsets.UTF_8));
			} catch (ReflectiveOperationException | NumberFormatException e) {
				return null;
			}
		}
		return a;
	}
	/** The text as it is: the stand-in converts no links; piObjCount[0] gets the number of object tags in it. */
	@Implementation protected static byte[] FindLinkAndConvert(byte[] strContent, int[] piObjCount) {
		String s = java.util.Objects.toString(EngineStore.utf8(strContent), "");
		piObjCount[0] = (s.length() - s.replace("<o", "").length()) / 2;
		return strContent;
	}
	/** A handle holding the value ("CfgObj:"); 0 for none. */
	static long cfgHandle(Object value) { return value == null ? 0 : ShadowJNIOConvObj.newHandle("CfgObj:", value); }
	/** A comment template, relate point, relate scheme and Mercator scheme as a handle holding it. */
	@Implementation protected static long NewCommentTemplateP(VcCommentTemplate pTmp) { return cfgHandle(pTmp); }
	@Implementation protected static long NewOvRelatePtP(VcCadCoordAdj pVcCadCoordAdj) { return cfgHandle(pVcCadCoordAdj); }
	@Implementation protected static long NewOvRelateProjP(VcOvRelateProj pVcOvRelateProj) { return cfgHandle(pVcOvRelateProj); }
	@Implementation protected static long NewMercatorArgvExtP(VcMercatorArgvExt pVcMercatorArgvExt) { return cfgHandle(pVcMercatorArgvExt); }

	// ---- a new custom map's config
	/** A blank config; the editor sets the defaults a new map needs. */
	@Implementation protected static VcCustomMap InitCustomMap(int nValue) { return new VcCustomMap(); }

	// ---- the names of the Mercator coordinate types and of the object types
	/** JNIODef.TMER_COORD_TYPE_WGS (1) to _CUSTOM (7) as the sources spell them: 北京54, 西安80, CGCS2000 (CalcSimpParamActivity:49, 276), WGS84, GCJ-02, UTM and 自定义 after JNIODef's and JniConstants' names. */
	private static final String[] MER_COORD_TYPES = { null, "WGS84", "GCJ-02", "北京54", "西安80", "CGCS2000", "UTM", "自定义" };
	/** A Mercator coordinate type's name, whatever the flags; null for another type. */
	@Implementation protected static String GetMerCoordType(int nValue, boolean bFlag, boolean bFlag2) {
		return nValue > 0 && nValue < MER_COORD_TYPES.length ? com.aldador.aldadorLib.StringRes.get(MER_COORD_TYPES[nValue]) : null;
	}
	/**
	 * An object type's name as the title of its own screen has it, the screen that names the type in 确定要删除此%1吗？: 7 标签 (MapMarkSetActivity:383,
	 * SignatureInfoActivity:124), 8 轨迹 (MapTrackSetPadActivity:527), 11 路线 (MapRouteSetPadActivity:392), 13 图形 (MapShapeSetPadActivity:408),
	 * 20 3D模型 (Set3dModelActivity:188), 53 动画 (MapScriptSetPadActivity:269); 10 区域 as the favourites tab's types are named (SignManageTreeViewActivity2:48);
	 * null for a type no source names.
	 */
	@Implementation protected static byte[] GetSignObjTypeName(int iObjType) {
		String n = iObjType == 7 ? "标签" : iObjType == 8 ? "轨迹" : iObjType == 10 ? "区域" : iObjType == 11 ? "路线" : iObjType == 13 ? "图形" : iObjType == 20 ? "3D模型" : iObjType == 53 ? "动画" : null;
		return n == null ? null : StringUtil.strToBytes(com.aldador.aldadorLib.StringRes.get(n));
	}

	// ---- a message's objects taken out into a group item
	/** Copies the objects of the message idMsg (ShadowJNIOMapSrv.msgParts) as new ones into the group item lpObjItem's folder (ShadowJNIOMapSrv.newGroupItem): part idObj (1 the first), all of them for -1; false when none was copied. */
	@Implementation protected static boolean GetSrvMsgObjItem(long lpObjItem, long idMsg, int idObj) {
		ShadowJNIOMapSrv.FndMsgPart[] parts = ShadowJNIOMapSrv.msgParts(idMsg);
		int folder = EngineStore.getInt("GroupItem:" + lpObjItem, 0);
		boolean copied = false;
		for (int i = 0; parts != null && folder != 0 && i < parts.length; i++) {
			ShadowJNIOMapSrv.FndMsgPart p = parts[i];
			if ((idObj == -1 || idObj == i + 1) && ShadowJNIODef.IS_SIGN_EXT_MSG_TYPE(p.type))
				copied |= ShadowJNIOMapSrv.copyObject(p.item != null ? p.item : EngineStore.get("ObjItem:" + p.obj), folder) != 0;
		}
		return copied;
	}

	// ---- a cloud record's size and user as the list shows them
	/** A size as the text of its number. */
	@Implementation protected static String hfmtnum(int nDataLen) { return String.valueOf(nDataLen); }
	/** The nick kept for the user: a friend's or the signed-in user's; "" for another. */
	@Implementation protected static String GetFndNickText(int idUser, boolean company, boolean bFlag) {
		FndList f = EngineStore.get("Fnd:" + idUser);
		UserInfo me = ShadowJNIOmClient.GetUserInfo(false);
		byte[] nick = f != null ? f.strNick : me.id != null && me.id == idUser ? me.strNick : null;
		return java.util.Objects.toString(EngineStore.utf8(nick), "");
	}
}
