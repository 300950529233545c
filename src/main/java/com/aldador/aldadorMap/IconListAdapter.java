package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists rows with their icons, and an arrow drawable on the right when given; see SettingItemAdapter. */
public class IconListAdapter extends SettingItemAdapter {
	public final int arrowRes;

	public IconListAdapter(Context ctx, List<? extends SettingItem> items) {
		this(ctx, items, 0);
	}

	public IconListAdapter(Context ctx, List<? extends SettingItem> items, int arrowRes) {
		super(ctx, items);
		this.arrowRes = arrowRes;
	}
}
