package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

/**
 * Toolbar placed under the status bar (title and a navigation button).
 */
public class StatusBarToolbar extends Toolbar {
	public StatusBarToolbar(Context context) {
		super(context);
	}
	public StatusBarToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
