/*
 * A Button whose painting and touch feedback are handed to a BoxDrawer delegate. The constructors
 * load optional XML attributes into the delegate. The setters forward values to it and call
 * invalidate only when it reports a change. onDraw passes the current size, text and text size so
 * the delegate paints the view.
 */
package com.aldador.aldadorLib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class MyBoxTextButton extends Button {
    BoxDrawer delegate = new BoxDrawer();

    public MyBoxTextButton(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public MyBoxTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public MyBoxTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public MyBoxTextButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    /**
     * Loading is skipped when either argument is null, so the one-argument constructor leaves the
     * delegate at its defaults.
     */
    public void initAttrs(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }
        delegate.loadAttributes(context, attrs);
    }

    public void setBorderWidth(int width) {
        if (delegate.setBorderWidth(width)) {
            invalidate();
        }
    }

    public void setBorderColor(int color) {
        if (delegate.setBorderColor(color)) {
            invalidate();
        }
    }

    public void setBoxTextColor(int color) {
        if (delegate.setTextColor(color)) {
            invalidate();
        }
    }

    public void setSelectedState(boolean selected) {
        if (delegate.setSelected(selected)) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        String text = getText().toString();
        float textSize = getTextSize();
        delegate.draw(canvas, width, height, text, textSize);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delegate's result only decides whether to repaint; super still receives every event,
        // so clicks keep reaching listeners.
        if (delegate.handleTouchEvent(event)) {
            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
