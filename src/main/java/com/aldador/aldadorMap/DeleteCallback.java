package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the checked relate points are removed (saved when the screen closes). */
public class DeleteCallback implements DialogInterface.OnClickListener {
	final RelatePtMgrActivity act;

	public DeleteCallback(RelatePtMgrActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.relatePts.removeIf(p -> p.bTmpCheck != 0);
		act.modified = true;
		act.refreshRows();
	}
}
