/*
 * Static helpers that mostly forward to the native classes JNIOCommon, JNIOMapSrv and JNIOMapLib.
 * Java strings are turned into byte arrays with oChg.SToU8 before each native call, and byte
 * arrays that come back are turned into strings with oChg.U8ToS. A few helpers add logic on the
 * Java side: the VIP level range check, the no-op check for the track flag, the zero-position
 * test, and the defaults for null text or a null format.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorLib.IL;

public class JCommon {
	
	/**
	 * Levels from 1 to max-1 become "VIP<n>", and anything else gets the normal-version text. With
	 * a maximum of 5, level 3 gives "VIP3", while 0 and 5 both give the normal name.
	 */
	public static String GetVipLevelName(int iLevel) {
		int iMaxVipLevel = JNIODef.GetMaxVipLevel();
		String strVipName;
		if (iLevel <= 0 || iLevel >= iMaxVipLevel) {
			strVipName = IL.getMl( "UTF8_NORMAL_VERSION");
		} else {
			strVipName = IL.fmtS("VIP%d", iLevel);
		}
		return strVipName;
	}

	/**
	 * The sign type must be mapped to its message type first, because the native lookup is keyed
	 * by message type.
	 */
	public static LatLngLv GetSignTypeObjLlGo(int nSignType, int nIndex) {
		int iObjType = JNIOCommon.SignTypeToMsgType(nSignType);
		return JNIOCommon.GetSignObjLlGo(iObjType, nIndex);
	}

	public static String GetSignObjTypeName(int iObjType) {
		byte[] bbName = JNIOCommon.GetSignObjTypeName(iObjType);
		return oChg.U8ToS(bbName);
	}
	
	//删除对象并记录该操作
	public static void DelRecordSignTypeObj(int nSignType, int nIndex){
		int iObjType = JNIOCommon.SignTypeToMsgType(nSignType);
		DelRecordSignObj(iObjType, nIndex);
	}
	
	/**
	 * The delete must sit between StartRecordObjOpt and EndRecordObjOpt. Moving it outside the
	 * pair, or reversing the calls, leaves it outside what is recorded.
	 */
	public static void DelRecordSignObj(int iObjType, int nIndex){
		JNIOMapSrv.StartRecordObjOpt();
		JNIOCommon.DelSignObj(iObjType, nIndex);
		JNIOMapSrv.EndRecordObjOpt();
	}
	public static String GetMapNameByID(int iMapType) {
		byte[] bbName = JNIOMapSrv.GetMapUtf8NameByID(iMapType);
		return oChg.U8ToS(bbName);
	}
	
	/**
	 * Returns false and skips the native setter when the flag is unchanged, so callers can tell
	 * whether anything changed. For example, the old flag 1 with the new flag 1 gives false.
	 */
	public static boolean SetRecordTrackFlag(int iFlag) {
		int iOldFlag = JNIOMapSrv.GetRecordTrackFlag();
		if(iOldFlag == iFlag) {
			return false;
		}
		JNIOMapSrv.SetRecordTrackFlag(iFlag);
		return true;
	}

	public static int DbGetCfgInt(String strName, int nDefault) {
		byte[] bbName = oChg.SToU8(strName);
		return JNIOMapSrv.DbGetCfgInt(bbName, nDefault);
	}
	public static boolean DbSetCfgInt(String strName, int nValue) {
		byte[] bbName = oChg.SToU8(strName);
		return JNIOMapSrv.DbSetCfgInt(bbName, nValue);
	}
	public static int DbGetMacCfgInt(String strName, int nDefault) {
		byte[] bbName = oChg.SToU8(strName);
		return JNIOMapSrv.DbGetMacCfgInt(bbName, nDefault);
	}
	public static boolean DbSetMacCfgInt(String strName, int nValue) {
		byte[] bbName = oChg.SToU8(strName);
		return JNIOMapSrv.DbSetMacCfgInt(bbName, nValue);
	}

	public static boolean IsZeroLlv(LatLngLv llv) {
		// The coordinates are compared against a tolerance of 0.000001 because they are doubles,
		// but the level must be exactly 0. For example, lat 0.0000005, lng 0 and level 0 counts as
		// zero, while level 1 does not. A null llv throws.
		if (Math.abs(llv.lat) < 0.000001 && Math.abs(llv.lng) < 0.000001 && llv.iLevel == 0)
			return true;
		return false;
	}

	public static String FormatLagLongTxt(double l) {
		// Uses the display format currently set in the map service.
		return FormatLagLongTxt(l, JNIOMapSrv.GetShowLatlangFmt());
	}

	public static String FormatLagLongTxt(double l, int iType) {
		byte[] bbInfo = JNIOCommon.FormatLagLongTxt(l, iType);
		return oChg.U8ToS(bbInfo);
	}
	
	public static void systemRmFile(String strPathName) {
		byte[] bbPathName = oChg.SToU8(strPathName);
		JNIOCommon.systemRmFile(bbPathName);
	}

	public static String hFmtBytes(long iBytes) {
		String strInfo = JNIOCommon.hfmtbytes(iBytes);
		// A null from the native formatter becomes an empty string, so callers never get null.
		if(strInfo == null) {
			strInfo = "";
		}
		return strInfo;
	}

	public static String GetVipTypeName(int iVipType, int iLevel){
		byte []bb = JNIOCommon.GetVipTypeName(iVipType, iLevel);
		String ss = oChg.U8ToS(bb);
		return ss;
	}
	public static String GetVipUserName(int iVipType, int iLevel) {
		byte []bb = JNIOCommon.GetVipUserName(iVipType, iLevel);
		String ss = oChg.U8ToS(bb);
		return ss;
	}

	public static String GetDeviceTypeName(int iType) {
		byte[] bb = JNIOCommon.GetDeviceTypeName(iType);
		return oChg.U8ToS(bb);
	}

	public static boolean DbSetMacCfgInt4(String strKey, int n1, int n2, int n3, int n4) {
		// Packs the four values in order into one array for the array overload.
		int []iarr = {n1, n2, n3, n4 };
		return DbSetMacCfgInt4(strKey, iarr);
	}

	public static boolean DbSetMacCfgInt4(String strKey, int []iarr) {
		byte[] bbKey = oChg.SToU8(strKey);
		return JNIOCommon.DbSetMacCfgInt4(bbKey, iarr);
	}

	public static boolean DbGetMacCfgInt4(String strKey, int []iarr) {
		byte[] bbKey = oChg.SToU8(strKey);
		return JNIOCommon.DbGetMacCfgInt4(bbKey, iarr);
	}

	public static void clearMacCfgValue(String strKey) {
		byte[] bbKey = oChg.SToU8(strKey);
		JNIOCommon.clearMacCfgValue(bbKey);
	}

	public static void SetDebugLogcat(boolean bDebug) {
		// The flag is stored in MyStaMem first, and that same field is what gets passed to the
		// native library, so the Java side and the native side hold the same value.
		MyStaMem.bDebugLogcat = bDebug;
		JNIOMapLib.SetDebugLogcat(MyStaMem.bDebugLogcat);
	}

	public static boolean IsSameFile(String str1, String str2) {
		byte[] barr1 = oChg.SToU8(str1);
		byte[] barr2 = oChg.SToU8(str2);
		return JNIOCommon.IsSameFile(barr1, barr2);
	}

	public static boolean IsSameDev(String str1, String str2) {
		byte[] barr1 = oChg.SToU8(str1);
		byte[] barr2 = oChg.SToU8(str2);
		return JNIOCommon.IsSameDev(barr1, barr2);
	}

	public static boolean IsDirInclusionRelation(String str1, String str2) {
		byte[] barr1 = oChg.SToU8(str1);
		byte[] barr2 = oChg.SToU8(str2);
		return JNIOCommon.IsDirInclusionRelation(barr1, barr2);
	}

	public static boolean hMoveDir(String strOld, String strNew) {
		byte[] barrOld = oChg.SToU8(strOld);
		byte[] barrNew = oChg.SToU8(strNew);
		return JNIOCommon.hMoveDir(barrOld, barrNew);
	}

	public static String GetBuyObUrl() {
		byte[] bb = JNIOCommon.GetBuyObUrl();
		return oChg.U8ToS(bb);
	}

	public static String GetMapTrackClass(int nIndex) {
		byte[] bb = JNIOCommon.GetMapTrackClass(nIndex);
		return oChg.U8ToS(bb);
	}
	public static String GetMapTrackDiffLevel(int nIndex) {
		byte[] bb = JNIOCommon.GetMapTrackDiffLevel(nIndex);
		return oChg.U8ToS(bb);
	}

	public static String GetObOptTypeStr(int iOptFlag) {
		byte[] bb = JNIOCommon.GetObOptTypeStr(iOptFlag);
		return oChg.U8ToS(bb);
	}

	public static String GetOviCoinType(int iType) {
		byte[] bb = JNIOCommon.GetOviCoinType(iType);
		return oChg.U8ToS(bb);
	}

	public static String GetOvSuportExtTxt() {
		byte[] bb = JNIOCommon.GetOvSuportExtTxt();
		return oChg.U8ToS(bb);
	}

	public static String GetPathFileName(String strPn) {
		byte[] bbPn = oChg.SToU8(strPn);
		byte[] bbFn = JNIOCommon.GetPathFileName(bbPn);
		return oChg.U8ToS(bbFn);
	}

	public static String GetPathNameExt(String strPn) {
		byte[] bbPn = oChg.SToU8(strPn);
		byte[] bbExt = JNIOCommon.GetPathNameExt(bbPn);
		String strExt = oChg.U8ToS(bbExt);
		// The extension is lower-cased, so "JPG" and "jpg" compare equal.
		return strExt.toLowerCase();
	}

	public static String hFmtDateTime(int nTime, String strFmt) {
		// A null format falls back to the default pattern given here.
		byte[] bFmt = oChg.SToU8(strFmt == null ? "yyyy-mm-dd hh:mi" : strFmt);
		byte[] bTime = JNIOCommon.hfmtdatetime(nTime, bFmt);
		return oChg.U8ToS(bTime);
	}

	public static String GetMacTypeStr(int iMacType) {
		byte[] bb = JNIOMapSrv.GetMacTypeStr(iMacType);
		return oChg.U8ToS(bb);
	}

	public static String FmtDistanceL(int iDist) {
		byte[] bb = JNIOCommon.FmtDistanceL(iDist);
		return oChg.U8ToS(bb);
	}
}
