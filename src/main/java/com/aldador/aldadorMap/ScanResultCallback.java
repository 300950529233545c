package com.aldador.aldadorMap;

import com.aldador.aldadorLib.IntervalTimer;
import com.aldador.aldadorLib.TimerCallback;

/**
 * The scan screen's tick: the list is rebuilt when it changed, the discovery window closes when
 * its time is up, and the next waiting device is connected.
 */
public class ScanResultCallback implements TimerCallback {
	final ExtDevScanActivity act;

	public ScanResultCallback(ExtDevScanActivity act) {
		this.act = act;
	}

	@Override
	public void onTimer(IntervalTimer timer) {
		if (act.needsRefresh) {
			act.needsRefresh = false;
			act.buildItems();
		}
		if (act.scanEndTime != 0 && System.currentTimeMillis() > act.scanEndTime) act.scanEndTime = 0;
		if (act.scanning) act.connectNextDevice();
	}
}
