package com.aldador.aldadorMap;

import android.os.Bundle;

/** Lists the search history. */
public class SearchHistoryActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
