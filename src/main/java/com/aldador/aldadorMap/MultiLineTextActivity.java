package com.aldador.aldadorMap;

import android.os.Bundle;

/** Edits a multi-line text. */
public class MultiLineTextActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
