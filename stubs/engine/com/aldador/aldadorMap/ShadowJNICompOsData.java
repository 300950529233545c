// Part of the engine's stand-in (not the engine): the company cloud's transfers that the screens
// make with JNICompOsData, kept in EngineStore; the transfer of their parts is the engine's.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNICompOsData for the engine's stand-in. */
@Implements(JNICompOsData.class)
public class ShadowJNICompOsData {
	// ---- issue 46: a transfer by its handle ("CompOsDownload:": what its upload was given, and whether the server took it)
	/** A new transfer: its handle, with no upload yet. */
	@Implementation protected static long NewCompOsDownload() { return ShadowJNIOConvObj.newHandle("CompOsDownload:", new Object[0]); }
	/** Keeps what the upload is given (its message, the merged attachments' message, the attachment ids and their length, its name, its folder, its group), not yet taken. */
	@Implementation protected static void InitUploadInfo(long pUp, long qObjId, long qDataId, long[] qDataIdFile, long qCutFirst, String sLocalFileName, long qTime, long qTb_id) {
		if (EngineStore.has("CompOsDownload:" + pUp)) EngineStore.put("CompOsDownload:" + pUp, new Object[] { qObjId, qDataId, qDataIdFile, qCutFirst, sLocalFileName, qTime, qTb_id, false });
	}
	/** Drops the transfer. */
	@Implementation protected static void DelCompOsDownload(long argOsDtaDown) { EngineStore.remove("CompOsDownload:" + argOsDtaDown); }
	/** The server's answer to an upload (param, its result): the parts are the engine's, so the upload is done (UPLOAD_DONE) when the answer has no error, else failed (-1); 0 for a transfer with no upload. */
	@Implementation protected static int DealCmd(long Proj, boolean bReport, int cmd, int paramType, int param, int param2, long param3) {
		Object[] up = EngineStore.get("CompOsDownload:" + Proj);
		if (up == null || up.length == 0) return 0;
		if (param < 0) return -1;
		up[7] = true;
		EngineStore.put("CompOsDownload:" + Proj, up);
		return CoordConst.UPLOAD_DONE;
	}
	/** The upload's progress: its name and 0% until the server took it, 100% after; "" for a transfer with no upload. */
	@Implementation protected static String GetUploadPerInfo(long pCfaAttaInfo, boolean bSimple, int iNameOff) {
		Object[] up = EngineStore.get("CompOsDownload:" + pCfaAttaInfo);
		return up == null || up.length == 0 ? "" : up[4] + " " + (Boolean.TRUE.equals(up[7]) ? 100 : 0) + "%";
	}
}
