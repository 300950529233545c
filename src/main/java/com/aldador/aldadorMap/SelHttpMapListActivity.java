package com.aldador.aldadorMap;

import android.os.Bundle;

/** Picks the maps that go through the HTTP proxy. */
public class SelHttpMapListActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
