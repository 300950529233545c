package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the upgrade is bought at the cost shown. */
public class UpgradeConfirmListener implements DialogInterface.OnClickListener {
	final VipUpgradeActivity act;

	public UpgradeConfirmListener(VipUpgradeActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.requestUpgrade(false);
	}
}
