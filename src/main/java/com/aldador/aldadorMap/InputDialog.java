package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.ExportCallback;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.ProgressHandle;

/** Input dialogs: a text, a number or a time entered in a dialog and handed to a callback. */
public class InputDialog {
	/** Receives the text entered. */
	public interface InputDialogListener extends InputCallback {
		void callback(String text);

		@Override
		default void onInput(String text) { callback(text); }
	}

	/**
	 * Asks for a text: title, label above the field and the text to start with; inputType is an
	 * android InputType (0 for plain text). OK hands the text to cb.
	 */
	public static AlertDialog show(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) {
		EditText edit = new EditText(act);
		edit.setInputType(inputType != 0 ? inputType : InputType.TYPE_CLASS_TEXT);
		if (text != null) {
			edit.setText(text);
			edit.setSelection(text.length());
		}
		if (hint != null) edit.setHint(hint.toString());
		return new AlertDialog.Builder(act)
				.setTitle(title)
				.setMessage(label)
				.setView(edit)
				.setPositiveButton(android.R.string.ok, (d, w) -> cb.onInput(edit.getText().toString()))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
	/** Two texts with a cancel listener; see InputDialogUtil (the two u and lines arguments are not used). */
	public static AlertDialog show(Activity act, InputDialogUtil.TwoInputCallback cb, DialogInterface.OnClickListener onCancel, String title,
			String label1, String text1, String hint1, Object u1, Object u2, int type1, int lines1,
			String label2, String text2, String hint2, int type2, int lines2, boolean cancelable) {
		return InputDialogUtil.showInputDialog(act, cb, onCancel, title, label1, text1, hint1, type1, label2, text2, hint2, type2, cancelable);
	}
	public static AlertDialog show(Activity act, InputCallback cb, String title, String label, String text, String hint, Object u1, Object u2, int inputType) {
		return show(act, cb, title, label, text, hint, u1, inputType);
	}
	public static AlertDialog showInput(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return show(act, cb, title, label, text, hint, unused, inputType); }
	public static AlertDialog showInput(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, boolean number) { return InputDialogUtil.showInputDialog(act, cb, title, label, text, hint, unused, number); }
	public static AlertDialog showEdit(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return show(act, cb, title, label, text, hint, unused, inputType); }
	public static AlertDialog showTextInput(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return show(act, cb, title, label, text, hint, unused, inputType); }
	public static AlertDialog showInputDialog(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return show(act, cb, title, label, text, hint, unused, inputType); }
	public static AlertDialog cfaInputText(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) { return show(act, cb, title, label, text, hint, unused, inputType); }

	/** Asks for a whole number, starting at value. */
	public static AlertDialog showNumberInput(Activity act, int value, IntCallback cb, String title, boolean signed) {
		int type = InputType.TYPE_CLASS_NUMBER | (signed ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0);
		return show(act, s -> {
			try {
				cb.call(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
				oFun.showToast(act, e.getMessage());
			}
		}, title, null, String.valueOf(value), null, null, type);
	}

	/** Asks for a time of day; value and result are seconds since midnight. */
	public static void showTimePicker(Activity act, int seconds, IntCallback cb, String title, boolean is24h) {
		TimePickerDialog dlg = new TimePickerDialog(act, (v, h, m) -> cb.call(h * 3600 + m * 60),
				seconds / 3600 % 24, seconds / 60 % 60, is24h);
		dlg.setTitle(title);
		dlg.show();
	}
	public static void showTimeInput(Activity act, int seconds, TimeInput cb, String title, boolean is24h) {
		showTimePicker(act, seconds, cb::input, title, is24h);
	}

	/** Asks for a file name (starting at name) to save with the extension ext, in the export folder. */
	public static AlertDialog showFileNameInput(Activity act, String name, String ext, ExportCallback cb) { return showFileNameInput(act, name, ext, cb, false); }
	/** The same; a file to share goes to the app's cache, from where it is handed on. */
	public static AlertDialog showFileNameInput(Activity act, String name, String ext, ExportCallback cb, boolean share) {
		return show(act, s -> {
			String f = s.endsWith("." + ext) ? s : s + "." + ext; // a name that has the extension already (MapObjExportOptNewActivity's) keeps it once
			cb.onExport(share ? oFun.getTempFilePath(f) : oFun.getExportPathName(f), s);
		}, null, ext, name, null, null, 0);
	}
	public static AlertDialog showSaveFile(Activity act, String name, String ext, ExportCallback cb) { return showFileNameInput(act, name, ext, cb); }
	public static AlertDialog showExportPath(Activity act, String name, String ext, ExportCallback cb) { return showFileNameInput(act, name, ext, cb); }

	/** Asks for a file name and writes data to it. */
	public static AlertDialog showSaveAs(Activity act, String name, byte[] data) {
		return showFileNameInput(act, oFun.getFileName(name), "", (path, n) -> oFun.WriteByteToFile(oFun.getExportPathName(n), data));
	}

	/** A list of texts; a tap hands the position to the listener. */
	public static AlertDialog showList(Activity act, String title, String[] items, DialogInterface.OnClickListener l) {
		return DialogUtil.showList(act, title, items, l);
	}
	public static AlertDialog showListDialog(Activity act, String title, String[] items, DialogInterface.OnClickListener l) { return showList(act, title, items, l); }

	/** The actions of an action sheet, as a list. */
	public static void showActionSheet(Activity act, String title, ActionSheet sheet) {
		DialogUtil.showActionSheet(act, title, sheet);
	}
	public static void showMenu(Activity act, String title, ActionSheet sheet) { showActionSheet(act, title, sheet); }
	public static void showSheet(Activity act, String title, ActionSheet sheet) { showActionSheet(act, title, sheet); }

	/** A progress dialog with a cancel button that calls onCancel. */
	public static CfaProgressDialog showProgress(Activity act, View.OnClickListener onCancel, String title, String msg) {
		CfaProgressDialog dlg = new CfaProgressDialog(act, title, msg, onCancel);
		dlg.show();
		return dlg;
	}

	/** Tells that a sync failed and asks whether to go on (1) or stop (0). */
	public static AlertDialog showSyncError(Activity act, boolean upload, int msgType, IntCallback cb, boolean company) {
		String msg = StringRes.get(upload ? "上传失败" : "下载失败");
		return DialogUtil.showDialog(act, null, msg, (d, w) -> cb.call(1), StringRes.get("继续"),
				(d, w) -> cb.call(0), StringRes.get("取消"), null, null);
	}
}
