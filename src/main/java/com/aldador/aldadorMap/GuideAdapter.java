package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists the rows of its screen; see SettingItemAdapter. */
public class GuideAdapter extends SettingItemAdapter {
	/** Whether the rows show their images. */
	public boolean showImages = false;

	public GuideAdapter(Context ctx, List<? extends SettingItem> items) {
		super(ctx, items);
	}
}
