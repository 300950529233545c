package com.aldador.aldadorMap;

import android.os.Bundle;

/** Sets the number shown on a map picture. */
public class MapPicNumActivity extends BaseActivity2 {
	public static void launch(android.app.Activity activity, int requestCode, VcSignPic signPic) {
		android.os.Bundle b = new android.os.Bundle();
		b.putSerializable("oSignPic", signPic);
		activity.startActivityForResult(new android.content.Intent(activity, MapPicNumActivity.class).putExtras(b), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
