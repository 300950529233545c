package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/** Lists coordinate system rows with the folder / system icons; see SettingItemAdapter. */
public class CrsListAdapter extends SettingItemAdapter {
	public Bitmap[] icons;

	public CrsListAdapter(Context ctx, List<? extends SettingItem> items, Bitmap[] icons) {
		super(ctx, items);
		this.icons = icons;
	}
}
