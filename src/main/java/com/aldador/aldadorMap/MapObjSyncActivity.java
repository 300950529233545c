/*
 * A screen that runs the base activity's setup and then shows BaseActivity2's plain screen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Syncs objects with the cloud. */
public class MapObjSyncActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
