/*
 * Forwards a single call unchanged to InputDialogUtil.showInputDialog. There, number true gives a
 * decimal numeric field and false gives plain text.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;

/** A text / number input dialog; see InputDialogUtil. */
public class InputDialogHelper {
	public static AlertDialog showInputDialog(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, boolean number) {
		return InputDialogUtil.showInputDialog(act, cb, title, label, text, hint, unused, number);
	}
}
