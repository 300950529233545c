package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the relate points read from the file are added. */
public class ImportCallback implements DialogInterface.OnClickListener {
	final RelatePtMgrActivity act;
	final VcCadCoordAdj[] points;

	public ImportCallback(RelatePtMgrActivity act, VcCadCoordAdj[] points) {
		this.act = act;
		this.points = points;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.addRelatePts(points);
		act.modified = true;
		act.refreshRows();
	}
}
