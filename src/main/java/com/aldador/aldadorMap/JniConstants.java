package com.aldador.aldadorMap;

/**
 * Constants shared with the engine for coordinate conversion and device fences.
 */
public abstract class JniConstants {
	// CadArgActivity and CadArgImportActivity write 4 for a fixed projection (with iFixedProj) and 5 for CGCS2000;
	// the coordinate types are JNIODef.TMER_COORD_TYPE_*, which JNIOCommon.GetMerCoordType names for both Mercator screens.
	public static final int CONV_TYPE_FIXED_PROJ = 4;
	public static final int CONV_TYPE_BAND_CODE = 1;
	public static final int CONV_TYPE_SIMP_PARAM = 2;
	public static final int CONV_TYPE_SEVEN_PARAM = 3;
	public static final int CONV_TYPE_ROUND_GRID = 0;
	public static final int CONV_TYPE_ADD_SEVEN_PARAM = 5;
	public static final int TMER_CT_BEIJING_1954 = JNIODef.TMER_COORD_TYPE_JB54;
	public static final int TMER_CT_XIAN_1980 = JNIODef.TMER_COORD_TYPE_XA80;
	public static final int TMER_CT_UTM_WGS84 = JNIODef.TMER_COORD_TYPE_UTM;
	public static final int TMER_CT_CGCS2000 = JNIODef.TMER_COORD_TYPE_CGCS2000;
	public static final int TMER_CT_USER_DEFINE = JNIODef.TMER_COORD_TYPE_CUSTOM;
	public static final int TMER_MODE_DST_SRC = 0;
	public static final int TMER_MODE_SRC_DST = 1;
	public static final int TMER_MODE_OVTARGET = 2;
	public static final int USER_DEV_RAIL_FLAG_ENTER_ALERT = 1;
	public static final int USER_DEV_RAIL_FLAG_LEAVE_ALERT = 2;
}
