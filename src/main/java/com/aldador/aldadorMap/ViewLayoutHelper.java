package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/** Puts a tool bar layout in the screen's layout direction (vertical on the side, else horizontal). */
public class ViewLayoutHelper {
	public LinearLayout layout;

	public void attach(Activity act, LinearLayout layout, boolean visible) {
		this.layout = layout;
		layout.setOrientation(oFun.isLandscape(act) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		layout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
