package com.aldador.aldadorMap;

import android.os.Bundle;

/** Restores the settings from a local file. */
public class LocalCfgSltActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
