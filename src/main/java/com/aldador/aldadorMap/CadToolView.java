package com.aldador.aldadorMap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The 2D drawing surface of the CAD tool; width / height are its size. */
public class CadToolView extends View {
	public int width, height;
	CadToolActivity owner;

	public CadToolView(Context ctx) {
		super(ctx);
	}

	public CadToolView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public void setContext(CadToolActivity owner) {
		this.owner = owner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	/** Draws the view again. */
	public void redraw() {
		postInvalidate();
	}
}
