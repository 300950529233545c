/*
 * A screen that runs the base activity's setup and then shows BaseActivity2's plain screen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Manages the downloaded maps. */
public class MapManagerActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
