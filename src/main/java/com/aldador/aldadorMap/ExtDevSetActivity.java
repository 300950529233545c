/*
 * Edits one external Bluetooth device as a list of rows. initBundleData fills extDevice and its
 * BeiDou or APRS details, either from intent extras for a new device or from the native store by
 * name. buildItems rebuilds every row from those fields after each change. Taps go to choice
 * screens, text input or slip switches, and their results are written back. Saving a new device
 * first runs a check: connectDevice allocates a native handle, a worker connects, and the send and
 * scan threads share that handle under the timer's lock until the scan frees it and calls
 * saveDevice.
 */
package com.aldador.aldadorMap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.TaskCallback;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;

public class ExtDevSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
, SlipButton.OnSlipChangeListener, OmCmdListener {
    /* 控件 */
    TextView titleText;
    Button leftButton, rightButton;
    ListView listView;
    LinearLayout toolbar;
    Button toolLeftButton, toolMiddleButton, toolRightButton;
	
    /**
     * Set to false when the activity is opened with a stored device name. The identity rows then
     * become read-only, and the save button saves directly instead of running a check first.
     */
    boolean isNewDevice = true;

    public VcExtDevice extDevice = new VcExtDevice();
    public VcExtDeviceBd extDevBd = new VcExtDeviceBd();
    public VcExtDeviceAprs extDevAprs = new VcExtDeviceAprs();
    /**
     * Non-null only when cloud binding applies. It is created empty for a new device when logged
     * in, or decoded from command 458 for a stored BeiDou device. The bind switch row appears only
     * while it is non-null.
     */
    public VcBindExtDevice bindDevice = null;
    boolean bindToCloud = false;
    
    public Bitmap signBitmap;
    
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    
    EntryAdapter adapter = null;
    
    // 0: idle, 1: waiting for a connection, 2: connecting and scanning
    int connectState = 0;
    /**
     * Native device handle allocated by connectDevice. It is freed by ExtDevScanThread, or by
     * startConnectThreads when the connection fails. The send loop and onReadData treat a nonzero
     * value as their run flag and read it again under the timer lock before using it.
     */
    long extDevHandle = 0;
    /**
     * Wall-clock time in milliseconds at which a mode-1 connection gives up; 0 means no deadline
     * is pending.
     */
    long connectDeadline = 0;
    
    /**
     * waitDialog belongs to mode 1 (cancelable wait) and checkDialog to mode 2 (check progress);
     * dismissProgress closes whichever is open.
     */
    SyncProgressDialog waitDialog = null;
    ProgressHandle checkDialog = null;
    
    /**
     * Filled by ExtDevScanThread when a check succeeds, and cleared before each new scan starts.
     */
    ListItem scanItem = null;
    
    private void showConnectFailed() {
		oFun.showMessage(ExtDevSetActivity.this, StringRes.get("连接失败"));
    }
    
    /**
     * Runs on a worker thread. If the connection fails, it undoes everything connectDevice set up,
     * including freeing the handle and resetting connectState, so a later check can start. If it
     * succeeds, both threads receive the same returned params for the same link.
     */
    private void startConnectThreads(String strMd, String devName, boolean bUseLE, BleConnParams tPreConnParams,
			int devType, int subType) {
		BleManager.instance.addCallback(bleCallback);
		BleConnParams params = BleManager.instance.connect(strMd, devName, bUseLE, tPreConnParams);
		if (null == params) {
			dismissProgress();
			// The failure message is posted to the UI thread because this method runs on a worker.
			ThreadUtil.runOnUiThread(this::showConnectFailed);
			BleManager.instance.removeCallback(bleCallback);
			connectState = 0;
			JNIOmExtDev.FreeExtDeviceL(extDevHandle);
			extDevHandle = 0;
			return;
		}
		scanItem = null;
		Thread sendThread = new ExtDevSendThread(this, params);
		Thread scanThread = new ExtDevScanThread(this, params, devType, subType, tPreConnParams);
		sendThread.start();
		scanThread.start();
	}
    
    /**
     * Returns false only when a stored device cannot be found, its object is null, or its type
     * data fails to cast; onCreate then finishes. A missing bundle, or a new device without
     * objDevData, returns true and keeps the default objects.
     */
    boolean initBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) return true;
        
        String sDevName = bundle.getString("sDevName");
        Object oDevData = null;
        
        if (null == sDevName)
        {
        	extDevice.iType = bundle.getInt("iDevType");
        	extDevice.iSubType = bundle.getInt("iSubType");
        	extDevice.iBleMode = bundle.getInt("iBthType");
        	
        	String sSuggentName = bundle.getString("sSuggentName");
        	// An ID of 0 counts as absent and keeps the default APRS ID.
        	long sDevID = bundle.getLong("iDevID", 0);
        	if(sDevID != 0)
        		extDevAprs.id = sDevID;
        	extDevice.strName = DataUtil.toBytes(sSuggentName);
        	extDevice.btAddr = bundle.getLong("lBthAddr");
        	
        	String sSrvUuidRead = bundle.getString("sSrvUuidRead");
        	String sCharUuidRead = bundle.getString("sCharUuidRead");
        	
        	String sSrvUuidWrite = bundle.getString("sSrvUuidWrite");
        	String sCharUuidWrite = bundle.getString("sCharUuidWrite");
        	
        	String sSrvUuidNotify = bundle.getString("sSrvUuidNotify");
        	String sCharUuidNotify = bundle.getString("sCharUuidNotify");
        	// A text sDevType overrides the integer iDevType read above.
        	String sDevType = bundle.getString("sDevType");   
        	if(sDevType != null)
        	extDevice.iType= Integer.parseInt(sDevType);
        	extDevice.strSrvUuidRead = DataUtil.toBytes(sSrvUuidRead);
        	extDevice.strCharUuidRead = DataUtil.toBytes(sCharUuidRead);
        	extDevice.strSrvUuidWrite = DataUtil.toBytes(sSrvUuidWrite);
        	extDevice.strCharUuidWrite = DataUtil.toBytes(sCharUuidWrite);
        	extDevice.strSrvUuidNotify = DataUtil.toBytes(sSrvUuidNotify);
        	extDevice.strCharUuidNotify = DataUtil.toBytes(sCharUuidNotify);
        	
        	oDevData = bundle.getSerializable("objDevData");
        	// A new device without type data returns here, before the show-flag and icon defaults
        	// and before the type cast below.
        	if (null == oDevData) return true;
        	
        	extDevice.iShowFlag = ErrorCodes.SHOW_ENABLE;
        	extDevice.iSignIdx = JNIODef.PIC_IDX_EXT_DEV();
        }
        else
        {
        	isNewDevice = false;
        	
        	// A nonzero result from this lookup is always followed by UnLock, here after both
        	// reads and in saveDevice before its early return.
        	long lpExtDev = JNIOmExtDev.GetExtDeviceL(sDevName, true);
        	if (0 == lpExtDev) {
				LogUtil.error(this, "InitBundleData lpExtDev == 0");
				return false;
			}
        	
        	extDevice = JNIOmExtDev.GetExtDeviceObj(lpExtDev, 0);
        	
        	if (null != extDevice)
        		oDevData = JNIOmExtDev.GetExtDeviceDev(lpExtDev, extDevice.iType);
        	
        	// UnLock runs before the null check, so the error return below still releases the
        	// lookup.
        	JNIOmExtDev.UnLock();
        	
        	if (null == extDevice) {
        		LogUtil.error(this, "InitBundleData m_oExtDev == null");
        		return false;
			}
        }
        
        // Only BeiDou and APRS replace their detail object with the cast type data; a generic
        // device keeps the defaults.
        if (extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU)
        {
        	extDevBd = DataUtil.castTo(oDevData, VcExtDeviceBd.class);
            if (null == extDevBd) {
        		LogUtil.error(this, "InitBundleData m_oExtDevBd == null");
        		return false;
            }
        }
        else if(extDevice.iType == ErrorCodes.DEVICE_TYPE_APRS)
        {
        	extDevAprs = DataUtil.castTo(oDevData, VcExtDeviceAprs.class);
            if (null == extDevAprs) {
        		LogUtil.error(this, "InitBundleData m_oExtDevBd == null");
        		return false;
            }
        }
        
        return true;
    }
	void updateToolbarTexts() {
		ViewUtil.setText(this.titleText, StringRes.get("外围设备"));
		ViewUtil.setText(this.rightButton, StringRes.get("保存"));
		ViewUtil.setText(this.toolLeftButton, StringRes.get("好友"));
		ViewUtil.setText(this.toolMiddleButton, StringRes.get("调试"));
		ViewUtil.setText(this.toolRightButton, StringRes.get("定位"));
	}
	/**
	 * iBleState picks the mode. Mode 1 (LE only) connects and waits for a link with a 15-second
	 * deadline. Any other value, such as the 2 that the save button passes, allocates a native
	 * handle and checks the device on a worker. Both modes refuse to start while connectState is
	 * nonzero or when BleManager already has a connection for the address.
	 */
	void connectDevice(int iBleState) {
		if (connectState != 0) {
			oFun.showMessage(ExtDevSetActivity.this, StringRes.replaceArgs(StringRes.get("未知错误[%1]"), StringRes.get("类型错误")));
			return;
		}
		String strMd = JNIOCommon.GetBthAddrTxt(extDevice.btAddr);
		String devName = DataUtil.toStr(extDevice.strName);
		BleConnParams newParams = new BleConnParams(strMd, devName);

		{
			newParams.srvUuidRead = DataUtil.toStr(extDevice.strSrvUuidRead);
			newParams.srvUuidWrite = DataUtil.toStr(extDevice.strSrvUuidWrite);
			newParams.srvUuidNotify = DataUtil.toStr(extDevice.strSrvUuidNotify);

			newParams.charUuidRead = DataUtil.toStr(extDevice.strCharUuidRead);
			newParams.charUuidWrite = DataUtil.toStr(extDevice.strCharUuidWrite);
			newParams.charUuidNotify = DataUtil.toStr(extDevice.strCharUuidNotify);
		}

		int devType = extDevice.iType;
		// Only APRS carries a subtype; every other type is checked with 0.
		int subType = devType == ErrorCodes.DEVICE_TYPE_APRS ? extDevice.iSubType : 0;
		int bleMode = extDevice.iBleMode;
		boolean isLE = (extDevice.iBleMode == ErrorCodes.BLETYPE_LE);
		switch (iBleState) {
			case 1: {
				if (!isLE) {
					oFun.showMessage(this, StringRes.replaceArgs(StringRes.get("未知错误[%1]"), "no ble for type 1"));
					return;
				}
				BleConnParams params = BleManager.instance.findConn(strMd);
				// A null address also falls through to the duplicate-connection message.
				if (strMd != null && params == null) {
					connectState = iBleState;
					BleManager.instance.addCallback(bleCallback);
					BleManager.instance.connect(strMd, devName, isLE, null);
					BleManager.instance.lastConn = null;
					// checkConnectTimeout compares against this value on each timer tick;
					// onConnected clears it.
					connectDeadline = System.currentTimeMillis() + 15000;
					showConnectDialog(1);
				} else {
					oFun.showMessage(ExtDevSetActivity.this, StringRes.replaceArgs(StringRes.get("未知错误[%1]"), "dup connct 1"));
					return;
				}
				break;
			}
			default: {
				// A leftover handle means a check is still running or its handle was never freed,
				// so a second one is refused.
				if (extDevHandle != 0) {
					oFun.showMessage(ExtDevSetActivity.this, StringRes.replaceArgs(StringRes.get("未知错误[%1]"), "dup pExtDev"));
					return;
				}
				BleConnParams params = BleManager.instance.findConn(strMd);
				if (null == strMd || null != params) {
					oFun.showMessage(ExtDevSetActivity.this, StringRes.replaceArgs(StringRes.get("未知错误[%1]"), "dup connect 2"));
					return;
				}
				// The handle is created before connectState becomes 2, because onReadData parses
				// incoming bytes into it as soon as the state is 2.
				extDevHandle = JNIOmExtDev.NewExtDeviceL(devType, subType, bleMode);
				if (0 == extDevHandle) {
					oFun.showMessage(ExtDevSetActivity.this, StringRes.replaceArgs(StringRes.get("未知错误[%1]"), "new pExtDev"));
					return;
				}
				connectState = iBleState;
				showConnectDialog(2);
				// The connect and thread start-up run through ThreadUtil.runInThread; the wait
				// dialog was already requested above.
				ThreadUtil.runInThread(() -> startConnectThreads(strMd, devName, isLE, newParams, devType, subType));
				break;
			}
		}
	}
	/**
	 * Dismissal is posted to the UI thread, so workers call this directly. Each field is nulled
	 * after dismissal, so a repeat call does nothing and showWaitDialog can open a new dialog.
	 */
	void dismissProgress() {
		ThreadUtil.runOnUiThread(() -> {
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			if(checkDialog != null) {
				checkDialog.dismiss();
				checkDialog = null;
			}
		});
	}
	public void loadSignIcon()
	{
		// An icon index of 0 counts as unset and is replaced by 1 in extDevice too, so that value
		// is saved.
		int signIdx = extDevice.iSignIdx;
		if(signIdx == 0)
		{
			extDevice.iSignIdx = 1;	
			signIdx = 1;
		}
		signBitmap = oFun.getSignBitmap(signIdx);
		
	}
	/**
	 * Clears and rebuilds every row from extDevice, extDevBd and extDevAprs, so a field change
	 * followed by this call shows up. Which rows exist depends on the type. BeiDou and APRS get an
	 * ID row. APRS adds subtype and data-format rows. BeiDou adds version, number and record and
	 * share switches, plus receiver and interval rows while sharing is on.
	 */
	public void buildItems()
	{
		ChoiceList typeList;

		items.clear();
		items.add(new ListItem(StringRes.get("设备"), -1));
		
		typeList = new ChoiceList();
		typeList.addItem(JNIOMultiLang.GetExtBleModeTxt(ErrorCodes.BLETYPE_LE), ErrorCodes.BLETYPE_LE);
		typeList.addItem(JNIOMultiLang.GetExtBleModeTxt(ErrorCodes.BLETYPE_CLASSIC), ErrorCodes.BLETYPE_CLASSIC);
		ListItem itemz = new ListItem(StringRes.get("接口类型"), TIAO_BLETYPE);
		// row that opens an entry or choice
		itemz.type = 32768;
		itemz.setChoices(typeList);
		itemz.selectValue(extDevice.iBleMode, 0);
		itemz.refresh();
		// The identity rows are editable only while the device is new.
		itemz.enabled = isNewDevice;
		items.add(itemz);
		
		typeList.clear();
		typeList.addItem(JNIOMultiLang.GetExtDevTypeTxt(ErrorCodes.DEVICE_TYPE_GENERIC), ErrorCodes.DEVICE_TYPE_GENERIC);
		typeList.addItem(JNIOMultiLang.GetExtDevTypeTxt(ErrorCodes.DEVICE_TYPE_BEIDOU), ErrorCodes.DEVICE_TYPE_BEIDOU);
		typeList.addItem(JNIOMultiLang.GetExtDevTypeTxt(ErrorCodes.DEVICE_TYPE_APRS), ErrorCodes.DEVICE_TYPE_APRS);
		
		itemz = new ListItem(StringRes.get("设备类型"), TIAO_DEVICE_TYPE);
		itemz.type = 32768;
		itemz.setChoices(typeList);
		itemz.selectValue(extDevice.iType, 0);
		itemz.refresh();
		itemz.enabled = isNewDevice;
		items.add(itemz);
		
		// Anonymous subclasses override refresh to read the value from the current field, so
		// editItemValue's item.refresh() shows the new input without a rebuild.
		itemz = new ListItem(StringRes.get("设备名称"), TIAO_DEVICE_NAME)
	 	{
	 		@Override
	 		public void refresh()
	 		{
	 			value = DataUtil.toStr(extDevice.strName);
	 		}
	 	};
	 	itemz.type = 32768;
	 	itemz.refresh();
	 	itemz.enabled = isNewDevice;
	 	items.add(itemz);
	 	itemz = new ListItem(StringRes.get("蓝牙地址"), TIAO_DEVICE_MAC_ADDRESS) {
			@Override
			public void refresh() {
				value = JNIOCommon.GetBthAddrTxt(extDevice.btAddr);
			}
		};
		itemz.type = 32768;
		itemz.refresh();
		// The address row is disabled for every device; the address comes from the bundle.
		itemz.enabled = false;
		items.add(itemz);
 	
		if (extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU || extDevice.iType == ErrorCodes.DEVICE_TYPE_APRS) {
			itemz = new ListItem(StringRes.get("设备ID"), TIAO_SET_DEVICE_ID) {
				@Override
				public void refresh() {
					if (extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU) {
						value = StringRes.format("%d", extDevBd.id);
					} else if (extDevice.iType == ErrorCodes.DEVICE_TYPE_APRS) {
						value = StringRes.format("%d", extDevAprs.id);
					}
				}
			};
			itemz.type = 32768;
			itemz.refresh();
			itemz.enabled = isNewDevice;
			items.add(itemz);
		}
	 	if(extDevice.iType == ErrorCodes.DEVICE_TYPE_APRS)
	 	{
	 		typeList.clear();
	 		typeList.addItem(JNIOMultiLang.GetExtDevSubTypeAprsTxt(ErrorCodes.APRS_SUB_TYPE_TH_D72), ErrorCodes.APRS_SUB_TYPE_TH_D72);
	 		typeList.addItem(JNIOMultiLang.GetExtDevSubTypeAprsTxt(ErrorCodes.APRS_SUB_TYPE_TH_D74), ErrorCodes.APRS_SUB_TYPE_TH_D74);
	 		typeList.addItem(JNIOMultiLang.GetExtDevSubTypeAprsTxt(ErrorCodes.APRS_SUB_TYPE_TH_D74B), ErrorCodes.APRS_SUB_TYPE_TH_D74B);
	         
	        itemz = new ListItem(StringRes.get("子类型"), TIAO_SUB_DEVICE_TYPE);
	        itemz.type = 32768;
	        itemz.setChoices(typeList);
	        itemz.selectValue(extDevice.iSubType, 0);
	        itemz.refresh();
	        itemz.enabled = isNewDevice;
	        items.add(itemz);	
	        
	        typeList.clear();
	        // Format entries are added as text without values, so the selected index itself is the
	        // stored format: it is set through selIndex here and stored from nSelect in
	        // onActivityResult.
	        typeList.addText(JNIOMultiLang.GetAprsDataFmtTxt(0));
	 		typeList.addText(JNIOMultiLang.GetAprsDataFmtTxt(1));
	 		itemz = new ListItem(StringRes.get("数据格式"), TIAO_DATA_FORMAT);
	        itemz.type = 32768;
	        itemz.setChoices(typeList);
	        itemz.selIndex = extDevice.iDataFormat;
	        itemz.refresh();
	        items.add(itemz);
	 	}
	 	else if(extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU)
	 	{
	 		itemz = new ListItem(StringRes.get("版本号"), TIAO_DEVICE_VERSION)
	 		{
	 			@Override
	 			public void refresh()
	 			{
	 				value = DataUtil.toStr(extDevBd.sVer);
	 			}
	 		};
	 		itemz.type = 32768;
	 		itemz.refresh();
	 		itemz.enabled = isNewDevice;
	 		items.add(itemz);	 	
	 		
	 		itemz = new ListItem(StringRes.get("北斗号"), TIAO_DEVICE_PHONE_NUMBER)
	 		{
	 			@Override
	 			public void refresh()
	 			{
	 				value = StringRes.format("%d", extDevBd.iPhoneNumber);
	 			}
	 		};
	 		itemz.type = 32768;
	 		itemz.refresh();
	 		itemz.enabled = isNewDevice;
	 		items.add(itemz);
			
			itemz = new ListItem(StringRes.get("记录轨迹"), TIAO_RECORD_WALK_QAC_PATH);
			// row with a slip switch
			itemz.type = 2;
			itemz.checked = (extDevBd.iRecordFlag != 0);
			itemz.slipListener = this;
			items.add(itemz);

			if (null != bindDevice) {
				itemz = new ListItem(StringRes.get("绑定我的云端位置"), TIAO_BIND_TO_CLOUD);
				itemz.type = 2;
				itemz.checked = bindToCloud;
				itemz.slipListener = this;
				items.add(itemz);
			}
			
			itemz = new ListItem(StringRes.get("位置分享"), TIAO_SHARE_POSITION);
			itemz.type = 2;
			itemz.checked = (extDevBd.iShareFlag != 0);
			itemz.slipListener = this;
			items.add(itemz);
			// The receiver and interval rows exist only while sharing is on; toggling the share
			// switch calls buildItems to add or drop them.
			if(extDevBd.iShareFlag != 0)
			{
				itemz = new ListItem(StringRes.get("接收者"), TIAO_PHONE_NUMBER_TARGET) {
					@Override
					public void refresh() {
						value = StringRes.format("%d", extDevBd.iSharePhoneNumber);
					}
				};
				itemz.type = 32768;
				itemz.refresh();
				items.add(itemz);
				
				itemz = new ListItem(StringRes.format("%s(s)", StringRes.get("发送频率")), TIAO_SHARE_INTERVAL_SETTING) {
					@Override
					public void refresh() {
						value = StringRes.format("%d", extDevBd.iShareIntervalSec);
					}
				};
				itemz.type = 32768;
				itemz.refresh();
				items.add(itemz);
			}
	 	}
	 	 	
	 	// For LE devices only, one read-only row lists the six UUIDs; its id of -1 matches no
	 	// handler in onItemClick.
	 	if(extDevice.iBleMode == ErrorCodes.BLETYPE_LE)
	 	{
	 		String strInfo = "";
	 		
		 	strInfo += StringRes.format("%s: %s\n", StringRes.get("读服务"), DataUtil.toStr(extDevice.strSrvUuidRead));
		 	strInfo += StringRes.format("%s: %s\n", StringRes.get("读特征"), DataUtil.toStr(extDevice.strCharUuidRead));
		 	
		 	strInfo += StringRes.format("%s: %s\n", StringRes.get("写服务"), DataUtil.toStr(extDevice.strSrvUuidWrite));
		 	strInfo += StringRes.format("%s: %s\n", StringRes.get("写特征"), DataUtil.toStr(extDevice.strCharUuidWrite));
		 	
		 	strInfo += StringRes.format("%s: %s\n", StringRes.get("通知服务"), DataUtil.toStr(extDevice.strSrvUuidNotify));
		 	strInfo += StringRes.format("%s: %s\n", StringRes.get("通知特征"), DataUtil.toStr(extDevice.strCharUuidNotify));
		 	
		 	itemz = new ListItem( strInfo, -1);
			items.add(itemz);
	 	}
	
		items.add(new ListItem(StringRes.format("%s[%s]", StringRes.get("显示"), StringRes.get("需要VIP")), -1));
		
		itemz = new ListItem(StringRes.get("显示轨迹"), TIAO_SHOW_TRACE);
		// row with a check mark
		itemz.type = 4096;
		itemz.checked = (extDevice.iShowTrack != 0);
		items.add(itemz);
		
		typeList.clear();
		
		typeList.addItem(JNIOMultiLang.GetExtDevShowFlag(ErrorCodes.SHOW_DISABLE), ErrorCodes.SHOW_DISABLE);
		typeList.addItem(JNIOMultiLang.GetExtDevShowFlag(ErrorCodes.SHOW_ENABLE), ErrorCodes.SHOW_ENABLE);
		typeList.addItem(JNIOMultiLang.GetExtDevShowFlag(ErrorCodes.SHOW_TRACE_ONLY), ErrorCodes.SHOW_TRACE_ONLY);
		
		itemz = new ListItem(StringRes.get("显示属性"), TIAO_SHOW_FLAG);
		itemz.type = 32768;
		itemz.setChoices(typeList);
		itemz.selectValue(extDevice.iShowFlag, 0);
		itemz.refresh();
		items.add(itemz);
		// The icon row is shown only when the device is displayed, and loadSignIcon first ensures
		// a nonzero index.
		if(extDevice.iShowFlag != ErrorCodes.SHOW_DISABLE)
		{
			loadSignIcon();
			itemz = new ListItem(StringRes.get("图标"), TIAO_SIGN_ICON);
			// row showing an icon
			itemz.type = 262144;
			itemz.icon = signBitmap;
			items.add(itemz);
		}

		// adapter must already exist; onCreate creates it before the first buildItems.
		adapter.notifyDataSetChanged();
	}
    /**
     * Row ids matched in onItemClick and onSlipChanged. The choice-row ids 10, 11, 12, 19 and 31
     * are also the request codes that onActivityResult handles.
     */
    final int TIAO_DEVICE_TYPE			= 11;
	final int TIAO_SUB_DEVICE_TYPE		= 12;
	final int TIAO_DEVICE_NAME			= 13;
	final int TIAO_DEVICE_MAC_ADDRESS	= 14;
	final int TIAO_SET_DEVICE_ID		= 15;
	final int TIAO_DEVICE_VERSION		= 16;
	final int	TIAO_DEVICE_PHONE_NUMBER	= 17;
	final int	TIAO_PHONE_NUMBER_TARGET	= 22;
	final int	TIAO_SHARE_INTERVAL_SETTING	= 23;
	final int TIAO_DATA_FORMAT = 19;
	final int TIAO_SIGN_ICON = 32;
	final int TIAO_SHOW_FLAG = 31;
	final int TIAO_BIND_TO_CLOUD = 20;
	final int TIAO_SHARE_POSITION = 21;
	final int TIAO_SHOW_TRACE = 33;
	final int TIAO_RECORD_WALK_QAC_PATH = 18;
	final int TIAO_BLETYPE              = 10;
	
	/**
	 * Called from the save button for stored devices and from ExtDevScanThread for new ones. The
	 * steps run in order: a VIP gate when display options are on; for a new device, name, address
	 * and name-uniqueness checks; the native write; a refresh of the manager list; an optional
	 * cloud bind. A connected stored BeiDou device then gets a config push that closes the
	 * activity itself; every other case finishes with iBackType 1.
	 */
	void saveDevice()
	{
		if((extDevice.iShowTrack == 1 || extDevice.iShowFlag != 0) 
			&& !oFun.checkVip(ExtDevSetActivity.this, StringRes.replaceArgs(StringRes.get("只有VIP用户才支持%1"), StringRes.get("显示轨迹、显示属性"))))
		{
			return;
		}
		if (true == isNewDevice) {
			if (DataUtil.strLen(extDevice.strName) == 0) {
				oFun.showMessage(ExtDevSetActivity.this, StringRes.get("设备名称不能为空"));
				return;
			}
			if (0 == extDevice.btAddr) {
				oFun.showMessage(ExtDevSetActivity.this, StringRes.get("无效的蓝牙地址"));
				return;
			}
			String strName = DataUtil.toStr(extDevice.strName);
			long lTemp = JNIOmExtDev.GetExtDeviceL(strName, true);
			// A found device means the name is taken; the lookup is released with UnLock before
			// returning.
			if (lTemp != 0) {
				JNIOmExtDev.UnLock();
				oFun.showMessage(ExtDevSetActivity.this, StringRes.replaceArgs(StringRes.get("名称[%1]已存在"), strName));
				return;
			}
		}
			
			if (!JNIOmExtDev.SetExtDevice(true, isNewDevice, extDevice, extDevBd, extDevAprs)) {
				oFun.showMessage(ExtDevSetActivity.this, StringRes.get("未知错误"));
				return;
			}
			ExtDevMgrActivity.refreshDeviceList();
			if (JNIOmClient.IsLogin() && extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU) {
				// Sends the bind when the switch is on, and also when the cloud record already
				// matches this device's number with the bind vendor. If the switch is off in that
				// matching case, the second argument becomes 0.
				if (null != bindDevice
						&& (bindToCloud || (bindDevice.idDev == extDevBd.iPhoneNumber && bindDevice.idVender == ErrorCodes.BD_VENDOR_BIND))) {
					JNIOmClient.SendBindExtDevice(extDevBd.iPhoneNumber, bindToCloud ? ErrorCodes.BD_VENDOR_BIND : 0);
				}
			}
			if(isNewDevice == false && extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU)
			{
				String strName = DataUtil.toStr(extDevice.strName);
				long lp = JNIOmExtDev.GetExtDeviceL(strName, false);
				if(lp != 0 && JNIOmExtDev.IsExtDevConnected(lp))
				{
					// Returns so that checkSyncResult closes the activity after the sync, instead
					// of finishWithResult closing it now.
					syncConfigToDevice(lp);				
					return;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("iBackType", 1);
			ViewUtil.finishWithResult(this, bundle);
		}
	
	/**
	 * Posts to the UI thread because the connect paths may call this from a worker.
	 */
	void showConnectDialog(int flag)
	{
		ThreadUtil.runOnUiThread(() -> showWaitDialog(flag));
	}
	
	private void showWaitDialog(int flag) {
		// Only an open waitDialog blocks a new dialog. Flag 1 opens a cancelable wait whose cancel
		// drops the BLE callback and closes the activity; flag 2 opens the check progress.
		if(waitDialog != null)
			return;
		if (flag == 1) {
			waitDialog = oFun.showCancelWait(this, null,
					StringRes.format("%s, %s ...", StringRes.get("正在连接"), StringRes.get("请稍候")),
					(dialogInterface, i) -> {
						dismissProgress();
						BleManager.instance.removeCallback(bleCallback);
						finish();
					}, StringRes.get("取消"));
		} else if (flag == 2) {
			checkDialog = oFun.showProgress(this, StringRes.format("%s ...", StringRes.get("正在检测")), null);
		}
	}
	
	@Override
	public void onSlipChanged(View view, boolean isChecked) {
		ListItem item = ListItem.fromView(view);
		if (item == null) {
			return;
		}
		int selId = item.id;
		
		StringRes.ignore(selId);
		
		item.checked = isChecked;
		
		if (selId == TIAO_RECORD_WALK_QAC_PATH) {
			extDevBd.iRecordFlag = item.checked ? 1 : 0;
			buildItems();
		} else if (selId == TIAO_SHARE_POSITION) {
			extDevBd.iShareFlag = item.checked ? 1 : 0;
			buildItems();
		} else if (selId == TIAO_BIND_TO_CLOUD) {
			this.bindToCloud = item.checked;
		}
		
		adapter.notifyDataSetChanged();
	}
	
    /**
     * Opens a text input prefilled with the row value, and the callback parses the input into the
     * matching field. An invalid address shows a message and keeps the old one. Input type 1 is
     * used for the two number fields and the interval.
     */
    void editItemValue(ListItem item)
	{
		int selId = item.id;
		String sValue = item.value;
		InputCallback callback = strInput -> {
			byte[] ha = DataUtil.toBytes(strInput);
			if (selId == TIAO_DEVICE_MAC_ADDRESS) {
				long lmd = JNIOCommon.GetBthAddrLong(strInput);
				if (lmd == 0) {
					oFun.showMessage(ExtDevSetActivity.this, StringRes.get("无效的蓝牙地址"));
					return;
				}
				extDevice.btAddr = lmd;
			} else if (selId == TIAO_DEVICE_NAME) {
				extDevice.strName = ha;
			} else if (selId == TIAO_SET_DEVICE_ID) {
				// The same ID row writes into whichever detail object matches the current type.
				long deviceId = JNIOCommon.hatoi64(ha);
				if (extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU) {
					extDevBd.id = deviceId;
				} else if (extDevice.iType == ErrorCodes.DEVICE_TYPE_APRS) {
					extDevAprs.id = deviceId;
				}
			} else if (selId == TIAO_DEVICE_VERSION) {
				extDevBd.sVer = ha;
			} else if (selId == TIAO_DEVICE_PHONE_NUMBER) {
				extDevBd.iPhoneNumber = JNIOCommon.hatoll(strInput);
			} else if (selId == TIAO_PHONE_NUMBER_TARGET) {
				extDevBd.iSharePhoneNumber = JNIOCommon.batoi(ha);
			} else if (selId == TIAO_SHARE_INTERVAL_SETTING) {
				extDevBd.iShareIntervalSec = JNIOCommon.batoi(ha);
			}
			item.refresh();
			adapter.notifyDataSetChanged();
		};
		int nInputType = 0;
		if(selId == TIAO_DEVICE_PHONE_NUMBER ||selId == TIAO_PHONE_NUMBER_TARGET || selId == TIAO_SHARE_INTERVAL_SETTING )
		{
			nInputType = 1;
		}
		TimePickerUtil.showInput(ExtDevSetActivity.this, callback, item.title
				, StringRes.format("%s:", StringRes.get("请输入")), sValue, null, null, nInputType );
	}
    /**
     * Writes the native result into a one-element array, because a lambda cannot assign a captured
     * local.
     */
    private static void setConfigToDevice(final int[] a,final long lp){
    	a[0] = JNIOmExtDev.SetConfigToDevice(lp, true);
    }
	/**
	 * The nOpRet array is how the value from setConfigToDevice reaches checkSyncResult once the
	 * progress task finishes.
	 */
	void syncConfigToDevice(long lpDevice) {
		final int nOpRet[] = new int[1];
		final long lp = lpDevice;

		TaskCallback operater = () -> setConfigToDevice(nOpRet, lp);
		TaskCallback success = () -> checkSyncResult(nOpRet);
		
		TimePickerUtil.runWithProgress(ExtDevSetActivity.this, StringRes.get("正在同步配置"), operater, success);
	}
	private void checkSyncResult(int[] nOpRet) {
		// A negative result shows an alert, and dismissing it closes the activity; otherwise the
		// activity closes at once.
		if (nOpRet[0] < 0) {
			DialogInterface.OnClickListener listener = (dialogInterface, i) -> ViewUtil.closeActivity(ExtDevSetActivity.this);
			oFun.showAlert(ExtDevSetActivity.this, null,
					StringRes.get("同步配置失败"), listener);
		} else {
			ViewUtil.closeActivity(ExtDevSetActivity.this);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A nonnegative return from handleActivityResult means the result was already handled
		// elsewhere.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		
		// Code 1002 is the icon picker started from onItemClick. It is handled even with a null
		// bundle: the old index is kept, but the image is reloaded and the rows rebuilt.
		if (requestCode == 1002) {
			if(bundle != null)
				extDevice.iSignIdx = bundle.getInt("iPicSel");
			
			if (JNIODef.IS_DB_SIGN_IMG(extDevice.iSignIdx))
				JNIOMapSrv.DbLoadMapSignImg(extDevice.iSignIdx, true);
			
			loadSignIcon();
			buildItems();
			
			return;
		} else if(bundle == null) {
			return;
		}
		
		if(requestCode == 10
				||requestCode == 11
				|| requestCode == 12
				||requestCode == 31
				|| requestCode == 19)
		{
			// iData is read back as the list position and nSelect as the chosen index within the
			// row's choices.
			int iSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			
			ListItem item = items.get(iData);
			if (item == null) return;
			item.selIndex = iSelect; 
			
			if(requestCode == 10)
			{
				extDevice.iBleMode = item.getSelectedValue();
			}
			else if(requestCode == 11)
			{
				extDevice.iType = item.getSelectedValue();
				// Changing the device type resets the subtype to 0, so an APRS subtype does not
				// carry over to another type.
				extDevice.iSubType = 0;	
			}
			else if(requestCode == 12)
			{
				extDevice.iSubType = item.getSelectedValue();				
			}
			else if(requestCode == 31)
			{
				extDevice.iShowFlag = item.getSelectedValue();
			}
			else
			{
				extDevice.iDataFormat = iSelect;
			}
			buildItems();
		}		
	}
    /**
     * The right button on a new device runs a mode-2 check, which saves when it succeeds or asks
     * first when it fails; on a stored device it saves directly. The toolbar buttons open the
     * friend and debug screens with the device name under different keys, or center the map on the
     * device's last position and close.
     */
    @Override  
	public void onClick(View v) {     
        if (v == leftButton) {
        	finish();
        }
        else if (v == rightButton)
        {
        	if(isNewDevice)
        		connectDevice(2);
        	else
        		saveDevice();
    	}
    	else if (v == toolLeftButton )
		{
			String sDevName = DataUtil.toStr(extDevice.strName);
			Bundle bundle = new Bundle();
			bundle.putString("sDevName", sDevName);
			ViewUtil.startForResult(ExtDevSetActivity.this, ExtDevFndActivity.class, 1003, bundle);
		}
		else if (v == toolMiddleButton)
		{
			String sDevName = DataUtil.toStr(extDevice.strName);
			Bundle bundle = new Bundle();
			bundle.putString("KEY_S_DEV_NAME", sDevName);
			ViewUtil.startForResult(ExtDevSetActivity.this, ExtDevDebugActivity.class, 1004, bundle);	
		}
		else if (v == toolRightButton)
		{
			String sDevName = DataUtil.toStr(extDevice.strName);
			VcLatLng pt = JNIOmExtDev.GetExtDeviceLl(sDevName);
			if(pt == null)
			{
				oFun.showMessage(ExtDevSetActivity.this, StringRes.get("无位置信息"));
			}
			else
			{
				oFun.moveMapTo(pt.lng, pt.lat, 0, true, false);
				ViewUtil.finishWithResult(ExtDevSetActivity.this, null);
			}
		}
    }
    
    @Override
	public void onConfigurationChanged(Configuration configuration)  
	{  
		super.onConfigurationChanged(configuration);  
	}
    
    /**
     * initBundleData must run first because every later step reads extDevice. A zero type or BLE
     * mode defaults to generic and LE. The toolbar appears only for stored devices, and its left
     * button is hidden unless the type is BeiDou or APRS. The adapter is created before
     * buildItems, which notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if(initBundleData() == false)
        {
        	finish();
        	return;
        }
        if(extDevice.iType == 0)
        {
        	extDevice.iType = ErrorCodes.DEVICE_TYPE_GENERIC;
        }
        if(extDevice.iBleMode == 0)
        {
        	extDevice.iBleMode = ErrorCodes.BLETYPE_LE;
        }
        setContentView(R.layout.list_title_tool_bar);
        titleText = (TextView)findViewById(R.id.textView_tTitle);
        leftButton = (Button)findViewById(R.id.btn_titleLeft);
        rightButton = (Button)findViewById(R.id.btn_titleRight);
        
        listView = (ListView) findViewById(R.id.listView_l);
        toolbar = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
        TextView toolTitle = (TextView) findViewById(R.id.textView_tooltitle);
        toolLeftButton = (Button) findViewById(R.id.btn_toolLeft);
        toolMiddleButton = (Button) findViewById(R.id.btn_toolMiddle);
        toolRightButton = (Button) findViewById(R.id.btn_toolRight);

        updateToolbarTexts();
        
        ViewUtil.setVisibility(rightButton, View.VISIBLE);
        
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // isVip is true whenever the client is logged in; no separate VIP check is made here.
        boolean isVip = (JNIOmClient.IsLogin() ? true : false);    
        ViewUtil.setVisibility(toolbar, View.GONE);
        if(isNewDevice == false)
        {
        	ViewUtil.setVisibility(toolbar, View.VISIBLE);
        	if(extDevice.iType != ErrorCodes.DEVICE_TYPE_BEIDOU && extDevice.iType != ErrorCodes.DEVICE_TYPE_APRS)
        	{
        		ViewUtil.setVisibility(toolLeftButton, View.INVISIBLE);
        	}
        	else if(extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU && true == isVip)
        	{
        		// ask for the cloud binding; the reply comes back as command 458
        		OmCmdCallback.SetCmdCallback(458, true, 0, this);
        		JNIOmClient.SendCmd(457);
        	}
        } else {
	        // A new device with data format 0 starts with APRS_FMT_DATA_TIME_LOCATION.
	        if (extDevice.iDataFormat == 0) {
	        	extDevice.iDataFormat = ErrorCodes.APRS_FMT_DATA_TIME_LOCATION;
	        }
	        if (isVip) {
	        	// An empty bindDevice for a new device makes buildItems show the bind switch.
	        	bindDevice = new VcBindExtDevice();
	        }
        }
        
        if (isNewDevice == false) {
        	ViewUtil.setVisibility(toolRightButton, View.VISIBLE);
        }
        ViewUtil.setVisibility(toolMiddleButton, View.VISIBLE);
        toolLeftButton.setOnClickListener(this);
        toolMiddleButton.setOnClickListener(this);
        toolRightButton.setOnClickListener(this);
        
        adapter = new EntryAdapter(this, items);
        listView.setAdapter(adapter);
        
        loadSignIcon();
        
        buildItems();
    }
    
	/**
	 * Runs on each timer tick and acts only in mode 1 once a deadline has passed. For example,
	 * with the deadline set to t+15000, a tick at t+15001 clears the state, drops the BLE callback
	 * and shows a timeout alert that finishes the activity.
	 */
	private void checkConnectTimeout(CountdownTimer ot) {
		if (connectDeadline != 0 && connectDeadline <= System.currentTimeMillis() && connectState == 1) {
			connectDeadline = 0;
			connectState = 0;
			BleManager.instance.removeCallback(bleCallback);
			dismissProgress();
			DialogInterface.OnClickListener listener = (dialogInterface, i) -> finish();
			oFun.showAlert(ExtDevSetActivity.this, null, StringRes.get("连接超时"), listener);
		}
	}
	/**
	 * Registered while a connection is in progress; each callback checks connectState, so events
	 * from the other mode are ignored.
	 */
	BleCallback bleCallback = new BleCallback() {
		@Override
		public void onDeviceFound(BluetoothDevice device, boolean bSucc) {
			// Reacts only to the device whose address text equals the stored address; bSucc is
			// passed on as the LE flag for the connection.
			if (null == DataUtil.toStr(extDevice.strName) ) {
				return;
			}
			String mac = JNIOCommon.GetBthAddrTxt(extDevice.btAddr);
			if (mac.isEmpty()) {
				return;
			}
			String curMac = device.getAddress();
			if (!mac.equals(curMac)) {
				return;
			}
			BleManager.setUseLe(bSucc);
			BleManager.instance.connectDevice(device, bSucc, true);
		}
		// Checks connectState again because a cancel or timeout may reset it during the 3-second
		// delay.
		private void resumeConnect(BluetoothGatt gatt) {
			if (connectState == 1) {
				connectState = 0;
				ExtDevScanArgvActivity.connectedGatt = gatt;
				BleManager.instance.removeCallback(bleCallback);
				dismissProgress();
			}
		}
		// In mode 1, clearing the deadline keeps checkConnectTimeout from firing; after 3000 ms
		// the gatt is handed to ExtDevScanArgvActivity.connectedGatt and the wait ends.
		@Override
		public void onConnected(BluetoothGatt gatt) {
			if (connectState == 1) {
				connectDeadline = 0;
				ThreadUtil.runDelayed(3000, () -> resumeConnect(gatt));
			}
		}
		@Override
		public void onReadData(BleConnParams conn, byte[] aData) {
			if (connectState == 2) {
				if (extDevHandle == 0) {
					LogUtil.error(this,"onReadData onReadData dev == 0");
					return;
				}

				synchronized (timer) {
					if (extDevHandle == 0) {
						LogUtil.error(this,"onReadData oTimer dev == 0");
						return;
					}
					JNIOmExtDev.Parse(extDevHandle, aData);
				}
			}
		}
	};
	/**
	 * Declared before timer because fields initialize in textual order, so timer's constructor
	 * gets a non-null callback.
	 */
	final CountdownTimer.Tick refreshCallback= this::checkConnectTimeout;
	/**
	 * Besides ticking for the connect timeout, this object is the lock that guards extDevHandle
	 * across the send, scan and read paths.
	 */
	final CountdownTimer timer = new CountdownTimer(refreshCallback);
    
	@Override
	protected void onDestroy() {
		// Unregisters command 458 even when onCreate never registered it.
		timer.stop();
		
		
		OmCmdCallback.SetCmdCallback(458, false, 0, this);
		
		super.onDestroy();
	}

	/**
	 * Switch rows flip through their slip listener with the negated state. For stored devices,
	 * taps on the identity rows are ignored. Choice rows open SingleCheckActivity with their
	 * position, text rows open an input, and the icon row opens the picker with code 1002.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != listView) {
			return;
		}
		ListItem item = items.get(position);
		if(item == null) return;
		
		if(item.type == 2)
		{
			item.slipListener.onSlipChanged(item.slipView, !item.checked);	
		}
		
		int selId = item.id;
		
		StringRes.ignore(selId);
		
		if (selId == TIAO_SHOW_TRACE) {
			item.checked = !item.checked;
			extDevice.iShowTrack = item.checked?1:0;
			adapter.notifyDataSetChanged();
		} else if (false == isNewDevice && (selId == TIAO_DEVICE_TYPE
				|| selId == TIAO_DEVICE_NAME || selId == TIAO_SET_DEVICE_ID
				|| selId == TIAO_DEVICE_VERSION || selId == TIAO_DEVICE_PHONE_NUMBER
				|| selId == TIAO_SUB_DEVICE_TYPE
				|| selId == TIAO_BLETYPE)) {
			// these fields are read-only for a saved device
		}else if (selId == TIAO_DEVICE_TYPE 
				|| selId == TIAO_SUB_DEVICE_TYPE 
				|| selId == TIAO_BLETYPE
				|| selId == TIAO_SHOW_FLAG
				|| selId == TIAO_DATA_FORMAT) {
			SingleCheckActivity.startFromItem(this, position, item);
		} else if (selId == TIAO_DEVICE_MAC_ADDRESS || selId == TIAO_DEVICE_NAME
				|| selId == TIAO_SET_DEVICE_ID || selId == TIAO_DEVICE_VERSION
				|| selId == TIAO_DEVICE_PHONE_NUMBER || selId == TIAO_PHONE_NUMBER_TARGET
				||selId == TIAO_SHARE_INTERVAL_SETTING) {
			editItemValue(item);
		} else if (selId == TIAO_SIGN_ICON) {
			Bundle bundle = new Bundle();
			bundle.putInt("iPicSel", extDevice.iSignIdx);
			ViewUtil.startForResult(this, MapPicSelectActivity.class, 1002, bundle);
		}
	}
	/**
	 * Handles only command 458, and only once per stored BeiDou device, while bindDevice is still
	 * null. bindToCloud turns on when the decoded record has this device's number and the bind
	 * vendor, and the rows are rebuilt so the bind switch appears.
	 */
	@Override
	public void onCmdCallback(CmdResult result) {
		int commandId = result.cmd;
		int p1 = result.param1;
		int p2 = result.param2;
		long lArg = result.lData;
		int iArg = result.iParam;

		StringRes.ignore(commandId, p1, p2, lArg, iArg);

		if (commandId == 458) {
			if (!isNewDevice && extDevice.iType == ErrorCodes.DEVICE_TYPE_BEIDOU && null == bindDevice) {
				bindDevice = JNIODeco.decodeBindExtDevice(lArg, iArg);
				if (null != bindDevice &&
						(bindDevice.idDev == extDevBd.iPhoneNumber && bindDevice.idVender == ErrorCodes.BD_VENDOR_BIND)) {
					bindToCloud = true;
				}
				buildItems();
			}
		}
	}
}
