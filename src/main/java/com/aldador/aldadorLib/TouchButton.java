/*
 * Forwards each touch event to an optional listener, then lets Button handle it as usual.
 */
package com.aldador.aldadorLib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that reports every touch event (down, move, up) to its listener, e.g. for press-to-talk.
 */
public class TouchButton extends Button {
	public interface TouchListener {
		void onTouch(TouchButton button, MotionEvent event);
	}

	TouchListener touchListener;

	public TouchButton(Context context) {
		super(context);
	}
	public TouchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setTouchButtonListener(TouchListener l) {
		touchListener = l;
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			// The listener's work can't consume the event; the return value is always Button's
			// own, so clicks and pressed state still work.
			touchListener.onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}
}
