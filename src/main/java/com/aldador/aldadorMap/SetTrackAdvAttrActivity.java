/*
 * Displays only the plain screen given by showPlainScreen; no result goes back.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the advanced track attributes. */
public class SetTrackAdvAttrActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
