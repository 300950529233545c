/*
 * Finishes a device check on a worker thread. It waits up to 15 seconds for the BLE link, then
 * runs the native scan on the owner's device handle and copies the detected type data and UUIDs
 * into owner.scanItem. It then disconnects and frees the handle under the owner's timer lock,
 * which also ends the send thread's loop. The result goes to the UI thread, which saves at once on
 * success or asks whether to save anyway.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

class ExtDevScanThread extends Thread {
	final BleConnParams params;
	final int type;
	final int subType;
	/**
	 * Connection parameters built before connecting; scanItem takes its UUIDs from here, not from
	 * params.
	 */
	final BleConnParams _param;
	ExtDevSetActivity owner;

	ExtDevScanThread(ExtDevSetActivity owner, BleConnParams _params, int _type, int _subType, BleConnParams _param1) {
		this.owner = owner;
		this.params = _params;
		this.type = _type;
		this.subType = _subType;
		this._param = _param1;
	}

	private void onSaveChoice(DialogInterface dialog, int which) {
		owner.saveDevice();
	}

	private void onScanDone(boolean success) {
		BleManager.instance.removeCallback(owner.bleCallback);
		owner.dismissProgress();
		if (success) {
			owner.saveDevice();
		} else {
			DialogInterface.OnClickListener saveCallback = this::onSaveChoice;
			oFun.showConfirm(owner, null,
					StringRes.format("%s,%s", StringRes.get("检测失败"), StringRes.get("是否保存")),
					saveCallback,
					StringRes.get("保存"), null, StringRes.get("取消"));
		}
	}

	@Override
	public void run() {
		boolean connected = BleManager.instance.waitReady(params, 15000);
		boolean scanOk = false;
		// If waitReady times out, the scan is skipped and the check counts as failed.
		if (connected) {
			scanOk = JNIOmExtDev.DoScanSync(owner.extDevHandle);
			if (scanOk) {
				owner.scanItem = new ListItem();
				owner.scanItem.devType = type;
				owner.scanItem.subType = subType;
				owner.scanItem.devData = JNIOmExtDev.GetExtDeviceDev(owner.extDevHandle, owner.scanItem.devType);
				owner.scanItem.srvUuidRead = _param.srvUuidRead;
				owner.scanItem.charUuidRead = _param.charUuidRead;
				owner.scanItem.srvUuidWrite = _param.srvUuidWrite;
				owner.scanItem.charUuidWrite = _param.charUuidWrite;
				owner.scanItem.srvUuidNotify = _param.srvUuidNotify;
				owner.scanItem.charUuidNotify = _param.charUuidNotify;
			}
		}

		BleManager.instance.disconnect(params);

		synchronized (owner.timer) {
			JNIOmExtDev.FreeExtDeviceL(owner.extDevHandle);
			owner.extDevHandle = 0;
		}
		// Resetting connectState to 0 lets connectDevice start another check.
		owner.connectState = 0;

		final boolean outOk = connected && scanOk;
		ThreadUtil.runOnUiThread(() -> onScanDone(outOk));
	}
}
