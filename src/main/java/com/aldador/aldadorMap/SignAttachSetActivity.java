package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the attachments of a mark. */
public class SignAttachSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
