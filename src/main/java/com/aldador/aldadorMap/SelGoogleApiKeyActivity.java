/*
 * Opens with only the plain screen from showPlainScreen; nothing is returned from here.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Picks the Google API key. */
public class SelGoogleApiKeyActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
