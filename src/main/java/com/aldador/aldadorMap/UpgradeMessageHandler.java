package com.aldador.aldadorMap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the upgrade screen's download messages on the UI thread: MSG_PROGRESS sets the progress bar,
 * stateInstalling with the end state offers the install when it is stateDone.
 */
public class UpgradeMessageHandler extends Handler {
	public static final int MSG_PROGRESS = 0;
	final UpgradeActivity act;

	public UpgradeMessageHandler(UpgradeActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		if (act.isFinishing())
			return;
		if (msg.what == MSG_PROGRESS) {
			act.setUpgradeProgress(msg.arg1);
		} else if (msg.what == act.stateInstalling) {
			act.state = msg.arg1;
			if (msg.arg1 == act.stateDone) {
				act.setUpgradeProgress(100);
				act.showInstallDialog();
			} else {
				act.setUpgradeProgress(0);
				act.upgradeButton.setEnabled(true);
			}
		}
	}
}
