package com.aldador.aldadorMap;

import android.os.Bundle;

/** Searches marks, tracks and shapes by their attributes. */
public class SrhMapSignActivity extends BaseActivity2 {
	/** The track and shape attributes the search matches; their screens edit them in place. */
	public static VcSrhTrackItemAttr trackAttr = new VcSrhTrackItemAttr();
	public static VcSrhShapeItemAttr shapeAttr = new VcSrhShapeItemAttr();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
