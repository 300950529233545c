/*
 * Gives further names to UiUtil's activity helpers: start an activity with extras, finish with a
 * result bundle, and close screens before a jump; each method passes its arguments unchanged to
 * the inherited one.
 */
package com.aldador.aldadorLib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Activity helpers (start, finish, results, view text); see UiUtil.
 */
public class ActivityUtil extends UiUtil {
	public static void showActivity(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void startActivityWithBundle(Context ctx, Class<?> cls, Bundle extras) { startActivity(ctx, cls, extras); }
	public static void returnToActivity(Activity act, Bundle extras) { finishWithResult(act, extras); }
	public static void finishSaved(Activity act, Bundle extras) { finishWithResult(act, extras); }
	/* 跳到地图前关闭本界面及其上层界面 */
	public static void prepareJump(Activity act, Bundle extras) { finishActivities(act, extras); }
}
