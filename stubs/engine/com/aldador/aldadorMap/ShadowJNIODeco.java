// Part of the engine's stand-in (not the engine): the records a server reply's block holds, as
// JNIODeco reads them out.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIODeco for the engine's stand-in. */
@Implements(JNIODeco.class)
public class ShadowJNIODeco {
	/** The users a user search found: the records in the reply's block (an engine block, kept under "Mem:" and its handle). */
	@Implementation protected static FndInfo[] decodeFndInfoArray(long offset, int bytes) { return EngineStore.get("Mem:" + offset); }

	// ---- sign-in and phone-binding replies
	/** The accounts a sign-in offers to choose from (command 26): the records in the reply's block ("Mem:"); none when it holds none. */
	@Implementation protected static VcCompSelect[] decodeCompSelectArray(long pckAddr, int pckLen) {
		VcCompSelect[] l = EngineStore.get("Mem:" + pckAddr);
		return l != null ? l : new VcCompSelect[0];
	}
	/** The phone number of a bind reply (command 446): the record in the reply's block ("Mem:"). */
	@Implementation protected static String decodetagUserBindTelReqTel(long data, int dataLen, int lVal) {
		return EngineStore.utf8(EngineStore.getOrEmpty("Mem:" + data, VcUserBindTel.class).strTel);
	}

	// ---- cloud data, object shares, Alipay orders and the QR login code: each reply's records kept under "Mem:" and the address they start at
	/** The long at byte offset nValue of a block of longs (a long[] under "Mem:" and its address); 0 when there is none. */
	@Implementation protected static long decodeLong(long wParam64, int uParam, int nValue) {
		Object l = EngineStore.get("Mem:" + wParam64);
		return l instanceof long[] && nValue >= 0 && nValue / 8 < ((long[]) l).length ? ((long[]) l)[nValue / 8] : 0;
	}
	/** The cloud folders of a reply (commands 330, 398). */
	@Implementation protected static VcSrvObjGroupInfo[] decodeSrvObjGroupInfoArray(long dataPtr, int dataLen) { return EngineStore.get("Mem:" + dataPtr); }
	/** The children of a folder (command 332), after the reply's 8-byte parent id. */
	@Implementation protected static VcSrvObjGroupChildList[] decodeVcSrvObjGroupChildListArray(long offItem, int ep) { return EngineStore.get("Mem:" + offItem); }
	/** The page of an object-info reply (command 342); an empty one when the block holds none. */
	@Implementation protected static VcGetSrvObjDataInfo decodeGetSrvObjDataInfo(long dataPtr, int dataLen) { return EngineStore.getOrEmpty("Mem:" + dataPtr, VcGetSrvObjDataInfo.class); }
	/** The size of that page record (its four ints); the object infos follow it. */
	@Implementation protected static int offsetGetSrvObjDataInfo() { return 16; }
	/** The object infos of a reply (command 342), after its page record. */
	@Implementation protected static VcSrvObjDataInfo[] decodeSrvObjDataInfoArray(long offItem, int leftLen) { return EngineStore.get("Mem:" + offItem); }
	/** The friends an object is shared with (command 392). */
	@Implementation protected static VcUserObjShare[] decodeUserObjShareArray(long longValue, int nLen, int arg1) { return EngineStore.get("Mem:" + longValue); }
	/** The Alipay order of a coin purchase (command 284). */
	@Implementation protected static VcBuyObFromAlipay decodeBuyObFromAlipay(long ptrHigh, int ptrLow) { return EngineStore.get("Mem:" + ptrHigh); }
	/** The QR login state of a reply (command 654); an empty one when the block holds none. */
	@Implementation protected static VcUserTokenOpt decodeUserTokenOpt(long pckAddr, int pckLen) { return EngineStore.getOrEmpty("Mem:" + pckAddr, VcUserTokenOpt.class); }
	// ---- group, group message, fence and device command replies
	/** The group of a create or upgrade reply (command 542): the record in the reply's block ("Mem:"). */
	@Implementation protected static VcUserQunInfo decodeUserQunInfo(long lw, int bufsize) { return EngineStore.get("Mem:" + lw); }
	/** Which group's messages a reply (command 556) brings: the record in the reply's block ("Mem:"). */
	@Implementation protected static VcGetQunMsgGet decodeGetQunMsgGet(long wParam64, int uParam) { return EngineStore.get("Mem:" + wParam64); }
	/** A device's fences (command 82): the records in the reply's block ("Mem:"). */
	@Implementation protected static VcUserDevRailDetail[] decodeUserDevRailDetailArray(long lParam, int arg3) { return EngineStore.get("Mem:" + lParam); }
	/** A device's mode reply (command 506): the record in the reply's block ("Mem:"). */
	@Implementation protected static VcOutDevCmd decodeOutDevCmd(long lP, int nLen) { return EngineStore.get("Mem:" + lP); }
}
