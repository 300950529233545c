/*
 * When the dialog's confirm button is pressed, applies the chosen attributes of the class at
 * act.classIndex to its tracks through the native server, then reports how many were set.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import com.aldador.aldadorLib.LangText;

/** Confirmed: the class attributes (native array hArr) are applied to the tracks; hArr is freed. */
public class ClassAttrConfirmListener implements DialogInterface.OnClickListener {
	final MapTrackClassActivity act;
	final long hArr;
	final int count, attrIndex;

	public ClassAttrConfirmListener(MapTrackClassActivity act, long hArr, int count, int attrIndex) {
		this.act = act;
		this.hArr = hArr;
		this.count = count;
		this.attrIndex = attrIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int[] applied = new int[1];
		int n = JNIOMapSrv.ApplyMapTrackClassAttr(act.classIndex, hArr, count, attrIndex, true, applied);
		// Freed after the apply call, as ClassAttrCancelListener does on cancel, so either button
		// releases the array.
		JNIOmShare.OmFree(hArr);
		JNIOMapSrv.CkDirectSaveCfg(true);
		// n, the native call's return value, is the count shown in the success message.
		DialogUtil.showMessage(act, null, LangText.formatText("UTF8_FMT_TRACK_CLASS_ATTR_SETOK", LangText.getText("UTF8_ALL_V1"), n));
	}
}
