package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.List;

/** Lists the sign tree rows (SignTreeNode) by name, groups and signs alike; see ObjListAdapter. */
public class SignTreeAdapter extends ObjListAdapter {
	public final Object owner;
	public final SparseArray<Bitmap> icons;

	public SignTreeAdapter(Context ctx, Object owner, int layoutRes, List<?> items, SparseArray<Bitmap> icons) {
		super(ctx, items);
		this.owner = owner;
		this.icons = icons;
	}

	@Override
	protected String textOf(Object o) {
		if (o instanceof SignTreeNode) return ((SignTreeNode) o).name;
		return super.textOf(o);
	}
}
