package com.aldador.aldadorMap;

import android.os.Bundle;

/** Lists the settings stored in the cloud. */
public class CloudConfigMgrActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
