package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed share of the relate points: to friends, or (custom) into a file. */
public class ShareCallback implements DialogInterface.OnClickListener {
	final RelatePtMgrActivity act;
	final boolean custom;

	public ShareCallback(RelatePtMgrActivity act, boolean custom) {
		this.act = act;
		this.custom = custom;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (custom) act.chooseExportFile();
		else act.showFindResult();
	}
}
