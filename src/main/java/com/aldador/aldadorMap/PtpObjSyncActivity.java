package com.aldador.aldadorMap;

import android.os.Bundle;

/** Syncs objects with a nearby device. */
public class PtpObjSyncActivity extends BaseActivity2 {
	/** The search result handed to the compare screen. */
	public static VcSrhObjItemList srhItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
