package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the selected signs are imported over the existing ones. */
public class ImportConfirmListener implements DialogInterface.OnClickListener {
	final SelectSignActivity act;
	final int count;

	public ImportConfirmListener(SelectSignActivity act, int count) {
		this.act = act;
		this.count = count;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.importSelected();
	}
}
