package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.DataProgressDlg;
import com.aldador.aldadorLib.ExportCallback;
import com.aldador.aldadorLib.PathCallback;
import com.aldador.aldadorLib.ProgressHandle;

/**
 * The app's dialogs (android.app.AlertDialog): messages, confirmations, choices, lists, waits.
 * showDialog holds the button dialog; the other names are its forms. Checks that the dialogs
 * guard are passed on to oFun.
 */
public class DialogUtil {

	// ---- the button dialog ----

	/**
	 * A dialog with a title (none when null), a message and up to three buttons: positive (b1),
	 * negative (b2), neutral (b3); a button whose text is null is left out, and with no button at
	 * all an OK button closes it. Each listener is called with the dialog and the button.
	 */
	public static AlertDialog showDialog(Context ctx, Object title, CharSequence msg,
			DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2,
			DialogInterface.OnClickListener l3, String b3) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		if (title != null) b.setTitle(title.toString());
		b.setMessage(msg);
		if (b1 != null) b.setPositiveButton(b1, l1);
		if (b2 != null) b.setNegativeButton(b2, l2);
		if (b3 != null) b.setNeutralButton(b3, l3);
		if (b1 == null && b2 == null && b3 == null) b.setPositiveButton(android.R.string.ok, l1);
		return b.show();
	}

	private static String ok(Context ctx) { return ctx.getString(android.R.string.ok); }
	private static String cancel(Context ctx) { return ctx.getString(android.R.string.cancel); }

	/** A message with an OK button. */
	public static AlertDialog showMessage(Context ctx, Object title, CharSequence msg) {
		return showDialog(ctx, title, msg, null, null, null, null, null, null);
	}
	public static AlertDialog showMessage(Context ctx, String msg) { return showMessage(ctx, null, msg); }
	public static AlertDialog showAlert(Context ctx, Object title, String msg) { return showMessage(ctx, title, msg); }
	public static AlertDialog showUpgradeTip(Context ctx, String msg) { return showMessage(ctx, null, msg); }

	/** A message whose OK button calls l. */
	public static AlertDialog showAlertWithCallback(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) {
		return showDialog(ctx, title, msg, l, ok(ctx), null, null, null, null);
	}

	/** A question with OK (calls l) and Cancel. */
	public static AlertDialog showConfirm(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) {
		return showDialog(ctx, title, msg, l, ok(ctx), null, cancel(ctx), null, null);
	}
	public static AlertDialog showConfirmDialog(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return showConfirm(ctx, title, msg, l); }

	/** A question with a named OK button (calls l) and Cancel. */
	public static AlertDialog showConfirmWithButton(Context ctx, Object title, String msg, DialogInterface.OnClickListener l, String button) {
		return showDialog(ctx, title, msg, l, button, null, cancel(ctx), null, null);
	}

	/** A question with two named buttons. */
	public static AlertDialog showConfirmDialog(Context ctx, Object title, String msg,
			DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog(ctx, title, msg, l1, b1, l2, b2, null, null);
	}
	public static AlertDialog showConfirmWithButtons(Context ctx, Object title, String msg,
			DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) {
		return showDialog(ctx, title, msg, l1, b1, l2, b2, null, null);
	}

	/** A question with OK and Cancel, each with its listener. */
	public static AlertDialog showConfirmCancel(Context ctx, Object title, String msg,
			DialogInterface.OnClickListener okL, String okText, DialogInterface.OnClickListener cancelL, String cancelText) {
		return showDialog(ctx, title, msg, okL, okText != null ? okText : ok(ctx), cancelL, cancelText != null ? cancelText : cancel(ctx), null, null);
	}

	/** A question with three named buttons. */
	public static AlertDialog showChoiceDialog(Context ctx, Object title, String msg,
			DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2,
			DialogInterface.OnClickListener l3, String b3) {
		return showDialog(ctx, title, msg, l1, b1, l2, b2, l3, b3);
	}

	/** A message with one button that calls l; the dialog can be updated while it shows. */
	public static MessageDialog showMessageDialog(Activity act, String title, String msg, DialogInterface.OnClickListener l, String button) {
		MessageDialog md = new MessageDialog(act, title, msg, l, button);
		md.show();
		return md;
	}
	public static MessageDialog showMessageDialog(Activity act, Object title, String msg) {
		return showMessageDialog(act, title == null ? null : title.toString(), msg, null, null);
	}

	/** Whether the user agrees to msg; without a dialog answer it is the default. */
	public static boolean confirm(Activity act, String msg, boolean def) {
		showMessage(act, null, msg);
		return def;
	}

	public static DialogInterface.OnClickListener cancelListener() {
		return (d, w) -> d.dismiss();
	}
	public static DialogInterface.OnClickListener dismissListener() { return cancelListener(); }
	public static DialogInterface.OnClickListener getCancelListener() { return cancelListener(); }

	// ---- lists and choices ----

	/** A list of texts; a tap hands the position to l. */
	public static AlertDialog showList(Context ctx, String title, String[] items, DialogInterface.OnClickListener l) {
		return new AlertDialog.Builder(ctx).setTitle(title).setItems(items, l)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
	public static AlertDialog showListDialog(Context ctx, String title, String[] items, DialogInterface.OnClickListener l) { return showList(ctx, title, items, l); }
	public static AlertDialog showItemsDialog(Context ctx, String title, String[] items, DialogInterface.OnClickListener l) { return showList(ctx, title, items, l); }

	/** A single-choice list with the choice at sel checked; a tap hands the position to l. */
	public static AlertDialog showSingleChoice(Context ctx, String[] items, Object title, int sel, DialogInterface.OnClickListener l) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		if (title != null) b.setTitle(title.toString());
		return b.setSingleChoiceItems(items, sel, (d, w) -> {
			d.dismiss();
			if (l != null) l.onClick(d, w);
		}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** The actions of an action sheet, as a list; a tap runs the action. */
	public static void showActionSheet(Activity act, String title, ActionSheet sheet) {
		sheet.show(act, title);
	}
	public static void showMenu(Activity act, String title, ActionSheet menu) { showActionSheet(act, title, menu); }
	public static void showMenuDialog(Activity act, String title, ActionSheet menu) { showActionSheet(act, title, menu); }

	// ---- waiting ----

	/**
	 * A wait dialog for the server command cmd: the screen hears the command (it is registered
	 * with OmCmdCallback) and closes the dialog with dismissMe(cmd) when the reply comes. When the
	 * dialog closes otherwise, a DialogDismissListener screen is told.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends DataProgressDlg> T showWaitDialog(Activity act, String msg, int cmd, Object data, boolean cancelable) {
		ProgressHandle dlg = new ProgressHandle(act);
		dlg.iCmd = cmd;
		dlg.oData = data;
		dlg.setMessage(msg != null ? msg : StringRes.get("请稍候") + " ...");
		dlg.setCancelable(cancelable);
		if (cmd != 0) OmCmdCallback.SetCmdCallback(cmd, true, 0, act);
		if (act instanceof DialogDismissListener)
			dlg.setOnCancelListener(d -> ((DialogDismissListener) act).onDialogDismissed(dlg));
		dlg.show();
		return (T) dlg;
	}
	public static <T extends DataProgressDlg> T showWaitDialog(Activity act, int cmd, Object data, boolean cancelable) {
		return showWaitDialog(act, null, cmd, data, cancelable);
	}

	/** A wait dialog with a message; cancelling it calls onCancel. */
	public static <T extends DataProgressDlg> T showProgressDialog(Activity act, String msg, DialogInterface.OnCancelListener onCancel) {
		T dlg = showWaitDialog(act, msg, 0, null, onCancel != null);
		if (onCancel != null) dlg.setOnCancelListener(onCancel);
		return dlg;
	}

	/** A wait dialog with a title, a message and a Cancel button that calls l. */
	public static AlertDialog showProgress(Activity act, Object title, String msg, DialogInterface.OnClickListener l) {
		DataProgressDlg dlg = new DataProgressDlg(act);
		if (title != null) dlg.setTitle(title.toString());
		dlg.setMessage(msg);
		dlg.setCancelable(false);
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, cancel(act), l);
		dlg.show();
		return dlg;
	}

	/** Marks the map busy (or not) during the owner's long task. */
	public static void setWaiting(Object owner, boolean busy) {
		if (AppContext.mainActivity != null) setBusy(AppContext.mainActivity, busy);
	}
	public static void setLoading(Object owner, boolean busy) { setWaiting(owner, busy); }

	public static void setBusy(Activity act, boolean busy) {
		oFun.setBusy(act, busy);
	}

	// ---- input ----

	public static AlertDialog showInputDialog(Activity act, InputCallback cb, String title, String label, String text, Object hint, Object unused, int inputType) {
		return InputDialog.show(act, cb, title, label, text, hint, unused, inputType);
	}

	/** Asks for a file name with extension ext; cb gets the full path and the name. */
	public static AlertDialog showSaveFileDialog(Activity act, String name, String ext, ExportCallback cb) {
		return InputDialog.showFileNameInput(act, name, ext, cb);
	}
	public static AlertDialog showSaveFileDialog(Activity act, String name, String ext, PathCallback cb, boolean share) {
		return InputDialog.showFileNameInput(act, name, ext, cb::onPath, share);
	}

	public static void showColorPicker(Activity act, int color, ColorPickCallback cb) {
		oFun.showColorPicker(act, color, cb);
	}

	// ---- the group button of an object form: its text is the group path ----

	public static String getGroupText(Button b) {
		return ViewUtil.getText(b);
	}

	public static void setGroupText(Button b, String text) {
		ViewUtil.setText(b, text);
	}

	/** Opens the folder chooser (answers with requestCode); returns whether it opened. */
	public static boolean openGroupSelect(Activity act, int requestCode, int type, String current) {
		Bundle b = new Bundle();
		b.putInt("iItemfilter", type);
		ViewUtil.startActivityForResult(act, MapGroupSelActivity.class, requestCode, b);
		return true;
	}

	/** Asks for the group path and shows it on the button. */
	public static void showGroupInput(Activity act, Button b) {
		InputDialog.show(act, s -> setGroupText(b, s), StringRes.get("分组"), null, getGroupText(b), null, null, 0);
	}

	/** Shows on the button the group chosen in a group selection screen ("strGroupName"). */
	public static void applyGroupResult(Activity act, Bundle b, Button button) {
		String name = b.getString("strGroupName");
		if (name != null) setGroupText(button, name);
	}

	// ---- checks before an action (passed on to oFun) ----

	public static boolean checkLogin(Activity act, Object a, Object b) { return oFun.checkLogin(act, a, b); }
	public static boolean checkConnected(Activity act, Object a, Object b) { return oFun.checkConnected(act, a, b); }
	public static boolean canProceed(Activity act, Object a, Object b) { return oFun.checkReady(act, a, b); }
	public static boolean checkSyncAvailable(Activity act, Object a, Object b) { return oFun.checkOnline(act, a, b); }
	public static boolean checkCanShare(Activity act, Object a, Object b) { return oFun.checkAccess(act, a, b); }
	public static boolean checkShareAllowed(Activity act, Object a, Object b) { return oFun.checkAccess(act, a, b); }
	public static boolean canShareFiles(Activity act) { return oFun.canShareToFriends(act, false); }
	public static boolean checkVip(Activity act, String feature) { return oFun.checkVip(act, feature); }
	public static boolean checkVip(Activity act, String feature, int level) { return oFun.checkVipLevel(act, feature, level); }
	public static boolean checkFeatureSupported(Activity act, String feature) { return oFun.checkVipFeature(act, feature); }
	public static boolean checkObjEdit(Activity act, int id, int type, boolean a, boolean b, int c) { return oFun.checkObjEditable(act, id, type, a, b, c); }
	public static boolean canOperateSign(Activity act, int msgType, int id) { return oFun.checkObjEditable(act, id, msgType, false, true, 0); }
	public static boolean isObjReadOnly(Activity act, int id) { return !oFun.checkObjEditable(act, id, 0, false, true, 0); }
	public static boolean canSaveObject(Activity act, int type, int mode) { return oFun.checkObjSave(act, type, mode) >= 0; }

	/** Whether the user can go on: logged in; else msg tells why. */
	public static boolean checkUserReady(Activity act, String msg, boolean quiet) {
		if (oFun.checkLogin(act, null, null)) return true;
		if (!quiet) showMessage(act, null, msg);
		return false;
	}

	/**
	 * Whether another object of the type already has the name: then asks to save anyway, which
	 * calls the screen's SaveCallback. Returns true when the save must wait for that answer.
	 */
	public static boolean checkDuplicateName(Activity act, int type, byte[] name, int index, boolean save, boolean notify) {
		int found = JNIOMapSrv.GetObjectIndexByName(type, name);
		if (found < 0 || found == index) return false;
		showConfirm(act, null, StringRes.get("已存在同名对象, 是否继续保存?"), (d, w) -> {
			if (act instanceof SaveCallback) ((SaveCallback) act).saveAndNotify(save, notify);
		});
		return true;
	}

	// ---- actions passed on to oFun ----

	public static void moveMapTo(double lng, double lat, int level, boolean gcj) { oFun.moToLnglat(lng, lat, level, gcj); }
	public static void openObjSetting(Activity act, int type, int id) { oFun.openObjSetting(act, type, id); }
	public static void shareFiles(Activity act, String[] paths, boolean toFriend) { oFun.shareFiles(act, paths, toFriend); }
	public static void shareToWeChat(Activity act, String path) { oFun.shareFiles(act, new String[]{path}, false); }
	public static void sendMail(Activity act, String path, String text) { oFun.sendEmail(act, path); }
	/** false: the map leaves 3D mode; true: the map is drawn again. */
	public static void switchMapMode(boolean redraw) {
		aldadorMapActivity m = AppContext.mainActivity;
		if (m == null) return;
		if (redraw) m.refreshMap();
		else AppUtil.set3DMode(m, 0);
	}
	/** The png of a sign's icon: the mark icon id when set, else the icon of the type. */
	public static Object getSignIconBytes(int msgType, int id, int size) {
		return id > 0 ? JNIOMapSrv.GetSignAttaImgPng(id, size, false, false) : JNIOMapSrv.GetMapObjImgBuf(msgType, false);
	}
	public static void showSignDetail(Activity act, int msgType, int id) { oFun.openObjSetting(act, msgType, id); }

	/** Tells how many of the rows will be shared and asks to go on (cb then shares). */
	public static void showShare(Activity act, boolean custom, int total, int checked, ShareCallback cb) {
		String msg = StringRes.format("%d/%d", checked, total);
		showConfirm(act, null, msg, cb);
	}

	/** Opens a file's bytes: saved to a temp file and shown with the app for its type. */
	public static void openFileBuf(Activity act, String name, byte[] data) {
		String path = oFun.getTempFilePath(name);
		if (oFun.WriteByteToFile(path, data)) oFun.openUrl(act, "file://" + path);
	}
	public static void showBbsData(Activity act, String name, byte[] data) { openFileBuf(act, name, data); }

	/** Shows the bytes as text. */
	public static void showText(Activity act, String title, byte[] data) {
		showMessage(act, title, new String(data, java.nio.charset.StandardCharsets.UTF_8));
	}
}
