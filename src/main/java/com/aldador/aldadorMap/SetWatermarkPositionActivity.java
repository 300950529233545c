package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets where the photo watermark goes. */
public class SetWatermarkPositionActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
