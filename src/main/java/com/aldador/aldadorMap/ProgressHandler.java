package com.aldador.aldadorMap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

/** Applies CutomizeSharesActivity.showProgress on the UI thread: message 1 (obj the bar, arg1 the error) ends the search's progress. */
public class ProgressHandler extends Handler {
	final CutomizeSharesActivity act;

	public ProgressHandler(CutomizeSharesActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && msg.obj != null)
			((ProgressBar) msg.obj).setVisibility(View.GONE);
	}
}
