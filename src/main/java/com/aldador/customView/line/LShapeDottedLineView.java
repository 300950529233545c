package com.aldador.customView.line;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** The tree line of a last child: down to the middle, then right. */
public class LShapeDottedLineView extends VerticalDashedLineView {
	public LShapeDottedLineView(Context ctx) {
		this(ctx, null);
	}

	public LShapeDottedLineView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawVertical(canvas, getHeight() / 2f);
		drawBranch(canvas);
	}
}
