package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** The route preference chosen; the route is searched again with it. */
public class PreferenceClickListener implements DialogInterface.OnClickListener {
	final SearchRoute act;

	public PreferenceClickListener(SearchRoute act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.preferenceIndex = which;
		dialog.dismiss();
		act.searchRoute(false);
	}
}
