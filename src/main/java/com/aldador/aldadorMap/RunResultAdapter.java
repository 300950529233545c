package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists the rows of its screen, one text each; see ObjListAdapter. */
public class RunResultAdapter extends ObjListAdapter {
	public final Object owner;

	public RunResultAdapter(Context ctx, Object owner, int layoutRes, List<?> items) {
		super(ctx, items);
		this.owner = owner;
	}
}
