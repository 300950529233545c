package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the alert icon of marks. */
public class SetSignAlertIconActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
