package com.aldador.aldadorMap;

import android.os.Bundle;

/** Searches marks to select. */
public class SrhSelMapSignActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
