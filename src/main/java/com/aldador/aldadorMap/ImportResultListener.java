/*
 * Button listener for the import result dialog. It dismisses the dialog and then finishes the
 * screen that showed it.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Closing the import result closes the screen. */
public class ImportResultListener implements DialogInterface.OnClickListener {
	final SelectSignActivity act;
	final int count;

	public ImportResultListener(SelectSignActivity act, int count) {
		this.act = act;
		this.count = count;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before the activity finishes so that it does not outlive its
		// window.
		dialog.dismiss();
		act.finish();
	}
}
