package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the weight distance options. */
public class WeightDistOptActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
