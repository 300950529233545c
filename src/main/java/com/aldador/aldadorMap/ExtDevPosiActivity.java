/*
 * Lets the user bind or unbind a cloud positioning device. The user picks a device type (only the
 * BODA option is offered) and a device number, typed in or chosen from local external devices,
 * then a bind or unbind request is sent. onCreate registers callbacks for commands 458 and 454 and
 * sends 457. Each decoded reply copies the server binding into both bindExtDevice (the server
 * state, which decides whether editing is allowed) and editBindExtDevice (the values the user
 * edits and sends). It also moves nBindState to 2. refreshViews derives every enabled and visible
 * flag from those two objects and nBindState. The type and device pickers return through
 * onActivityResult under request codes 1002 and 1003.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

// 外围定位绑定设备页
public class ExtDevPosiActivity extends BaseActivity2 implements View.OnClickListener, CmdCallbackListener {
	//Tag
	TitleBar titleBar;
	LinearLayout layoutDevType;
	TextView tvDevTypeL;
	TextView tvDevTypeR;
	LinearLayout layoutDevNo;
	TextView tvDevNoL;
	TextView tvDevNoR;
	ImageView imgDevNoDetail;
	Button btnBind;
	Button btnUnbind;
	
	//Data
	ListItem deviceTypeItem;
	ListItem deviceNoItem;
	VcBindExtDevice bindExtDevice = new VcBindExtDevice(); //从服务器请求回来的绑定信息 
	VcBindExtDevice editBindExtDevice = new VcBindExtDevice(); //编辑后的绑定信息
	/**
	 * State 1 keeps the bind/unbind buttons disabled and blocks edits until the next decoded reply
	 * moves it to 2.
	 */
	int nBindState; //绑定状态 0:未查询 1:已提交 2:已查询
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ext_dev_posi);
		titleBar = new TitleBar(this);
		layoutDevType = (LinearLayout)findViewById(R.id.linearLayout_devType);
		tvDevTypeL = (TextView)findViewById(R.id.textView_devTypeL);
		tvDevTypeR = (TextView)findViewById(R.id.textView_devTypeR);
		layoutDevNo = (LinearLayout)findViewById(R.id.linearLayout_devNo);
		tvDevNoL = (TextView)findViewById(R.id.textView_devNoL);
		tvDevNoR = (TextView)findViewById(R.id.textView_devNoR);
		imgDevNoDetail = (ImageView)findViewById(R.id.imageView_devNoDetail);
		btnBind = (Button) findViewById(R.id.btn_bind);
		btnUnbind = (Button) findViewById(R.id.btn_unbind);

		InitTextStrings();
		titleBar.setListener(this, false);
			
		layoutDevType.setOnClickListener(this);
		layoutDevNo.setOnClickListener(this);
		imgDevNoDetail.setOnClickListener(this);

		btnBind.setOnClickListener(this);
		btnUnbind.setOnClickListener(this);
		
		//Data
		OptionList deviceTypeList = new OptionList();
		// This is the only option, so selectedIndex 0 is always the BODA vendor.
		deviceTypeList.add(StringRes.get("北斗定位设备"), ClientDefine.OV_EXTDEV_V_BODA);
		
		deviceTypeItem = new ListItem(StringRes.get("设备类型"), 1002);
		deviceTypeItem.setOptions(deviceTypeList);
		deviceTypeItem.selectedIndex = 0;
		deviceTypeItem.update();
		
		refreshViews();
		// 绑定结果与查询绑定结果的回调
		OmCmdCallback.SetCmdCallback(458, true, 0, this);
		OmCmdCallback.SetCmdCallback(454, true, 0, this);
		
		// Until a 458 or 454 reply decodes, nBindState stays 0. The fields are disabled, both
		// buttons are hidden and clicks on the fields are ignored.
		JNIOmClient.SendCmd(457);
	}
	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallback(458, false, 0, this);	
		OmCmdCallback.SetCmdCallback(454, false, 0, this);	
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onClick(View v) {
		VcBindExtDevice viewBindExtDevice=bindExtDevice;
		
		if( v == titleBar.btnBack ) { //返回
			finish();
		}else if( v == layoutDevType || v == layoutDevNo || v == imgDevNoDetail ) { //设备类型 设备编号
			// Editing is allowed only after a reply, and only while the server reports no binding
			// (idVender 0).
			if (nBindState == 0 || viewBindExtDevice.idVender != 0)
				return; //已绑定设备不可修改
			if (nBindState == 1)
			{
				oFun.showMessage(this, StringRes.get("正在等待必须的服务器数据"));
				return; 
			}
			if (v == layoutDevType) {
				SingleCheckActivity.startFromItem(this, 0, deviceTypeItem);
			}else if (v == layoutDevNo) 
			{
				showDeviceIdDialog();
			}else{ //imgDevNoDetail
				ArrayList<String> sNameList = new ArrayList<>();
				ArrayList<Long> idExtDevList = new ArrayList<>();
				// Every path from here to UnLock runs straight through (the loop only uses
				// continue), so the lock is always released before the early return below.
				JNIOmExtDev.Lock();
				VcExtDevice[] aExtDevice = JNIOmExtDev.GetExtDeviceList(false);
				int nCount = StringUtil.length(aExtDevice);
		
				for( int i = 0; i < nCount; i++ ) {
					if( aExtDevice[i].lpDev == 0) continue;
					// Only BODA devices are listed, and only while the edited vendor is BODA;
					// otherwise the list stays empty and the "not found" message is shown.
					if (!((aExtDevice[i].iType == ClientDefine.ExtDevieType_BODA) && (editBindExtDevice.idVender == ClientDefine.OV_EXTDEV_V_BODA)))
						continue;
					VcExtDeviceBd deviceBd = StringUtil.cast(JNIOmExtDev.GetExtDeviceDev(aExtDevice[i].lpThis, aExtDevice[i].iType), VcExtDeviceBd.class);
					if( deviceBd == null ) continue;
					sNameList.add(StringRes.format("%s(%d)", StringUtil.fromBytes(aExtDevice[i].strName), deviceBd.iPhoneNumber));
					// The phone number is the item value, so choosing the entry makes it the
					// device number (see request 1003).
					idExtDevList.add(deviceBd.iPhoneNumber);
				}
				JNIOmExtDev.UnLock();
				if( sNameList.isEmpty() ) {
					oFun.showMessage(this, StringRes.get("没有找到可用的设备"));
					return;
				}
		
				deviceNoItem = new ListItem(StringRes.get("设备"), 1003);
				deviceNoItem.itemNames = sNameList;
				deviceNoItem.itemValues = idExtDevList;
				// -1 leaves no entry preselected in the picker.
				deviceNoItem.selectedIndex = -1;
				deviceNoItem.update();
				SingleCheckActivity.startFromItem(this, 0, deviceNoItem);
			}
		}else if( v == btnBind || v == btnUnbind  ) {
			// The vendor is defaulted to BODA when a reply shows no binding, so this shows the
			// unknown-error message with code 0.
			if (editBindExtDevice.idVender == 0)
			{
				oFun.showMessage(this, StringRes.replaceArgs(StringRes.get("未知错误[%1]"), 0));
				return;
			}else if (editBindExtDevice.idDev == 0)
			{
				oFun.showMessage(this, StringRes.get("设备编号不能为0"));
				return;
			}
			nBindState = 1;
			this.refreshViews();
			// Unbind sends vendor 0; only bind passes the edited vendor.
			int idVender = 0;
			if (v == btnBind) //绑定才传入设备类型
				idVender = editBindExtDevice.idVender;
			JNIOmClient.SendBindExtDevice(editBindExtDevice.idDev,idVender);
		}
	}
	/**
	 * Empty input keeps the current number; otherwise the text is converted with
	 * JNIOCommon.hatoll, and a result of 0 is later rejected by the bind check.
	 */
	private void onDeviceIdEntered(String inputDeviceId) {
		if (inputDeviceId.isEmpty())
			return;
		//修改设备编号 
		long idDev = JNIOCommon.hatoll(inputDeviceId);

		editBindExtDevice.idDev = idDev;
		refreshViews();
	}
	public void refreshViews()
	{
		VcBindExtDevice viewBindExtDevice=bindExtDevice;
		
		ViewUtil.setText(tvDevTypeR, deviceTypeItem.getSelectedName());
		ViewUtil.setText(tvDevNoR, editBindExtDevice.idDev != 0 ? StringRes.format("%d", editBindExtDevice.idDev):"");

		// With state 2 and server idVender 0, the fields are enabled and Bind is shown and
		// enabled. With state 2 and a nonzero idVender, the fields are disabled and only Unbind
		// shows. In state 1 the visible button stays disabled.
		boolean bVisible_sbtlb = (nBindState != 0) && viewBindExtDevice.idVender == 0;
		ViewUtil.setEnabled(layoutDevType, bVisible_sbtlb); //设备类型
		ViewUtil.setEnabled(layoutDevNo, bVisible_sbtlb); //设备编号

		ViewUtil.setEnabled(tvDevTypeL, bVisible_sbtlb); //设备类型
		ViewUtil.setEnabled(tvDevTypeR, bVisible_sbtlb); //设备类型

		ViewUtil.setEnabled(tvDevNoL, bVisible_sbtlb); //设备编号
		ViewUtil.setEnabled(tvDevNoR, bVisible_sbtlb); //设备编号
		boolean bVisible_bbtn = (nBindState != 0) && viewBindExtDevice.idVender == 0;
		boolean bVisible_unbtn = (nBindState != 0) && viewBindExtDevice.idVender != 0;
		boolean bEnable = (nBindState == 2);

		// The detail icon shows whenever the server has no binding, even in state 0, but onClick
		// ignores it until a reply arrives.
		ViewUtil.setVisibility(imgDevNoDetail, viewBindExtDevice.idVender == 0  ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(btnBind, bVisible_bbtn ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(btnUnbind, bVisible_unbtn ? View.VISIBLE : View.GONE);
		ViewUtil.setEnabled(btnBind, bEnable);
		ViewUtil.setEnabled(btnUnbind, bEnable);
	}
	void InitTextStrings() {
		ViewUtil.setText(titleBar.tvTitle, StringRes.get("云端绑定设备"));
		ViewUtil.setText(titleBar.btnRight, StringRes.get("确定") );
			
		ViewUtil.setText(tvDevTypeL, StringRes.get("设备类型"));
		ViewUtil.setText(tvDevNoL, StringRes.get("设备编号"));
		ViewUtil.setText(btnBind, StringRes.get("绑定"));
		ViewUtil.setText(btnUnbind, StringRes.get("解绑"));
	}
	//CmdCallbackListener
	@Override
	public void onCmdReceived(CmdEvent e) {
		int cmdId = e.cmdId;
		int i1 = e.arg1;
		int i2 = e.arg2;
		int oclen = e.dataLen;
		long lpMem = e.dataPtr;
		StringRes.logCmd(cmdId, i1, i2, lpMem, oclen);
		// Bind replies and query replies are handled alike, replacing both the server copy and the
		// edited copy.
		if (cmdId == 458 || cmdId == 454)
		{
			VcBindExtDevice bindExtDeviceRet = JNIODeco.decodeBindExtDevice(lpMem, oclen);
			if (bindExtDeviceRet == null) return;
			nBindState = 2; //已查询
			
			VcBindExtDevice dBindExtDevice = bindExtDevice,eBindExtDevice = editBindExtDevice;
			dBindExtDevice.idDev = bindExtDeviceRet.idDev;
			dBindExtDevice.idVender = bindExtDeviceRet.idVender;
			
			eBindExtDevice.idDev = bindExtDeviceRet.idDev;
			eBindExtDevice.idVender = bindExtDeviceRet.idVender;

			// With no binding, the edit copy defaults to BODA and clears the number so the user
			// must enter one.
			if (eBindExtDevice.idVender == 0)
			{
				eBindExtDevice.idVender = ClientDefine.OV_EXTDEV_V_BODA; //默认设备类型
				eBindExtDevice.idDev = 0;
			}
			deviceTypeItem.selectByValue(eBindExtDevice.idVender, -1);

			refreshViews();
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		int iRet = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		// A non-negative return from ViewUtil ends processing here.
		if( iRet >= 0 ) {
			return;
		}
		
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if( b == null )
			return;
		if (requestCode == 1002)
		{
			int nSelect = b.getInt("nSelect");
			if (deviceTypeItem == null) //无效列表项
				return;
			deviceTypeItem.selectedIndex = nSelect;
			deviceTypeItem.update();
			refreshViews();
		}else if (requestCode == 1003)
		{
			int nSelect = b.getInt("nSelect");
			if (deviceNoItem == null) //无效列表项
				return;
			deviceNoItem.selectedIndex = nSelect;
			// The chosen value is the phone number collected in idExtDevList.
			editBindExtDevice.idDev = deviceNoItem.getSelectedValue();
			refreshViews();
		}
	}
	void showDeviceIdDialog() {
		InputCallback callback = (inputDeviceId) -> onDeviceIdEntered(inputDeviceId);

		String text = "";
		VcBindExtDevice eBindExtDevice = editBindExtDevice;
		// The dialog is prefilled with the current number, or left empty when it is 0.
		if (eBindExtDevice.idDev != 0)
		{
			text = StringRes.format("%d", eBindExtDevice.idDev);
		}
		String devId = text;
		String title = StringRes.get("设备编号");

		String hint = StringRes.get("请输入");
		hint = StringRes.format("%s:", hint);
		InputDialog.showInput(this, callback, title, hint, 
				devId, null, null, 1);
	}
}
