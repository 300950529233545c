/*
 * A dialog button listener that holds one found device's type, name, address and data. On click it
 * puts them into extras and starts ExtDevSetActivity for result, using the scan screen's
 * settingsRequestCode.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.os.Bundle;

import java.io.Serializable;

/** The found device chosen: its settings screen opens (request 1002) with its type, name and address. */
public class DeviceSelectListener implements DialogInterface.OnClickListener {
	final ExtDevScanActivity act;
	final int type;
	final String name;
	final long hwAddr;
	final Serializable data;

	public DeviceSelectListener(ExtDevScanActivity act, int type, String name, long hwAddr, Serializable data) {
		this.act = act;
		this.type = type;
		this.name = name;
		this.hwAddr = hwAddr;
		this.data = data;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Bundle b = new Bundle();
		b.putInt("iDevType", type);
		// The Bluetooth type is read from the scan screen at click time, not stored in the
		// constructor.
		b.putInt("iBthType", act.deviceType);
		b.putString("sDevName", name);
		// The found name fills both the device name and the suggested name.
		b.putString("sSuggentName", name);
		b.putLong("lBthAddr", hwAddr);
		b.putSerializable("objDevData", data);
		ViewUtil.startActivityForResult(act, ExtDevSetActivity.class, act.settingsRequestCode, b);
	}
}
