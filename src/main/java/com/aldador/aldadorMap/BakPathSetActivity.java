package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the backup folder. */
public class BakPathSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
