/*
 * Maps the names the pad screens call onto inherited oFun methods, mostly as one-line forwards. A
 * few carry their own logic: picking an object's settings screen by type code, checking a list of
 * objects for edit rights, entering and leaving model browsing, and building small number and
 * choice dialogs. Model browsing keeps its state in AppSettings and the main activity in
 * AppContext; those may be read and changed here, followed by a map refresh.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.util.LongSparseArray;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.IntPairCallback;
import com.aldador.aldadorLib.ShowLevelCallback;
import com.aldador.aldadorLib.ValueCallback;

import java.io.File;
import java.util.ArrayList;

/** The pad screens' name for the app's shared functions (oFun); the names oFun lacks call its bodies. */
public class ActivityUtils extends oFun {
	// ---- window ----

	/* 平板上的窗口模式, 在setContentView之前调用 */
	public static void setWindowMode(Activity act, int mode) { initWindow(act, mode); }
	/**
	 * Same call as setWindowMode, as are the two names below.
	 */
	public static void initWindowMode(Activity act, int mode) { initWindow(act, mode); }
	public static void initWindowStyle(Activity act, int mode) { initWindow(act, mode); }
	public static void setActivityMode(Activity act, int mode) { initWindow(act, mode); }

	/* "全屏"按钮: bFull为当前是否全屏 */
	public static void setFullScreenIcon(Activity act, ImageView icon, boolean bFull) { AppUtil.setFullScreenIcon(act, icon, bFull); }
	/**
	 * Same call as setFullScreenIcon, as are the two names below.
	 */
	public static void updateFullScreenIcon(Activity act, ImageView icon, boolean bFull) { setFullScreenIcon(act, icon, bFull); }
	public static void updateFullscreenIcon(Activity act, ImageView icon, boolean bFull) { setFullScreenIcon(act, icon, bFull); }
	public static void setFullWndIcon(Activity act, ImageView icon, boolean bFull) { setFullScreenIcon(act, icon, bFull); }

	/* 切换2D/3D模式(1: 3D转2D, 2: 2D, 3: 3D), 不能切换时返回false */
	public static boolean checkMapFeature(Activity act, int mode) { return AppUtil.set3DMode(act, mode); }

	/**
	 * Passes both arguments to setBusy unchanged.
	 */
	public static void setWorkingState(Object view, boolean busy) { setBusy(view, busy); }

	// ---- edit boxes ----

	public static void initMultiLineEdit(EditText edit) { initCommentEdit(edit); }
	/**
	 * These three names all open the same insert-at-end menu.
	 */
	public static void insertAtEnd(Activity act, EditText edit) { showInsertEndMenu(act, edit); }
	public static void insertTextAtEnd(Activity act, EditText edit) { showInsertEndMenu(act, edit); }
	public static void showInsertMenu(Activity act, EditText edit) { showInsertEndMenu(act, edit); }

	// ---- rights ----

	public static boolean canEditObj(Activity act, int idObj, int idGroup, boolean bCheckOnly, boolean bPrompt, int flag) { return checkObjEditable(act, idObj, idGroup, bCheckOnly, bPrompt, flag); }
	/**
	 * Same check as canEditObj with every argument passed through.
	 */
	public static boolean checkObjWritable(Activity act, int idObj, int idGroup, boolean bCheckOnly, boolean bPrompt, int flag) { return checkObjEditable(act, idObj, idGroup, bCheckOnly, bPrompt, flag); }
	/* 每个对象(或文件夹)都可编辑时返回true, 否则提示并返回false */
	public static boolean checkObjsEditable(Activity act, int[] idObjs) {
		// Stops at the first object that fails. Each check uses group 0, flag 0 and a prompt, so
		// the user sees at most one message. An empty array returns true.
		for (int idObj : idObjs) {
			if (!checkObjEditable(act, idObj, 0, false, true, 0)) return false;
		}
		return true;
	}
	/**
	 * These two names both call checkCanDelete.
	 */
	public static boolean canDeleteObj(Activity act, int idObj) { return checkCanDelete(act, idObj); }
	public static boolean checkCanDeleteObj(Activity act, int idObj) { return checkCanDelete(act, idObj); }
	/**
	 * This and the next two names all call checkShareAllowed.
	 */
	public static boolean canShareObj(Activity act, int idObj, boolean bPrompt) { return checkShareAllowed(act, idObj, bPrompt); }
	public static boolean checkCanShare(Activity act, int idObj, boolean bPrompt) { return checkShareAllowed(act, idObj, bPrompt); }
	public static boolean checkObjRight(Activity act, int idObj, boolean bPrompt) { return checkShareAllowed(act, idObj, bPrompt); }
	/* 二维码分享同样要有分享权限 */
	public static boolean isQrShareDisabled(Activity act, int idObj) { return !checkShareAllowed(act, idObj, true); }
	/* 企业文件夹没有操作权限 */
	public static void showNoPermission(Activity act, int idGroup, boolean bPrompt) {
		// idGroup is not used; without bPrompt nothing happens.
		if (bPrompt) showAlert(act, null, StringRes.get("没有权限"));
	}
	/**
	 * Forwards to checkStoragePermission with all four arguments.
	 */
	public static boolean checkMapReady(Activity act, Object a1, Object a2, boolean bQuiet) { return checkStoragePermission(act, a1, a2, bQuiet); }
	/**
	 * Returns isAdvancedMode's result.
	 */
	public static boolean isFullVersion() { return isAdvancedMode(); }

