package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the custom track classes are cleared, back to the default ones. */
public class DefaultClassConfirmListener implements DialogInterface.OnClickListener {
	final MapTrackClassActivity act;

	public DefaultClassConfirmListener(MapTrackClassActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.classList.clear();
		act.saveClassList();
		act.refreshList();
	}
}
