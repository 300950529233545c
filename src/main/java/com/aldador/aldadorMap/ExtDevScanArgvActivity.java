/*
 * Drives a Bluetooth device setup screen. The device's address, name and mode come from the launch
 * extras and are shown as the list header. In LE mode it connects at once and waits for
 * gattCallback. It then reads device information characteristics, lists the remaining GATT
 * services and sends the parsed values to ExtDevSetActivity. The other connect path creates a
 * native device handle and starts a send thread and a scan thread. Both threads share that handle
 * under the timer lock, and a dialog reports whether the scan detected the device. connectState
 * gates every path, and the countdown timer enforces the 15-second connect deadline.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ExtDevScanArgvActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener {
	int bleMode;
	String bleAddr;
	String devName;
	/**
	 * True hides the device type row, and any result from a child screen then closes this screen.
	 * readDeviceInfo sets it false when parseDevInfo returns null, so the user picks the type by
	 * hand.
	 */
	boolean canSave = true;
	Button leftButton;
	Button toolLeftButton, toolRightButton;
	TextView titleView;
	LinearLayout toolbarLayout;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;
	long devId;
	/**
	 * Receives the service labels and values from buildServiceList. It is created in onCreate but
	 * never added to items itself.
	 */
	ListItem serviceItem;
	/**
	 * The filtered services that refreshList shows as rows with id 31.
	 */
	ArrayList<BluetoothGattService> services;
	/**
	 * Set by the scan thread only on a successful scan. When present, its type, UUIDs and devData
	 * win over the field values when adding.
	 */
	ListItem detectedDev = null;
	public static BluetoothGatt connectedGatt;
	/**
	 * Set just before ExtDevScanConnectActivity is opened, so that screen can read the chosen
	 * service.
	 */
	public static BluetoothGattService selectedService;
	/**
	 * Absolute time in milliseconds after which a state-1 connect counts as timed out. 0 means no
	 * deadline is running.
	 */
	long connectDeadline = 0;
	public int devType = CoordConst.EXT_DEV_TYPE_DEFAULT, subType = 0;
	/**
	 * Static map that collects device information values and also serves as the monitor in
	 * readCharacteristicAndWait. onCreate clears it because it outlives earlier instances.
	 */
	public static HashMap<String, String> deviceInfo = new HashMap<>();
	/**
	 * Ticks every 500 ms once onCreate starts the timer. Example: a connect at time t sets the
	 * deadline to t+15000, and the first tick after that shows the timeout alert.
	 */
	CountdownTimer.Callback timeoutCallback = new CountdownTimer.Callback() {
		@Override
		public void onTick(CountdownTimer timer) {
			if (connectDeadline == 0 || connectDeadline > System.currentTimeMillis()) {
				return;
			}
			// Only a pending LE connect is timed out. Clearing the deadline and the state first
			// keeps later ticks and a late onConnected from acting again.
			if (connectState == 1) {
				connectDeadline = 0;
				connectState = 0;
				dismissDialogs();
				oFun.showAlert(ExtDevScanArgvActivity.this, null, StringRes.get("连接超时"),
						(dialog, which) -> onTimeoutConfirm(dialog, which));
			}
		}
		private void onTimeoutConfirm(DialogInterface dialog, int which) {
			finish();
		}
	};
	/**
	 * Besides ticking, this object is the lock that guards extDevHandle between the send thread,
	 * the scan thread and onReadData.
	 */
	CountdownTimer timer = new CountdownTimer(timeoutCallback);
	/**
	 * Native device handle. It is nonzero only while a scan is running, and 0 means none exists.
	 */
	long extDevHandle = 0;

	BleCallback gattCallback = new BleCallback() {
		@Override
		public void onDeviceFound(BluetoothDevice device, boolean isBle) {
			// Found devices other than the requested address are ignored.
			if (bleAddr == null || bleAddr.isEmpty() || !bleAddr.equals(device.getAddress()))
				return;
			BleManager.setBleMode(isBle);
			BleManager.instance.connectDevice(device, isBle, true);
		}

		@Override
		public void onConnected(BluetoothGatt pBthGatt) {
			// Connection events count only while a type-1 connect is pending. A late one after the
			// timeout is dropped.
			if (connectState != 1)
				return;
			// Clearing the deadline stops the timer from reporting a timeout during the 3-second
			// wait below.
			connectDeadline = 0;
			ThreadUtil.runDelayed(3*1000, () -> finishConnect(pBthGatt));
		}
		private void finishConnect(BluetoothGatt pBthGatt) {
			// State is checked again because the timeout tick may have reset it during the delay.
			// The callback is removed before reading services so later events don't re-enter.
			if (connectState == 1) {
				connectState = 0;
				connectedGatt = pBthGatt;
				BleManager.instance.removeCallback(gattCallback);
				dismissDialogs();
				refreshServices();
				refreshList();
			}
		}
		@Override
		public void onReadData(BleConnParams conn, byte[] data) {
			// Data is parsed only during a scan. The handle is checked outside and again inside
			// the lock because the scan thread frees it under the same lock.
			if (connectState != 2)
				return;
			if (extDevHandle == 0) {
				LogUtil.error(ExtDevScanArgvActivity.this, "onReadData onReadData dev == 0");
				return;
			}
			synchronized (timer) {
				if (extDevHandle == 0) {
					LogUtil.error(ExtDevScanArgvActivity.this, "onReadData oTimer dev == 0");
					return;
				}
				JNIOmExtDev.Parse(extDevHandle, data);
			}
		}
	};

	MessageDialog progressDialog = null;
	ProgressHandle checkDialog = null;

	int connectState = 0;	///0为连接完成，1为蓝牙连接状态，2为分析数据状态

	/**
	 * Converts the callsign text into the numeric device id through native code, then redraws so
	 * row 13 shows it.
	 */
	private void setDevIdFromCallsign(String callsign) {
		devId = JNIOCommon.Callsigntoax25addr(StringUtil.toBytes(callsign));
		refreshList();
	}
	/**
	 * Parses the typed text into devId through native code and redraws.
	 */
	private void setDevIdFromText(String text) {
		devId = JNIOCommon.hatoll(text);
		refreshList();
	}
	/**
	 * Fails when the extras are missing, the mode is 0, or the address or name is null. onCreate
	 * then closes the screen.
	 */
	boolean initBundleData() {

		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}

		bleMode = bundle.getInt("iBleMode");
		bleAddr = bundle.getString("sBleAddr");
		devName = bundle.getString("sDevName");

		if (bleMode == 0 || null == bleAddr || null == devName) {
			LogUtil.error(this, "InitBundleData data error");
			return false;
		}

		return true;
	}

	void setTitles() {
		ViewUtil.setText(titleView, StringRes.get("蓝牙设备扫描"));
		ViewUtil.setText(toolLeftButton, StringRes.get("添加"));
		ViewUtil.setText(toolRightButton, StringRes.get("检测"));
	}

	/**
	 * A type of 1 starts a plain GATT connect whose outcome arrives in gattCallback. Any other
	 * type starts a native scan. Both are refused while connectState is not 0.
	 */
	void connectDevice(int type) {
		String str;
		if (connectState != 0) {
			str = StringRes.get("未知错误[%1]");
			oFun.showMessage(this, StringRes.fillArg(str, StringRes.get("类型错误")));
			return;
		}
		String bleAddr = this.bleAddr;
		final BleConnParams conn = new BleConnParams(bleAddr, devName);
		int devType = this.devType;
		// Stored with the characteristic values that readDeviceInfo later logs and hands to
		// parseDevInfo.
		deviceInfo.put("deviceName", devName);
		// The sub-type matters only for APRS devices; every other type uses 0.
		int subType = devType == CoordConst.EXT_DEV_TYPE_APRS ? this.subType : 0;
		boolean isBle = this.bleMode == CoordConst.BLE_MODE_LE;
		// The LE-only path refuses a second connection to the same address, then arms the
		// 15-second deadline that the timer checks.
		if (type == 1) {
			if (!isBle) {
				str = StringRes.get("未知错误[%1]");
				oFun.showMessage(this, StringRes.fillArg(str, "no ble for type 1"));
				return;
			}
			BleConnParams existing = BleManager.instance.findConnection(bleAddr);
			if (existing != null || bleAddr == null) {
				str = StringRes.get("未知错误[%1]");
				oFun.showMessage(this, StringRes.fillArg(str, "dup connct 1"));
				return;
			}
			connectState = type;
			BleManager.instance.addCallback(gattCallback);
			BleManager.instance.connect(bleAddr, devName, isBle, null);
			BleManager.instance.pendingDevice = null;
			connectDeadline = System.currentTimeMillis() + 15000;
			showProgress(1);
			return;
		}
		BleConnParams tmpConn;
		// The do/while(false) lets each failed check break out with one error message and nothing
		// started.
		do {
			if (extDevHandle != 0) {
				str = StringRes.get("未知错误[%1]");
				oFun.showMessage(this, StringRes.fillArg(str, "dup pExtDev"));
				break;
			}
			tmpConn = BleManager.instance.findConnection(bleAddr);
			if (bleAddr == null || tmpConn != null) {
				str = StringRes.get("未知错误[%1]");
				oFun.showMessage(this, StringRes.fillArg(str, "dup connect 2"));
				break;
			}
			// A failed connect below frees this handle and sets it to 0, so the next attempt
			// passes the duplicate check.
			extDevHandle = JNIOmExtDev.NewExtDeviceL(devType, subType, bleMode);
			if (extDevHandle == 0) {
				str = StringRes.get("未知错误[%1]");
				oFun.showMessage(this, StringRes.fillArg(str, "new pExtDev"));
				break;
			}
			connectState = type;
			BleManager.instance.addCallback(gattCallback);
			final BleConnParams conn2 = BleManager.instance.connect(bleAddr, devName, isBle, conn);
			if (conn2 == null) {
				oFun.showMessage(this, StringRes.get("连接失败"));
				BleManager.instance.removeCallback(gattCallback);
				connectState = 0;
				JNIOmExtDev.FreeExtDeviceL(extDevHandle);
				extDevHandle = 0;
				break;
			}
			detectedDev = null;
			showProgress(2);

			// Polls the native send buffer in a loop and writes any pending bytes to the link.
			// Holding the lock keeps the handle alive during the call, and the loop ends once the
			// scan thread sets the handle to 0.
			Thread oThrdSend = new Thread() {
				@Override
				public void run() {
					while (extDevHandle != 0) {
						JNIOCommon.USLEEP(1);
						synchronized (timer) {
							if (extDevHandle == 0)
								break;
							byte buff[] = JNIOmExtDev.GetExtDeviceSendBuf(extDevHandle);
							if (null == buff)
								continue;
							LogUtil.debug("ovialMap_ExtDevScanActivity", "send bth data = %s", StringUtil.toHex(buff));
							BleManager.instance.send(conn2, buff);
						}
					}
				}
			};
			final int subTypeCopy = subType;
			// Waits up to 15 s for the link, then runs the blocking native scan. On success it
			// copies the device data and the service and characteristic UUIDs from conn into
			// detectedDev. It then tears everything down and reports back on the main thread.
			Thread oThrdScan = new Thread() {
				@Override
				public void run() {
					boolean res = false;
					if (BleManager.instance.waitConnected(conn2, 15000)) {
						res = JNIOmExtDev.DoScanSync(extDevHandle);
						if (res) {
							detectedDev = new ListItem();
							detectedDev.devType = devType;
							detectedDev.subType = subTypeCopy;
							detectedDev.devData = JNIOmExtDev.GetExtDeviceDev(extDevHandle, detectedDev.devType);
							detectedDev.srvUuidRead = conn.srvUuidRead;
							detectedDev.charUuidRead = conn.charUuidRead;
							detectedDev.srvUuidWrite = conn.srvUuidWrite;
							detectedDev.charUuidWrite = conn.charUuidWrite;
							detectedDev.srvUuidNotify = conn.srvUuidNotify;
							detectedDev.charUuidNotify = conn.charUuidNotify;
						}
					}
					BleManager.instance.disconnect(conn2);
					// Freeing under the lock means the send thread and onReadData never pass a
					// freed handle to native code.
					synchronized (timer) {
						JNIOmExtDev.FreeExtDeviceL(extDevHandle);
						extDevHandle = 0;
					}
					connectState = 0;
					final boolean res2 = res;
					ThreadUtil.runOnMain(() -> showScanResult(res2));
				}
				// On success the confirm button calls onClick(toolLeftButton), which picks up
				// detectedDev. On failure only a message is shown, and the user enters values
				// manually.
				private void showScanResult(boolean res) {
					BleManager.instance.removeCallback(gattCallback);
					dismissDialogs();
					if (res) {
						String text = StringRes.format("%s, %s",
								StringRes.get("检测成功"), StringRes.get("点击添加按钮可以带入设备的属性值"));
						oFun.showConfirmDialog(ExtDevScanArgvActivity.this, null,
								text, (dialog, which) -> onAddClick(dialog, which),
								StringRes.get("添加"));
					}
					else {
						String text = StringRes.format("%s, %s", StringRes.get("检测失败"),
								StringRes.get("点击添加按钮后您需要手动输入设备的属性值"));
						oFun.showMessage(ExtDevScanArgvActivity.this, text);
					}
				}
				private void onAddClick(DialogInterface dialog, int which) {
					onClick(toolLeftButton);
				}
			};
			oThrdSend.start();
			oThrdScan.start();
		}while(false);
	}
	void dismissDialogs() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (checkDialog != null) {
			checkDialog.dismiss();
			checkDialog = null;
		}
	}
	/**
	 * Reads seven characteristics of one service, the service whose short id 180a buildServiceList
	 * hides. Each read may block up to 15 s. If parseDevInfo returns values, the screen goes
	 * straight to ExtDevSetActivity. Otherwise it falls back to manual type selection.
	 */
	void readDeviceInfo() {
		readCharacteristicAndWait(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb"));
		readCharacteristicAndWait(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"));
		readCharacteristicAndWait(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"));
		readCharacteristicAndWait(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb"));
		readCharacteristicAndWait(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb"));
		readCharacteristicAndWait(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"));
		readCharacteristicAndWait(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"));
		BleManager.instance.endInfoRead();
		if (deviceInfo.isEmpty())
			return;

		// Builds a text such as "{  deviceName=A,  k=v}". The loop adds a trailing comma that the
		// substring then removes.
		String info = "外围设备信息:{";
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			info += "  " + entry.getKey() + "=" + entry.getValue() + ",";
		}
		if (!deviceInfo.isEmpty())
			info = info.substring(0, info.length() - 1);
		info += "}";
		// NUL characters in raw values become a visible \0 so the log line stays readable.
		info = info.replace("\0", "\\0");
		LogUtil.print(1, info);

		String[] res = oFun.parseDevInfo(deviceInfo);
		if (null != res) {
			ListItem item = detectedDev != null? detectedDev : new ListItem();
			if (detectedDev == null) {
				item.devType = devType;
				item.subType = subType;
				item.srvUuidRead = null;
				item.charUuidRead = null;
				item.srvUuidWrite = null;
				item.charUuidWrite = null;
			}
			Bundle bundle = new Bundle();
			// The type is always sent as EXT_DEV_TYPE_DEFAULT here. res[6] carries a separate type
			// string under sDevType.
			bundle.putInt("iDevType", CoordConst.EXT_DEV_TYPE_DEFAULT);
			bundle.putInt("iSubType", item.subType);
			bundle.putInt("iBthType", this.bleMode);
			bundle.putLong("iDevID", this.devId);
			bundle.putString("sSuggentName", this.devName);
			bundle.putLong("lBthAddr", JNIOCommon.GetBthAddrLong(this.bleAddr));
			bundle.putString("sSrvUuidRead", res[0]);
			bundle.putString("sCharUuidRead", res[1]);
			bundle.putString("sSrvUuidWrite", res[2]);
			bundle.putString("sCharUuidWrite", res[3]);
			bundle.putString("sSrvUuidNotify", res[4]);
			bundle.putString("sCharUuidNotify", res[5]);
			bundle.putString("sDevType", res[6]);
			Serializable obj = StringUtil.cast(item.devData,Serializable.class);
			bundle.putSerializable("objDevData", obj);
			// Marks the flow complete, so onActivityResult closes this screen when the settings
			// screen returns.
			canSave = true;
			ViewUtil.startForResult(this, ExtDevSetActivity.class, 1002, bundle);
		}
		else {
			canSave = false;
			refreshList();
		}
	}
	/**
	 * Returns false when the service or characteristic is absent or the read cannot start. True
	 * means only that the read began. The monitor is taken before the read is issued, so a notify
	 * from the result handler cannot arrive before wait starts. wait also returns after 15000 ms
	 * without a result.
	 */
	private boolean readCharacteristicAndWait(UUID uuidService, UUID uuid) {
		BluetoothGattService srv = connectedGatt.getService(uuidService);
		if (srv == null) {
			return false;
		}
		BluetoothGattCharacteristic chat = srv.getCharacteristic(uuid);
		if (null == chat)
			return false;

		boolean ok;
		synchronized (deviceInfo) {
			ok = connectedGatt.readCharacteristic(chat);
			if (ok) {
				// block until the read result has been delivered or the link wait time has passed
				try {
					deviceInfo.wait(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return ok;
	}
	/**
	 * Device information is read before the service list is built, so parseDevInfo may leave for
	 * the settings screen first.
	 */
	void refreshServices() {
		if (connectedGatt == null)
			return;

		List<BluetoothGattService> services = connectedGatt.getServices();
		readDeviceInfo();
		buildServiceList(serviceItem, services);
	}
	/**
	 * Skips any service whose UUID string contains 1800, 1801 or 180a anywhere. It is a substring
	 * test, so a custom UUID containing "1800" is hidden as well. The kept UUID strings serve as
	 * both labels and values, and the kept services replace the services field.
	 */
	void buildServiceList(final ListItem item, List<BluetoothGattService> gattServices) {
		ArrayList<String> line = new ArrayList<>();
		ArrayList<String> id = new ArrayList<>();
		ArrayList<BluetoothGattService> arrayList = new ArrayList<>();
		if (gattServices != null) {
			for (BluetoothGattService gattService : gattServices) {
				UUID uuidServ = gattService.getUuid();
				if (uuidServ == null)
					continue;
				String s = uuidServ.toString();
				if (s.isEmpty() || s.contains("1800")
						|| s.contains("1801") || s.contains("180a")) {
					continue;
				}
				line.add(s);
				id.add(s);
				arrayList.add(gattService);
			}
		}
		item.options = line;
		item.strValues = id;
		services = arrayList;
	}
	/**
	 * Only row 14, the compute-ID button, acts. It prefills the input with devName and converts
	 * the entry through setDevIdFromCallsign.
	 */
	@Override
	public void onRowAction(ArrayAdapter<?> adapter, int index,
							View convertView, ListItem item, Object arg) {
		do {
			switch (item.id) {
				case 14: {
					ExtDevScanArgvActivity self = this;
					InputDialog.show(this, (callsign) -> self.setDevIdFromCallsign(callsign),
							StringRes.get("计算设备ID"), StringRes.get("根据名称计算设备ID"), devName, null, null, 0);
				} break;
			}
		} while (false);

		refreshList();
	}
	/**
	 * Rebuilds every row from the current fields. Row ids 11, 12, 13, 14 and 31 are the cases
	 * handled in onItemClick, onRowAction and onActivityResult.
	 */
	public void refreshList() {
		/**添加类型项**/
		items.clear();
		String line = StringRes.format("%s:%s", StringRes.get("接口类型"), JNIOMultiLang.GetExtBleModeTxt(bleMode));
		line += StringRes.format("\n%s:%s", StringRes.get("蓝牙地址"), bleAddr);
		line += StringRes.format("\n%s:%s", StringRes.get("设备名称"), devName);
		ListItem item = new ListItem(line, -1);
		items.add(item);
		ArrayList<String> infoArray = new ArrayList<String>();
		ArrayList<Integer> infoIValArray = new ArrayList<Integer>();
		infoArray.add(JNIOMultiLang.GetExtDevTypeTxt(CoordConst.EXT_DEV_TYPE_BASIC));
		infoIValArray.add(CoordConst.EXT_DEV_TYPE_BASIC);
		infoArray.add(JNIOMultiLang.GetExtDevTypeTxt(CoordConst.EXT_DEV_TYPE_DEFAULT));
		infoIValArray.add(CoordConst.EXT_DEV_TYPE_DEFAULT);
		infoArray.add(JNIOMultiLang.GetExtDevTypeTxt(CoordConst.EXT_DEV_TYPE_APRS));
		infoIValArray.add(CoordConst.EXT_DEV_TYPE_APRS);
		// The type selector appears only after device information failed to parse. Until then the
		// type stays at its initial value.
		if (!canSave) {
			item = new ListItem(StringRes.get("设备类型"), 11);
			item.style = 32768;
			item.options = infoArray;
			item.optionValues = infoIValArray;
			item.selectValue(devType, 0);
			item.updateValue();
			items.add(item);
		}
		if (devType == CoordConst.EXT_DEV_TYPE_APRS) {
			infoArray = new ArrayList<String>();
			infoIValArray = new ArrayList<Integer>();
			infoArray.add(JNIOMultiLang.GetExtDevSubTypeAprsTxt(CoordConst.APRS_SUBTYPE_FIRST));
			infoIValArray.add(CoordConst.APRS_SUBTYPE_FIRST);
			infoArray.add(JNIOMultiLang.GetExtDevSubTypeAprsTxt(CoordConst.APRS_SUBTYPE_SECOND));
			infoIValArray.add(CoordConst.APRS_SUBTYPE_SECOND);
			infoArray.add(JNIOMultiLang.GetExtDevSubTypeAprsTxt(CoordConst.APRS_SUBTYPE_THIRD));
			infoIValArray.add(CoordConst.APRS_SUBTYPE_THIRD);
			item = new ListItem(StringRes.get("子类型"), 12);
			item.style = 32768;
			item.options = infoArray;
			item.optionValues = infoIValArray;
			item.selectValue(subType, 0);
			item.updateValue();
			items.add(item);

			// The anonymous subclass makes each updateValue call format the current devId rather
			// than a copy.
			item = new ListItem(StringRes.get("设备ID"), 13) {
				@Override
				public void updateValue() {
					value = StringRes.format("%d", devId);
				}
			};
			item.updateValue();
			item.style = 32768;
			items.add(item);

			item = new ListItem(StringRes.get("计算设备ID"), 14);
			item.buttonText = item.title;
			item.style = 64;
			item.actionListener = this;
			items.add(item);
		}
		// Service rows appear only for LE devices after finishConnect has stored the GATT and
		// built the list.
		if (bleMode == CoordConst.BLE_MODE_LE && connectedGatt != null && services != null) {
			String title = StringRes.get("服务");
			items.add(new ListItem(title, -1));
			for (int i = 0; i < services.size(); i++) {
				item = new ListItem(services.get(i).getUuid().toString(), 31);
				item.data = services.get(i);
				items.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Type 1 shows a cancellable connect dialog that ends in onCancelConnect. Type 2 shows a plain
	 * progress handle for the scan.
	 */
	void showProgress(int type) {
		if (progressDialog != null)
			return;
		String text = null;
		if (type == 1) {
			ExtDevScanArgvActivity self = this;
			text = StringRes.format("%s, %s ...", StringRes.get("正在连接"), StringRes.get("请稍候"));
			progressDialog = oFun.showButtonDialog(this,
					null, text, (dialog, which) -> self.onCancelConnect(dialog, which),
					StringRes.get("取消"));
		}
		else if (type == 2) {
			text = StringRes.format("%s ...", StringRes.get("正在检测"));
			checkDialog = oFun.showProgress(this, text, null);
		}
	}

	/**
	 * A non-negative result from handleActivityResult means the helper consumed it. Once canSave
	 * is set, a returning child screen closes this one. Otherwise the result comes from the
	 * picker: iData is the list position and nSelect the chosen index, and request codes 11 and 12
	 * update the type or sub-type.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int iRet;
		iRet = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (iRet >= 0)
			return;

		if (canSave) {
			finish();
			return;
		}
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null)
			return;
		bundle.getInt("iBackType", -1);
		int nSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");
		ListItem item = items.get(iData);
		if (item == null)
			return;
		item.selectedIndex = nSelect;

		if (requestCode == 11) {
			this.devType = item.getSelectedValue();
		}
		else if (requestCode == 12) {
			this.subType = item.getSelectedValue();
		}
		refreshList();
	}
	@Override
	public void onClick(View view) {
		if (view == leftButton) {
			finish();
		}
		else if (view == toolLeftButton) {
			// Adding is blocked while a connect or scan is running.
			if (this.connectState != 0)
				return;
			// Without a detected device, the current type fields are used and the UUIDs stay
			// empty.
			ListItem item = detectedDev != null? detectedDev : new ListItem();
			if (detectedDev == null) {
				item.devType = devType;
				item.subType = subType;
				item.srvUuidRead = null;
				item.charUuidRead = null;
				item.srvUuidWrite = null;
				item.charUuidWrite = null;
			}
			final int devType = item.devType;
			final int subType = item.subType;
			final String serviceUuidRead = item.srvUuidRead;
			final String charUuidRead = item.charUuidRead;
			final String serviceUuidWrite = item.srvUuidWrite;
			final String charUuidWrite = item.charUuidWrite;
			final String serviceUuidNotify = item.srvUuidNotify;
			final String charUuidNotify = item.charUuidNotify;
			final int bthType = this.bleMode;
			final String suggesName = this.devName;
			final long bthAddr = JNIOCommon.GetBthAddrLong(this.bleAddr);
			final Serializable objDevData = StringUtil.cast(item.devData, Serializable.class);
			// The listener runs at once with no dialog, opening the settings screen with these
			// values.
			new DevSetClickListener(this,
					devType, subType, bthType, this.devId, suggesName, bthAddr,
					serviceUuidRead, charUuidRead,
					serviceUuidWrite, charUuidWrite,
					serviceUuidNotify, charUuidNotify,
					objDevData
			).onClick(null, 0);
		}
	}
	/**
	 * Removes the callback before finishing so connection events no longer reach this closing
	 * screen.
	 */
	private void onCancelConnect(DialogInterface dialog, int which) {
		dismissDialogs();
		BleManager.instance.removeCallback(gattCallback);
		finish();
	}
	/**
	 * Packs the values under the same keys that readDeviceInfo uses, except sDevType, and opens
	 * ExtDevSetActivity with request code 1002.
	 */
	private void openDevSetActivity(int devType, int subType, int bthType, long devId, String suggesName, long bthAddr, String serviceUuidRead, String charUuidRead, String serviceUuidWrite, String charUuidWrite, String serviceUuidNotify, String charUuidNotify, Serializable objDevData, DialogInterface dialog, int which) {
		Bundle bundle = new Bundle();
		bundle.putInt("iDevType", devType);
		bundle.putInt("iSubType", subType);
		bundle.putInt("iBthType", bthType);
		bundle.putLong("iDevID", devId);
		bundle.putString("sSuggentName", suggesName);
		bundle.putLong("lBthAddr", bthAddr);
		bundle.putString("sSrvUuidRead", serviceUuidRead);
		bundle.putString("sCharUuidRead", charUuidRead);
		bundle.putString("sSrvUuidWrite", serviceUuidWrite);
		bundle.putString("sCharUuidWrite", charUuidWrite);
		bundle.putString("sSrvUuidNotify", serviceUuidNotify);
		bundle.putString("sCharUuidNotify", charUuidNotify);
		bundle.putSerializable("objDevData", objDevData);
		ViewUtil.startForResult(this, ExtDevSetActivity.class, 1002, bundle);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The timer starts before connectDevice(1), so the deadline is checked from the first connect
	 * attempt. In LE mode the toolbar is hidden, and the flow continues through readDeviceInfo
	 * instead of the add button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceInfo.clear();

		if (!initBundleData()) {
			finish();
			return;
		}
		this.setContentView(R.layout.list_title_tool_bar);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		listView = (ListView)findViewById(R.id.listView_l);
		toolbarLayout = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		toolLeftButton = (Button) findViewById(R.id.btn_toolLeft);
		toolRightButton = (Button) findViewById(R.id.btn_toolRight);

		setTitles();
		leftButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		ViewUtil.setVisibility(toolRightButton, View.GONE);
		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		serviceItem = new ListItem(StringRes.get("服务"));
		serviceItem.style = 32768;

		timer.start(500, 500);
		refreshList();
		if (bleMode == CoordConst.BLE_MODE_LE) {
			connectDevice(1);
			ViewUtil.setVisibility(toolbarLayout, View.GONE);
		}
	}

	/**
	 * Stops the timeout ticks and shuts down the BLE manager as this screen closes.
	 */
	@Override
	protected void onDestroy() {
		timer.stop();
		BleManager.shutdown(true);

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Clicks are ignored while a connect or scan is running.
		if (parent != listView)
			return;
		ListItem item = items.get(position);
		if (item == null)
			return;
		do {
			if (this.connectState != 0)
				break;
			StringRes.logValue(item.id);
			switch (item.id) {
				case 11:
				case 12:
					ArrayList<String> strs = item.options;
					if (null == strs || strs.isEmpty()) {
						oFun.showMessage(this, StringRes.get("无任何选项"));
						break;
					}
					// The row position is passed along and returns as iData in onActivityResult.
					SingleCheckActivity.startFromItem(this, position, item);
					break;
				case 13: {
					String text = StringRes.format("%d", this.devId);
					ExtDevScanArgvActivity self = this;
					InputDialog.show(this, (text2) -> self.setDevIdFromText(text2),
							item.title, StringRes.get("请输入"), text, null, null, 1);
				} break;
				case 31: {
					Bundle bundle = new Bundle();
					bundle.putInt("iBleMode", this.bleMode);
					bundle.putString("sBleAddr", this.bleAddr);
					bundle.putString("sDevName", this.devName);
					bundle.putInt("mDevType", this.devType);
					// The chosen service goes through a static field, and its UUID string goes
					// into the bundle as serviceId.
					ExtDevScanArgvActivity.selectedService = (BluetoothGattService) item.data;
					bundle.putString("serviceId", item.title);
					ViewUtil.startForResult(this, ExtDevScanConnectActivity.class, 1002, bundle);
				} break;
			}
		} while(false);
	}

	/**
	 * Static entry point that forwards every argument to the private openDevSetActivity, including
	 * the unchanged dialog and button arguments.
	 */
	public static void launchDevSetActivity(ExtDevScanArgvActivity activity, int devType, int subType, int bthType, long devId, String suggentName, long bthAddr, String srvUuidRead, String charUuidRead, String srvUuidWrite, String charUuidWrite, String srvUuidNotify, String charUuidNotify, Serializable objDevData, DialogInterface dialog, int whichButton) {
		activity.openDevSetActivity(devType, subType, bthType, devId, suggentName, bthAddr, srvUuidRead, charUuidRead, srvUuidWrite, charUuidWrite, srvUuidNotify, charUuidNotify, objDevData, dialog, whichButton);
	}
}
