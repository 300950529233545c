package com.aldador.aldadorMap;

import android.view.View;
import android.widget.ArrayAdapter;

/** Asked to confirm the deletion of the track class of a row. */
public interface TrackClassActionListener {
	void confirmDelete(ArrayAdapter<?> adapter, int position, View view, VcTrackClass trackClass);
}
