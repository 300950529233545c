package com.aldador.aldadorMap;

import android.os.Bundle;

/** Manages the Mercator coordinate settings. */
public class MerCoordMgrActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
