package com.aldador.aldadorMap;

import android.app.Activity;

/** The three-button bottom bar of a screen; see BottomBarViews. */
public class BottomBarHolder extends BottomBarViews {
	public BottomBarHolder(Activity act) {
		super(act);
	}
}
