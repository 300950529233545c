/*
 * Declares static JNI entry points, implemented in native code, that move engine data to and from
 * Java objects; the abstract class holds no state. Engine objects cross as long handles.
 * CresdaMgrNewObj, HImageNewObj, OExifNewObj, NewObjDwordSet, NewObjItem and NewGetLlElevObjN each
 * return a long that related methods take as their first argument, and the getters hand back Vc*
 * objects or arrays.
 */
package com.aldador.aldadorMap;

/**
 * Static native bindings that turn engine-side buffers into Java value objects and back.
 */
public abstract class JNIOConvObj {
	public static native void CresdaMgrFreeObj(long sessionHandle);
	public static native int CresdaMgrGetGeRunStep(long sessionHandle);
	public static native String CresdaMgrGetSession(long sessionHandle);
	public static native void CresdaMgrGetToken(long sessionHandle, String strUsername, String strPassword, boolean bFlag);
	/**
	 * Returns the long that every other CresdaMgr* method takes as sessionHandle.
	 */
	public static native long CresdaMgrNewObj();
	public static native void CresdaMgrStopCre(long sessionHandle, boolean bFlag);
	public static native void DelDwordSetId(long hObjIdSet, long hObjIdSetEx);
	/**
	 * Takes a set handle, such as the one NewObjDwordSet returns, and returns an int array.
	 */
	public static native int[] DwordSetToIntList(long hObjIdSet);
	public static native void FreeObjDwordSet(long lpRelateSet);
	public static native VcGetLlElevObj[] GetLlElevObj(long m_hElevObj, int m_iElevPtCnt);
	public static native VcMapTrackAdvAttr GetMapTrackAdvAttrObj(long lpTmp);
	public static native int GetSizeOfOsCloudObjHdr();
	public static native VcTrackClass GetTrackClassObj(long lpMapTrackStyleArray, int nCntStyle, int nValue);
	/**
	 * Array form of GetTrackClassObj over nCntStyle entries. NewTrackClassObjArrP goes the other
	 * way: it takes a VcTrackClass array and returns a long.
	 */
	public static native VcTrackClass[] GetTrackClassObjArr(long lpMapTrackStyleArray, int nCntStyle);
	public static native void HImageDecodeExtByteArray(long imgHandle, byte[] imageData, int nValue, boolean bFlag);
	public static native byte[] HImageEncodeToByteArray(long imgHandle, int nValue);
	public static native VcSize HImageGetImageSize(long imgHandle);
	/**
	 * Returns the handle that the other HImage* methods here take as imgHandle, including
	 * HImageResampleH.
	 */
	public static native long HImageNewObj();
	public static native VcCompUserItemData MyGetCompUserItemData(long tempId, int nValue);
	public static native VcGpsDevCount[] MyGetGpsDevCount(long unitId, int gpsCountTotal);
	public static native VcGpsMacName MyGetGpsMacName(long dataPtr, int i);
	public static native VcGpsTrackSet MyGetGpsTrackSet(long plUser, int nValue);
	public static native VcMacVipInfo[] MyGetMacVipInfo(long lArg, int iArg);
	public static native VcOsCloudObjHdr MyGetOsCloudObjHdr(long lpObj);
	public static native VcQunHisStaGet MyGetQunHisSta(long idUsr, int i);
	public static native VcUserQunInfo MyGetQunInfo(long u64Param0, int i);
	public static native VcQunObjHdr MyGetQunObjHdr(long resend, int i);
	public static native VcUserDevEvent MyGetUserDevEvent(long lDataHandle, int i);
	public static native long NewGetLlElevObjN(int m_iCurPtCnt);
	public static native long NewObjDwordSet();
	public static native long NewObjItem();
	public static native long NewTrackClassObjArrP(VcTrackClass[] classes);
	public static native VcOExifInfo OExifGetExifInfo(long objId);
	public static native void OExifLoadFromByteArray(long objId, byte[] inBuf);
	/**
	 * Returns the handle that OExifLoadFromByteArray, OExifGetExifInfo, OExifEditGps,
	 * OExifEditCaptureDate and OExifSaveToByteArray take as objId.
	 */
	public static native long OExifNewObj();
	public static native byte[] OExifSaveToByteArray(long objId, byte[] logData);
	public static native void SetObjItemCoord(long objPtr, boolean bCgcs2000);
	public static native void HImageResampleH(long imgHandle, int cx, int cy);
	public static native VcLatLngPoint MyGetLatLngPoint(long pPoints, int i);
	public static native VcMapTrackPoint[] MyGetLatLngPointArray(long pMtp, int nMtp);
	public static native VcQunMemberInfo MyGetQunMemberInfo(long lpQmi, int i);
	public static native VcReqHistoryGps MyGetReqHistoryGps(long dataPtr, int nValue);
	public static native void OExifEditCaptureDate(long objId, int nValue);
	public static native void OExifEditGps(long objId, double lat, double lng, int nValue);
	/**
	 * Takes hElev before pMtp, while SetMapTrackPointAltiByGetLlElev takes pMtp first. Both are
	 * long, so swapped arguments still compile.
	 */
	public static native void SetGetLlElevDataByMapTrackPoint(long hElev, long pMtp, int iPtCnt);
	public static native void SetMapTrackPointAltiByGetLlElev(long pMtp, long hElev, int iPtCnt);
}
