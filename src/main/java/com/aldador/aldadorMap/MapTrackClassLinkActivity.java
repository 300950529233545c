package com.aldador.aldadorMap;

import android.os.Bundle;

/** Links a track class to tracks. */
public class MapTrackClassLinkActivity extends BaseActivity2 {
	public static void startForResult(android.app.Activity activity, int requestCode, int index, VcTrackClass trackClass) {
		android.os.Bundle b = new android.os.Bundle();
		b.putInt("index", index);
		b.putSerializable("oTrackClass", trackClass);
		activity.startActivityForResult(new android.content.Intent(activity, MapTrackClassLinkActivity.class).putExtras(b), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
