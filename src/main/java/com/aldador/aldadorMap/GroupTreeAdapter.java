package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/** Lists group tree rows with the group icon (open / closed). */
public class GroupTreeAdapter extends SettingItemAdapter {
	public Bitmap openIcon, closedIcon;

	public GroupTreeAdapter(Context ctx, List<? extends SettingItem> items, Bitmap openIcon, Bitmap closedIcon) {
		super(ctx, items);
		this.openIcon = openIcon;
		this.closedIcon = closedIcon;
	}
}
