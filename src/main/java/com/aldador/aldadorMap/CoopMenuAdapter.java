package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists the rows of its screen; see SettingItemAdapter. */
public class CoopMenuAdapter extends SettingItemAdapter {
	public CoopMenuAdapter(Context ctx, List<? extends SettingItem> items) {
		super(ctx, items);
	}
}
