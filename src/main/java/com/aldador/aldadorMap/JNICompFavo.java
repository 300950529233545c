/*
 * Declares static native entry points only, with no Java state or logic, so every call goes
 * straight into a native library that must already be loaded and linked, or the JVM throws
 * UnsatisfiedLinkError. Objects and items cross the boundary as int or long IDs and handles.
 * Several methods take arrays whose contents native code can fill in for the caller, as with the
 * byte buffer that GetAutoBackupFavDir fills in ImportBackupActivity.
 */
package com.aldador.aldadorMap;

public class JNICompFavo {
	public static native boolean Load();
	public static native boolean IsLoad();
	public static native void UnLoad();
	public static native void SetObjChange(int iObjID, boolean bDate);

	public static native int CheckCanAddToGroup(int pObjItem);
	public static native boolean CheckOflCanSortByLocalID(int pObjItem, boolean []pBoolArray);
	/**
	 * Item counts are passed separately from the arrays, and Java does not check that iObjNum
	 * matches their lengths.
	 */
	public static native int CheckCopyToLocalFavorite(boolean bLocalID, int [] pObjID_Source, int [] pObjID_Target, int iObjNum, int [] pObjItem_hRet);
	public static native int CheckMoveObjItemInOfl(boolean bLocalID, int [] pObj_ID, int [] pObjID_MoveTo_sttPrt, int pObjItem_moveTo, boolean bIsPrior);
	public static native int CheckDelObjItemInOfl(boolean bLocalID, int [] pObj_ID, int [] pObjID_Delete_sttPrt);
	public static native long [] GetNeedDownloadAttaId();
	public static native long [] GetNeedUploadAttaId(boolean [] pIsTreeEmpty);
	public static native long GetIdSrv();
	public static native String GetRunStatusChar();
	public static native int GetCompFavoriteTreeUpdate(int pData);
	public static native int GetCannotOptFirstObjId(int hObjItem, int [] pAuth);
	public static native int GetCannotLoadObjId(boolean bFst, int [] pId,boolean [] pLoadStart);
	public static native String GetErrByErrCode(int nErrCode);
	public static native void EndUploadAttaOne(long lAttaID);
	public static native int SetCompFavoriteTreeUpdate(int bUpdate);
	public static native void SetSyncFlag(int iSynID);
	public static native boolean IsLogin();
	public static native boolean SocketIsLogin();
	public static native boolean IsSyncingSrv();
	public static native void DelAllOflAndDb();
	public static native VcObjItem GetObjItemFromOflByLocalID(int iLocalID);
	public static native boolean SortOflGroup(int iPrtLocalID, int iSortType);
	public static native boolean CheckObjCanCopy(int iLocalID);
	public static native boolean CheckObjCanModify(int iLocalID);
	public static native int SendSetObjAttaData(long lAtaID, int pHttpOutData);
	/**
	 * Paths cross as byte arrays here, matching ImportBackupActivity, where StringUtil.toBytes
	 * converts a String before a native call.
	 */
	public static native boolean CopyFromObjItem(int iLocalID_dst, long iLocalID_src, byte [] pszFavPath);
	public static native int SetObjMapTrackInfo(int iLocalID, int iAuth, VcMapObjCommonAttr pCommonAttr, VcMapTrackUniqueAttr pUniqueAttr);
	public static native int SetObjMapShapeInfo(int iLocalID, int iAuth, VcMapObjCommonAttr pCommonAttr, VcMapShapeUniqueAttr pUniqueAttr);
	public static native int SetObjMapGroupInfo(int iLocalID, int iAuth, VcMapObjCommonAttr pCommonAttr, VcMapGroupUniqueAttr pUniqueAttr);
	public static native int SetObjMapSignInfo(int iLocalID, int iAuth, VcMapObjCommonAttr pCommonAttr, VcMapSignUniqueAttr pUniqueAttr);
	public static native int SetObjMapDirectionsInfo(int iLocalID, int iAuth, VcMapObjCommonAttr pCommonAttr, VcMapDirectionsUniqueAttr pUniqueAttr);
	public static native int SetObjMapScriptInfo(int iLocalID, int iAuth, byte [] sScriptPathNameExt, byte [] sScriptContent, VcMapScriptCmd [] pScriptSrc, int iScriptCmdNum, VcMapScriptTrack [] pScriptDst, int iScriptTrackNum);
	public static native void StartUploadAtta();
	public static native void StopUploadAtta();
	/**
	 * Takes one input array and a count plus five more arrays; since Java passes array references,
	 * native code can write results into them and the caller sees the changes.
	 */
	public static native boolean CheckCanCopy(int [] pObjItem, int iObjNum,
		int [] pObjItem_canCopy, int [] pObjItem_canCopy_sttPos, int [] pObjItem_canCopy_num, int [] pObjItem_cantCopy);
	public static native void LoadGroup(boolean bLoad, int []pGroupID);
	/**
	 * pObjID is a single long while ppObjID is an int array, so the two ID arguments are not
	 * interchangeable.
	 */
	public static native void ApplyBatchObjItemModify(int iObjNum, long pObjID, VcMapObjModifty pCommonAttr, int [] ppObjID);
	/**
	 * The group name is taken as a String but the path as bytes, so callers must convert only the
	 * path.
	 */
	public static native boolean CreateNewGroup(int iType, String pszName, byte[] sPathName);
}
