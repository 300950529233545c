/*
 * A dialog click listener that forwards a press on any button it is attached to into the
 * activity's submitAlert; the which argument is ignored.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the move alert is sent. */
public class MoveAlertConfirmListener implements DialogInterface.OnClickListener {
	final UnitMoveAlertActivity act;

	public MoveAlertConfirmListener(UnitMoveAlertActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.submitAlert();
	}
}
