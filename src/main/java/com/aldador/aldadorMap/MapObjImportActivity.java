package com.aldador.aldadorMap;

import android.os.Bundle;

/** Imports objects from a file. */
public class MapObjImportActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
