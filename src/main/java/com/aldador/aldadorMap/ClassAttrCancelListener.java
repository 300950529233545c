package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Cancelled: the class attributes' native array hArr is freed. */
public class ClassAttrCancelListener implements DialogInterface.OnClickListener {
	final MapTrackClassActivity act;
	final long hArr;

	public ClassAttrCancelListener(MapTrackClassActivity act, long hArr) {
		this.act = act;
		this.hArr = hArr;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		JNIOmShare.OmFree(hArr);
	}
}
