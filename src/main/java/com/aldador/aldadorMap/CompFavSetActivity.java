/*
 * Shows a plain screen: onCreate runs the base setup, then showPlainScreen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the company favourites. */
public class CompFavSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
