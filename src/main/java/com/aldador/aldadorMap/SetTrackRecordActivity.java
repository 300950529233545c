/*
 * Only calls showPlainScreen after the base onCreate; nothing is returned to the caller.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the track recording. */
public class SetTrackRecordActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
