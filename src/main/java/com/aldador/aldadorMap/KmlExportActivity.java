package com.aldador.aldadorMap;

import android.os.Bundle;

/** Exports objects to a file. */
public class KmlExportActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
