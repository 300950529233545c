package com.aldador.aldadorMap;

import android.os.Bundle;

import com.aldador.aldadorLib.StringRes;

/** Manages the object conversion plugins. */
public class ObjConvPluginMgrActivity extends BaseActivity2 {
	/** Imports the conversion plugins of a shared message. */
	public static void importPlugins(android.app.Activity activity, long idLog, boolean show) {
		int n = JNIOCommon.ImportObjConvPluginFromMsg(idLog);
		if (show)
			android.widget.Toast.makeText(activity, StringRes.format("%s: %d", StringRes.translate("导入"), n), android.widget.Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
