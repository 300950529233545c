/*
 * Converts between dp and pixels with the display density and controls the soft keyboard and title
 * bar of an activity. It also fills spinners and renames inherited ViewUtil helpers. Methods are
 * static and read everything they need from the Context, Activity or View passed in.
 */
package com.aldador.aldadorLib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.aldadorMap.ViewUtil;

import java.util.List;

/**
 * View and activity helpers; the start / finish / result / text bodies are the app's ViewUtil
 * ones, this adds the ones the library's callers use besides.
 */
public class UiUtil extends ViewUtil {
	public static int dpToPx(Context ctx, float dp) {
		// Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
	public static int pxToDp(Context ctx, float px) {
		return (int) (px / ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/* 设置界面建好后调用: 打开时不弹出软键盘 */
	public static void setup(Activity act) {
		// SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the window first gets focus, even
		// if an edit box holds it.
		act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	public static void onActivityCreated(Activity act) { setup(act); }
	/* setContentView之前调用, bNoTitle为true时不显示标题栏 */
	public static void init(Activity act, boolean bNoTitle) {
		if (bNoTitle) {
			// Android throws if a window feature is requested after content has been added, hence
			// the call before setContentView.
			act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	public static void hideSoftInput(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so v must be attached to a window for the keyboard to
		// close.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	public static void showSoftInput(Context ctx, View v) {
		// Focus is requested first because the input method attaches to the focused view.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/* 位图按屏幕密度显示 */
	public static void setBitmapDensity(Context ctx, Bitmap bmp) {
		// Bitmaps are drawn scaled by the ratio of screen density to bitmap density; setting the
		// screen's value shows them pixel for pixel.
		bmp.setDensity(ctx.getResources().getDisplayMetrics().densityDpi);
	}

	public static void setSpinnerItems(Context ctx, Spinner spinner, List<String> items) {
		// The adapter shows the given list, with the platform's simple layouts for the closed and
		// dropped-down spinner.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	public static void setViewVisibility(View v, int visibility) { setVisibility(v, visibility); }
	public static void showView(View v, boolean visible) { setVisible(v, visible); }
	public static void enableView(View v, boolean enabled) { setEnabled(v, enabled); }
	public static String getButtonText(TextView v) { return getText(v); }
}
