package com.aldador.aldadorMap;

import android.os.Bundle;

/** Picks map areas. */
public class AreaSelectActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
