package com.aldador.aldadorMap;

/** A device found is added (waiting to connect) to the scan screen's list, once per address. */
public class ScanStateListener implements BthScanCallback {
	final ExtDevScanActivity act;

	public ScanStateListener(ExtDevScanActivity act) {
		this.act = act;
	}

	@Override
	public void onDeviceFound(String name, String hwAddr) {
		for (ListItem li : act.foundDevices)
			if (hwAddr.equals(li.hwAddr)) return;
		ListItem li = new ListItem(name, 0);
		li.devName = name;
		li.hwAddr = hwAddr;
		li.status = act.statusWaiting;
		act.foundDevices.add(li);
		act.needsRefresh = true;
	}

	@Override
	public void onScanFinished() {
		act.scanEndTime = 0;
	}
}
