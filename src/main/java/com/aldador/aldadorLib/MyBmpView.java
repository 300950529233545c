package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * View of one bitmap, fitted to the view; toggleZoom switches between fitted and actual size.
 */
public class MyBmpView extends ImageView {
	public MyBmpView(Context context) {
		this(context, null);
	}
	public MyBmpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
	public void setBmp(Bitmap bmp) {
		setImageBitmap(bmp);
	}
	public void toggleZoom() {
		setScaleType(getScaleType() == ScaleType.FIT_CENTER ? ScaleType.CENTER : ScaleType.FIT_CENTER);
	}
}
