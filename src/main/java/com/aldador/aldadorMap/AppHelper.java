/*
 * Serves the track form as a thin layer. Permission checks, saving, sharing and map actions go to
 * oFun under shorter names, and plain dialogs go to DialogUtil. Nothing is stored here, so each
 * result is oFun's or DialogUtil's.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldador.aldadorLib.ShowLevelCallback;

/** The track form's helpers: checks and actions passed on to oFun, dialogs to DialogUtil. */
public class AppHelper {
	public static boolean checkCanDelete(Activity act, int id) { return oFun.checkCanDelete(act, id); }
	/**
	 * Maps to oFun.checkShareAllowed, with bPrompt passed through unchanged.
	 */
	public static boolean checkCanShare(Activity act, int id, boolean bPrompt) { return oFun.checkShareAllowed(act, id, bPrompt); }
	public static boolean checkObjEditable(Activity act, int id, int group, boolean bCheckOnly, boolean bPrompt, int flag) { return oFun.checkObjEditable(act, id, group, bCheckOnly, bPrompt, flag); }
	public static boolean checkSaveGroup(Activity act, int group) { return oFun.checkSaveGroup(act, group); }
	/**
	 * Returns the id that oFun prepares for saving the object into group.
	 */
	public static int prepareSaveId(Activity act, int id, int group) { return oFun.prepareSaveObj(act, id, group); }
	public static String[] getOverlayNames(int n) { return oFun.getOverlayNames(n); }
	/** Whether the overlay levels follow the default (advanced mode lets them be set). */
	public static boolean isOverlayFollowDefault() { return !oFun.isAdvancedMode(); }
	public static void initCommentEdit(EditText e) { oFun.initCommentEdit(e); }
	public static void moveCursorToEnd(Activity act, EditText e) { oFun.moveCursorToEnd(act, e); }
	public static void setWindowMode(Activity act, int mode) { oFun.initWindow(act, mode); }
	/**
	 * Always asks oFun to refresh with the second flag false; only all varies.
	 */
	public static void refreshTmpObjs(Activity mapAct, boolean all) { oFun.refreshTmpObjs(all, false); }
	public static void shareToFriend(Activity act, int id, int req, boolean allowZeroFnd, boolean company) { oFun.shareToFriend(act, id, req, allowZeroFnd, company); }
	public static void startMoveObj(Activity act, int[] ids, boolean comp) { oFun.moveObjs(act, ids, comp); }
	public static boolean startMapScript(Activity act, int id) { return oFun.playTmpMapScript(act, id); }
	public static void showObjOnMap(Activity mapAct, int id, int level) { oFun.locateObject(mapAct, id, level); }
	public static void sendSms(Activity act, String phone, String body) { oFun.sendSms(act, phone, body); }
	/**
	 * Returns msg unchanged; no text is added.
	 */
	public static String makeSmsText(String msg) { return msg; }

	/** Sets full screen on or off; the image shows which. */
	public static void applyFullScreen(Activity act, ImageView image, boolean full) {
		// oFun applies the mode first, then the image is marked selected to match, so a selector
		// drawable shows the current state.
		oFun.applyFullScreen(act, full);
		image.setSelected(full);
	}

	public static void showLevelPicker(Activity act, ShowLevelCallback cb, int level, int levelMax) {
		// cb::onSelected adapts ShowLevelCallback to the callback type that
		// oFun.showLevelRangePicker takes; level and levelMax pass through.
		oFun.showLevelRangePicker(act, cb::onSelected, level, levelMax);
	}

	public static AlertDialog showSavedTip(Activity act, Object title, DialogInterface.OnClickListener l, boolean failed) {
		return oFun.showSaveResult(act, title, l, failed);
	}

	public static void showCompFavError(Activity act, int err) { oFun.showErrorCode(act, err); }
	public static AlertDialog showMessage(Activity act, Object title, String msg) { return DialogUtil.showMessage(act, title, msg); }
	public static AlertDialog showConfirm(Activity act, String title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showConfirm(act, title, msg, l); }
	/**
	 * A single-choice list with sel preselected, built by DialogUtil.
	 */
	public static AlertDialog showSingleChoice(Activity act, String[] items, String title, int sel, DialogInterface.OnClickListener l) { return DialogUtil.showSingleChoice(act, items, title, sel, l); }
	/**
	 * Reaches the same DialogUtil.showSingleChoice as showSingleChoice, with items, title, sel and
	 * l.
	 */
	public static AlertDialog showSingleChoiceEx(Activity act, String[] items, String title, int gravity, int sel, DialogInterface.OnClickListener l, Object unused) { return DialogUtil.showSingleChoice(act, items, title, sel, l); }
	/**
	 * A toast through oFun, unlike the dialog methods above.
	 */
	public static void showToast(Activity act, String msg) { oFun.showToast(act, msg); }
}
