/*
 * A screen whose creation runs the base setup and then shows the base class's plain screen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Cleans the map database. */
public class DbCleanCommonActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
