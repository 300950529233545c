package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists the rows of its screen; see SettingItemAdapter. */
public class FileListAdapter extends SettingItemAdapter {
	public boolean showCheck = false;
	public boolean showIcons = false;
	public boolean useItemStyle = false;

	public FileListAdapter(Context ctx, List<? extends SettingItem> items) {
		super(ctx, items);
	}
}
