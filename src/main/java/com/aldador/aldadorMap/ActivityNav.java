/*
 * Each method passes its arguments unchanged to an inherited ActivityUtil method under another
 * name. finishCancel fixes the result code to RESULT_CANCELED, so the caller supplies only the
 * extras.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Screen navigation and view helpers of the pad screens; the bodies are ActivityUtil's. */
public class ActivityNav extends ActivityUtil {
	public static void setLabelText(TextView v, String text) { setText(v, text); }

	public static void open(Activity act, Class<?> cls, Bundle extras) { startActivity(act, cls, extras); }

	public static void startSubActivity(Activity act, Class<?> cls, int requestCode, Bundle extras) { startActivityForResult(act, cls, requestCode, extras); }

	/**
	 * Returns whatever handleActivityResult gives for the same four arguments.
	 */
	public static int preHandleResult(Activity act, int requestCode, int resultCode, Intent data) { return handleActivityResult(act, requestCode, resultCode, data); }

	/**
	 * Passes both ids to finishWithObjId.
	 */
	public static void returnObjId(Activity act, int idObj, int idGroup) { finishWithObjId(act, idObj, idGroup); }
	public static void close(Activity act) { closeActivity(act); }
	/** Finishes with RESULT_CANCELED, still handing the extras back. */
	public static void finishCancel(Activity act, Bundle extras) { finishWithResult(act, Activity.RESULT_CANCELED, extras); }
}