	// ---- saving ----

	/* 保存前取得实际保存的对象id, 0表示取消保存 */
	public static int getSaveObjId(Activity act, int idObj, int idGroup) { return prepareSaveObj(act, idObj, idGroup); }
	/**
	 * Same as getSaveObjId.
	 */
	public static int prepareObjForSave(Activity act, int idObj, int idGroup) { return prepareSaveObj(act, idObj, idGroup); }
	public static int prepareObjSave(Activity act, int idObj, int idGroup) { return prepareSaveObj(act, idObj, idGroup); }

	// ---- objects on the map ----

	public static void moveObjOnMap(Activity act, int[] idObjs, boolean bComp) { moveObjs(act, idObjs, bComp); }
	/**
	 * These three names all call moveObjs with the same arguments.
	 */
	public static void moveObjsOnMap(Activity act, int[] idObjs, boolean bComp) { moveObjs(act, idObjs, bComp); }
	public static void startEntireMove(Activity act, int[] idObjs, boolean bComp) { moveObjs(act, idObjs, bComp); }
	public static void startObjMove(Activity act, int[] idObjs, boolean bComp) { moveObjs(act, idObjs, bComp); }

	public static void shareToFriends(Activity act, int idObj, int request, boolean bQr, boolean bComp) { shareToFriend(act, idObj, request, bQr, bComp); }
	public static void notifyTmpObjSaved(Activity act, int idObj, int iType) { onTmpObjSaved(act, idObj, iType); }
	/**
	 * The two-argument form passes 0 as the third argument.
	 */
	public static Bitmap getObjIcon(VcObjItem item, LongSparseArray<Bitmap> cache) { return getObjIcon(item, cache, 0); }
	/* 文件夹规定了颜色时用文件夹的颜色 */
	public static int adjustGroupColor(int idGroup, int colorIndex, int color) { return getGroupColor(idGroup, colorIndex, color, false); }
	/**
	 * The argument is handed on unchanged to getDefaultDir.
	 */
	public static String getDataRoot(Object unused) { return getDefaultDir(unused); }
	public static boolean needFileProvider() { return useFileProvider(); }
	public static String getShareFilePath(Activity act, File f) { return getFileProviderPath(act, f); }

	/** The settings screen of an object type: 7 mark, 8 track, 11 route, 13 shape, 20 3D model, 53 map script. */
	static Class<?> objSetActivity(int iType) {
		switch (iType) {
		case 7: return MapMarkSetPadActivity.class;
		case 8: return MapTrackSetPadActivity.class;
		case 11: return MapRouteSetPadActivity.class;
		case 13: return MapShapeSetPadActivity.class;
		case 20: return Set3dModelPadActivity.class;
		case 53: return MapScriptSetPadActivity.class;
		// Any other code, folders (30) included, has no screen here and gives null.
		default: return null;
		}
	}
	/* 打开对象的设置界面, 没有该类对象的界面时返回false */
	public static boolean openObjDetail(Activity act, int iType, int idObj, int idGroup) {
		// An unknown type returns false before any bundle is built or screen started.
		Class<?> cls = objSetActivity(iType);
		if (cls == null) return false;
		Bundle b = new Bundle();
		b.putInt("idObj", idObj);
		// A zero group is left out of the extras, so the screen finds the key absent rather than
		// 0.
		if (idGroup != 0) b.putInt("idGroup", idGroup);
		ActivityNav.startActivity(act, cls, b);
		return true;
	}
	/**
	 * Same as the four-argument form with group 0.
	 */
	public static boolean openObjDetail(Activity act, int iType, int idObj) { return openObjDetail(act, iType, idObj, 0); }
	public static void openMapScriptEditor(Activity act, int iType, int idObj, int idGroup) { openObjDetail(act, iType, idObj, idGroup); }
	/* 文件夹(类型30)在本应用中没有设置界面, objSetActivity没有它: 返回false, 调用者提示"未实现" */
	public static boolean openGroupDetail(Activity act, int iType, int idGroup, boolean bComp, boolean bCurrent) {
		// bComp and bCurrent are not used; the group id is passed as the object id with group 0.
		return openObjDetail(act, iType, idGroup, 0);
	}
	/* 对象没有位置(错误53)时打开它的设置界面去编辑位置 */
	public static boolean editObjPosition(Activity act, int idObj) {
		// A missing item returns false before UnLockObj is called.
		VcObjItem item = JNIOMapSrv.GetObjItemFromTree(idObj, true);
		if (item == null) return false;
		// The type is copied out before UnLockObj, and item is not used after that call.
		int iType = item.iType;
		JNIOMapSrv.UnLockObj(true);
		return openObjDetail(act, iType, idObj, 0);
	}

