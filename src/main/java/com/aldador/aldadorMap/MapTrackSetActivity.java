package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets a track. */
public class MapTrackSetActivity extends BaseActivity2 {
	/** The type text of a track. */
	public static String getTrackDetail(int objId) {
		return JNIOMapSrv.GetMapTrackDetail(objId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
