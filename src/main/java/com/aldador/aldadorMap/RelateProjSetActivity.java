package com.aldador.aldadorMap;

import android.os.Bundle;

/** Edits a relate projection. */
public class RelateProjSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
