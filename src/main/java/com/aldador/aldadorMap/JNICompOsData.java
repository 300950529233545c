/*
 * Declares static native methods only, with no fields or Java code, so behaviour, threading and
 * ownership rules all live in the native library. Data items, download and upload records and
 * attachments are referred to by long handles. The New methods hand out such handles, and the
 * matching Del methods take them back as arguments.
 */
package com.aldador.aldadorMap;

public class JNICompOsData {
	/**
	 * Unlike JNICompFavo, file names here cross as Java Strings rather than byte arrays.
	 */
	public static native void InitDownInfo(long pDown, boolean bHighSpeed, String sLocalFileName, long lDownSize, int iOsDataID, int iType, long [] pOsDataIdArray, String sAdditionSet);
	public static native void InitUploadInfo(long pUp, long qObjId,  long qDataId, long [] qDataIdFile, long qCutFirst, String sLocalFileName
	,long qTime, long qTb_id);
	public static native void InitUpdateInfo(long pUp, long [] ppObjID);
	public static native void InitCfaAttaInfo(long pUp, long [] lpAtta);
	public static native void InitQunDown(long pDown, String pszCurAccount, VcQunObjHdr [] pPtc);
	public static native void SaveOsDataToMainTree(long pOsDtaArray);
	/**
	 * Nothing here pairs LockData with UnLockData; balancing the calls, including when an
	 * exception is thrown, is left to callers.
	 */
	public static native void LockData();
	public static native void UnLockData();
	public static native long GetCod(long pCod, boolean bUdt);
	public static native int GetCodCount();
	public static native void GetCodLatlngGo(long pCod, VcLatLngLr pLatLngGp);
	public static native void DelCod(long []lId_local);
	public static native void DelAllCod();
	public static native void StartLayerThread();
	public static native boolean DelOsDataFromCompTree(long hOsData);
	public static native int GetDataType(int iSrcType, long hOsDataItem);
	public static native int DealCmd(long Proj, boolean bReport, int cmd, int paramType, int param, int param2, long param3);
	public static native void AddOsDataToCompTree(long lOsDataID);
	public static native String GetCodPwdCache(long lCodID);
	public static native int DealCfaCmd(long argOsData, int iCmdType, int iAtaId, int iNumHasFile, int iLenTextInfo, long lAtaIdInfo);
	/**
	 * The long returned here is the same kind of value DelCompFavAtta accepts, and nothing in Java
	 * tracks whether it has already been deleted.
	 */
	public static native long NewCompFavAtta();
	public static native int GetTotalDownload(long argOsDtaDown);
	public static native String GetCurDownPath(long argOsDtaDown);
	public static native void DelCompFavAtta(long argOsDataAtta);
	public static native void DelCompOsDownload(long argOsDtaDown);
	public static native long NewCompOsDownload();
	public static native void SetCompOsDataLoadFlag(long argOsDtaDown, int bAdd);
	public static native String GetUploadPerInfo(long pCfaAttaInfo, boolean bSimple, int iNameOff);
	public static native int GetNextItem(long hOsDtaItem, boolean bWithInfo);
	public static native int GetCfaNextItem(long hOsDtaItem);
	public static native String GetCfaShowText(long hOsDtaItem, int iMaxLen);
	public static native boolean CheckOsDataRight(long pOsDtaArray, long argObjPtc, int iRightItem);
}
