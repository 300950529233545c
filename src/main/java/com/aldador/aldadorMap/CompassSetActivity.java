package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets a mark's compass and elevation information. */
public class CompassSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
