/*
 * Forwards touch handling to TouchHelper.handleTouch, which finishes the activity on
 * ACTION_OUTSIDE.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.MotionEvent;

/** See TouchHelper.handleTouch. */
public class TouchUtil {
	public static boolean handleTouch(Activity act, MotionEvent event) { return TouchHelper.handleTouch(act, event); }
}
