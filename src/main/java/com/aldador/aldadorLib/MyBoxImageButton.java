package com.aldador.aldadorLib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of the boxed button style (see MyBoxTextButton).
 */
public class MyBoxImageButton extends ImageButton {
	public MyBoxImageButton(Context context) {
		super(context);
	}
	public MyBoxImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