	// ---- 3D and scales ----

	/* 2D地图比例的选项; b2d为false时是3D转2D的比例, 第0项为默认 */
	public static double[] getScaleList(boolean b2d) {
		if (b2d) return new double[] {0.5, 0.75, 1.0, 1.25, 1.5, 2.0, 2.5, 3.0};
		return new double[] {0, 0.5, 0.8, 1.0, 1.2, 1.5, 2.0, 3.0};
	}
	public static double[] getScaleSteps(boolean b2d) { return getScaleList(b2d); }

	/* 模型浏览速度的选项, 值为速度的百分之一 */
	public static void fillBrowseSpeeds(ArrayList<String> labels, ArrayList<Integer> values) {
		// labels and values are appended in the same order, so index k in one matches index k in
		// the other. Both lists are added to, not cleared.
		for (int v : new int[] {10, 25, 50, 100, 200, 400}) {
			// %f gives six decimals, so 25 becomes "0.250000", which goes through trimNumber
			// before "x" is appended.
			labels.add(StringRes.format("%sx", trimNumber(StringRes.format("%f", v / 100.0))));
			values.add(v);
		}
	}

	/* 进入或退出模型浏览; 非3D模式时提示并返回false */
	public static boolean confirmModelBrowse(Activity act, boolean bBrowse) {
		// Only entering is checked against 3D mode; leaving is always allowed.
		if (bBrowse && !JNIOMapSrv.Is3DMode()) {
			showToast(act, StringRes.get("请先切换到3D模式"));
			return false;
		}
		// Both flags take the same value, and the map is redrawn so the change shows.
		AppSettings.modelBrowseMode = bBrowse;
		AppSettings.modelBrowsing = bBrowse;
		MapOperator.refreshMap();
		return true;
	}
	/* 模型设置界面的"模型浏览"按钮: 切换浏览状态, bBackToMap时回到地图 */
	public static void toggleModelBrowse(Activity act, boolean bBackToMap) {
		// The new state is the opposite of the current one. The screen goes back to the map only
		// if the change was made and browsing is now on. Example: browsing off in 3D mode turns it
		// on and goes back; browsing on turns it off and stays.
		if (confirmModelBrowse(act, !AppSettings.modelBrowsing) && bBackToMap && AppSettings.modelBrowsing) {
			ActivityNav.backToMap(act, null);
		}
	}

	/* 旋转锁定时指南针指向正北 */
	public static void setRotateLockUi(boolean bLocked) {
		// The flag is set in both cases, but only locking stops the compass; unlocking does not
		// restart it. Nothing more happens when there is no main activity.
		aldadorMapActivity.rotateLocked = bLocked;
		if (bLocked && AppContext.mainActivity != null) AppContext.mainActivity.stopCompassRotate();
	}
	/* 停止路线计算并取消路线预览 */
	public static void clearRoute(Activity act) {
		// Route calculation is stopped and the preview id reset to 0 before the redraw, so the
		// redraw no longer shows the preview.
		JNIOMapLib.SetStopGetMapDirections();
		if (AppContext.mainActivity != null) AppContext.mainActivity.previewRouteId = 0;
		MapOperator.refreshMap();
	}

	/* 播放已保存的地图动画对象; 引擎没有只播放所选指令的接口, 所以runScriptCmds也播放整个对象 */
	public static boolean runMapScript(Activity act, int idObj, String script, boolean bBack) { return playTmpMapScript(act, idObj); }
	/**
	 * Only act and idObj are used, as in runMapScript.
	 */
	public static boolean runScriptCmds(Activity act, VcMapScriptCmd[] cmds, int idObj, int[] cmdPos) { return playTmpMapScript(act, idObj); }

