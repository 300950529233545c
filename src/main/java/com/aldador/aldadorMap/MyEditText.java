/*
 * An edit text that logs each cursor or selection change and passes it on to the batch point
 * editing screen when AppContext holds one.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class MyEditText extends androidx.appcompat.widget.AppCompatEditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		LogUtil.logFormat("onSelectionChanged", "selStart=%d, selEnd=%d", selStart, selEnd);
		// Skipped when no batch edit screen is registered.
		if(null != AppContext.pointBatchEditActivity)
			AppContext.pointBatchEditActivity.onEditSelectionChanged();
	}
}
