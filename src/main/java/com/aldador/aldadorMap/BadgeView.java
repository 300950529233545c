package com.aldador.aldadorMap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A small count badge (e.g. unread messages): a TextView. */
public class BadgeView extends TextView {
	public BadgeView(Context ctx) {
		super(ctx);
	}

	public BadgeView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
}
