/*
 * Gives a few screens one place to open input, action sheet, progress and file name dialogs by
 * forwarding to InputDialog and DialogUtil. runWithProgress is the only method here with its own
 * logic: it pairs a progress dialog with a background thread.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.ExportCallback;

/** Input, sheet and progress dialogs of a few screens; the bodies are InputDialog's and DialogUtil's. */
public class TimePickerUtil {
	/**
	 * showInput and showInputDialog are the same call under two names; every argument, unused
	 * included, is passed through as is.
	 */
	public static AlertDialog showInput(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return InputDialog.show(act, cb, title, label, text, hint, unused, inputType); }
	public static AlertDialog showInputDialog(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return InputDialog.show(act, cb, title, label, text, hint, unused, inputType); }
	public static void showActionSheet(Activity act, String title, ActionSheet sheet) { DialogUtil.showActionSheet(act, title, sheet); }
	public static CfaProgressDialog showProgressDialog(Activity act, View.OnClickListener onCancel, String title, String msg) { return InputDialog.showProgress(act, onCancel, title, msg); }
	public static AlertDialog showSaveFileDialog(Activity act, String name, String ext, ExportCallback cb) { return InputDialog.showFileNameInput(act, name, ext, cb); }

	/** Runs task off the UI thread behind a progress message, then done on the UI thread. */
	public static void runWithProgress(Activity act, String msg, Runnable task, Runnable done) {
		ProgressDialog dlg = new ProgressDialog(act);
		dlg.setMessage(msg);
		// Not cancelable, so the message stays up until the worker dismisses it.
		dlg.setCancelable(false);
		dlg.show();
		// The task runs on a new thread, so it must not touch views directly.
		new Thread(() -> {
			task.run();
			// View changes have to happen on the main thread, so the dismiss and the optional done
			// callback are posted there, in that order.
			act.runOnUiThread(() -> {
				dlg.dismiss();
				if (done != null) done.run();
			});
		}).start();
	}
}
