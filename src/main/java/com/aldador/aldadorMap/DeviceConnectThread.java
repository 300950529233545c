package com.aldador.aldadorMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Connects the scan screen to a classic Bluetooth device and hands the bytes it reads to the engine. */
public class DeviceConnectThread extends Thread {
	final ExtDevScanActivity act;
	final BthDevice device;

	public DeviceConnectThread(ExtDevScanActivity act, BthDevice device) {
		this.act = act;
		this.device = device;
	}

	@Override
	public void run() {
		if (!device.connect()) return;
		byte[] buf = new byte[1024];
		try {
			InputStream in = device.socket.getInputStream();
			int n;
			while (device.socket != null && (n = in.read(buf)) > 0) {
				// Same lock as the data thread, which frees the handle under it.
				synchronized (device) {
					if (act.deviceHandle == 0) break;
					JNIOmExtDev.Parse(act.deviceHandle, Arrays.copyOf(buf, n));
				}
			}
		} catch (IOException | NullPointerException e) {
			// the link closed
		}
	}
}
