package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists the rows of its screen; see SettingItemAdapter. */
public class ListItemAdapter2 extends SettingItemAdapter {
	public ListItemAdapter2(Context ctx, List<? extends SettingItem> items) {
		super(ctx, items);
	}
}
