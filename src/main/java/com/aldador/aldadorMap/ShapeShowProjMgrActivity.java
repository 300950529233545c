package com.aldador.aldadorMap;

import android.os.Bundle;

/** Manages the shape display schemes. */
public class ShapeShowProjMgrActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
