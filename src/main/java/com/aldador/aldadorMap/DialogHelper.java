/*
 * A static facade the screens call in place of DialogUtil, oFun and the engine clients. Most
 * methods are one-line hand-offs, and several names lead to the same DialogUtil call. A few add
 * work of their own. showProgress builds and shows a MessageDialog. showBuyConfirm joins its
 * message lines and sends the order on OK. backToMap can refresh the map before it finishes the
 * screens.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.aldador.aldadorLib.DataProgressDlg;

/** The dialogs and checks of the login, buy and model screens; the bodies are DialogUtil's and oFun's. */
public class DialogHelper {
	/** Web pages the server links by index (JNIOmClient.GetPageWebLink(ordinal)). */
	public enum PageId { VIP, MembershipAgreement }

	public static AlertDialog showMessage(Context ctx, Object title, String msg) { return DialogUtil.showMessage(ctx, title, msg); }
	/**
	 * showError and showAlert build the same dialog as showMessage; only the name differs.
	 */
	public static AlertDialog showError(Context ctx, Object title, String msg) { return DialogUtil.showMessage(ctx, title, msg); }
	/**
	 * The title is passed as null.
	 */
	public static AlertDialog showError(Context ctx, String msg) { return DialogUtil.showMessage(ctx, null, msg); }
	public static AlertDialog showAlert(Context ctx, Object title, String msg) { return DialogUtil.showMessage(ctx, title, msg); }
	/**
	 * Only the first button is given; the other button and listener slots are null.
	 */
	public static AlertDialog showAlert(Context ctx, Object title, String msg, DialogInterface.OnClickListener l, String button) { return DialogUtil.showDialog(ctx, title, msg, l, button, null, null, null, null); }
	public static AlertDialog showAlertButton(Context ctx, Object title, String msg, DialogInterface.OnClickListener l, String button) { return DialogUtil.showDialog(ctx, title, msg, l, button, null, null, null, null); }
	public static AlertDialog showAlertThen(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showAlertWithCallback(ctx, title, msg, l); }
	public static AlertDialog showConfirm(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showConfirm(ctx, title, msg, l); }
	/**
	 * Two buttons, each with its own listener; the third slot stays empty.
	 */
	public static AlertDialog showConfirm(Context ctx, Object title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) { return DialogUtil.showDialog(ctx, title, msg, l1, b1, l2, b2, null, null); }
	public static AlertDialog showConfirmButton(Context ctx, String title, String msg, DialogInterface.OnClickListener l, String button) { return DialogUtil.showConfirmWithButton(ctx, title, msg, l, button); }
	public static AlertDialog showChoice(Context ctx, Object title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) { return DialogUtil.showDialog(ctx, title, msg, l1, b1, l2, b2, null, null); }
	public static AlertDialog showChoiceDialog(Context ctx, Object title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) { return DialogUtil.showDialog(ctx, title, msg, l1, b1, l2, b2, null, null); }
	public static AlertDialog showQuestionDialog(Context ctx, Object title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) { return DialogUtil.showDialog(ctx, title, msg, l1, b1, l2, b2, null, null); }
	/** A message that stays while the screen updates it; its button (cancelText) calls l. */
	public static MessageDialog showProgress(Activity act, String title, String msg, DialogInterface.OnClickListener l, String cancelText) {
		MessageDialog md = new MessageDialog(act, title, msg, l, cancelText);
		// The dialog is shown before it is returned, so the caller gets a live dialog to update or
		// dismiss.
		md.show();
		return md;
	}
	public static void showToast(Activity act, String msg) { oFun.showToast(act, msg); }

	/** A single-choice list laid out with gravity; a tap hands the position to l. */
	public static AlertDialog showSingleChoice(Activity act, String[] items, Object title, int gravity, int sel, DialogInterface.OnClickListener l, Object unused) {
		// gravity and the last argument are not passed on; only items, title, selection and
		// listener reach DialogUtil.
		return DialogUtil.showSingleChoice(act, items, title, sel, l);
	}

	public static <T extends DataProgressDlg> T showWaitDialog(Activity act, String msg, int cmd, Object data, boolean cancelable) { return DialogUtil.showWaitDialog(act, msg, cmd, data, cancelable); }
	public static <T extends DataProgressDlg> T showWaitDialog(Activity act, int cmd, Object data, boolean cancelable) { return DialogUtil.showWaitDialog(act, cmd, data, cancelable); }
	/**
	 * Same call as the overload above it, without a message text.
	 */
	public static <T extends DataProgressDlg> T showCmdWaitDialog(Activity act, int cmd, Object data, boolean cancelable) { return DialogUtil.showWaitDialog(act, cmd, data, cancelable); }

