/*
 * Static picture helpers plus some unrelated form tasks. Most methods only forward to BitmapUtil,
 * CommentHelper or TouchHelper, and several names lead to one call; for example, loadRes,
 * loadResBitmap and loadResImage all decode a drawable resource. Its own work is a grey
 * placeholder bitmap, clearing the password lock, and decoding forum and message pictures that the
 * engine returns as bytes.
 */
package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** BitmapCache */
public class BitmapCache {
	/** A blank (light grey) picture of w x h, shown until the real one loads. */
	public static Bitmap createPlaceholder(Context ctx, int w, int h) {
		// Math.max keeps each side at least 1, because createBitmap rejects sizes of zero or less.
		// For example, w 0 and h 40 give a 1x40 grey picture.
		Bitmap b = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.LTGRAY);
		return b;
	}
	public static boolean deleteFile(String path) {
		return BitmapUtil.deleteFile(path);
	}
	public static ArrayList<String> getAlphaNames(boolean tmp) { return BitmapUtil.getAlphaNames(tmp); }
	public static Integer[] getAlphaValues(boolean tmp) { return BitmapUtil.getAlphaValues(tmp); }
	public static ArrayList<String> getColorNames(boolean tmp) { return BitmapUtil.getColorNames(tmp); }
	public static ArrayList<Integer> getColorValues(boolean tmp) { return BitmapUtil.getColorValues(tmp); }
	public static String getHiddenReason(int objId, byte[] hide) {
		return CommentHelper.getObjPath(objId, hide);
	}
	public static Bitmap getResBitmap(Context ctx, int resId) {
		return BitmapUtil.fromResource(ctx, resId);
	}
	public static ArrayList<String> getTrackTypeNames() { return BitmapUtil.getTrackTypeNames(); }
	public static boolean handleTouchEvent(Activity act, MotionEvent ev) {
		return TouchHelper.handleTouch(act, ev);
	}
	public static Bitmap loadRes(Context ctx, int resId) {
		return BitmapUtil.fromResource(ctx, resId);
	}
	public static Bitmap loadResBitmap(Context ctx, int resId) {
		return BitmapUtil.fromResource(ctx, resId);
	}
	public static Bitmap loadResImage(Context ctx, int resId) {
		return BitmapUtil.fromResource(ctx, resId);
	}
	/** Clears the password-retry lock. */
	public static void resetPwdLock() {
		// Zeroes the lock time and drops the locked user; BitmapUtil.onPasswordReset calls this.
		AppConfig.pwdLockTime = 0;
		AppConfig.pwdLockUser = null;
	}
	/**
	 * tmp shifts the index by one because temporary objects' lists omit the default color. For
	 * example, with tmp true, index 0 becomes preset 1 (0xFFFF0000), and index 10 becomes 11, the
	 * custom entry, so the passed color is kept.
	 */
	public static int resolveLineColor(int color, int index, boolean tmp) { return BitmapUtil.applyColorIndex(color, index, tmp); }
	public static void showGroupName(TextView v, int groupId) {
		CommentHelper.showGroupName(v, groupId);
	}
	public static void updateCommentIcon(ImageView icon, EditText comment) {
		CommentHelper.updateHtmlIcon(icon, comment);
	}
	public static String[] updateTelIcon(ImageView icon, EditText comment) {
		return CommentHelper.updatePhoneIcon(icon, comment);
	}
	public static Bitmap createBlankImage(Context ctx, int w, int h) {
		return createPlaceholder(ctx, w, h);
	}
	public static void fillTrackStyles(SettingItem item, boolean a, boolean tmp, boolean b) { BitmapUtil.fillTrackStyles(item, a, tmp, b); }
	/**
	 * tmp is ignored: transparency presets are the same for every object, and the nearest preset
	 * wins.
	 */
	public static int findAlphaIndex(int alpha, boolean tmp) { return BitmapUtil.getAlphaIndex(alpha); }
	/**
	 * With tmp false, a stored 0 gives entry 0. An unknown color lands on the custom entry; for
	 * example, 0xFF123456 gives 11, or 10 when tmp is true.
	 */
	public static int findColorIndex(int color, boolean tmp) { return BitmapUtil.getColorIndex(color, tmp); }
	/** Picture index of a forum post (cid), from the engine. */
	public static Bitmap getBbsBitmap(Context ctx, long cid, int index) {
		// Decodes the engine's byte buffer for post cid at that index through DataUtil; ctx is not
		// used.
		return DataUtil.decodeBitmap(JNIOMapSrv.GetBbsContentDataBuf(cid, index), null);
	}
	public static Bitmap loadContentImage(Context ctx, long cid, int index) {
		return getBbsBitmap(ctx, cid, index);
	}
	public static Bitmap loadMsgBitmap(Activity act, long idMsg, Object signIndex) {
		// signIndex must be a Number such as Integer or Long. Any other type throws
		// ClassCastException, and null throws NullPointerException.
		return loadMsgImage(act, idMsg, ((Number) signIndex).intValue());
	}
	public static Bitmap loadMsgImage(Activity act, long idMsg, Object signIndex) {
		return loadMsgImage(act, idMsg, ((Number) signIndex).intValue());
	}
	/** The picture attached to message idMsg at sign index signIndex, from the engine. */
	public static Bitmap loadMsgImage(Activity act, long idMsg, int signIndex) {
		return DataUtil.decodeBitmap(JNIOMapSrv.GetFndMsg(idMsg, signIndex, null), null);
	}
	public static Bitmap loadSizedBitmap(Context ctx, int w, int h) {
		return createPlaceholder(ctx, w, h);
	}
	public static boolean showLengthExceeded(Activity act, String field, int max, int len) {
		CommentHelper.showLengthError(act, field, max, len);
		// Returns false whatever the lengths, after the message is shown.
		return false;
	}
	public static void showLengthLimit(Activity act, String field, int max, int len) {
		CommentHelper.showLengthError(act, field, max, len);
	}
}
