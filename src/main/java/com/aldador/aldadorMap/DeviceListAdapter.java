package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists the rows of its screen; see SettingItemAdapter. */
public class DeviceListAdapter extends SettingItemAdapter {
	public DeviceListAdapter(Context ctx, List<? extends SettingItem> items) {
		super(ctx, items);
	}
}
