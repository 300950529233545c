package com.aldador.aldadorMap;

import android.os.Bundle;

/** Backs up and restores the map data. */
public class BackupAndRecoveryActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
