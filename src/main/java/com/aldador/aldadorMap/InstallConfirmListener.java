package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** The "install now" button after an upgrade download: opens the downloaded package in the installer. */
public class InstallConfirmListener implements DialogInterface.OnClickListener {
	final UpgradeActivity act;

	public InstallConfirmListener(UpgradeActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileOpenUtil.openFile(act, act.downloadPath, "apk");
	}
}
