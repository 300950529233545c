/*
 * Only shows the base class's plain screen on creation; no camera is used.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Takes photos. */
public class MyCameraActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
