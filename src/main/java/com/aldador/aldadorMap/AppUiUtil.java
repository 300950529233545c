package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/** The web and photo screens' helpers: permissions, camera, scan, html, dialogs. */
public class AppUiUtil {
	/** Whether the permission is granted; else asks for it (request code). */
	public static boolean checkPermission(Activity act, String permission, int requestCode) {
		if (act.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true;
		act.requestPermissions(new String[]{permission}, requestCode);
		return false;
	}

	/** Whether every permission asked was granted. */
	public static boolean handlePermissionResult(int requestCode, String[] permissions, int[] results) {
		for (int r : results)
			if (r != PackageManager.PERMISSION_GRANTED) return false;
		return results.length > 0;
	}

	public static boolean checkVipFunction(Activity act, String feature, int level) { return oFun.checkVipFunc(act, feature, level); }
	public static void startCamera(Activity act, int requestCode, boolean photo) { oFun.startCamera(act, requestCode, photo, 0, false, false); }

	/** Starts the QR scanner; returns whether it started. */
	public static boolean startScan(Activity act, int requestCode, boolean a, int mode, boolean b) {
		oFun.startScanQr(act, requestCode);
		return true;
	}

	/** Reads a picked or photographed image (see oFun.readPickedImage); null when there is none. */
	public static byte[] parseImageResult(Activity act, int requestCode, int resultCode, Intent data, Object unused, String[] pathOut, int option, int[] lenOut, boolean b) {
		return oFun.readPickedImage(act, requestCode, resultCode, data, unused, pathOut, option, lenOut, b);
	}

	public static void downloadUrl(Activity act, String url, boolean open) { oFun.openUrl(act, url); }
	public static void runAction(Activity act, int cmd, boolean b, Object arg) { oFun.runMenuCmd(act, cmd, b, arg); }
	public static void openObjWindow(Activity act, int type, int id) { oFun.openObjSetting(act, type, id); }

	/** The local file of an attachment (under the app's attachment folder), if it is there. */
	public static boolean getAttachmentPath(Activity act, long id, String[] path) {
		path[0] = oFun.getAppPath(act, "atta/" + id);
		return oFun.fileExists(path[0]);
	}

	/** Shows html (or plain text) in the web view; baseDir is where its relative files are. */
	public static void loadHtml(WebView view, String html, boolean plain, String baseDir) {
		if (plain) view.loadData(html, "text/plain; charset=utf-8", "utf-8");
		else view.loadDataWithBaseURL(baseDir == null ? null : "file://" + baseDir + "/", html, "text/html", "utf-8", null);
	}

	public static AlertDialog showMessage(Context ctx, String msg) { return DialogUtil.showMessage(ctx, null, msg); }
	public static AlertDialog showErrorDialog(Context ctx, Object title, String msg) { return DialogUtil.showMessage(ctx, title, msg); }
	public static AlertDialog showDialog(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showAlertWithCallback(ctx, title, msg, l); }
	public static AlertDialog showConfirm(Context ctx, Object title, String msg, DialogInterface.OnClickListener l) { return DialogUtil.showConfirm(ctx, title, msg, l); }
	public static void showPermissionDialog(Activity act, String title, String msg) { oFun.showPermissionDialog(act, title, msg); }

	public static ArrayList<Integer> toIntList(int[] a) {
		ArrayList<Integer> l = new ArrayList<>();
		if (a != null) for (int v : a) l.add(v);
		return l;
	}

	/** a with the values of b it does not have yet. */
	public static ArrayList<Integer> mergeList(List<Integer> a, List<Integer> b) {
		ArrayList<Integer> l = new ArrayList<>(a);
		for (Integer v : b) if (!l.contains(v)) l.add(v);
		return l;
	}

	public static int[] toIntArray(List<Integer> l) {
		int[] a = new int[l.size()];
		for (int i = 0; i < a.length; i++) a[i] = l.get(i);
		return a;
	}
}
