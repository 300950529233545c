package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;

/** A progress message its screen keeps updating (setMessageText, refresh), with one (cancel) button. */
public class progressDlgType extends SyncProgressDialog {
	public progressDlgType(Context ctx, String title, String msg, DialogInterface.OnClickListener l, String button) {
		super(ctx, title, msg, l, button);
	}
}
