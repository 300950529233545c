/*
 * Builds no team content of its own: after the base setup, onCreate only calls showPlainScreen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets a team. */
public class TeamSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
