package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** Classic Bluetooth: discovery on the default adapter (BthManager.instance) and a remote device (from getDevice). */
public class BthDevice {
	public BluetoothDevice device;
	public BthScanCallback scanCallback;
	public BthDevice() {
	}
	public BthDevice(BluetoothDevice device) {
		this.device = device;
	}
	static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}
	public void setScanCallback(BthScanCallback cb) {
		scanCallback = cb;
	}
	public void removeScanCallback() {
		scanCallback = null;
	}
	/** Passes each device found and the end of the scan to scanCallback. */
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent it) {
			BthScanCallback cb = scanCallback;
			if (cb == null) return;
			if (BluetoothDevice.ACTION_FOUND.equals(it.getAction())) {
				BluetoothDevice d = it.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (d != null) cb.onDeviceFound(d.getName(), d.getAddress());
			} else cb.onScanFinished();
		}
	};
	boolean receiverOn;
	public boolean startDiscovery() {
		if (adapter() == null) return false;
		if (!receiverOn) {
			IntentFilter f = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			f.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			aldadorMapApp.getAppContext().registerReceiver(receiver, f);
			receiverOn = true;
		}
		return adapter().startDiscovery();
	}
	public void cancelDiscovery() {
		if (adapter() != null) adapter().cancelDiscovery();
	}
	public void stopScan() {
		cancelDiscovery();
	}
	/** The remote device at a hardware address, or null when the address is not valid. */
	public BthDevice getDevice(String address, Object unused) {
		if (adapter() == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
		return new BthDevice(adapter().getRemoteDevice(address));
	}
	/** The serial-port (SPP) link to the device, once connect() succeeds. */
	public volatile BluetoothSocket socket;
	static final java.util.UUID SPP_UUID = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** Opens the serial-port link; false when it cannot be made. */
	public boolean connect() {
		BluetoothSocket s = null;
		try {
			cancelDiscovery();
			s = device.createRfcommSocketToServiceRecord(SPP_UUID);
			s.connect();
			socket = s;
			return true;
		} catch (IOException | SecurityException e) {
			if (s != null) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			return false;
		}
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	public void close() {
		BluetoothSocket s = socket;
		socket = null;
		if (s == null) return;
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
