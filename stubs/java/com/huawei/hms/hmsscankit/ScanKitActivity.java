package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Huawei's scan kit screen (not served by the registry): there is no scanner in this
 * build, so it closes at once with RESULT_CANCELED and no scan result.
 */
public class ScanKitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
