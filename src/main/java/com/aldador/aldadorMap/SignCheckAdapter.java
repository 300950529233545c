package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists checkable sign rows; see SettingItemAdapter. */
public class SignCheckAdapter extends SettingItemAdapter {
	public int listStyle;
	/** The selected position, -1 for none. */
	public int selPos = -1;

	public SignCheckAdapter(Context ctx, int layoutRes, List<? extends SettingItem> items, int listStyle) {
		super(ctx, items);
		this.listStyle = listStyle;
	}
}
