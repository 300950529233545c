/*
 * Shows a plain screen, built by BaseActivity2's showPlainScreen, once the base creation has run.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Picks an administrative area. */
public class AdminAreaActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
