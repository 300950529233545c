package com.aldador.aldadorMap;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A web chrome client whose file inputs open the app's file picker (request 1); the activity's
 * onActivityResult hands the chosen path to filePathCallback.
 */
public class FileChooserWebChromeClient extends WebChromeClient {
	public static ValueCallback<Uri[]> filePathCallback;
	protected final Activity activity;

	public FileChooserWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
		if (filePathCallback != null)
			filePathCallback.onReceiveValue(null);
		filePathCallback = callback;
		ViewUtil.startForResult(activity, FileSelectActivity.class, 1, new Bundle());
		return true;
	}
}
