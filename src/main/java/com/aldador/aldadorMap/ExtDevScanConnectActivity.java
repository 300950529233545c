/*
 * Builds the step that picks which characteristics of an already chosen Bluetooth LE service to
 * use for read, write and notify, and then starts a connection with them. onCreate reads the
 * device mode, address, name and service id from the intent and filters the characteristics of
 * ExtDevScanArgvActivity.selectedService into three selectable items. refreshItems lays those out
 * under headers and ends the list with an add button. Taps open a single-choice list whose result
 * comes back through onActivityResult, and the add button hands the chosen UUIDs to
 * ConnectClickListener. Any nonzero busy value blocks both item clicks and the add action.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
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

import com.aldador.aldadorLib.StringRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ExtDevScanConnectActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	LinearLayout toolbarLayout;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	public static long lastActionTime = 0;
	ListItem cachedItem = null;

	public int devType = CoordConst.DEF_DEV_TYPE;
	public int subType = 0;
	int busy = 0;
	
	int bleMode;
	String bleAddr;
	String devName;
	long bthAddr;
	String serviceId;
	ListItem readItem;
	ListItem writeItem;
	ListItem notifyItem;
	
	/**
	 * Packs every connection parameter into a bundle and starts ExtDevSetActivity with request
	 * code 1002; the short variant below sends only the type, address, name and device data.
	 */
	void launchSetActivityFull(int iDevType, int iSubType, int iBthType, long lDevID, String sSuggentName, long lBthAddr, String sSrvUuidRead, String sCharUuidRead, String sSrvUuidWrite, String sCharUuidWrite, String sSrvUuidNotify, String sCharUuidNotify, Serializable objDevData, DialogInterface dlg, int id) {
		Bundle b = new Bundle();
		b.putInt("iDevType", iDevType);
		b.putInt("iSubType", iSubType);
		b.putInt("iBthType", iBthType);
		b.putLong("iDevID", lDevID);
		b.putString("sSuggentName", sSuggentName);
		b.putLong("lBthAddr", lBthAddr);
		b.putString("sSrvUuidRead", sSrvUuidRead);
		b.putString("sCharUuidRead", sCharUuidRead);
		b.putString("sSrvUuidWrite", sSrvUuidWrite);
		b.putString("sCharUuidWrite", sCharUuidWrite);
		b.putString("sSrvUuidNotify", sSrvUuidNotify);
		b.putString("sCharUuidNotify", sCharUuidNotify);
		b.putSerializable("objDevData", objDevData);
		ViewUtil.startForResult(this, ExtDevSetActivity.class, 1002, b);
	}
	private void launchSetActivity(int iDevType, int iSubType, int iBthType, String sSuggentName, long lBthAddr, Serializable objDevData, DialogInterface dlg, int id) {
		Bundle b = new Bundle();
		b.putInt("iDevType", iDevType);
		b.putInt("iSubType", iSubType);
		b.putInt("iBthType", iBthType);
		b.putString("sSuggentName", sSuggentName);
		b.putLong("lBthAddr", lBthAddr);
		b.putSerializable("objDevData", objDevData);
		ViewUtil.startForResult(this, ExtDevSetActivity.class, 1002, b);
	}	

	/**
	 * Stores the parsed value and rebuilds the list so the new number is shown.
	 */
	private void onBthAddrInput(String sInput) {
		bthAddr = JNIOCommon.hatoll(sInput);
		refreshItems();
	}
	/**
	 * Returns false, and onCreate then finishes, when there are no extras, the mode is 0, or the
	 * address, name or service id is missing. A missing mDevType reads as 0, since Bundle.getInt
	 * defaults to 0.
	 */
	boolean initBundleData() {
		Bundle data = this.getIntent().getExtras();
		if (data == null) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		bleMode = data.getInt("iBleMode");
		bleAddr = data.getString("sBleAddr");
		devName = data.getString("sDevName");

		serviceId = data.getString("serviceId");

		devType = data.getInt("mDevType");

		if (bleMode == 0 || bleAddr == null || devName == null || serviceId == null) {
			LogUtil.log(this, "InitBundleData data error");
			return false;
		}		
		return true;
	}

	void updateTitles() {
		ViewUtil.setText(titleView, StringRes.translate("蓝牙设备扫描"));
		ViewUtil.setText(rightButton, StringRes.translate("保存"));
	}

	/**
	 * Joins the labels of all property bits set on the characteristic, in table order. For
	 * example, a characteristic with PROPERTY_READ and PROPERTY_NOTIFY yields the read label, then
	 * ", ", then the notify label. An empty string means no listed bit is set.
	 */
	@SuppressLint("InlinedApi")
	String describeProperties(BluetoothGattCharacteristic charac) {
		int prop = charac.getProperties();
		StringBuilder sb = new StringBuilder();
		// Each entry's id holds the property bit mask, which the loop tests with a bitwise AND.
		ListItem props[] = {
				new ListItem("广播", BluetoothGattCharacteristic.PROPERTY_BROADCAST),
				new ListItem("读", BluetoothGattCharacteristic.PROPERTY_READ),
				new ListItem("无回应写", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE),
				new ListItem("写", BluetoothGattCharacteristic.PROPERTY_WRITE),
				new ListItem("通知", BluetoothGattCharacteristic.PROPERTY_NOTIFY),
				new ListItem("声明", BluetoothGattCharacteristic.PROPERTY_INDICATE),
				new ListItem("通过验证", BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE),
				new ListItem("拓展", BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS),
		};
		for (ListItem p : props) {
			if ((p.id & prop) != 0) {
				String s = StringRes.translate(p.title);
				if (sb.length() != 0) {
					sb.append(", ");
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}	
	/**
	 * Fills the three parallel lists of pitem (display text, UUID string, characteristic object)
	 * so that a selected index points to the same entry in each. pitem is compared by identity
	 * with readItem and writeItem, and any other item is filtered as the notify item. A null
	 * charList leaves all three lists empty, which onItemClick reports as having no options.
	 */
	void fillCharacteristics(ListItem pitem, List<BluetoothGattCharacteristic> charList) {
		ArrayList<String> sDescList = new ArrayList<String>();
		ArrayList<String> sUuidList = new ArrayList<String>();
		ArrayList<Object> characteristicList = new ArrayList<Object>();
		if (charList != null) {
			for (BluetoothGattCharacteristic charac: charList) {
				UUID uuid = charac.getUuid();
				if (uuid == null)
					continue;
				String suuid = uuid.toString();
				if (suuid.isEmpty())
					continue;

				// The filter below searches this whole description for the translated property
				// label, so it also includes the UUID text.
				String desc = StringRes.format("%s\n%s: %s", suuid, StringRes.translate("属性"), describeProperties(charac));
				// keep only characteristics that support the item's operation
				if (pitem == readItem) {
					if (!desc.contains(StringRes.translate("读"))) {
						continue;
					}
				} else if (pitem == writeItem) {
					if (!desc.contains(StringRes.translate("写"))) {
						continue;
					}			
				} else {
					if (!desc.contains(StringRes.translate("通知"))) {
						continue;
					}
				}
				sDescList.add(desc);
				sUuidList.add(suuid);
				characteristicList.add(charac);
			}
		}
		pitem.optionTexts = sDescList;
		pitem.strValues = sUuidList;
		pitem.optionObjects = characteristicList;
	}

	/**
	 * Rebuilds the visible list in a fixed order: read header, readItem, write header, writeItem,
	 * notify header, notifyItem, then the add button with id 50. Headers use id -1, which
	 * onItemClick ignores. readItem, writeItem and notifyItem must already exist, so this must run
	 * after onCreate has created them.
	 */
	public void refreshItems() {
		items.clear();



		String s = StringRes.format("%s:%s", StringRes.translate("接口类型"), JNIOMultiLang.GetExtBleModeTxt(bleMode));

		// Each characteristic title is rebuilt from this base label plus the current detail.
		// Repeated refreshes therefore do not stack earlier details. Clearing detail afterwards
		// leaves the selection shown only inside the title.
		s = StringRes.translate("特征");
		ListItem item = new ListItem(StringRes.translate("读属性"), -1);
		items.add(item);
		readItem.updateDetail();
		readItem.title = StringRes.format("%s\n%s", s, StringRes.nonNull(readItem.detail));
		readItem.detail = null;
		items.add(readItem);


		item = new ListItem(StringRes.translate("写属性"), -1);
		items.add(item);
		writeItem.updateDetail();
		writeItem.title = StringRes.format("%s\n%s", s, StringRes.nonNull(writeItem.detail));
		writeItem.detail = null;
		items.add(writeItem);

		item = new ListItem(StringRes.translate("通知"), -1);
		items.add(item);
		notifyItem.updateDetail();
		notifyItem.title = StringRes.format("%s\n%s", s, StringRes.nonNull(notifyItem.detail));
		notifyItem.detail = null;
		items.add(notifyItem);

		// The id 50 is what onItemAction checks. This row is also given this activity as its
		// action listener, so its button reaches onItemAction.
		item = new ListItem(StringRes.translate("添加"), 50);
		item.flags = 64;
		item.buttonText = item.title;
		item.actionListener = this;		
		items.add(item);
		
		adapter.notifyDataSetChanged();
	}	

	/**
	 * For the add button, uses cachedItem if it is set. Otherwise it builds the parameters from
	 * the current selections, with serviceId as the service for read, write and notify. The device
	 * address string is converted to a long, bthAddr is passed as the heartbeat value, and
	 * ConnectClickListener is run at once with no dialog.
	 */
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object param) {
		if(item.id==50){
			if (busy != 0)
				return;
			ListItem pitem = cachedItem;

			if (pitem == null) {
				pitem = new ListItem();
				pitem.devType = devType;
				pitem.subType = subType;

				pitem.srvUuidRead = serviceId;
				pitem.charUuidRead = readItem.getSelectedStr();

				pitem.srvUuidWrite = serviceId;
				pitem.charUuidWrite = writeItem.getSelectedStr();

				pitem.srvUuidNotify = serviceId;
				pitem.charUuidNotify = notifyItem.getSelectedStr();
			}

			int iDevType = pitem.devType;
			int iSubType = pitem.subType;
			String sSrvUuidRead = pitem.srvUuidRead;
			String sCharUuidRead = pitem.charUuidRead;
			String sSrvUuidWrite = pitem.srvUuidWrite;
			String sCharUuidWrite = pitem.charUuidWrite;
			String sSrvUuidNotify = pitem.srvUuidNotify;
			String sCharUuidNotify = pitem.charUuidNotify;
			int iBleMode = bleMode;
			String b = bleAddr;
			String sDevName = devName;


			long lBleAddr = JNIOCommon.GetBthAddrLong(b);
			long lHeartBeat = bthAddr;
			Serializable devData = StringUtil.cast(pitem.devData, Serializable.class);

			new ConnectClickListener(this, iDevType, iSubType, iBleMode, lBleAddr, sDevName, lHeartBeat, sSrvUuidRead, sCharUuidRead, sSrvUuidWrite, sCharUuidWrite, sSrvUuidNotify, sCharUuidNotify, devData).onClick(null, 0);
			return;
		}
		
	}	
	/**
	 * Handles results from the single-choice list. The request codes match the item ids that open
	 * that list in onItemClick, and iData is used as the index into items. Codes 11 and 12 also
	 * copy the selected integer into devType or subType. Every handled code ends by rebuilding the
	 * list so the new selection appears in the titles.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.preActivityResult(this, requestCode, resultCode, data) >= 0)//预处理onActivityResult
				return;
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if(b == null)
			return;
		int iBackType = b.getInt("iBackType", -1);
		switch (requestCode) {
			case 34:
			case 33:
			case 32:
			case 12:
			case 11:
				int iData;
				int nSelect = b.getInt("nSelect");
				iData = b.getInt("iData");
				ListItem item = items.get(iData);
				if (item == null)
					return;
				item.selectedIndex = nSelect;
				if(requestCode==11)
					devType = item.getSelectedInt();
				else if (requestCode == 12) {
					subType = item.getSelectedInt();
				}
				refreshItems();
				break;
		}
	}	

	@Override
	public void onClick(View v) {
		if(v == leftButton)
			finish();		
	}

	@Override
	public void onConfigurationChanged(Configuration config) {		
		super.onConfigurationChanged(config);
	}	
	
	/**
	 * initBundleData runs before any view is set up, so bad extras finish the activity right away.
	 * ExtDevScanArgvActivity.selectedService must be non-null here, because its characteristics
	 * are read three times, once for each item.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!initBundleData()) {
			finish();
			return;
		}
		
    	this.setContentView(R.layout.list_title_tool_bar);
    	
    	titleView = (TextView)findViewById(R.id.textView_tTitle);
    	leftButton = (Button)findViewById(R.id.btn_titleLeft);
    	rightButton = (Button)findViewById(R.id.btn_titleRight);
    	listView = (ListView) findViewById(R.id.listView_l);
    	toolbarLayout = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);    
		ViewUtil.setVisibility(toolbarLayout, View.GONE);    	
    	
		updateTitles();
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
    	adapter = new ListItemAdapter(this, items);
    	listView.setAdapter(adapter);
    	
		readItem = new ListItem(StringRes.translate("特征"), 32);
		readItem.flags = 32768;
		
		writeItem = new ListItem(StringRes.translate("特征"), 34);
		writeItem.flags = 32768;
		
		notifyItem = new ListItem(StringRes.translate("特征"), 34);
		notifyItem.flags = 32768;

		fillCharacteristics(readItem, ExtDevScanArgvActivity.selectedService.getCharacteristics());
		fillCharacteristics(writeItem, ExtDevScanArgvActivity.selectedService.getCharacteristics());
		fillCharacteristics(notifyItem, ExtDevScanArgvActivity.selectedService.getCharacteristics());

		refreshItems();
	}
	
	/**
	 * Releases the shared BLE manager when this screen is destroyed, before the base class
	 * cleanup.
	 */
	@Override
	protected void onDestroy() {
		BleManager.release(true);
		super.onDestroy();
	}
	/**
	 * Static entry point that forwards all of its arguments unchanged to launchSetActivityFull on
	 * the given activity.
	 */
	public static void openSetActivity(
		ExtDevScanConnectActivity activity,
		int iDevType, int iSubType, int iBthType, long lDevID, String sSuggentName, long lBthAddr,
		String sSrvUuidRead, String sCharUuidRead,
		String sSrvUuidWrite, String sCharUuidWrite,
		String sSrvUuidNotify, String sCharUuidNotify,
		Serializable objDevData,
		DialogInterface dialog,
		int which) {
			activity.launchSetActivityFull(iDevType, iSubType, iBthType, lDevID, sSuggentName, lBthAddr,sSrvUuidRead, sCharUuidRead,sSrvUuidWrite, sCharUuidWrite,sSrvUuidNotify, sCharUuidNotify,objDevData,dialog,which);
	}

	/**
	 * Reacts only to taps on this list, and only while busy is 0. Ids 11, 12 and 32 to 34 open a
	 * single-choice list, unless there are no options, in which case a message is shown. Id 13
	 * asks for a number. Id 21 starts the settings screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != listView)
			return;
		
		ListItem item = items.get(position);
		if (item == null)
			return;
		if (busy != 0)
			return;
		
		int viewMode = item.id;

		StringRes.intToStr(viewMode);
		
		switch (viewMode) {
		case 11:
		case 12:
		case 32:
		case 33:
		case 34:
		{
			List<String> sList = item.optionTexts;
			if (sList == null || sList.isEmpty()) {
				oFun.showMsg(this, StringRes.translate("无任何选项"));
				break;
			}
			SingleCheckActivity.startFromItem(this, position, item);
			break;
		}
		case 13:
		{
			// Pre-fills the dialog with the current value in decimal. The entered text then goes
			// through onBthAddrInput.
			String sBthAddr = StringRes.format("%d", bthAddr);
			InputDialog.show(this, (sInput) -> {
				this.onBthAddrInput(sInput);
			}, item.title, StringRes.translate("请输入"), sBthAddr, null, null, 1);
			break;
		}
		case 21:
		{
			// The row's userData must be a ListItem. Here its srvUuidRead is used as the address
			// string and its charUuidRead as the suggested name.
			ListItem pitem = StringUtil.cast(item.userData, ListItem.class);
			if (pitem == null) {
				oFun.showMsg(this, StringRes.translate("未知错误"));
				break;
			}
			int iDevType = pitem.devType;
			int iSubType = pitem.subType;
			int iBthType = pitem.bthType;
			String sBthAddr = pitem.srvUuidRead;
			String sSuggentName = pitem.charUuidRead;
			long lBthAddr = JNIOCommon.GetBthAddrLong(sBthAddr);
			Serializable objDevData = StringUtil.cast(pitem.devData, Serializable.class);

			ExtDevScanConnectActivity activity = this;
			DialogInterface.OnClickListener listener = (dlg, which) -> {
				activity.launchSetActivity(iDevType, iSubType, iBthType, sSuggentName, lBthAddr, objDevData, dlg, which);
			};

			// Device type 0 requires confirmation before the settings screen opens; any other type
			// opens it directly.
			if (iDevType == 0) {
				String sInfo = StringRes.format("%s, %s", StringRes.translate("未知的设备类型"), StringRes.translate("确定要继续吗？"));
				oFun.showConfirm(this, null, sInfo, listener);
			}
			else {
				listener.onClick(null, 0);
			}
			break;
		}
		default:
			break;
		}
	}	
}
