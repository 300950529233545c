package com.aldador.aldadorMap;

import android.os.Bundle;

/** The design toolbar: the mark, track and shape templates drawn with it. */
public class DesignToolbarActivity extends BaseActivity2 {
	public static VcMapSign mapSign;
	public static VcMapTrack pendingTrack;
	public static VcMapShape designShape;
	/** A shared toolbar waiting to be imported when the screen opens. */
	static Object importBuf;
	static boolean importShow;

	public static void setImportBuf(Object buf, boolean show) {
		importBuf = buf;
		importShow = show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
