/*
 * A screen whose creation runs the base setup and then shows the base class's plain screen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the map database options. */
public class DbCfgSqActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
