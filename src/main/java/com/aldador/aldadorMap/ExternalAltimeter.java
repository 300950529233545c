package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;

/** An external altimeter connected over Bluetooth: the device (null when none) and its last altitude in metres. */
public class ExternalAltimeter {
	public static BluetoothDevice device;
	public static double altitude;
}
