package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets a colour gradient. */
public class ColorGradientActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
