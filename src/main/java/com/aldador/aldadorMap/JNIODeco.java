/*
 * Declares static native decoders in an abstract class with no state. Every decode* method takes a
 * long followed by an int, and four of them take a second int. Most return a Vc* object or an
 * array of objects, while the three offset* methods take no arguments and return an int each.
 */
package com.aldador.aldadorMap;

/**
 * Static native bindings that decode server reply buffers into Java value objects.
 */
public abstract class JNIODeco {
	public static native VcBindExtDevice decodeBindExtDevice(long lArg, int iArg);
	public static native VcBuyObFromAlipay decodeBuyObFromAlipay(long ptrHigh, int ptrLow);
	public static native VcCompSelect[] decodeCompSelectArray(long pckAddr, int pckLen);
	public static native FndInfo[] decodeFndInfoArray(long offset, int bytes);
	public static native VcGetQunMsgGet decodeGetQunMsgGet(long wParam64, int uParam);
	public static native VcGetQunObjList decodeGetQunObjList(long dataPtr, int dataLen);
	/**
	 * Returns void and takes only primitives, so nothing decoded comes back to Java through this
	 * call.
	 */
	public static native void decodeLogin3rdAuthReply(long pckAddr, int pckLen);
	/**
	 * The only decoder that returns a number rather than an object, and one of the four that take
	 * a second int.
	 */
	public static native long decodeLong(long wParam64, int uParam, int nValue);
	public static native VcMsgFileHdr decodeMsgFileHdr(long lpMsg, int nMsgLen);
	public static native VcObjAtta decodeObjAtta(long dataPtr, int dataLen);
	public static native VcOutDevCmd decodeOutDevCmd(long lP, int nLen);
	public static native VcReqDirectConnFnd decodeReqDirectConnFnd(long lpMsg, int nMsgLen);
	public static native VcSrhSignImgHdr decodeSrhSignImgHdr(long pExtraData, int cbExtraData);
	public static native VcSrvObjDataInfo[] decodeSrvObjDataInfoArray(long offItem, int leftLen);
	public static native VcSrvObjLimit decodeSrvObjLimit(long uParaExt, int iSizeExt);
	public static native VcStartDirectConnFnd decodeStartDirectConnFnd(long lpMsg, int nMsgLen);
	/**
	 * decodeUserAttaShareArray and decodeUserObjShareArray have the same (long, int, int)
	 * signature, so only the method name decides the result type.
	 */
	public static native VcUserAttaShare[] decodeUserAttaShareArray(long longValue, int nLen, int arg1);
	public static native VcUserDevRailDetail[] decodeUserDevRailDetailArray(long lParam, int arg3);
	public static native VcUserObjAtta[] decodeUserObjAttaArray(long uParaExt, int iSizeExt);
	public static native VcUserObjShare[] decodeUserObjShareArray(long longValue, int nLen, int arg1);
	public static native VcUserQunInfo decodeUserQunInfo(long lw, int bufsize);
	public static native VcUserTokenOpt decodeUserTokenOpt(long pckAddr, int pckLen);
	public static native VcSrvObjGroupChildList[] decodeVcSrvObjGroupChildListArray(long offItem, int ep);
	public static native int offsetGetSrvObjDataInfo();
	public static native int offsetGpsTrackSet();
	public static native int offsetReqHistoryGps();
	public static native VcGetSrvObjDataInfo decodeGetSrvObjDataInfo(long dataPtr, int dataLen);
	public static native VcSrvObjGroupInfo[] decodeSrvObjGroupInfoArray(long dataPtr, int dataLen);
	/**
	 * The only decoder here that returns a String.
	 */
	public static native String decodetagUserBindTelReqTel(long data, int dataLen, int lVal);
}
