package com.aldador.aldadorMap;

import android.app.Activity;

/** The five-slot tool bar of a screen; see ToolBarViews. */
public class BottomBar extends ToolBarViews {
	public BottomBar(Activity act) {
		super(act);
	}
}
