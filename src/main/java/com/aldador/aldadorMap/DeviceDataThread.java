package com.aldador.aldadorMap;

import java.io.IOException;
import java.io.Serializable;

/**
 * Detects the device type over the link the connect thread opens: waits up to 15 s for it, sends
 * the engine's requests, runs the scan, then marks the row (detected or -1), closes the link and
 * frees the handle.
 */
public class DeviceDataThread extends Thread {
	final ExtDevScanActivity act;
	final BthDevice device;
	final ListItem li;
	final int channelType;

	public DeviceDataThread(ExtDevScanActivity act, BthDevice device, ListItem li, int channelType) {
		this.act = act;
		this.device = device;
		this.li = li;
		this.channelType = channelType;
	}

	@Override
	public void run() {
		long end = System.currentTimeMillis() + 15000;
		while (!device.isConnected() && System.currentTimeMillis() < end) android.os.SystemClock.sleep(100);
		boolean ok = false;
		if (device.isConnected()) {
			Thread send = new Thread(this::sendLoop);
			send.start();
			ok = JNIOmExtDev.DoScanSync(act.deviceHandle);
			if (ok) {
				VcExtDevice dev = JNIOmExtDev.GetExtDeviceObj(act.deviceHandle, 0);
				li.devType = dev != null ? dev.iType : 0;
				Object data = JNIOmExtDev.GetExtDeviceDev(act.deviceHandle, li.devType);
				li.paramData = data instanceof Serializable ? data : null;
			}
		}
		device.close();
		synchronized (device) {
			JNIOmExtDev.FreeExtDeviceL(act.deviceHandle);
			act.deviceHandle = 0;
		}
		li.status = ok ? act.statusDetected : -1;
		act.needsRefresh = true;
	}

	/** Writes the engine's send buffer to the device until the handle is freed. */
	void sendLoop() {
		while (act.deviceHandle != 0) {
			JNIOCommon.USLEEP(1);
			synchronized (device) {
				if (act.deviceHandle == 0) break;
				byte[] data = JNIOmExtDev.GetExtDeviceSendBuf(act.deviceHandle);
				if (data == null) continue;
				try {
					device.socket.getOutputStream().write(data);
				} catch (IOException | NullPointerException e) {
					return;
				}
			}
		}
	}
}
