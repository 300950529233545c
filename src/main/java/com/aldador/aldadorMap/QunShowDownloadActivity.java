/*
 * Opens as a plain screen: onCreate runs the base setup, then calls only BaseActivity2's
 * showPlainScreen.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;

/** Lists the group downloads. */
public class QunShowDownloadActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
