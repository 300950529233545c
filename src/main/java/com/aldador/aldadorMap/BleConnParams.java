/*
 * Keeps Bluetooth LE GATT connections and the callbacks told about them. One class plays two
 * roles: each record holds a single connection's address, name, GATT client and
 * service/characteristic UUIDs, while the shared registry object (BleManager.instance) also holds
 * the map of open records and the callback list. connect opens a GATT client whose GattListener
 * discovers services and turns notifications on if the record names a notify characteristic. Once
 * that is done, it marks the record connected and tells every callback. Incoming data and reads go
 * to the callbacks with the record they came from.
 */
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

/** A Bluetooth LE connection (address, name, GATT, service/characteristic UUIDs); BleManager.instance also keeps the open connections and the listeners. */
public class BleConnParams {
	public String address;
	public String name;
	public BluetoothGatt gatt;
	public volatile boolean connected;
	public String charUuidNotify;
	public String charUuidRead;
	public String charUuidWrite;
	public String srvUuidNotify;
	public String srvUuidRead;
	public String srvUuidWrite;
	public BleConnParams lastConn;
	public BluetoothDevice pendingDevice;
	/**
	 * Used on the registry object: addCallback skips a callback already in the list, so each one
	 * is told once per event.
	 */
	final List<BleCallback> callbacks = new ArrayList<>();
	/**
	 * Keyed by hardware address, so there is at most one record per device, and a new connect to
	 * the same address replaces the entry.
	 */
	final Map<String, BleConnParams> conns = new HashMap<>();
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public BleConnParams() {
	}
	public BleConnParams(String address, String name) {
		this.address = address;
		this.name = name;
	}
	public synchronized void addCallback(BleCallback cb) {
		if (!callbacks.contains(cb)) callbacks.add(cb);
	}
	public synchronized void removeCallback(BleCallback cb) {
		callbacks.remove(cb);
	}
	/**
	 * Dispatch walks this copy taken under the lock, so a callback may add or remove callbacks
	 * while it runs without disturbing the loop.
	 */
	synchronized List<BleCallback> listeners() {
		return new ArrayList<>(callbacks);
	}
	/** Opens a GATT connection to the device at address; pre (if any) carries the UUIDs to use. */
	public BleConnParams connect(String address, String name, boolean isBle, BleConnParams pre) {
		BluetoothDevice dev = getDevice(address);
		if (dev == null) return null;
		// A record passed in keeps the UUIDs set on it earlier; connectDevice passes the stored
		// record, so a reconnect keeps them.
		BleConnParams c = pre != null ? pre : new BleConnParams(address, name);
		c.address = address;
		c.name = name;
		synchronized (this) { conns.put(address, c); }
		lastConn = c;
		// Closes the record's earlier GATT client before a new one takes its place in the gatt
		// field.
		if (c.gatt != null) c.gatt.close();
		// The call returns at once, with autoConnect false. The outcome arrives later through the
		// GattListener bound to this record.
		c.gatt = dev.connectGatt(aldadorMapApp.getAppContext(), false, new GattListener(c));
		return c;
	}
	public BleConnParams connectDevice(BluetoothDevice device, boolean isBle, boolean stopScan) {
		if (stopScan && BthManager.instance != null) BthManager.instance.cancelDiscovery();
		BleConnParams pre;
		synchronized (this) { pre = conns.get(device.getAddress()); }
		return connect(device.getAddress(), device.getName(), isBle, pre);
	}
	public void disconnect(BleConnParams c) {
		if (c == null) return;
		// Removing the record first means findConn stops returning it while the link is being torn
		// down.
		synchronized (this) { conns.remove(c.address); }
		if (c.gatt != null) {
			c.gatt.disconnect();
			c.gatt.close();
		}
		c.gatt = null;
		c.connected = false;
		if (lastConn == c) lastConn = null;
	}
	/** Stops reading device info: closes every connection. */
	public void endInfoRead() {
		List<BleConnParams> all;
		// Works on a copy because disconnect removes entries from conns while the loop runs.
		synchronized (this) { all = new ArrayList<>(conns.values()); }
		for (BleConnParams c : all) disconnect(c);
	}
	public synchronized BleConnParams findConn(String address) {
		return conns.get(address);
	}
	public BleConnParams findConnection(String address) {
		return findConn(address);
	}
	public BluetoothDevice getDevice(String address) {
		BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
		// checkBluetoothAddress filters out malformed strings first, since getRemoteDevice throws
		// IllegalArgumentException for them.
		return ad == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address) ? null : ad.getRemoteDevice(address);
	}
	/** Writes data to the connection's write characteristic. */
	public boolean send(BleConnParams c, byte[] data) {
		if (c == null || c.gatt == null || c.srvUuidWrite == null || c.charUuidWrite == null) return false;
		BluetoothGattService srv = c.gatt.getService(UUID.fromString(c.srvUuidWrite));
		if (srv == null) return false;
		BluetoothGattCharacteristic ch = srv.getCharacteristic(UUID.fromString(c.charUuidWrite));
		// True only when the write was accepted and queued; the result of the write itself is not
		// awaited here.
		return ch != null && c.gatt.writeCharacteristic(ch, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
	}
	/** Waits up to ms milliseconds for the connection to come up. */
	public boolean waitConnected(BleConnParams c, int ms) {
		// Polls the volatile flag every 50 ms, blocking the calling thread. With ms of 0 or less,
		// it returns the current state at once.
		long end = System.currentTimeMillis() + ms;
		while (!c.connected && System.currentTimeMillis() < end) SystemClock.sleep(50);
		return c.connected;
	}
	public boolean waitReady(BleConnParams c, int ms) {
		return waitConnected(c, ms);
	}

	/** GATT events of one connection, passed to the listeners. */
	class GattListener extends BluetoothGattCallback {
		final BleConnParams conn;
		GattListener(BleConnParams conn) {
			this.conn = conn;
		}
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// After the link comes up, services are discovered next; any other state clears the
			// flag, and no callback is told of it.
			if (newState == BluetoothProfile.STATE_CONNECTED) g.discoverServices();
			else conn.connected = false;
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			// Runs only if both notify UUIDs are set and that characteristic exists; otherwise the
			// record counts as connected at once.
			if (conn.srvUuidNotify != null && conn.charUuidNotify != null) {
				BluetoothGattService srv = g.getService(UUID.fromString(conn.srvUuidNotify));
				if (srv != null && srv.getCharacteristic(UUID.fromString(conn.charUuidNotify)) != null) {
					BluetoothGattCharacteristic ch = srv.getCharacteristic(UUID.fromString(conn.charUuidNotify));
					g.setCharacteristicNotification(ch, true);
					// The client characteristic configuration descriptor (0x2902) must be written
					// to make the device start sending notifications.
					BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
					// Returning here leaves marking the record connected to onDescriptorWrite. If
					// the descriptor is missing or its write fails to start, control falls through
					// and the record is marked connected now.
					if (d != null && g.writeDescriptor(d, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS) return;
				}
			}
			conn.connected = true;
			for (BleCallback cb : listeners()) cb.onConnected(g);
		}
		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			conn.connected = true;
			for (BleCallback cb : listeners()) cb.onConnected(g);
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
			// Notified values and read results reach the callbacks the same way, tagged with this
			// record.
			for (BleCallback cb : listeners()) cb.onReadData(conn, value);
		}
		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
			for (BleCallback cb : listeners()) cb.onReadData(conn, value);
		}
	}
}
