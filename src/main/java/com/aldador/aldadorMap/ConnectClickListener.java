/*
 * Carries one device's details from the scan dialog to the device settings screen. The constructor
 * captures every value at the time the dialog is built; a click forwards them, with the dialog and
 * button, to act.launchSetActivityFull.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import java.io.Serializable;

/** Connect chosen: the device settings screen opens with the device and its UUID pairs. */
public class ConnectClickListener implements DialogInterface.OnClickListener {
	final ExtDevScanConnectActivity act;
	final int devType, subType, bleMode;
	final long bleAddr, heartBeat;
	final String devName, srvRead, charRead, srvWrite, charWrite, srvNotify, charNotify;
	final Serializable devData;

	public ConnectClickListener(ExtDevScanConnectActivity act, int devType, int subType, int bleMode, long bleAddr, String devName,
			long heartBeat, String srvRead, String charRead, String srvWrite, String charWrite, String srvNotify, String charNotify,
			Serializable devData) {
		this.act = act;
		this.devType = devType;
		this.subType = subType;
		this.bleMode = bleMode;
		this.bleAddr = bleAddr;
		this.devName = devName;
		this.heartBeat = heartBeat;
		this.srvRead = srvRead;
		this.charRead = charRead;
		this.srvWrite = srvWrite;
		this.charWrite = charWrite;
		this.srvNotify = srvNotify;
		this.charNotify = charNotify;
		this.devData = devData;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The call passes heartBeat and devName ahead of bleAddr, unlike the constructor order;
		// keep this matched to launchSetActivityFull's parameters when either changes.
		act.launchSetActivityFull(devType, subType, bleMode, heartBeat, devName, bleAddr, srvRead, charRead, srvWrite, charWrite,
				srvNotify, charNotify, devData, dialog, which);
	}
}
