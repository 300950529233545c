/*
 * Answers a page's JavaScript confirm() with a native AlertDialog on the stored activity. The
 * page's JsResult is resolved by the user's button or by a cancel.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The app's WebChromeClient: a page's confirm() asks the user in a dialog over its activity. */
public class OvWebChromeClient extends WebChromeClient {
	protected final Activity activity;

	public OvWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, (d, w) -> result.confirm())
				.setNegativeButton(android.R.string.cancel, (d, w) -> result.cancel())
				.setOnCancelListener(d -> result.cancel()).show();
		// Returning true tells the WebView this dialog handles the call; OK, Cancel and a Back
		// cancel each resolve the result, so the page's waiting confirm() gets its answer.
		return true;
	}
}
