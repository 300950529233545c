/*
 * Opens as a plain screen: onCreate runs the base setup, then calls only BaseActivity2's
 * showPlainScreen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Manages the projects. */
public class ProManageActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