	/** Asks to confirm the purchase described; OK sends the order to the server (reply: command 284). */
	public static AlertDialog showBuyConfirm(Activity act, String desc, VcBuyObFromAlipay order, boolean vip, String lastLine) {
		// When given, the extra line goes on its own line under the description.
		String msg = lastLine != null ? desc + "\n" + lastLine : desc;
		// Only the order's iOb and iBuyTime are sent, and only when OK is pressed; order must be
		// non-null by then, since the lambda reads it.
		return DialogUtil.showConfirm(act, null, msg, (d, w) -> JNIOmClient.SendBuyObFromAlipay(order.iOb, order.iBuyTime));
	}

	// ---- checks and actions passed on to oFun ----

	public static boolean ensureLogin(Activity act, Object a, Object b) { return oFun.checkLogin(act, a, b); }
	/**
	 * Both extra arguments are passed as null.
	 */
	public static boolean checkPayReady(Activity act) { return oFun.checkCanBuy(act, null, null); }
	public static boolean checkCanDelete(Activity act, int id) { return oFun.checkCanDelete(act, id); }
	/**
	 * Any nonzero access code counts as allowed; edit is not passed on.
	 */
	public static boolean checkCompFavorite(Activity act, int id, boolean edit) { return oFun.checkCompFavAccess(act, id) != 0; }
	public static boolean checkObjEditable(Activity act, int id, int group, boolean a, boolean b, int c) { return oFun.checkObjEditable(act, id, group, a, b, c); }
	public static boolean isNetworkAvailable(Activity act) { return oFun.isNetworkAvailable(act); }
	public static boolean isDarkMode(Activity act) { return oFun.isDarkMode(act); }
	public static boolean isActive(Activity act) { return oFun.isTopActivity(act); }
	public static int[] getScreenSize(Activity act) { return oFun.getScreenSize(act); }
	/**
	 * The screen argument is not passed on.
	 */
	public static void initEnvironment(Activity act) { oFun.initEnv(); }
	public static void initCommentEdit(EditText e) { oFun.initCommentEdit(e); }
	/**
	 * Values that are not an Activity are ignored.
	 */
	public static void setKeepScreenOn(Object act, boolean on) { if (act instanceof Activity) oFun.setScreenOn((Activity) act, on); }
	public static void refreshObjTree() { oFun.refreshObjTree(); }
	public static void moveObjsOnMap(Activity act, int[] ids, boolean b) { oFun.moveObjs(act, ids, b); }
	/**
	 * Only the position reaches oFun; view and real are not passed on.
	 */
	public static void moveMapTo(VcLatLngLv ll, VcMapObj3DView view, boolean real) { oFun.moveMapTo(ll); }
	public static void shareObj(Activity act, int id, int req, boolean a, boolean b) { oFun.shareToFriend(act, id, req, a, b); }
	public static void openUrl(Activity act, String url) { oFun.openUrl(act, url); }
	public static void pickName(Activity act, EditText e) { oFun.showNameInputHelper(act, e); }
	public static String trimNumber(String s) { return oFun.trimNumber(s); }
	public static String getDataDir(Object unused) { return oFun.getDefaultDir(unused); }
	public static String getDirPath(String path) { return oFun.getFullPath(path); }
	/**
	 * The engine gets icon first, then type, with both flags false; cfg is not passed on.
	 */
	public static byte[] getSignIconData(int type, int icon, Object cfg) { return JNIOMapSrv.GetSignAttaImgPng(icon, type, false, false); }

	/** Closes the screen back to the map (and refreshes it). */
	public static void backToMap(Activity act, boolean refresh) {
		// The map is refreshed before the screens are finished, and only when refresh is true.
		if (refresh) oFun.refreshMap(true, false);
		ViewUtil.finishActivities(act, null);
	}

	/** The VIP price in yuan: the yearly price of AppBuyActivity's price rows for the level, times the years. */
	public static int getVipPrice(VcUserVipStatus status, int level, int years) { return status.iVipUpgradeOb * (12 * JNIOmClient.GetVipEuqalLevel(level)) / 100 * years; }
	/** The name of the VIP level (item 0: type 0, item 1: type 1). */
	public static String getVipPrivilegeText(int level, int item) { return JNIOCommon.GetVipTypeName(item, level, false); }
}
