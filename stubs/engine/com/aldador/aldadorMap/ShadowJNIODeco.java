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

	// ---- issue 54: sign-in and phone-binding replies
	/** The accounts a sign-in offers to choose from (command 26): the records in the reply's block ("Mem:"); none when it holds none. */
	@Implementation protected static VcCompSelect[] decodeCompSelectArray(long pckAddr, int pckLen) {
		VcCompSelect[] l = EngineStore.get("Mem:" + pckAddr);
		return l != null ? l : new VcCompSelect[0];
	}
	/** The phone number of a bind reply (command 446): the record in the reply's block ("Mem:"). */
	@Implementation protected static String decodetagUserBindTelReqTel(long data, int dataLen, int lVal) {
		return EngineStore.utf8(EngineStore.getOrEmpty("Mem:" + data, VcUserBindTel.class).strTel);
	}

	// ---- issue 58: group, group message, fence and device command replies
	/** The group of a create or upgrade reply (command 542): the record in the reply's block ("Mem:"). */
	@Implementation protected static VcUserQunInfo decodeUserQunInfo(long lw, int bufsize) { return EngineStore.get("Mem:" + lw); }
	/** Which group's messages a reply (command 556) brings: the record in the reply's block ("Mem:"). */
	@Implementation protected static VcGetQunMsgGet decodeGetQunMsgGet(long wParam64, int uParam) { return EngineStore.get("Mem:" + wParam64); }
	/** A device's fences (command 82): the records in the reply's block ("Mem:"). */
	@Implementation protected static VcUserDevRailDetail[] decodeUserDevRailDetailArray(long lParam, int arg3) { return EngineStore.get("Mem:" + lParam); }
	/** A device's mode reply (command 506): the record in the reply's block ("Mem:"). */
	@Implementation protected static VcOutDevCmd decodeOutDevCmd(long lP, int nLen) { return EngineStore.get("Mem:" + lP); }
}
