package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the distance scale. */
public class SetDistScaleActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
