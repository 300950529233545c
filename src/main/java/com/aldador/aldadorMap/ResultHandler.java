/*
 * Receives the order result on the main thread, closes the activity's wait dialog, and then shows
 * either the returned HTML pay page in a dialog or the failure text as a message.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

/** Main-thread handler of the Alipay order result: arg1 1 is the pay page, -1 a failure text. */
public class ResultHandler extends Handler {
	final AlipayActivity act;

	public ResultHandler(AlipayActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message m) {
		// Only what 1 is handled, and nothing is shown for an activity that is already finishing.
		if (m.what != 1 || act.isFinishing()) return;
		if (act.waitDialog != null) {
			act.waitDialog.dismiss();
			// Cleared after dismissing, so a later message does not dismiss the dialog again.
			act.waitDialog = null;
		}
		String text = (String) m.obj;
		if (m.arg1 != 1) {
			DialogUtil.showMessage(act, null, text);
			return;
		}
		WebView web = new WebView(act);
		web.getSettings().setJavaScriptEnabled(true);
		// Relative links in the page resolve against the base URL.
		web.loadDataWithBaseURL("https://pay.example/m/alipay/", text, "text/html", "utf-8", null);
		new AlertDialog.Builder(act).setView(web).setPositiveButton(android.R.string.ok, null).show();
	}
}
