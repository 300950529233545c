package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets how company objects carry attachments. */
public class CompOsObjAttaOptActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
