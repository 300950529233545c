package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ExportCallback;

/** Input dialogs with one or two fields; the one-field body is InputDialog's. */
public class InputDialogUtil {
	/** Receives the two texts entered. */
	public interface TwoInputCallback {
		void onInput(String first, String second);
	}

	public static AlertDialog showInput(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return InputDialog.show(act, cb, title, label, text, hint, unused, inputType); }
	public static AlertDialog showInputDialog(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return InputDialog.show(act, cb, title, label, text, hint, unused, inputType); }
	public static AlertDialog showInput(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, boolean number) { return showInputDialog(act, cb, title, label, text, hint, unused, number); }
	public static AlertDialog showInputDialog(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, boolean number) {
		return InputDialog.show(act, cb, title, label, text, hint, unused, number ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
	}
	public static AlertDialog showSingleInputDialog(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType, int lines) {
		return InputDialog.show(act, cb, title, label, text, hint, unused, inputType);
	}

	/** Asks for a file name with extension ext; cb gets the path and the name. */
	public static AlertDialog showFileNameInput(Activity act, String name, String ext, ExportCallback cb) {
		return InputDialog.showFileNameInput(act, name, ext, cb);
	}

	/**
	 * Asks for two texts: each with its label, starting text, hint and input type (0 plain); the
	 * second field is left out when its label is null.
	 */
	public static AlertDialog showInputDialog(Activity act, TwoInputCallback cb, String title,
			String label1, String text1, String hint1, Object u1, Object u2, int type1, int lines1,
			String label2, String text2, String hint2, int type2, int lines2) {
		return showInputDialog(act, cb, null, title, label1, text1, hint1, type1, label2, text2, hint2, type2, true);
	}

	/** As above; onCancel (may be null) hears the cancel button, and cancelable says whether Back closes the dialog. */
	public static AlertDialog showInputDialog(Activity act, TwoInputCallback cb, DialogInterface.OnClickListener onCancel, String title,
			String label1, String text1, String hint1, int type1,
			String label2, String text2, String hint2, int type2, boolean cancelable) {
		LinearLayout box = new LinearLayout(act);
		box.setOrientation(LinearLayout.VERTICAL);
		EditText e1 = field(act, box, label1, text1, hint1, type1);
		EditText e2 = label2 == null && text2 == null ? null : field(act, box, label2, text2, hint2, type2);
		return new AlertDialog.Builder(act).setTitle(title).setView(box)
				.setPositiveButton(android.R.string.ok, (d, w) -> cb.onInput(e1.getText().toString(), e2 == null ? null : e2.getText().toString()))
				.setNegativeButton(android.R.string.cancel, onCancel).setCancelable(cancelable).show();
	}

	private static EditText field(Activity act, LinearLayout box, String label, String text, String hint, int type) {
		if (label != null) {
			TextView l = new TextView(act);
			l.setText(label);
			box.addView(l);
		}
		EditText e = new EditText(act);
		e.setInputType(type != 0 ? type : InputType.TYPE_CLASS_TEXT);
		if (text != null) e.setText(text);
		if (hint != null) e.setHint(hint);
		box.addView(e);
		return e;
	}

	/** A progress dialog with a title and a text to update; cancelling it tells onCancel. */
	public static ParseProgress showProgress(Activity act, String title, DialogInterface.OnCancelListener onCancel) {
		return new ParseProgress(act, title, onCancel);
	}
}
