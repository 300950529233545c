/*
 * Moves outgoing bytes from the native device buffer to the BLE link about once per tick while the
 * owner's handle is nonzero. It checks the handle again under the timer lock, because the scan
 * thread frees it there.
 */
package com.aldador.aldadorMap;

class ExtDevSendThread extends Thread {
	final ExtDevSetActivity owner;
	final BleConnParams conn;

	ExtDevSendThread(ExtDevSetActivity owner, BleConnParams conn) {
		this.owner = owner;
		this.conn = conn;
	}
	public void run() {
		while (owner.extDevHandle != 0) {
			JNIOCommon.USLEEP(1);
			synchronized (owner.timer) {
				if (0 == owner.extDevHandle) break;
				byte []data = JNIOmExtDev.GetExtDeviceSendBuf( owner.extDevHandle);
				if (data == null) {
					continue;
				}
				LogUtil.debug("ovialMap_ExtDevScanActivity",
						"send bth data = %s", DataUtil.toStr(data));
				BleManager.instance.send(conn, data);
			}
		}
	}
}
