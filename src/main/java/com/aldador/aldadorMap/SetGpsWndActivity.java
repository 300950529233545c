/*
 * Shows only the base activity's plain screen through showPlainScreen; nothing is returned.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the location window. */
public class SetGpsWndActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
