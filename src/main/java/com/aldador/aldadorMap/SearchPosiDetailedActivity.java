package com.aldador.aldadorMap;

import android.os.Bundle;

/** Shows a search result in detail. */
public class SearchPosiDetailedActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
