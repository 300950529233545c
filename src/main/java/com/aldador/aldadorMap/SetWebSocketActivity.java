/*
 * Shows the plain screen from showPlainScreen and sets no result.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the web socket. */
public class SetWebSocketActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
