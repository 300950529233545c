package com.aldador.aldadorMap;

import android.os.Bundle;

/** Manages the attachment icons of marks. */
public class SignAttaIconMgrActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
