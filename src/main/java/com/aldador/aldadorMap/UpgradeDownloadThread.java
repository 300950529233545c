package com.aldador.aldadorMap;

import java.io.File;

/**
 * Watches the upgrade file grow while the download runs (state 1), reporting the percentage as
 * message 0; when the file is complete it ends the upgrade, and when the screen stops the download
 * (cancel, or the server's end command) it ends it unsuccessfully.
 */
public class UpgradeDownloadThread extends Thread {
	final UpgradeActivity act;

	public UpgradeDownloadThread(UpgradeActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		int total = act.versionInfo.iVersionLen;
		File file = new File(act.downloadPath);
		while (act.state == 1) {
			long len = file.length();
			act.sendStateMessage(UpgradeMessageHandler.MSG_PROGRESS, total > 0 ? (int) Math.min(100, len * 100 / total) : 0);
			if (total > 0 && len >= total) {
				act.finishUpgrade(act.stateNone, true);
				return;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		act.finishUpgrade(act.state == act.stateFailed ? act.stateFailed : act.stateCanceled, false);
	}
}
