package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the SOS numbers of a device. */
public class UnitArgvSosActivity extends BaseActivity2 {
	public static final String EXTRA_WHITELIST = "bWhiteList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
