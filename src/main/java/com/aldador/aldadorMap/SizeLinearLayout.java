/*
 * Forwards every size change of the layout to the listener in lis, after the normal LinearLayout
 * handling; when lis is null, nothing is reported.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that tells its listener when its size changes. */
public class SizeLinearLayout extends LinearLayout {
	public LinearSizeChgListener lis;

	public SizeLinearLayout(Context ctx) {
		super(ctx);
	}

	public SizeLinearLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (lis != null) lis.linearSizeChgCallback(w, h, oldw, oldh);
	}
}
