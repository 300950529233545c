/*
 * Builds an AlertDialog whose body is a vertical box with a message TextView above a cancel
 * Button; callers show it, update the message or title while work runs, then dismiss it.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A transfer progress dialog: a message line the screen updates and a cancel button. */
public class CfaProgressDialog {
	public final AlertDialog dialog;
	/**
	 * messageView and textMsg are the same TextView, as button and btnClose are the same Button,
	 * so either name reaches one widget.
	 */
	public final TextView messageView, textMsg;
	public final Button button, btnClose;

	public CfaProgressDialog(Context ctx, String title, String msg, View.OnClickListener onCancel) {
		LinearLayout box = new LinearLayout(ctx);
		box.setOrientation(LinearLayout.VERTICAL);
		messageView = textMsg = new TextView(ctx);
		messageView.setText(msg);
		button = btnClose = new Button(ctx);
		button.setText(android.R.string.cancel);
		button.setOnClickListener(onCancel);
		box.addView(messageView);
		box.addView(button);
		// setCancelable(false) keeps Back from closing it, so the onCancel listener or a
		// dismiss/close call has to end it.
		dialog = new AlertDialog.Builder(ctx).setTitle(title).setView(box).setCancelable(false).create();
	}

	public void show() { dialog.show(); }
	public void setMessage(String msg) { messageView.setText(msg); }
	public void setText(String msg) { setMessage(msg); }
	public void setTitle(String title) { dialog.setTitle(title); }
	/**
	 * The argument of dismiss and close is ignored; both just dismiss the dialog.
	 */
	public void dismiss(Object unused) { dialog.dismiss(); }
	public void close(Object unused) { dialog.dismiss(); }
}
