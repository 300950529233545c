package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** PathStack under the names CompShareCloudMgrActivity uses (entries are BreadcrumbEntry). */
public class BreadcrumbStack extends PathStack {
	public BreadcrumbStack(Activity act) {
		super(act);
	}
	public void push(BreadcrumbEntry e) {
		e.name = e.title;
		e.data = e.item;
		super.push(e);
	}
	@Override
	public BreadcrumbEntry get(int i) {
		return (BreadcrumbEntry) super.get(i);
	}
	/** The entry's item on top (the current folder), or null. */
	public Object peek() {
		return currentData();
	}
	public int indexOfView(TextView tv) {
		return indexOf(tv);
	}
	public void setClickListener(View.OnClickListener l) {
		setOnItemClickListener(l);
	}
}