	/* 双指缩放锁定只在支持多点触控的设备上有意义 */
	public static boolean isPinchLockSupported() {
		// Reads the feature through the application context, so act is not needed.
		return aldadorMapApp.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	// ---- dialogs ----

	/* 输入一个数值(如跳转时间), 确定后交给cb */
	public static void showSlideTimeDialog(Activity act, String title, float value, ValueCallback cb) {
		EditText edit = new EditText(act);
		// Decimal digits are allowed but no sign flag is set, so the keyboard offers no minus.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The current value is shown as %f text after trimNumber.
		edit.setText(trimNumber(StringRes.format("%f", value)));
		new AlertDialog.Builder(act).setTitle(title).setView(edit)
			.setPositiveButton(StringRes.get("确定"), (d, w) -> {
				try {
					// The callback gets a boxed Float. Empty or unparsable text shows a toast
					// instead, and the dialog closes either way.
					cb.onComplete(Float.parseFloat(edit.getText().toString()));
				} catch (NumberFormatException e) {
					showToast(act, StringRes.get("输入错误"));
				}
			})
			.setNegativeButton(StringRes.get("取消"), null)
			.show();
	}
	/* 收藏夹使用帮助的提示, 点"查看帮助"时运行openHelp */
	public static void showFavHelpHint(Activity act, Runnable openHelp) {
		// Only the first button has a listener; "关闭" just closes the dialog.
		showDialog3Btn(act, null, StringRes.get("长按对象可拖动排序"), (d, w) -> openHelp.run(), StringRes.get("查看帮助"), null, StringRes.get("关闭"), null, null);
	}
	/* 可更新的等待框, 按钮(取消)调用l */
	public static LoadingDialog showLoadingDialog(Activity act, String title, String msg, DialogInterface.OnClickListener l, String cancelText) {
		LoadingDialog dlg = new LoadingDialog(act, title, msg, l, cancelText);
		// The dialog is shown before it is returned, so the caller can update or dismiss it at
		// once.
		dlg.show();
		return dlg;
	}

	/**
	 * These two names forward to showConfirm and showMessage.
	 */
	public static void showDeleteDialog(Activity act, String title, String msg, DialogInterface.OnClickListener ok) { showConfirm(act, title, msg, ok); }
	public static void showNoticeDialog(Activity act, String title, String msg, DialogInterface.OnClickListener ok) { showMessage(act, title, msg, ok); }
	/**
	 * The third button is left out by passing null for its listener and text.
	 */
	public static void showConfirmDialogWithButtons(Activity act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2) { showDialog3Btn(act, title, msg, l1, b1, l2, b2, null, null); }
	public static void showThreeChoiceDialog(Activity act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) { showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3); }
	public static void showAltScaleDialog(Activity act, String title, String msg, DialogInterface.OnClickListener l1, String b1, DialogInterface.OnClickListener l2, String b2, DialogInterface.OnClickListener l3, String b3) { showDialog3Btn(act, title, msg, l1, b1, l2, b2, l3, b3); }
	/**
	 * These two names both call showSaveResult.
	 */
	public static void showSaveDone(Activity act, String title, DialogInterface.OnClickListener ok, boolean failed) { showSaveResult(act, title, ok, failed); }
	public static void showSavedDialog(Activity act, String title, DialogInterface.OnClickListener ok, boolean failed) { showSaveResult(act, title, ok, failed); }

	public static void showItemListDialog(Activity act, String[] items, String title, int gravity, int sel, DialogInterface.OnClickListener l, String cancel) { showSingleChoice(act, items, title, gravity, sel, l, cancel); }

	/**
	 * The method reference adapts ShowLevelCallback's onSelected to the callback type
	 * showLevelRangePicker takes.
	 */
	public static void showLevelDialog(Activity act, ShowLevelCallback cb, int level, int levelMax) { showLevelRangePicker(act, cb::onSelected, level, levelMax); }
	public static String[] getOverlayLevelNames(int iType) { return getOverlayNames(iType); }
	/**
	 * The cast to ColorPickCallback picks the other showColorPicker overload; without it the call
	 * could resolve to this ValueCallback one.
	 */
	public static void showColorPicker(Activity act, int color, ValueCallback cb) { showColorPicker(act, color, (ColorPickCallback) cb::onComplete); }
}
