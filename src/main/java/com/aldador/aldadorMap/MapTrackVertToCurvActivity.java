/*
 * Only shows the base class's plain screen on creation; no track is read or changed.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Turns track vertices into curves. */
public class MapTrackVertToCurvActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
