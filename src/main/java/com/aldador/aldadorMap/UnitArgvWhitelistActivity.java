package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the whitelist of a device. */
public class UnitArgvWhitelistActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
