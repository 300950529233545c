package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;

/** A wait / progress message that its screen updates; see MessageDialog. */
public class LoadingDialog extends MessageDialog {
	public LoadingDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener l, String button) {
		super(ctx, title, msg, l, button);
	}
}
