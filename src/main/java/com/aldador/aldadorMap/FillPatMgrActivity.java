package com.aldador.aldadorMap;

import android.os.Bundle;

import com.aldador.aldadorLib.StringRes;

/** Manages the fill patterns. */
public class FillPatMgrActivity extends BaseActivity2 {
	/** Imports shared fill patterns into the personal or the company list. */
	public static void importPatterns(android.app.Activity activity, Object buf, boolean company, boolean show) {
		int n = JNIOMapSrv.ImportShapeFillPatternBuf(buf, company);
		if (show)
			android.widget.Toast.makeText(activity, StringRes.format("%s: %d", StringRes.translate("导入"), n), android.widget.Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
