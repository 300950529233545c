package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the track class is removed from the list (saved with Save). */
public class TrackClassDeleteListener implements DialogInterface.OnClickListener {
	final MapTrackClassActivity act;
	final VcTrackClass trackClass;

	public TrackClassDeleteListener(MapTrackClassActivity act, VcTrackClass trackClass) {
		this.act = act;
		this.trackClass = trackClass;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.classList.remove(trackClass);
		act.refreshList();
	}
}
