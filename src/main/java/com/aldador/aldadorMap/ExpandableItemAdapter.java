package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/** Lists tree rows; a row's icon is the expanded or collapsed mark of expanderIcons. */
public class ExpandableItemAdapter extends SettingItemAdapter {
	public Bitmap[] expanderIcons;

	public ExpandableItemAdapter(Context ctx, List<? extends SettingItem> items, Bitmap[] expanderIcons) {
		super(ctx, items);
		this.expanderIcons = expanderIcons;
	}
}
