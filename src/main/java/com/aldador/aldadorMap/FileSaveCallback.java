package com.aldador.aldadorMap;

import com.aldador.aldadorLib.ExportCallback;

/** The file chosen: the (checked) relate points are written to it as an ovobj file. */
public class FileSaveCallback implements ExportCallback {
	final RelatePtMgrActivity act;

	public FileSaveCallback(RelatePtMgrActivity act) {
		this.act = act;
	}

	@Override
	public void onExport(String path, String name) {
		long msg = act.buildFindMsg(null);
		int[] err = new int[1];
		boolean ok = JNIOCommon.OvobjEncode(path, msg, null, err);
		JNIOMapSrv.FreeSrvMsg(msg, 1);
		DialogUtil.showMessage(act, null, ok ? path : JNIOCommon.GetOvobjDecodeErrTxt(err[0]));
	}
}
