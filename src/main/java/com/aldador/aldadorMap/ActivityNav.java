package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Screen navigation and view helpers of the pad screens; the bodies are ActivityUtil's. */
public class ActivityNav extends ActivityUtil {
	public static void A(TextView v, String text) { setText(v, text); }
	public static void setLabelText(TextView v, String text) { setText(v, text); }
	public static String b(TextView v) { return getText(v); }
	public static void G(View v, int visibility) { setVisibility(v, visibility); }

	public static void H(Activity act, Class<?> cls, Bundle extras) { startActivity(act, cls, extras); }
	public static void open(Activity act, Class<?> cls, Bundle extras) { startActivity(act, cls, extras); }
	public static void I(Activity act, Class<?> cls, int requestCode, Bundle extras) { startActivityForResult(act, cls, requestCode, extras); }

	public static void startSubActivity(Activity act, Class<?> cls, int requestCode, Bundle extras) { startActivityForResult(act, cls, requestCode, extras); }

	public static int d(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static int preHandleResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }
	public static Bundle l(int resultCode, Intent data) { return getResultBundle(resultCode, data); }

	public static void j(Activity act, int idObj, int idGroup) { finishWithObjId(act, idObj, idGroup); }
	public static void returnObjId(Activity act, int idObj, int idGroup) { finishWithObjId(act, idObj, idGroup); }
	public static void e(Activity act, Bundle extras) { backToMap(act, extras); }
	public static void close(Activity act) { closeActivity(act); }
	/** Finishes with RESULT_CANCELED, still handing the extras back. */
	public static void finishCancel(Activity act, Bundle extras) { finishWithResult(act, Activity.RESULT_CANCELED, extras); }
}
