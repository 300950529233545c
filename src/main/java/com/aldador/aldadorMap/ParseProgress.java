package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A progress dialog of a file parse: a spinner, a text its screen updates and a cancel button. */
public class ParseProgress {
	public Button cancelButton;
	public DialogInterface dialog;
	public TextView textView;

	/** Shows the dialog; the cancel button, like Back, cancels it and tells onCancel. */
	public ParseProgress(Activity act, String title, DialogInterface.OnCancelListener onCancel) {
		LinearLayout box = new LinearLayout(act);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(new ProgressBar(act));
		textView = new TextView(act);
		box.addView(textView);
		cancelButton = new Button(act);
		cancelButton.setText(android.R.string.cancel);
		box.addView(cancelButton);
		AlertDialog dlg = new AlertDialog.Builder(act).setTitle(title).setView(box).setCancelable(true).create();
		dlg.setOnCancelListener(onCancel);
		cancelButton.setOnClickListener(v -> dlg.cancel());
		dialog = dlg;
		dlg.show();
	}
}
