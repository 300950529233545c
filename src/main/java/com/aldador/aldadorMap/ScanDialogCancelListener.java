/*
 * Dialog button listener that stops scanning on the held ExtDevScanActivity; the button pressed
 * does not matter.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Cancel of the scan dialog: scanning stops. */
public class ScanDialogCancelListener implements DialogInterface.OnClickListener {
	final ExtDevScanActivity act;

	public ScanDialogCancelListener(ExtDevScanActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.setScanning(false);
	}
}
