package com.aldador.aldadorMap;

import android.view.View;
import android.widget.ArrayAdapter;

/** Asked to delete the track class of a row. */
public interface ClassDeleteCallback {
	void onDeleteItem(ArrayAdapter adapter, int position, View view, VcTrackClass trackClass);
}
