/*
 * Gives the publishing and server screens short static names for dialogs. Each forwards straight
 * to DialogUtil or, for mode checks and the map target, to oFun. Several names share one body, so
 * callers may use any of them. The shared instance holds permissionDialog.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.aldador.aldadorLib.DataProgressDlg;

/** The dialogs of the publishing and server screens; the bodies are DialogUtil's. */
public class AppDialogs {
	/** The shown permission dialog, if any. */
	public Dialog permissionDialog = null;
	/**
	 * Shared object through which callers reach permissionDialog.
	 */
	public static final AppDialogs instance = new AppDialogs();

	/**
	 * Passes a null title to DialogUtil.
	 */
	public static AlertDialog showMessage(Context ctx, String msg) { return DialogUtil.showMessage(ctx, null, msg); }
	public static AlertDialog showMessage(Context ctx, Object title, String msg) { return DialogUtil.showMessage(ctx, title, msg); }
	/**
	 * Despite its name, an untitled dialog exactly like showMessage(ctx, msg), not a toast.
	 */
	public static AlertDialog showTip(Context ctx, String msg) { return DialogUtil.showMessage(ctx, null, msg); }
	/**
	 * These four names differ only in the title's type; each passes its arguments unchanged to
	 * DialogUtil.showAlertWithCallback.
	 */
	public static AlertDialog showResultMessage(Context ctx, String title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showAlertWithCallback(ctx, title, msg, l); }
	public static AlertDialog showInfoDialog(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showAlertWithCallback(ctx, title, msg, l); }
	public static AlertDialog showMessageThen(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showAlertWithCallback(ctx, title, msg, l); }
	public static AlertDialog showMessageWithOk(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showAlertWithCallback(ctx, title, msg, l); }
	public static AlertDialog showConfirm(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showConfirm(ctx, title, msg, l); }
	public static AlertDialog showConfirmDialog(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showConfirm(ctx, title, msg, l); }

	/**
	 * The buttons come as listener-then-label pairs, all handed to DialogUtil.showDialog in the
	 * order given.
	 */
	public static AlertDialog showChoiceDialog(Context ctx, String title, String msg,
			DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2,
			DialogInterface.OnClickListener l3, String b3) {
		return DialogUtil.showDialog(ctx, title, msg, l1, b1, l2, b2, l3, b3);
	}

	/** Tells that the object was saved. */
	public static AlertDialog showSaveResult(Activity act, int type, int id) {
		// Picks the text by the sign of id alone: 0 or more gives the success text, and a negative
		// id (say -1) gives the failure text. Both strings are looked up through StringRes.get.
		return DialogUtil.showMessage(act, null, StringRes.get(id >= 0 ? "保存成功" : "保存失败"));
	}

	public static <T extends DataProgressDlg> T showWaitDialog(Activity act, int cmd, Object data, boolean cancelable) { return DialogUtil.showWaitDialog(act, cmd, data, cancelable); }
	/**
	 * Same as the previous overload, with cancelable and data swapped in the signature; both reach
	 * one call.
	 */
	public static <T extends DataProgressDlg> T showWaitDialog(Activity act, int cmd, boolean cancelable, Object data) { return DialogUtil.showWaitDialog(act, cmd, data, cancelable); }
	public static <T extends DataProgressDlg> T showWaiting(Activity act, int cmd, Object data, boolean cancelable) { return DialogUtil.showWaitDialog(act, cmd, data, cancelable); }

	public static boolean checkLogin(Activity act, Object a, Object b) { return DialogUtil.checkLogin(act, a, b); }
	/**
	 * These mode checks are answered by oFun; isUnrestricted is true in advanced mode.
	 */
	public static boolean isStartBlocked(Activity act) { return oFun.isActionBlocked(act); }
	public static boolean isPublishHidden() { return oFun.isEnterpriseMode(); }
	public static boolean isUnrestricted() { return oFun.isAdvancedMode(); }

	/** The place the map shows when it opens next. */
	public static void setMapTarget(VcLatLngLv ll) { oFun.moveToLocation(ll); }
	/**
	 * Alias of setMapTarget.
	 */
	public static void setMapJumpLocation(VcLatLngLv ll) { setMapTarget(ll); }
}
