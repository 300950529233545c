package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** The import kind: 0 clears the local objects first (asked), 1 imports directly. */
public class ImportTypeListener implements DialogInterface.OnClickListener {
	final SelectSignActivity act;

	public ImportTypeListener(SelectSignActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) act.confirmClearAll();
		else act.importSigns(false);
	}
}
