package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists any objects, one text line each (simple_list_item_layout's item_title): a row's text, a
 * file name, a message... textOf picks it. Each row view carries its object as tag.
 */
public class ObjListAdapter extends ArrayAdapter {
	protected final List<?> items;
	protected final int layoutRes;
	/** Told of actions on the rows. */
	public AdapterItemClickListener itemListener = null;

	public ObjListAdapter(Context ctx, List<?> items) {
		this(ctx, LayoutRes.SIMPLE_LIST_ITEM_LAYOUT, items);
	}

	@SuppressWarnings("unchecked")
	public ObjListAdapter(Context ctx, int layoutRes, List<?> items) {
		super(ctx, layoutRes, (List) items);
		this.items = items;
		this.layoutRes = layoutRes;
	}

	/** The text shown for an object. */
	protected String textOf(Object o) {
		if (o instanceof SettingItem) return ((SettingItem) o).getText();
		if (o instanceof SelectableItem) return ((SelectableItem) o).title;
		return String.valueOf(o);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		Object o = items.get(position);
		view.setTag(o);
		TextView title = view.findViewById(ResourceIds.ITEM_TITLE);
		if (title == null && view instanceof TextView) title = (TextView) view;
		ViewUtil.setText(title, textOf(o));
		return view;
	}
}
