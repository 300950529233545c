/*
 * Declares static native helpers shared by the clients, in an abstract class with no Java state.
 * By name prefix they fall into several groups: the AddFndMsg* and GetFndMsgObjList* calls on
 * friend messages, the Free* and OmFree calls that take a handle and return nothing, and a get/set
 * pair for an error number with GetLastOvErrTxt1 and ResetLastOvErr. The rest are constructors for
 * objects and scripts, and VIP and group cost calculations that take and return plain numbers.
 */
package com.aldador.aldadorMap;

/**
 * Static native bindings for friend messages and the helpers shared by the clients.
 */
public abstract class JNIOmShare {
	public static native void AddFndMsgMsg(long idFndMsg, long idFndMsg1);
	public static native int AddFndMsgObjGroupTree(long idFndMsg, long lpThis);
	public static native int AddFndMsgObjItem(long idFndMsg, VcObjItem objItem);
	public static native long AddFndMsgSignObj(long idFndMsg, long idCfg, int nValue);
	public static native int CalVipUpgradeDays(int iVipLevel, int iVipStartTime, int iBindLimit, int vipLevel, int iVipUpgradeOb, int iAvailOb);
	public static native void CkFreeGroupItemTree(long idLst, boolean bFlag);
	/**
	 * InsertMemItem and EditMemItem both take the command array with cmdCount and pendingIndex and
	 * return a VcMapScriptCmd array. That array may differ from the one passed in, so the caller
	 * uses the result.
	 */
	public static native VcMapScriptCmd[] EditMemItem(VcMapScriptCmd[] mapScriptCmds, int cmdCount, int pendingIndex, int editCmdId, long editCmdArgv);
	public static native void FreeCommentTemplate(long idObj, int nValue, boolean bFlag);
	public static native void FreeMapObjItem(long lpMapData, int nValue, int nValue2);
	public static native void FreeSrvMsg(long idFndMsg, int nValue, boolean bFlag);
	/**
	 * Returns an untyped Object, while GetFndMsgObjListBuf returns a VcMemData for the same idLog,
	 * so callers cast this result.
	 */
	public static native Object GetFndMsgObjList(long idLog, int nValue);
	public static native VcMemData GetFndMsgObjListBuf(long idLog, int iType);
	public static native int GetLastOvErrNo();
	public static native String GetLastOvErrTxt1();
	public static native long GetVipAdjustTime(int vipLevel, long vipExpireTime, int targetVipLevel);
	public static native int GetVipUpgradeNeedOb(int iVipLevel, int iVipType, int iVipTime, int iBindLimit, int vipLevel, int coinType, int iDayBegin, int iVipUpgradeOb);
	public static native VcMapShape InitMapShape();
	public static native VcMapSign InitMapSign();
	public static native VcMapTrack InitMapTrack();
	public static native void InitShapeShowProj(VcShapeShowProj shapeShowProj);
	public static native VcMapScriptCmd[] InsertMemItem(VcMapScriptCmd[] mapScriptCmds, int cmdCount, int pendingIndex, int cmdId, long cmdArgv, int objId);
	public static native boolean IsLatlngNumber(byte[] strBa);
	public static native long MallocCpy(int dataLen, long lpData, int nValue);
	public static native int Myround(double dA);
	public static native long NewGroupItem(int nValue);
	public static native VcMapScriptCmd[] NewMapScriptCmd(VcMapScript mapScript);
	public static native VcMapScriptTrack[] NewMapScriptTrack(VcMapScript mapScript);
	public static native long NewObjGroup(byte[] buf);
	public static native void OmFree(long pData);
	public static native void ResetLastOvErr();
	public static native void SetLastOvErrNo(int nValue);
	public static native int CalcQunUpgradeNeedOb(int tmLimit, int nLimitCnt, int nLimitMb, int newTmLimit, int countLimit, int mbLimit);
	public static native long ChangeOsCloudCryptID(int nValue);
	public static native long DecodeMacIDString(byte[] strMachineCode);
	/**
	 * Works on byte arrays; JNIOmCompany.SendCmdByte takes a byte[] argument named hashPwd.
	 */
	public static native byte[] GetHashPwd(byte[] newPwd);
	public static native boolean IS_3D_VIEW_FND_MSG_TYPE(int iType);
	public static native boolean IS_EARN_OB_OPT_TYPE(int iOpFlag);
}
