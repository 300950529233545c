/*
 * Runs BaseActivity2's creation, then its showPlainScreen; the screen adds no views or data.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Shows a friend's information. */
public class ViewFndInfoActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
