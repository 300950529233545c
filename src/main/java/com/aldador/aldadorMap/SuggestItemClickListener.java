package com.aldador.aldadorMap;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/** A suggestion picked: its code becomes the selection and the add button is enabled. */
public class SuggestItemClickListener implements AdapterView.OnItemClickListener {
	final CutomizeSharesActivity act;

	public SuggestItemClickListener(CutomizeSharesActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		act.selectedCode = c.getInt(0);
		act.addButton.setEnabled(true);
	}
}
