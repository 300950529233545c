/*
 * Calls showPlainScreen once the base onCreate has run, and does nothing else.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the language. */
public class LangSetActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
