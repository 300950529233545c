package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the information of a device. */
public class SetUnitInfoActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
