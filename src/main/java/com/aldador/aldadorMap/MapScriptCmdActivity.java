package com.aldador.aldadorMap;

import android.os.Bundle;

/** Edits a map script command. */
public class MapScriptCmdActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
