package com.aldador.aldadorMap;

import android.os.Bundle;

/** Shows a text. */
public class TextInfoActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
