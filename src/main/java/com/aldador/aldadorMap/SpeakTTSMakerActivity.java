package com.aldador.aldadorMap;

import android.os.Bundle;

/** Makes speech from text. */
public class SpeakTTSMakerActivity extends BaseActivity2 {
	/** Shown while the speech is made; closed when the first audio arrives. */
	public static android.app.Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
