package com.aldador.aldadorMap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the icons found on the server (rows of type 2: big and small image with their text),
 * under the user selector row (row 0, with an arrow while showUserRow) and a separator row (id -1).
 */
public class CloudPicAdapter extends SettingItemAdapter {
	public boolean showUserRow = false;

	public CloudPicAdapter(Context ctx, List<? extends SettingItem> items) {
		super(ctx, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ListItem it = (ListItem) items.get(position);
		ImageView arrow = view.findViewById(ResourceIds.ITEM_ARROW);
		ImageView right = view.findViewById(ResourceIds.ITEM_RIGHT_ICON);
		ImageView left = view.findViewById(ResourceIds.ITEM_LEFT_ICON);
		ViewUtil.setVisible(left, false);
		if (it.type == 2) {
			TextView title = view.findViewById(ResourceIds.ITEM_TITLE);
			ImageView icon = view.findViewById(ResourceIds.ITEM_ICON);
			ViewUtil.setText(title, it.desc);
			if (icon != null) icon.setImageBitmap(it.bitmapBig);
			ViewUtil.setVisible(icon, it.bitmapBig != null);
			if (left != null) left.setImageBitmap(it.bitmapSmall);
			ViewUtil.setVisible(left, it.bitmapSmall != null);
			ViewUtil.setVisible(arrow, false);
			ViewUtil.setVisible(right, false);
		} else if (it.id == -1) {
			ViewUtil.setVisible(arrow, false);
			ViewUtil.setVisible(right, false);
		} else if (position == 0) {
			ViewUtil.setVisible(arrow, showUserRow);
		}
		return view;
	}
}
