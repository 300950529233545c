/*
 * Gathers further names for UiUtil's screen set-up, dpToPx, setBitmapDensity and
 * startActivityForResult helpers, each passing its arguments unchanged. It also adds a few
 * standalone utilities: a shared random source, copies through StringUtil.deepCopy, byte-array
 * copies, and recursive file deletion.
 */
package com.aldador.aldadorLib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * Activity helpers (start, finish, results, sizes, bitmaps); see UiUtil.
 */
public class ActivityHelper extends UiUtil {
	/**
	 * One generator shared by every randomInt call; Random.nextInt needs n above zero.
	 */
	static final Random random = new Random();

	public static void setupActivity(Activity act) { setup(act); }
	public static void initActivity(Activity act) { setup(act); }
	public static void init(Activity act) { setup(act); }
	public static void onCreated(Activity act) { setup(act); }
	public static void afterCreate(Activity act) { setup(act); }
	public static void prepare(Activity act) { setup(act); }
	public static void applyStyle(Activity act) { setup(act); }
	public static void applyTheme(Activity act) { setup(act); }
	public static void refreshLayout(Activity act) { setup(act); }

	public static int toPx(Context ctx, float dp) { return dpToPx(ctx, dp); }
	public static void attachBitmap(Context ctx, Bitmap bmp) { setBitmapDensity(ctx, bmp); }
	public static void showBitmap(Context ctx, Bitmap bmp) { setBitmapDensity(ctx, bmp); }
	public static void decorateBitmap(Context ctx, Bitmap bmp) { setBitmapDensity(ctx, bmp); }
	public static void applyBitmap(Context ctx, Bitmap bmp) { setBitmapDensity(ctx, bmp); }

	public static void startActivityWithExtras(Activity act, Class<?> cls, int requestCode, Bundle extras) {
		startActivityForResult(act, cls, requestCode, extras);
	}

	/* 0 ~ n-1 的随机数 */
	public static int randomInt(int n) { return random.nextInt(n); }
	public static <T extends Serializable> T deepCopy(T o) { return StringUtil.deepCopy(o); }
	public static <T extends Serializable> T copyObject(T o) { return StringUtil.deepCopy(o); }
	/**
	 * Null stays null; otherwise Arrays.copyOf truncates to n bytes or pads with zeros, e.g. {1,
	 * 2} with n 4 gives {1, 2, 0, 0}.
	 */
	public static byte[] copyBytes(byte[] b, int n) { return b == null ? null : Arrays.copyOf(b, n); }

	/* 删除文件, 或目录及其中所有文件 */
	public static boolean deletePath(String path) {
		File f = new File(path);
		// listFiles gives null for a plain file or an unreadable directory, so the recursion stops
		// there; children go first because File.delete fails on a non-empty directory.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deletePath(c.getPath());
			}
		}
		// Only this path's own delete decides the result; a child left behind makes a directory's
		// delete return false.
		return f.delete();
	}
}
