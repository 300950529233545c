/*
 * A wheel picker that draws up to five adapter items around currentItem, with the current one in
 * black. Vertical drags are turned into whole item steps and routed through setCurrentItem, which
 * clamps the index and notifies the changing listeners. Scroll listeners hear a start on touch
 * down and a finish on up or cancel.
 */
package com.aldador.wheelWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel picker: the current item in the middle with its neighbours above and below; dragging
 * up or down moves the current item, and the changing listeners are told each change.
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context ctx) {
		this(ctx, null);
	}

	public WheelView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 20);
	}

	public WheelAdapter getAdapter() { return adapter; }

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() { return currentItem; }

	/** Makes index the current item (kept within the items) and tells the listeners. */
	public void setCurrentItem(int index) {
		// With no adapter or no items, the call is ignored and currentItem keeps its value.
		if (adapter == null || adapter.getItemsCount() == 0) return;
		// Clamps to the item range: with 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		// Listeners are only told of real changes, so dragging past either end fires nothing.
		if (index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener l) { changingListeners.add(l); }
	public void removeChangingListener(OnWheelChangedListener l) { changingListeners.remove(l); }
	public void addScrollingListener(OnWheelScrollListener l) { scrollingListeners.add(l); }
	public void removeScrollingListener(OnWheelScrollListener l) { scrollingListeners.remove(l); }

	private float itemHeight() {
		// Row height is 1.6 times the text size. At 20sp with scaledDensity 2, the text is 40 px
		// and a row is 64 px.
		return paint.getTextSize() * 1.6f;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Asks for five rows of height, matching the five rows onDraw paints.
		int h = (int) (itemHeight() * 5);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) return;
		float ih = itemHeight(), cy = getHeight() / 2f, cx = getWidth() / 2f;
		for (int d = -2; d <= 2; d++) {
			String s = adapter.getItem(currentItem + d);
			// Rows the adapter has no item for (null, as ArrayWheelAdapter returns beyond either
			// end) are left blank.
			if (s == null) continue;
			paint.setColor(d == 0 ? Color.BLACK : Color.GRAY);
			// The baseline is lowered by a third of the text size so the glyphs sit near the row's
			// centre line.
			canvas.drawText(s, cx, cy + d * ih + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getY();
			for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives positive steps (later items). The division truncates toward
			// zero: with 64 px rows, 150 px up gives 2 steps.
			int steps = (int) ((lastY - e.getY()) / itemHeight());
			if (steps != 0) {
				// Only the consumed distance is taken off lastY, so in that example the remaining
				// 22 px carry into the next move.
				lastY -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
			return true;
		default:
			return super.onTouchEvent(e);
		}
	}
}
