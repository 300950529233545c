package com.aldador.aldadorMap;

import android.app.Activity;

/** The title bar of a screen; see TitleBar. */
public class ToolBarHolder extends TitleBar {
	public ToolBarHolder(Activity act) {
		super(act);
	}
}
