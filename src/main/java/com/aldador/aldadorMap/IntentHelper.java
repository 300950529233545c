/*
 * Static pass-throughs from screen code to ViewUtil, so a caller can use either name. Every method
 * except goBack does only what its ViewUtil counterpart does; goBack calls finish on the given
 * activity.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** The view and result helpers of a few screens; the bodies are ViewUtil's. */
public class IntentHelper {
	public static void setText(TextView v, String s) { ViewUtil.setText(v, s); }
	/**
	 * Same call as setText: both write through ViewUtil.setText.
	 */
	public static void setLabel(TextView v, String s) { ViewUtil.setText(v, s); }
	public static String getText(TextView v) { return ViewUtil.getText(v); }
	public static void setVisibility(View v, int vis) { ViewUtil.setVisibility(v, vis); }
	public static Bundle getResultBundle(int resultCode, Intent data) { return ViewUtil.getResultBundle(resultCode, data); }
	public static int handleActivityResult(Activity act, int req, int res, Intent data) { return ViewUtil.handleActivityResult(act, req, res, data); }
	/**
	 * Another name for handleActivityResult: both return what ViewUtil.handleActivityResult
	 * returns.
	 */
	public static int handleResult(Activity act, int req, int res, Intent data) { return ViewUtil.handleActivityResult(act, req, res, data); }
	public static void startForResult(Activity act, Class<?> cls, int req, Bundle b) { ViewUtil.startActivityForResult(act, cls, req, b); }
	public static void goBack(Activity act) { act.finish(); }
}
