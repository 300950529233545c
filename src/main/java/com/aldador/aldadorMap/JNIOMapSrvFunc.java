/*
 * Declares static native helpers of the map service in an abstract class with no Java state.
 * Engine buffers pass in as long handles such as lpObjBuf, lpObjItem, groupItem and objPtr, while
 * plain ids pass as int and text as either String or byte arrays. Several methods also take array
 * arguments that native code can write into, since Java arrays are passed by reference. Examples
 * are the int arrays of GetModelTriangleLimit and the String arrays of GetCommentTemplateHtml.
 */
package com.aldador.aldadorMap;

/**
 * Static native helpers of the map service that read or change object buffers and built-in images.
 */
public abstract class JNIOMapSrvFunc {
	public static native String ChangeCommentTemplateName(String str, String cTempTitle);
	public static native boolean CheckObjShowLevel(int iShowLevel, int iShowLevelMax);
	public static native boolean ClearObjItemGpsEvent(long lpObjItem, boolean bFlag);
	public static native int ConvTypeBitToObjType(int rt);
	public static native boolean CreateCadOffsetTrack(int objId, double dMiter, int nSelMap, int iEndType, boolean bFlag);
	public static native int DecodeDbSignImgListFromSrvMsg(long pSrvMsg, long[] pList);
	public static native void DelSelectedObjItem(long groupItem, boolean bFlag);
	public static native void DeleteLoadCommentHtmlAttachment(byte[] commentHtmlData);
	public static native VcShapeFillCadPattern FindShapeFillCadPatternById(int id, byte[] buf);
	/**
	 * FindShapeShowProjById returns a VcShapeShowProj, while FindShapeShowProjByName returns an
	 * int and takes the name as bytes, so the two lookups report their result in different forms.
	 */
	public static native VcShapeShowProj FindShapeShowProjById(VcShapeShowProj[] schemeProjs, int idShowScheme);
	public static native int FindShapeShowProjByName(VcShapeShowProj[] shapeShowProjList, byte[] abName);
	public static native void FreeDbSignImgListP(long pList, int iCnt, boolean bFlag);
	public static native byte[] GetAldadorInnerImgBuf(int nValue, int iScale);
	/**
	 * Takes one source String and three String arrays that native code can write into, and returns
	 * an int.
	 */
	public static native int GetCommentTemplateHtml(String strSrc, String[] strName, String[] strHtmlTmp, String[] strFirstPageTmp);
	public static native int GetCurrentRunUsec(boolean bFlag, byte[] buf);
	public static native double GetLevelSuggestEyeDist(int iLevel);
	public static native int GetLoadedObjItemTypeCnt(long objPtr, int nValue, byte[] buf);
	public static native int GetMapCoordType(int map_type);
	/**
	 * pcount and pcount_limit are int arrays, so values can come back through them beside the int
	 * return.
	 */
	public static native int GetModelTriangleLimit(int[] pcount, int[] pcount_limit);
	public static native byte[] GetObjAuxImgBuf(int nValue, int iconScale);
	public static native int GetObjIteTreemTypeBitCnt(long objPtr, int nValue, boolean bFlag);
	/**
	 * The caller allocates typeBits, since native code cannot resize a Java array.
	 * GetObjIteTreemTypeBitCnt, called with the same objPtr and flag, returns an int.
	 */
	public static native void GetObjIteTreemTypeBitValue(long objPtr, int[] typeBits, boolean bFlag);
	/**
	 * These four take a Vc* object the caller creates and return void, so anything they produce
	 * reaches Java only through that object's fields.
	 */
	public static native void GetOm3dPopTourImgDefault(VcOm3dPopTourImg popTourImg);
	public static native void GetOm3dPopTourTextDefault(VcOm3dPopTourText popTourText);
	public static native void GetOm3dTourSetDefault(VcOm3dTrackTrouSet trackTrouSet);
	public static native void GetOm3dTourSetExtDefault(VcOm3dTrackTrouSetExt trackTrouSetExt);
	public static native String GetOmapWebInitJson(int objId, boolean bFlag);
	public static native byte[] GetPatternNameByID(boolean cadMode, int dwPatternId);
	public static native int GetnTotalUse();
	public static native boolean IsMapTypeSupport3D(int nMapType);
	public static native String MakeCommentTemplateSave(String strHtml, String strTmName, String html);
	public static native boolean MemcmpShapeShowProj(VcShapeShowProj orignalProj, VcShapeShowProj pSel);
	public static native String OV_CT_SHP_NAME();
	/**
	 * RecalcShapeShowProjId and RefreshMapScriptCmdListTime each take an array and return one of
	 * the same type. The returned array may be a different object, so callers read the result from
	 * it.
	 */
	public static native VcShapeShowProj[] RecalcShapeShowProjId(VcShapeShowProj[] schemeProjs);
	public static native VcMapScriptCmd[] RefreshMapScriptCmdListTime(VcMapScriptCmd[] mapScriptCmds, boolean bFlag, int objId);
	public static native void SelectObjItemByID(long groupItem, int[] pList);
	public static native void SetData(int nValue, int nValue2, byte[] buf);
	public static native void StartRunCmdThread();
	public static native void StopRun(boolean bFlag);
	public static native void AddObjItemToGroup(long lpObjBuf, int nValue, long lpRelateSet, boolean bFlag);
	public static native byte[] CheckAndLoadCommentHtmlAttachment(long lpObjBuf);
	public static native byte[] CheckAndLoadCommentHtmlOmapAttachment(long lpObjBuf);
	public static native VcMacVipInfo DecodeVipRegCode(byte[] macCodeInput, byte[] regCodeInput);
	public static native void FillObjObjIdHash(long lpThis, long hObjIdSetEx, int nValue);
	public static native VcMapTrackCircleAttr GetMapTrackBufCircleAttr(long lpObjBuf, int nValue);
	public static native VcMapTrackEllipseAttr GetMapTrackBufEllipseAttr(long lpObjBuf, int nValue);
	public static native int SetMapObjBufShowState(long lpObjBuf, int iType, int nValue);
}
