package com.aldador.aldadorMap;

/** Told by the Bluetooth scan: each device found (name and address), and the end of the scan. */
public interface BthScanCallback {
	void onDeviceFound(String name, String hwAddr);

	default void onScanFinished() {}
}
