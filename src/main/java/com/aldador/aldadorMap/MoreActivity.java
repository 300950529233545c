package com.aldador.aldadorMap;

import android.os.Bundle;

/** The "more" menu of the map screen. */
public class MoreActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
