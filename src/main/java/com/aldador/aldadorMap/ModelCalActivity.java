package com.aldador.aldadorMap;

import android.os.Bundle;

/** Calculates the volume of a model. */
public class ModelCalActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
