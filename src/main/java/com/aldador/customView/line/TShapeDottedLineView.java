package com.aldador.customView.line;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** The tree line of a child with later siblings: all the way down, with a branch to the right. */
public class TShapeDottedLineView extends VerticalDashedLineView {
	public TShapeDottedLineView(Context ctx) {
		this(ctx, null);
	}

	public TShapeDottedLineView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawVertical(canvas, getHeight());
		drawBranch(canvas);
	}
}
