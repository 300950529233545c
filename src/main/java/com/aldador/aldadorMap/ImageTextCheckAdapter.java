package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists checkable rows with their icons; see SettingItemAdapter. */
public class ImageTextCheckAdapter extends SettingItemAdapter {
	public Object icons;

	public ImageTextCheckAdapter(Context ctx, int layoutRes, List<? extends SettingItem> items, Object icons) {
		super(ctx, items);
		this.icons = icons;
	}
}
