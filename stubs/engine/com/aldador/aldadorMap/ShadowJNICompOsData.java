// Part of the engine's stand-in (not the engine): the company cloud's transfers that the screens
// make with JNICompOsData, kept in EngineStore; the transfer of their parts is the engine's.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNICompOsData for the engine's stand-in. */
@Implements(JNICompOsData.class)
public class ShadowJNICompOsData {
	// ---- a transfer by its handle ("CompOsDownload:": what its upload was given, and whether the server took it)
	/** A new transfer: its handle, with no upload yet. */
	@Implementation protected static long NewCompOsDownload() { return ShadowJNIOConvObj.newHandle("CompOsDownload:", new Object[0]); }
	/** Keeps what the upload is given (its message, the merged attachments' message, the attachment ids and their length, its name, its folder, its group), not yet taken. */
	@Implementation protected static void InitUploadInfo(long pUp, long qObjId, long qDataId, long[] qDataIdFile, long qCutFirst, String sLocalFileName, long qTime, long qTb_id) {
		if (EngineStore.has("CompOsDownload:" + pUp)) EngineStore.put("CompOsDownload:" + pUp, new Object[] { qObjId, qDataId, qDataIdFile, qCutFirst, sLocalFileName, qTime, qTb_id, false });
	}
	/** Drops the transfer. */
	@Implementation protected static void DelCompOsDownload(long argOsDtaDown) { EngineStore.remove("CompOsDownload:" + argOsDtaDown); }
	/** The server's answer to an upload (param, its result): the parts are the engine's, so the upload is done (UPLOAD_DONE) when the answer has no error, else failed (-1); 0 for a transfer with no upload. A download's: dealDown. */
	@Implementation protected static int DealCmd(long Proj, boolean bReport, int cmd, int paramType, int param, int param2, long param3) {
		if (EngineStore.get("CompOsDownload:" + Proj) instanceof Down) return dealDown(Proj, param, param3);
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
	// ---- a download by its handle (its record under "CompOsDownload:": the chosen ids, the cloud path, the list's block, the item asked for, the items taken)
	/** What a download was given and how far it is. */
	static final class Down {
		boolean company;
		String path;
		long list;
		int count;
		long[] ids;
		int next;
		int done;
	}
	/** The download of the handle; null for another transfer. */
	private static Down down(long h) {
		Object o = EngineStore.get("CompOsDownload:" + h);
		return o instanceof Down ? (Down) o : null;
	}
	/** Keeps the chosen ids, the cloud path (sLocalFileName) and the list's block (lDownSize, iOsDataID records) of the transfer; nothing is asked for yet. */
	@Implementation protected static void InitDownInfo(long pDown, boolean bHighSpeed, String sLocalFileName, long lDownSize, int iOsDataID, int iType, long[] pOsDataIdArray, String sAdditionSet) {
		if (!EngineStore.has("CompOsDownload:" + pDown)) return;
		Down d = new Down();
		d.company = bHighSpeed;
		d.path = sLocalFileName;
		d.list = lDownSize;
		d.count = iOsDataID;
		d.ids = pOsDataIdArray;
		EngineStore.put("CompOsDownload:" + pDown, d);
	}
	/** Asks the server for the next chosen item (sent "GetNextItem": its id): DOWN_STATUS_PROGRESS, DOWN_STATUS_FINISHED when none is left; DOWN_STATUS_NONE for no download. */
	@Implementation protected static int GetNextItem(long hOsDtaItem, boolean bWithInfo) {
		Down d = down(hOsDtaItem);
		if (d == null) return CoordConst.DOWN_STATUS_NONE;
		if (d.ids == null || d.next >= d.ids.length) return CoordConst.DOWN_STATUS_FINISHED;
		ShadowJNIOmClient.sent("GetNextItem", d.company, d.ids[d.next]);
		return CoordConst.DOWN_STATUS_PROGRESS;
	}
	/** The server's answer for the item asked for (code, its block a message of objects as an upload sends it): its objects into the favourites under the folder named by the cloud path
	 *  ("/Team/": Team; the favourites themselves for the root "/"; ShadowJNIOMapSrv.folderNamed),
	 *  taken out as a chat message's are (ShadowJNIOCommon.GetSrvMsgObjItem); then the next item asked for (GetNextItem); an answer with an error ends the download (DOWN_STATUS_FINISHED). */
	static int dealDown(long h, int code, long block) {
		if (code < 0) return CoordConst.DOWN_STATUS_FINISHED;
		Down d = down(h);
		long objects = ShadowJNIOMapSrv.newGroupItem();
		if (ShadowJNIOCommon.GetSrvMsgObjItem(objects, block, -1)) {
			ShadowJNIOMapSrv.MergeObjGroupTreeToMainGroup1(objects, 0, true, true, ShadowJNIOMapSrv.folderNamed(d.path.replaceAll("^/+|/+$", "")));
			d.done++;
		}
		ShadowJNIOmShare.CkFreeGroupItemTree(objects, true);
		d.next++;
		EngineStore.put("CompOsDownload:" + h, d);
		return GetNextItem(h, true);
	}
	/** The items taken so far; 0 for another transfer. */
	@Implementation protected static int GetTotalDownload(long argOsDtaDown) {
		Down d = down(argOsDtaDown);
		return d == null ? 0 : d.done;
	}
	/** The cloud path and the name of the item asked for (the path alone past the last); "" for another transfer. */
	@Implementation protected static String GetCurDownPath(long argOsDtaDown) {
		Down d = down(argOsDtaDown);
		if (d == null) return "";
		VcOsCloudObjHdr h = d.next < d.ids.length ? ShadowJNIOConvObj.MyGetOsCloudObjHdr(ShadowJNIOmClient.GetOsCloudObjByID(d.company, d.list, d.count, d.ids[d.next])) : null;
		return d.path + (h != null ? EngineStore.utf8(h.strName) : "");
	}
	/** The type of the list's record at hOsDataItem; iSrcType as given without one. */
	@Implementation protected static int GetDataType(int iSrcType, long hOsDataItem) {
		VcOsCloudObjHdr h = hOsDataItem == 0 ? null : ShadowJNIOConvObj.MyGetOsCloudObjHdr(hOsDataItem);
		return h != null ? h.iType : iSrcType;
	}
	/** Whether the list's record at pOsDtaArray has every right of iRightItem (its iDataRight). */
	@Implementation protected static boolean CheckOsDataRight(long pOsDtaArray, long argObjPtc, int iRightItem) {
		VcOsCloudObjHdr h = ShadowJNIOConvObj.MyGetOsCloudObjHdr(pOsDtaArray);
		return h != null && (h.iDataRight & iRightItem) == iRightItem;
	}
}
