/*
 * Only shows the base class's plain screen on creation; nothing else happens.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Manages several destinations. */
public class MultiDestManageActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
