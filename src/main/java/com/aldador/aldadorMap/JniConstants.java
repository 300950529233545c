package com.aldador.aldadorMap;

/**
 * Constants shared with the engine for coordinate conversion and device fences.
 */
public abstract class JniConstants {
	public static final int CONV_TYPE_FIXED_PROJ = 0;
	public static final int CONV_TYPE_BAND_CODE = 1;
	public static final int CONV_TYPE_SIMP_PARAM = 2;
	public static final int CONV_TYPE_SEVEN_PARAM = 3;
	public static final int CONV_TYPE_ROUND_GRID = 4;
	public static final int CONV_TYPE_ADD_SEVEN_PARAM = 5;
	public static final int TMER_CT_BEIJING_1954 = 0;
	public static final int TMER_CT_XIAN_1980 = 1;
	public static final int TMER_CT_UTM_WGS84 = 2;
	public static final int TMER_CT_CGCS2000 = 3;
	public static final int TMER_CT_USER_DEFINE = 4;
	public static final int TMER_MODE_DST_SRC = 0;
	public static final int TMER_MODE_SRC_DST = 1;
	public static final int TMER_MODE_OVTARGET = 2;
	public static final int USER_DEV_RAIL_FLAG_ENTER_ALERT = 1;
	public static final int USER_DEV_RAIL_FLAG_LEAVE_ALERT = 2;
}
