package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;

/** A wait / progress message that its screen updates; see MessageDialog. */
public class SyncProgressDialog extends MessageDialog {
	public SyncProgressDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener l, String button) {
		super(ctx, title, msg, l, button);
	}
}
