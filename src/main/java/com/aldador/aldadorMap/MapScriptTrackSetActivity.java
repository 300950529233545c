package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the tracks of a map script. */
public class MapScriptTrackSetActivity extends BaseActivity2 {
	/** The script commands handed over by the script screen. */
	public static java.util.ArrayList<ScriptCmdInfo> cmdInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
