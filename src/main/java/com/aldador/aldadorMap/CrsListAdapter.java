package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.aldador.aldadorLib.StrUtil;

import java.util.List;

/** Lists coordinate system rows with the folder / system icons; see SettingItemAdapter. */
public class CrsListAdapter extends SettingItemAdapter {
	public Bitmap[] icons;

	public CrsListAdapter(Context ctx, List<? extends SettingItem> items, Bitmap[] icons) {
		super(ctx, items);
		this.icons = icons;
	}

	/** A system's row (not a group's) offers its screen's edit menu on its button: the row's host (PrjSysSetActivity) is told. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingItem it = items.get(position);
		if (it.parentId != -1 && it.host instanceof ItemActionListener) {
			it.buttonListener = (ItemActionListener) it.host;
			it.buttonText = StrUtil.localize("编辑");
		}
		return super.getView(position, convertView, parent);
	}
}
