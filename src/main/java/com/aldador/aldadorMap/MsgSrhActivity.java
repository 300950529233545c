package com.aldador.aldadorMap;

import android.os.Bundle;

/** Searches the chat messages. */
public class MsgSrhActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
