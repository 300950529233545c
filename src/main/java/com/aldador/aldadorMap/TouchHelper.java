package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.MotionEvent;

/** Touch helpers of the dialog-style screens. */
public class TouchHelper {
	/** A touch outside the dialog-style screen closes it; returns whether it was taken. */
	public static boolean handleTouch(Activity act, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_OUTSIDE) return false;
		act.finish();
		return true;
	}

	/** The coin balances: both kinds (type -1) or the one of type. */
	public static String formatCoin(int type, int ob, int iob) {
		String a = StringRes.format("%s: %d", JNIOCommon.GetOviCoinType(0, -1), ob);
		String b = StringRes.format("%s: %d", JNIOCommon.GetOviCoinType(1, -1), iob);
		return type < 0 ? a + ", " + b : type == 0 ? a : b;
	}
}
