package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/** Callback of a Bluetooth scan and connection: a device found, connected, data read. */
public interface BleCallback {
	void onDeviceFound(BluetoothDevice device, boolean isBle);
	void onConnected(BluetoothGatt gatt);
	void onReadData(BleConnParams conn, byte[] data);
}
