package com.aldador.aldadorMap;

import android.os.Bundle;

/** Downloads map tiles of an area. */
public class DownloadMapActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
