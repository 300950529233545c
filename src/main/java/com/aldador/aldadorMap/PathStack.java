package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** A folder path shown as a row of breadcrumbs above a screen's list: push enters a folder, popTo goes back to one; a tapped crumb goes to the click listener. */
public class PathStack {
	final Activity act;
	final ArrayList<PathItem> items = new ArrayList<>();
	final ArrayList<TextView> views = new ArrayList<>();
	final LinearLayout bar;
	View.OnClickListener clickListener;

	public PathStack(Activity act) {
		this.act = act;
		bar = new LinearLayout(act);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		HorizontalScrollView scroll = new HorizontalScrollView(act);
		scroll.addView(bar);
		ViewGroup content = act.findViewById(android.R.id.content);
		ViewGroup root = content.getChildCount() > 0 && content.getChildAt(0) instanceof LinearLayout ? (ViewGroup) content.getChildAt(0) : content;
		root.addView(scroll, 0);
	}
	public void push(PathItem item) {
		TextView tv = new TextView(act);
		tv.setText(StringRes.format("%s >", item.name));
		tv.setPadding(8, 8, 8, 8);
		tv.setOnClickListener(v -> {
			if (clickListener != null) clickListener.onClick(v);
		});
		items.add(item);
		views.add(tv);
		bar.addView(tv);
	}
	public int size() {
		return items.size();
	}
	public PathItem get(int i) {
		return items.get(i);
	}
	/** The data of the folder on top, or null when the path is empty. */
	public Object currentData() {
		return items.isEmpty() ? null : items.get(items.size() - 1).data;
	}
	public int indexOf(TextView tv) {
		return views.indexOf(tv);
	}
	/** Drops every folder after position pos. */
	public void popTo(int pos) {
		while (items.size() > pos + 1) {
			items.remove(items.size() - 1);
			bar.removeView(views.remove(views.size() - 1));
		}
	}
	public void setOnItemClickListener(View.OnClickListener l) {
		clickListener = l;
	}
}
