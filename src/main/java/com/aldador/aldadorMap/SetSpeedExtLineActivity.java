/*
 * Opens with the plain screen from showPlainScreen alone; no result is set here.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the speed extension line. */
public class SetSpeedExtLineActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
