package com.aldador.aldadorMap;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Suggestions of the share / city input: rows of (_id = code, text). The engine offers no
 * look-up of codes by name to Java, so a query gives no rows.
 */
public class SuggestAdapter extends CursorAdapter {
	final CutomizeSharesActivity act;

	public SuggestAdapter(Context ctx, CutomizeSharesActivity act, Cursor c, int flags) {
		super(ctx, c, flags);
		this.act = act;
	}

	@Override
	public View newView(Context ctx, Cursor c, ViewGroup parent) {
		return LayoutInflater.from(ctx).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	}

	@Override
	public void bindView(View view, Context ctx, Cursor c) {
		((TextView) view).setText(c.getString(1));
	}

	@Override
	public CharSequence convertToString(Cursor c) {
		return c.getString(1);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return new MatrixCursor(act.suggestColumns);
	}
}
