/*
 * Paints a rounded bordered button onto a canvas with centred text, filling the box with the
 * border colour while selected or pressed. The setters and touch handler update state and return
 * true only when it changed, so the owning view knows to redraw.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Draws a boxed button: a rounded border, centred text, and a filled box while pressed or
 * selected. Each setter returns whether the look changed (so the view redraws).
 */
public class BoxDrawer {
	int borderWidth = 2;
	int borderColor = Color.GRAY;
	int textColor = Color.BLACK;
	boolean selected, pressed;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF rect = new RectF();

	/* 从布局属性读入: android:textColor */
	public void loadAttributes(Context context, AttributeSet attrs) {
		// Reads textColor from the Android attribute namespace as a plain int, keeping the current
		// colour when the attribute is absent.
		textColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", textColor);
	}
	public boolean setBorderWidth(int w) {
		boolean changed = borderWidth != w;
		borderWidth = w;
		return changed;
	}
	public boolean setBorderColor(int c) {
		boolean changed = borderColor != c;
		borderColor = c;
		return changed;
	}
	public boolean setTextColor(int c) {
		boolean changed = textColor != c;
		textColor = c;
		return changed;
	}
	public boolean setSelected(boolean b) {
		boolean changed = selected != b;
		selected = b;
		return changed;
	}
	/* 按下/抬起时改变外观 */
	public boolean handleTouchEvent(MotionEvent event) {
		// Down and move count as pressed; up, cancel and any other action release it.
		boolean down = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
		boolean changed = pressed != down;
		pressed = down;
		return changed;
	}
	public void draw(Canvas canvas, int width, int height, String text, float textSize) {
		float half = borderWidth / 2f, r = height / 6f;
		// Insetting by half the border keeps the stroke, which straddles the path, inside the
		// view: border 2 and width 100 give left 1 and right 99.
		rect.set(half, half, width - half, height - half);
		if (selected || pressed) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(borderColor);
			canvas.drawRoundRect(rect, r, r, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(selected || pressed ? Color.WHITE : textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so this centres the text vertically: height 60, ascent -20, descent
		// 5 give a baseline of (60 + 20 - 5) / 2 = 37.5.
		canvas.drawText(text, width / 2f, (height - fm.ascent - fm.descent) / 2f, paint);
	}
}
