/*
 * An activity whose onCreate runs the base setup and then only calls BaseActivity2's
 * showPlainScreen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the shake-off option. */
public class sharkItOffSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
