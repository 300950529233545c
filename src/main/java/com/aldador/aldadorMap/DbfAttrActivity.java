package com.aldador.aldadorMap;

import android.os.Bundle;

/** Picks the DBF attributes of a shape file import. */
public class DbfAttrActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
