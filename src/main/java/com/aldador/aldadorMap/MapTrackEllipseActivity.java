package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the ellipse of a track. */
public class MapTrackEllipseActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
