package com.aldador.aldadorMap;

import android.os.Bundle;

/** Picks a font file. */
public class SelFontFileActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
