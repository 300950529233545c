package com.aldador.aldadorMap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The 2D map surface; totalScale is its screen pixels per map pixel. */
public class MapView extends View {
	public double totalScale = 1.0;

	public MapView(Context ctx) {
		super(ctx);
	}

	public MapView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	/** Draws the map again. */
	public void redraw() {
		postInvalidate();
	}

	public double getTotalScale() {
		return totalScale;
	}

	/** A user logged in: the map (user objects) is drawn again. */
	public void onUserLogin() {
		redraw();
	}
}
