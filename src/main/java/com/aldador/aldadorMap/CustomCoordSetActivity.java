package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets a custom coordinate system. */
public class CustomCoordSetActivity extends BaseActivity2 {
	/** Names of the stored relate projections (empty when there are none). */
	public static java.util.ArrayList<String> getRelateProjNames() {
		String[] names = JNIOMapSrv.GetOvRelateProjNameList();
		return names == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<String>(java.util.Arrays.asList(names));
	}

	public static java.util.ArrayList<String> getProjNameList() {
		return getRelateProjNames();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
