package com.aldador.aldadorMap;

import android.os.Bundle;

import com.aldador.aldadorLib.StringRes;

/** Manages the relate projections. */
public class RelateProjMgrActivity extends BaseActivity2 {
	/** Adds shared relate projections to the stored ones. */
	public static void importRelateProjs(android.app.Activity activity, VcOvRelateProj[] list, boolean show) {
		for (int i = 0; list != null && i < list.length; i++)
			JNIOMapSrv.AddOvRelateProjListInfo(list[i]);
		if (show)
			android.widget.Toast.makeText(activity, StringRes.format("%s: %d", StringRes.translate("导入"), list == null ? 0 : list.length), android.widget.Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPlainScreen();
	}
}
