/*
 * A LinearLayout that holds an integer state. setState stores a changed value and calls
 * refreshState, which does nothing here; the draw and size hooks only call the superclass.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshState();
    }

    public MyLinearLayout(Context context) {
        super(context);
        refreshState();
    }

    int layoutFlag;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        boolean bEdit = isInEditMode();
        super.onSizeChanged(w, h, ow, oh);
    }

    public void onLayoutChanged(boolean changed, int l, int t) {
        refreshState();
    }

    void refreshState() {

    }

    private int state = 0;

    /**
     * Returns false with no refresh when the value is unchanged, and true after storing and
     * refreshing a new one.
     */
    public boolean setState(int newState) {
        if (state == newState)
            return false;
        state = newState;
        refreshState();
        return true;
    }

}
