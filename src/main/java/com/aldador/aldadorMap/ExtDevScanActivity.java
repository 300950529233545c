/*
 * Scans for Bluetooth devices and lists each found one with its detection status, lets the user
 * choose the external device type, and opens a selected device. The tool bar's start and stop
 * buttons call setScanning, which either clears earlier results and starts discovery with a 15
 * second deadline in scanEndTime, or cancels discovery and scanning. ScanStateListener and
 * ScanResultCallback, the latter driven by refreshTimer, receive this activity. connectNextDevice
 * probes waiting devices one at a time through connectDevice, which allocates a native handle and
 * starts a connect thread and a data thread. While deviceHandle is non-zero, no other device is
 * probed.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ExtDevScanActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	LinearLayout toolbarLayout;
	TextView toolTitleView;
	Button toolLeftButton;
	Button toolRightButton;

	final int enableRequestCode = 1001;
	/**
	 * Request code used when the right title button opens ExtDevSetActivity outside a scan.
	 */
	final int settingsRequestCode = 1002;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	DeviceListAdapter adapter = null;

	/**
	 * Set when a probe fails in this activity, marking the list as stale.
	 */
	boolean needsRefresh = false;

	boolean scanning = false;
	/**
	 * 0 when no deadline is set. Starting discovery at time 1000000 ms stores 1015000.
	 */
	long scanEndTime = 0;
	public int deviceType = ExtDevTypes.EXT_DEV_TYPE_PRIMARY;
	final int scanTimeoutMs = 15000;

	/**
	 * Found device entries with address, name, status, type and parameter data. buildItems reads
	 * it under its lock.
	 */
	ArrayList<ListItem> foundDevices = new ArrayList<ListItem>();

	com.aldador.aldadorLib.TimerCallback scanCallback = new ScanResultCallback(this);
	/**
	 * Started in onCreate and stopped first in onDestroy.
	 */
	com.aldador.aldadorLib.IntervalTimer refreshTimer = new com.aldador.aldadorLib.IntervalTimer(scanCallback);

	/**
	 * Native handle of the device being probed; 0 means none, and the probe methods require 0
	 * before starting another.
	 */
	long deviceHandle = 0;

	BthScanCallback scanListener = new ScanStateListener(this);

	/**
	 * Item type ids: 11 is the type picker, 12 a device row and -1 the header. Statuses are 0
	 * waiting, 1 detected and -1 failed.
	 */
	public final int itemTypeDeviceType = 11;
	public final int itemTypeDevice = 12;
	public final int itemTypeHeader = -1;
	public final int statusWaiting = 0;
	public final int statusDetected = 1;

	/**
	 * Maps -1, 0 and 1 to failed, waiting and detected texts; any other value gives the unknown
	 * text.
	 */
	public String statusText(int state) {
		if (state == -1)
			return StringUtil.getLangText("UTF8_DETECT_FAIL");
		else if (state == statusWaiting)
			return StringUtil.getLangText("UTF8_WAIT_DETECT");
		else if (state == statusDetected)
			return StringUtil.getLangText("UTF8_DETECT_SUCCESS");
		else
			return StringUtil.getLangText("UTF8_UNKNOWN");
	}

	void setButtonTexts() {
		ViewUtil.setText(titleView, StringUtil.getLangText("UTF8_BTH_DEV_SCAN"));
		ViewUtil.setText(leftButton, StringUtil.getLangText("UTF8_BACK"));
		ViewUtil.setText(rightButton, StringUtil.getLangText("UTF8_MANUAL"));

		ViewUtil.setText(toolLeftButton, StringUtil.getLangText("UTF8_START"));
		ViewUtil.setText(toolRightButton, StringUtil.getLangText("UTF8_STOP"));
	}

	/**
	 * Does nothing while another probe holds a handle. A handle of 0 from the native call marks
	 * the device failed without starting threads.
	 */
	void connectDevice(ListItem li) {
		if (deviceHandle != 0)
			return;

		int channelType = deviceType;
		String strHwAddr = li.hwAddr;

		deviceHandle = JNIOmExtDev.NewExtDeviceL(channelType);

		if (deviceHandle == 0) {
			li.status = -1;
			needsRefresh = true;
			return;
		}

		// If the address is not known, the handle is freed and reset to 0 so the next probe is not
		// blocked.
		BthDevice device = BthManager.instance.getDevice(strHwAddr, null);
		if (device == null) {
			// initiate error
			JNIOmExtDev.FreeExtDeviceL(deviceHandle);
			deviceHandle = 0;
			li.status = -1;
			needsRefresh = true;
			return;
		}

		Thread connThread = new DeviceConnectThread(this, device);
		Thread runThread = new DeviceDataThread(this, device, li, channelType);

		connThread.start();
		runThread.start();

		return;
	}

	/**
	 * The buttons are toggled before the checks. When starting, a disabled adapter or a failed
	 * discovery shows a message and returns without setting scanning. Stopping closes the scan
	 * dialog, cancels discovery and scanning, and clears the deadline.
	 */
	void setScanning(boolean flag) {
		toolLeftButton.setEnabled(!flag);
		toolRightButton.setEnabled(flag);
		if (flag) {
			if (!BthManager.isBthEnabled()) {
				DialogUtil.showMessage(this, null, StringUtil.getLangText("UTF8_BTH_IS_DISABLED"));
				return;
			}
			foundDevices.clear();
			buildItems();

			if (BthManager.instance.startDiscovery())
				scanEndTime = System.currentTimeMillis() + scanTimeoutMs;
			else {
				DialogUtil.showMessage(this, null, StringUtil.getLangText("UTF8_STARTUP_FAILED"));
				return;
			}
		} else {
			dismissScanDialog();
			BthManager.instance.cancelDiscovery();
			BthManager.instance.stopScan();
			scanEndTime = 0;
		}
		scanning = flag;
	}

	/**
	 * Probes the first entry still waiting. When none is left, it stops scanning only if
	 * scanEndTime has already been cleared to 0, so a scan with a deadline still pending keeps
	 * running.
	 */
	void connectNextDevice() {
		if (deviceHandle != 0)
			return;

		for (ListItem li : foundDevices) {
			if (li.status == statusWaiting) {
				connectDevice(li);
				return;
			}
		}

		// no more devices to connect
		if (scanEndTime == 0)
			setScanning(false);
	}

	/**
	 * setScanning(false) sets the initial button states (start enabled, stop disabled) and cancels
	 * any earlier discovery after the scan listener is registered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_tool_bar);

		titleView = (TextView) this.findViewById(R.id.textView_tTitle);
		leftButton = (Button) this.findViewById(R.id.btn_titleLeft);
		rightButton = (Button) this.findViewById(R.id.btn_titleRight);
		listView = (ListView) this.findViewById(R.id.listView_l);
		toolbarLayout = (LinearLayout) this.findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		toolTitleView = (TextView) this.findViewById(R.id.textView_tooltitle);
		toolLeftButton = (Button) this.findViewById(R.id.btn_toolLeft);
		toolRightButton = (Button) this.findViewById(R.id.btn_toolRight);

		setButtonTexts();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		ViewUtil.setVisibility(toolRightButton, View.VISIBLE);
		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);

		adapter = new DeviceListAdapter(this, items);
		listView.setAdapter(adapter);

		buildItems();

		BthManager.instance.setScanCallback(scanListener);
		setScanning(false);
		refreshTimer.start(500, 500);
	}

	/**
	 * The timer is stopped before the listener is removed and discovery cancelled, so its callback
	 * no longer fires during teardown.
	 */
	@Override
	protected void onDestroy() {
		refreshTimer.stop();
		BthManager.instance.removeScanCallback();
		BthManager.instance.cancelDiscovery();
		BthManager.instance.stopScan();

		super.onDestroy();
	}

	/**
	 * Rows are: the type picker, then a header and one row per found device, but only when at
	 * least one device is found.
	 */
	public void buildItems() {
		items.clear();

		ArrayList<String> textArr = new ArrayList<String>();
		ArrayList<Integer> valueArr = new ArrayList<Integer>();
		textArr.add(JNIOMultiLang.GetExtDevTypeTxt(ExtDevTypes.EXT_DEV_TYPE_PRIMARY));
		valueArr.add(ExtDevTypes.EXT_DEV_TYPE_PRIMARY);

		textArr.add(JNIOMultiLang.GetExtDevTypeTxt(ExtDevTypes.EXT_DEV_TYPE_SECONDARY));
		valueArr.add(ExtDevTypes.EXT_DEV_TYPE_SECONDARY);

		textArr.add(JNIOMultiLang.GetExtDevTypeTxt(ExtDevTypes.EXT_DEV_TYPE_TERTIARY));
		valueArr.add(ExtDevTypes.EXT_DEV_TYPE_TERTIARY);

		ListItem li = new ListItem(StringUtil.getLangText("UTF8_DEVICE_TYPE"), itemTypeDeviceType);
		li.viewFlags = 2048;
		li.textList = textArr;
		li.valueList = valueArr;
		li.selectValue(deviceType, 0);
		li.refresh();
		items.add(li);
		// Locked so the size and the entries read in the loop stay consistent with other code that
		// synchronizes on this list.
		synchronized (foundDevices) {
			int count = foundDevices.size();
			if (count > 0) {
				li = new ListItem(StringUtil.getLangText("UTF8_DEVICE"), itemTypeHeader);
				items.add(li);
			}

			for (int i = 0; i < count; i++) {
				ListItem devLi = foundDevices.get(i);
				String strHwAddr = devLi.hwAddr;
				String strDevName = devLi.devName;
				int state = (int) devLi.status;
				// Three-line title: address, device name and status text.
				String strTitle = StringUtil.format("%s: %s\n%s: %s\n%s: %s", StringUtil.getLangText("UTF8_BTH_ADDR"), strHwAddr, StringUtil.getLangText("UTF8_DEV_NAME"), strDevName, StringUtil.getLangText("UTF8_STATUS"), statusText(state));

				li = new ListItem(strTitle, itemTypeDevice);
				li.viewFlags = 2048;
				// Keeps the found entry so onItemClick can read its address, type and parameter
				// data.
				li.attachment = devLi;
				items.add(li);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Creates the progress dialog only once, and ScanDialogCancelListener receives this activity.
	 */
	void showScanDialog() {
		if (scanDialog == null) {
			scanDialog = DialogUtil.showProgress(this, null, StringUtil.format("%s, %s ...", StringUtil.getLangText("UTF8_SCANNING"), StringUtil.getLangText("UTF8_PLEASE_WAIT")), new ScanDialogCancelListener(this));
		}
	}

	void dismissScanDialog() {
		if (scanDialog != null) {
			scanDialog.dismiss();
			scanDialog = null;
		}
	}

	/**
	 * Request code 11 matches the type picker. Only its selection and deviceType change, so the
	 * list is refreshed rather than rebuilt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null)
			return;

		switch (requestCode) {
		case itemTypeDeviceType: {
			int nItem = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			ListItem li = this.items.get(iData);
			if (li == null)
				return;
			li.selIndex = nItem;
			this.deviceType = li.getSelectedValue();
			li.refresh();
			this.adapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Non-null while the scanning progress dialog is shown.
	 */
	AlertDialog scanDialog = null;

	/**
	 * While scanning, the right title button shows the scan dialog instead of opening settings.
	 */
	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			this.finish();
		} else if (v == rightButton) {
			if (scanning) {
				showScanDialog();
			} else {
				ViewUtil.startActivityForResult(this, ExtDevSetActivity.class, settingsRequestCode, null);
			}
		} else if (v == toolLeftButton) {
			setScanning(true);
		} else if (v == toolRightButton) {
			setScanning(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != this.listView)
			return;
		ListItem li = this.items.get(position);
		if (li == null)
			return;
		int nLayoutViewResID = li.itemType;
		StringUtil.markUsed(nLayoutViewResID);
		// while scanning, any click only shows the scanning dialog
		if (scanning) {
			showScanDialog();
			return;
		}
		switch (nLayoutViewResID) {
		case itemTypeDeviceType:
			SingleCheckActivity.startFromItem(this, position, li);
			break;
		case itemTypeDevice: {
			// A null attachment is reported as an unknown error.
			ListItem dli = ByteUtil.castTo(li.attachment, ListItem.class);
			if (dli == null) {
				DialogUtil.showMessage(this, null, StringUtil.getLangText("UTF8_UNKNOWN_ERR"));
				return;
			}
			int type = dli.devType;
			String strHwAddr = dli.hwAddr;
			String strDevName = dli.devName;
			long hwAddr = JNIOCommon.GetBthAddrLong(strHwAddr);
			Serializable data = ByteUtil.castTo(dli.paramData, Serializable.class);
			DialogInterface.OnClickListener ls = new DeviceSelectListener(this, type, strDevName, hwAddr, data);
			// devType 0 is an unknown type, so the user confirms first. Otherwise the listener
			// runs at once with a null dialog and which 0.
			if (type == 0) {
				DialogUtil.showConfirm(this, null, StringUtil.format("%s, %s?", StringUtil.getLangText("UTF8_UNKNOWN_DEV_TYPE"), StringUtil.getLangText("UTF8_SURE_TO_CONTINUE")), ls);
			} else {
				ls.onClick(null, 0);
			}
			break;
		}
		case itemTypeHeader:
			break;
		}
	}
}
