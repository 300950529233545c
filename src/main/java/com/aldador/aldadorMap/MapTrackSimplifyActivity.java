/*
 * Only shows the base class's plain screen on creation; no track is read or changed.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Simplifies a track. */
public class MapTrackSimplifyActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
