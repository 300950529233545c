// Part of the engine's stand-in (not the engine): the engine's definition macros that a screen needs
// to open, where the app's code says what they give.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIODef for the engine's stand-in. */
@Implements(JNIODef.class)
public class ShadowJNIODef {
	/** A stored overlay value is one-based (1 to 8) and read as it is; the type's default for an unset one is the engine's (0 here). */
	@Implementation protected static int CK_GET_OVERLAY_VALUE(int iOverlayIdx, int nValue) {
		return iOverlayIdx >= 1 && iOverlayIdx <= 8 ? iOverlayIdx : 0;
	}
	/** Name and comment buffers of the engine's objects, in bytes with the closing NUL. */
	@Implementation protected static int MAX_NAME_LEN() { return 64; }
	@Implementation protected static int MAX_COMMENT_LEN() { return 4096; }
	/** A forum post's title and text limits in bytes (BbsNewTitleActivity's comments: 96 reads as 32 characters, 2000 as 1000); a send returns the text limit or ERR_BBSDATA_LEN when it refuses. */
	@Implementation protected static int MAX_BBSTIT_LEN() { return 96; }
	@Implementation protected static int MAX_BBSTXT_LEN() { return 2000; }
	@Implementation protected static int ERR_BBSDATA_LEN() { return -1; }
	/** The most nodes of a download area (256 doubled four times). */
	@Implementation protected static int MaxMapDownloadPoint() { return 4096; }
	/** The custom sign images of the database take the indexes from this one up to 19999 (the cloud ones follow). */
	static final int DB_SIGN_CUSTOM_IMG_FIRST = 10001;
	@Implementation protected static boolean IS_DB_SIGN_CUSTOM_IMG(int iSignIdx) { return iSignIdx >= DB_SIGN_CUSTOM_IMG_FIRST && iSignIdx < 20000; }
	/** The low and high 32 bits of a 64-bit id, and the id made of them. */
	@Implementation protected static int LOUINT64(long v) { return (int) v; }
	@Implementation protected static int HIUINT64(long v) { return (int) (v >>> 32); }
	@Implementation protected static long MAKEUINT64(int lo, long hi) { return (hi << 32) | (lo & 0xffffffffL); }
	/** The highest map level (JNIODef.MAX_LEVEL); an object shown from it on counts as hidden. */
	@Implementation protected static int MaxLevel() { return JNIODef.MAX_LEVEL; }
	/** A percent (plus nValue, the caller's offset between its list index and the percent) as a byte 0..255, rounded; and back. */
	@Implementation protected static int VALUE_PERCENT_TO_BYTE(int percent, int nValue) { return ((percent + nValue) * 255 + 50) / 100; }
	@Implementation protected static int VALUE_BYTE_TO_PERCENT(int b, int nValue) { return (b * 100 + 127) / 255 + nValue; }
	/** The plane systems with band-code conversion (zone number in Y): Beijing 1954, Xian 1980 and CGCS2000, as CalcSimpParamActivity names them. */
	@Implementation protected static boolean IS_COMMON_TMER_COORD_TYPE(int coordType) {
		return coordType == JniConstants.TMER_CT_BEIJING_1954 || coordType == JniConstants.TMER_CT_XIAN_1980 || coordType == JniConstants.TMER_CT_CGCS2000;
	}
	/** The property types as the screens number them (DownTrackOptActivity, SignaPubActivity): 1 the coin paid from iMyIob, 2 the one paid from iMyOb, 3 the score. */
	@Implementation protected static int PROPERTY_TYPE_IOB() { return 1; }
	@Implementation protected static int PROPERTY_TYPE_OB() { return 2; }
	// ---- altitude range, sign levels, icon types
	/** The altitudes the engine keeps, in whole metres: from the deepest sea floor to 30 km up, inside the 16 signed bits they are stored in. */
	@Implementation protected static int MIN_VALID_ALTI() { return -11000; }
	@Implementation protected static int MAX_VALID_ALTI() { return 30000; }
	/** An altitude in metres within that range. */
	@Implementation protected static boolean IS_VALID_ALTD(double value) { return value >= MIN_VALID_ALTI() && value <= MAX_VALID_ALTI(); }
	/** A stored altitude (its low 16 bits, signed metres) within that range. */
	@Implementation protected static boolean IS_VALID_ALTI(int nValue) { return IS_VALID_ALTD((short) nValue); }
	/** A sign's bind, minimum and maximum levels go up to the map's top level. */
	@Implementation protected static int MAX_SIGN_IMG_LEVEL() { return JNIODef.MAX_LEVEL; }
	/** Custom and server icons are the database's (MapPicSelectActivity reloads both from it). */
	@Implementation protected static boolean IS_SIGN_PIC_TYPE_DB(int iType) { return iType == JNIODef.SIGN_PIC_TYPE_CUSTOM || iType == JNIODef.SIGN_PIC_TYPE_SERVER; }

