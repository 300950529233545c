/*
 * Adapts SignTreeNode rows for a list and shows each node's name in the textView_text view of the
 * given layout. Other row objects fall back to ObjListAdapter's text. owner and icons are only
 * stored here.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Lists the sign tree rows (SignTreeNode) by name (textView_text of the layout given), groups and signs alike; see ObjListAdapter. */
public class SignTreeAdapter extends ObjListAdapter {
	public final Object owner;
	public final SparseArray<Bitmap> icons;

	public SignTreeAdapter(Context ctx, Object owner, int layoutRes, List<?> items, SparseArray<Bitmap> icons) {
		super(ctx, layoutRes, items);
		this.owner = owner;
		this.icons = icons;
	}

	@Override
	protected String textOf(Object o) {
		if (o instanceof SignTreeNode) return ((SignTreeNode) o).name;
		return super.textOf(o);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The text is set after super.getView, so it replaces any text the base class may have put
		// in that view.
		ViewUtil.setText(view.findViewById(R.id.textView_text), textOf(items.get(position)));
		return view;
	}
}
