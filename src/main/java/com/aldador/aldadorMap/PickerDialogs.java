/*
 * Static forwarders that let the object screens open dialogs through one class. Each method passes
 * its arguments on to InputDialog, InputDialogUtil or DialogUtil and returns what that call
 * returns. The class keeps no state of its own.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.aldador.aldadorLib.ActionSheet;

/** Input, menu and progress dialogs of the object screens; the bodies are InputDialog's and InputDialogUtil's. */
public class PickerDialogs {
	/**
	 * All eight arguments go to InputDialog.show unchanged and in the same order.
	 */
	public static AlertDialog showInputDialog(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) {
		return InputDialog.show(act, cb, title, label, text, hint, unused, inputType);
	}

	/** Two texts (the second field left out without its label and text); see InputDialogUtil. */
	public static AlertDialog showInputDialog(Activity act, InputDialogUtil.TwoInputCallback cb, Object icon, String title,
			String label1, String text1, Object hint1, Object u1, Object u2, int type1, int lines1,
			String label2, String text2, Object hint2, int type2, int lines2, boolean cancelable) {
		// Each hint is turned into a string here, and a null hint stays null rather than becoming
		// the text "null".
		return InputDialogUtil.showInputDialog(act, cb, title, label1, text1, hint1 == null ? null : hint1.toString(), u1, u2, type1, lines1,
				label2, text2, hint2 == null ? null : hint2.toString(), type2, lines2);
	}

	/**
	 * Both menu methods make the same DialogUtil.showActionSheet call, so either name gives the
	 * same sheet.
	 */
	public static void showMenu(Activity act, String title, ActionSheet menu) { DialogUtil.showActionSheet(act, title, menu); }
	public static void showMenuDialog(Activity act, String title, ActionSheet menu) { DialogUtil.showActionSheet(act, title, menu); }

	/**
	 * onCancel is a view click listener, not a dialog cancel listener; the returned dialog is
	 * whatever InputDialog.showProgress builds.
	 */
	public static CfaProgressDialog showProgressDialog(Activity act, View.OnClickListener onCancel, String title, String msg) {
		return InputDialog.showProgress(act, onCancel, title, msg);
	}
}
