package com.aldador.aldadorMap;

import android.os.Bundle;

/** Edits the attribute values of a shape. */
public class ShapeAttrValueActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
