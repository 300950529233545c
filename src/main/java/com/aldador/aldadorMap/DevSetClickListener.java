/*
 * A dialog button listener that captures a scanned device's details: type codes, id, name,
 * Bluetooth address, the read, write and notify service and characteristic names, and any device
 * data. On click it passes all of them, with the dialog and the pressed button, to
 * ExtDevScanArgvActivity.launchDevSetActivity.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import java.io.Serializable;

/** Add chosen: the device settings screen opens with the detected device. */
public class DevSetClickListener implements DialogInterface.OnClickListener {
	final ExtDevScanArgvActivity act;
	final int devType, subType, bthType;
	final long devId, bthAddr;
	final String name, srvRead, charRead, srvWrite, charWrite, srvNotify, charNotify;
	final Serializable devData;

	public DevSetClickListener(ExtDevScanArgvActivity act, int devType, int subType, int bthType, long devId, String name, long bthAddr,
			String srvRead, String charRead, String srvWrite, String charWrite, String srvNotify, String charNotify, Serializable devData) {
		this.act = act;
		this.devType = devType;
		this.subType = subType;
		this.bthType = bthType;
		this.devId = devId;
		this.name = name;
		this.bthAddr = bthAddr;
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
		// The values are fixed at construction, so the click uses the device as it was when the
		// dialog was built.
		ExtDevScanArgvActivity.launchDevSetActivity(act, devType, subType, bthType, devId, name, bthAddr, srvRead, charRead,
				srvWrite, charWrite, srvNotify, charNotify, devData, dialog, which);
	}
}
