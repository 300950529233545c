/*
 * A dialog button listener that ignores which button fired and calls submitArea on the
 * UnitRailActivity it was built with.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the fence areas are sent. */
public class RailConfirmListener implements DialogInterface.OnClickListener {
	final UnitRailActivity act;

	public RailConfirmListener(UnitRailActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.submitArea();
	}
}
