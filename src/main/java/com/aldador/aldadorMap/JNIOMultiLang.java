/*
 * Declares static native lookups that return Java Strings built by native code, with no Java
 * state. Most take a single int index and return the text the native side produces for it; the
 * last two take a device type, status or flag instead. No declaration sets a valid index range, so
 * what an out-of-range value yields, including whether null comes back, is decided entirely in
 * native code.
 */
package com.aldador.aldadorMap;

/**
 * Abstract with only static members, so callers use the class directly. Each call throws
 * UnsatisfiedLinkError unless its native implementation has been linked first.
 */
public abstract class JNIOMultiLang {
	/**
	 * Each of these single-index lookups returns a String rather than bytes, so any encoding work
	 * happens in native code and callers get ready Java text.
	 */
	public static native String GetMapObjSyncTxt(int nIdx);
	public static native String GetCusMapProtoName(int nIdx);
	public static native String GetAutoBakTxt(int nIdx);
	public static native String GetBakAllFavErr(int nIdx);
	public static native String GetBatModifyNameRuleTxt(int nIdx);
	public static native String GetBatModifyNameNumPosTxt(int nIdx);
	public static native String GetBatModifyReplaceModeTxt(int nIdx);
	public static native String GetBindTelText(int nIdx);
	public static native String GetReqTelSnText(int nIdx);
	public static native String GetLoginErrTxt(int nIdx);
	public static native String GetElevDataTypeTxt(int nIdx);
	public static native String GetSignTxtStaTxt(int nIdx);
	public static native String GetSignCommentAlignTxt(int nIdx);
	public static native String GetQunStaFlagTxt(int nIdx);
	public static native String QunStaShowFlagTxt(int nIdx);
	public static native String GetOsCloudSetErrString(int nIdx);
	public static native String GetSetCloudAttaErrTxt(int nIdx);
	public static native String GetSrvPicExistTxt(int nIdx);
	public static native String GetExtDevTypeTxt(int nIdx);
	public static native String GetExtDevSubTypeAprsTxt(int nIdx);
	public static native String GetHttpProxTypeTxt(int nIdx);
	public static native String GetCusMapTileType(int nIdx);
	public static native String GetMarkShowStyleTxt(int nIdx);
	public static native String GetCusMapImgType(int nIdx);
	public static native String GetSrhObjOptTxt(int nIdx);
	public static native String GetAprsDataFmtTxt(int nIdx);
	public static native String GetEllipsoidName(int nIdx);
	public static native String GetMerConvTypeTxt(int nIdx);
	public static native String GetDnsCacheTypeTxt(int nIdx);
	public static native String GetMerModeTxt(int nIdx);
	public static native String GetMapManagerErrTxt(int nIdx);
	public static native String GetMapDbTypeTxt(int nIdx);
	public static native String GetFontOptTxt(int nIdx);
	public static native String GetLengthTypeTxt(int nIdx);
	public static native String GetExtBleModeTxt(int nIdx);
	public static native String GetCgj02ModeTxt(int nIdx);
	public static native String GetCusMapCoordType(int nIdx);
	/**
	 * Unlike the lookups above, this one takes two ints, a device type and an extended status, so
	 * the text can depend on both together.
	 */
	public static native String GetExtDevExtStatus(int nDevType, int nExtStatus);
	public static native String GetExtDevShowFlag(int nFlag);
	
}
