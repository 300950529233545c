package com.aldador.aldadorMap;

import android.os.Bundle;

/** Lists the external devices. */
public class ExtDevMgrActivity extends BaseActivity2 {
	static ExtDevMgrActivity current;

	/** Redraws the open device list, if any. */
	public static void refreshDeviceList() {
		if (current != null)
			current.showPlainScreen();
	}

	@Override
	protected void onDestroy() {
		if (current == this)
			current = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		showPlainScreen();
	}
}
