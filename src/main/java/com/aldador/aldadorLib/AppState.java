package com.aldador.aldadorLib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.aldador.aldadorMap.AppContext;

/**
 * The app's shared state (the open screens and flags, kept in AppContext) and the window and
 * keyboard helpers the library's callers use with it.
 */
public class AppState extends AppContext {
	/* 安静模式: 不弹出提示 */
	public static boolean quietMode;

	public static boolean isQuietMode() {
		return quietMode;
	}
	public static void hideKeyboard(Context ctx, View v) { UiUtil.hideSoftInput(ctx, v); }
	public static void showKeyboard(Context ctx, View v) { UiUtil.showSoftInput(ctx, v); }
	public static void initSoftInput(Activity act) { UiUtil.setup(act); }
	public static void attach(Activity act) { UiUtil.setup(act); }
	public static void setupWindow(Activity act) { UiUtil.setup(act); }
	public static void adjustBitmap(Context ctx, Bitmap bmp) { UiUtil.setBitmapDensity(ctx, bmp); }
}
