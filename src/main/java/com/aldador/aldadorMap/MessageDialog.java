package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * A message dialog that stays open while its screen updates it: setMessage then refresh; its one
 * button (hidden when its text is null) calls the listener.
 */
public class MessageDialog {
	protected final AlertDialog dialog;
	protected String message;
	protected String buttonText;

	public MessageDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener l, String button) {
		message = msg;
		buttonText = button;
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setMessage(msg).setCancelable(false);
		if (title != null) b.setTitle(title);
		b.setPositiveButton(button != null ? button : "", l);
		dialog = b.create();
	}

	public void show() {
		dialog.show();
		refresh();
	}

	public void setMessage(String msg) { message = msg; }
	public void setMessageText(String msg) { setMessage(msg); refresh(); }
	public void updateMessage(String msg) { setMessageText(msg); }

	/** Sets the button's text; null hides the button. */
	public void setButtonText(String text) {
		buttonText = text;
		refresh();
	}

	/** Shows the message and button set. */
	public void refresh() {
		dialog.setMessage(message);
		Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (b != null) {
			b.setText(buttonText);
			ViewUtil.setVisible(b, buttonText != null);
		}
	}
	public void refreshView() { refresh(); }

	public boolean isShowing() { return dialog.isShowing(); }
	public void dismiss() { dialog.dismiss(); }
}