	// ---- sign-in errors and VIP levels
	/** The server's refusal of a sign-in for a wrong user name or password. */
	static final int ERR_LOGIN_PWD = -1;
	/** A wrong password ends the session and clears the engine's user (LoginActivity logs out for these codes). */
	@Implementation protected static boolean IS_ERR_LOGIN_NEED_OUT(int errCode) { return errCode == ERR_LOGIN_PWD; }
	/** The number of VIP levels, 0 (none) to 6 (AppBuyActivity prices levels 2 and 6 below it). */
	@Implementation protected static int GetMaxVipLevel() { return 7; }
	// ---- the temporary objects
	/** The engine's temporary objects that the screens open: 211 my position (我在这), 212 the recorded track, 244 a new model, 245 a new map animation. */
	@Implementation protected static boolean IS_TMP_OBJID(int objId) { return objId == 211 || objId == 212 || objId == 244 || objId == 245; }
	// ---- groups and teams, the direction of a message, a message's limits
	/** A group is an id the stand-in keeps as one ("Qun:"); a team is a group marked bTeam. */
	@Implementation protected static boolean IS_QUN_ID(long id) { return EngineStore.has("Qun:" + id); }
	@Implementation protected static boolean IS_TEAM_ID(long id) {
		VcUserQunDetail d = EngineStore.get("Qun:" + id);
		return d != null && d.uqi != null && d.uqi.bTeam != 0;
	}
	/** A kept message's direction (VcSrvMessage.direction): the friend's from 0 (what a delivered message has unless the server says otherwise; 2 its attachment being received), mine from 8 (10 being sent). */
	@Implementation protected static int SRV_MSG_DIR_FND_EXT_OK() { return 0; }
	@Implementation protected static int SRV_MSG_DIR_FND_NO_EXT_OK() { return 1; }
	@Implementation protected static int SRV_MSG_DIR_ME_OK() { return 8; }
	@Implementation protected static int SRV_MSG_DIR_ME_NO_EXT_OK() { return 9; }
	@Implementation protected static int SRV_MSG_DIR_ME_COMPLETING() { return 11; }
	@Implementation protected static int SRV_MSG_DIR_ME_FAILED() { return 12; }
	@Implementation protected static int SRV_MSG_DIR_ME_CANCEL() { return 13; }
	@Implementation protected static boolean IS_ME_SRV_MSG_DIR(int dir) { return dir >= SRV_MSG_DIR_ME_OK(); }
	/** Being received, being sent or completing. */
	@Implementation protected static boolean IS_DOING_SRV_MSG_DIR(int dir) { return dir == 2 || dir == 10 || dir == SRV_MSG_DIR_ME_COMPLETING(); }
	/** A message's bytes, unpacked and sent, go up to what a send of attachments takes (JNIODef.MAX_SEND_ATTA_BYTE_SIZE, 10 MB); its text up to 4 KB. */
	@Implementation protected static long MAX_UNZIP_MSG_LEN() { return JNIODef.MAX_SEND_ATTA_BYTE_SIZE; }
	@Implementation protected static long MAX_FNDMSG_LEN() { return JNIODef.MAX_SEND_ATTA_BYTE_SIZE; }
	@Implementation protected static long MAX_FND_MSG_TXT() { return 4096; }
	// ---- Mercator coordinate and conversion types, custom map fields
	/** The coordinate types with fixed projections, those the Mercator screens list codes for (JNIODef.e*_BEGIN to _END): Beijing 1954, Xian 1980, CGCS2000 and UTM. */
	@Implementation protected static boolean IS_FIXED_TMER_COORD_TYPE(int coordType) {
		return coordType == JniConstants.TMER_CT_BEIJING_1954 || coordType == JniConstants.TMER_CT_XIAN_1980 || coordType == JniConstants.TMER_CT_CGCS2000 || coordType == JniConstants.TMER_CT_UTM_WGS84;
	}
	/** The conversions by datum parameters, which take a direction mode (JniConstants.TMER_MODE_*): seven, added seven and simple parameters. */
	@Implementation protected static boolean IS_CONV_MODE_PARAM_TYPE(int iConvType) {
		return iConvType == JniConstants.CONV_TYPE_SEVEN_PARAM || iConvType == JniConstants.CONV_TYPE_ADD_SEVEN_PARAM || iConvType == JniConstants.CONV_TYPE_SIMP_PARAM;
	}
	/** A socket port: 0 to 65535, the range CusMapSetActivity states. */
	@Implementation protected static boolean IS_SOCKET_PORT_NUM(int port) { return port >= 0 && port <= 65535; }
	/** A custom map's version: any number from 0 up. */
	@Implementation protected static boolean IS_CUM_MAP_VER_OK(int version) { return version >= 0; }
	/** The highest digit of a custom map's host index (then a-f, A-F; ShadowJNIOCommon.GetCusMapHostIdx). */
	@Implementation protected static int CUS_MAP_HOST_IDX_MAX() { return 9; }
	// ---- system messages
	/** The requests that SystemMsgActivity answers: 1 and 2 a friend request, 111 and 112 a request to join a group. */
	@Implementation protected static boolean IS_SYSTEM_MSG_TYPE(int type) { return type == 1 || type == 2 || type == 111 || type == 112; }
	// ---- the types of the objects and settings a message carries
	/** The map objects: marks 7, tracks 8, areas 10, routes 11, shapes 13, models 20, groups 32, map animations 53. */
	@Implementation protected static boolean IS_SIGN_EXT_MSG_TYPE(int objType) { return java.util.Arrays.asList(7, 8, 10, 11, 13, 20, 32, 53).contains(objType); }
	/** The settings ChatActivity.openMsgItem imports: 34 track attributes, 35 Mercator schemes, 36 relate points, 37 custom maps, 42 relate schemes, 43 comment
	 *  templates, 44/45 fill patterns (picture, CAD), 47 toolbars, 48 the GEE service, 50 web plugins, 54 conversion plugins, 60 shape show schemes. */
	@Implementation protected static boolean IS_CFG_MSG_TYPE(int t) { return java.util.Arrays.asList(34, 35, 36, 37, 42, 43, 44, 45, 47, 48, 50, 54, 60).contains(t); }
}
