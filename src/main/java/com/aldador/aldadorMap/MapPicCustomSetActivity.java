package com.aldador.aldadorMap;

import android.os.Bundle;

/** Edits a custom map picture. */
public class MapPicCustomSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
