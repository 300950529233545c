package com.aldador.aldadorMap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldador.aldadorLib.StringUtil;

import java.util.List;

/**
 * Lists the track classes (VcTrackClass) by name; each row's delete icon asks the screen
 * (listener or deleteCallback) to delete that class. In link mode the rows show an arrow, as an
 * edit opens the link screen.
 */
public class TrackClassAdapter extends ObjListAdapter {
	public TrackClassActionListener listener;
	public ClassDeleteCallback deleteCallback;
	public boolean linkMode;

	public TrackClassAdapter(Context ctx, List<?> items) {
		super(ctx, LayoutRes.LIST_ITEM_LAYOUT, items);
	}

	@Override
	protected String textOf(Object o) {
		if (o instanceof VcTrackClass) return StringUtil.decodeString(((VcTrackClass) o).strClassName);
		return super.textOf(o);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView arrow = view.findViewById(ResourceIds.ITEM_ARROW);
		ViewUtil.setVisibility(arrow, linkMode ? View.VISIBLE : View.GONE);
		ImageView delete = view.findViewById(ResourceIds.ITEM_RIGHT_ICON);
		if (delete != null) {
			delete.setImageResource(R.drawable.delete);
			delete.setOnClickListener(v -> onDelete(position, view));
		}
		return view;
	}

	void onDelete(int position, View view) {
		VcTrackClass cls = (VcTrackClass) items.get(position);
		if (listener != null) listener.confirmDelete(this, position, view, cls);
		if (deleteCallback != null) deleteCallback.onDeleteItem(this, position, view, cls);
	}
}
