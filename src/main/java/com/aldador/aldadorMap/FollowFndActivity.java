/*
 * A screen that only runs the base setup and then shows its plain screen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Picks the friend to follow. */
public class FollowFndActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
