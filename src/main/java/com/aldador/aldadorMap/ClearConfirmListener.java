package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: every local object is cleared and the signs imported. */
public class ClearConfirmListener implements DialogInterface.OnClickListener {
	final SelectSignActivity act;

	public ClearConfirmListener(SelectSignActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.importSigns(true);
	}
}
