package com.aldador.aldadorMap;

import android.content.DialogInterface;

/** Confirmed: the upgrade cost is asked of the server. */
public class BuyConfirmListener implements DialogInterface.OnClickListener {
	final VipUpgradeActivity act;

	public BuyConfirmListener(VipUpgradeActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.requestUpgrade(true);
	}
}
