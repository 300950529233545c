/*
 * Manages the list of machines that hold offline VIP authorization. The user types a machine code
 * and a registration code, which are decoded into a VcMacVipInfo and sent to the server. The
 * server's current entries are listed so they can be selected for upgrade, deletion or auth-code
 * generation. Every request disables the toolbar buttons, and onOmCmd re-enables them when the
 * matching reply arrives. Set and delete replies (410, 412) trigger a new list request, and the
 * list reply (408) fills vipInfoArray, from which refreshList rebuilds vipInfoList and the rows.
 * Selection is kept both on each row's checked flag and on the entry's bCheck, and the toolbar
 * actions read bCheck.
 */
package com.aldador.aldadorMap;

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

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

public class VipAuthMgrActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OmCmdListener{
	//region 变量
	TextView titleText;
	Button titleLeftButton;
	Button titleRightButton;
	ListView listView;
	Button selectAllButton;
	Button upgradeButton;
	Button deleteButton;
	Button genAuthCodeButton;
	Button closeButton;

	/**
	 * Backing list of listAdapter: two input rows (types 1 and 2), a header row of type -1, then
	 * one type-51 row per entry in vipInfoList.
	 */
	ArrayList<ListItem> listItems = new ArrayList<>();
	EntryAdapter listAdapter = null;

	ArrayList<VcMacVipInfo> vipInfoList = new ArrayList<>();
	/**
	 * Trimmed and length-capped by applyEditedValue; the type-1 row copies it in its refresh.
	 */
	String macCodeInput = "";
	String regCodeInput = "";
	/**
	 * Last array converted from a 408 reply; stays null until the first reply, and refreshList
	 * then treats it as empty.
	 */
	VcMacVipInfo[] vipInfoArray = null;
	//endregion

	//region 功能函数
	private void confirmSetVipInfo( VcMacVipInfo info, DialogInterface di, int i ) {
		setButtonsEnabled(false);
		JNIOmClient.SendSetMacVipInfo(info);
	}

	private void confirmDeleteVipInfo( final long[] idMacs, final int length, DialogInterface arg0, int whichButton ) {
		setButtonsEnabled(false);
		JNIOmClient.SendDelMacVipInfo(idMacs, length);
	}

	/**
	 * Type 1 edits the machine code and type 2 the registration code; other row types change
	 * nothing but are still redrawn. A 20-character machine code keeps its first 18 characters,
	 * while 19 or fewer are kept whole.
	 */
	private void applyEditedValue( ListItem tn, String value ) {
		switch ( tn.type ) {
			case 1 -> {
				macCodeInput = value.trim();
				if (macCodeInput.length() > 19)
					macCodeInput = macCodeInput.substring(0, 18);
			}
			case 2 -> {
				regCodeInput = value.trim();
				if (regCodeInput.length() > 30)
					regCodeInput = regCodeInput.substring(0, 29);
			}
		}
		// refresh copies the updated field into the row's value; without it the list would redraw
		// the old text.
		tn.refresh();
		listAdapter.notifyDataSetChanged();
	}

	public void setButtonsEnabled(boolean bEnable) {
		ViewUtil.setEnabled(selectAllButton, bEnable);
		ViewUtil.setEnabled(upgradeButton, bEnable);
		ViewUtil.setEnabled(deleteButton, bEnable);
		ViewUtil.setEnabled(genAuthCodeButton, bEnable);
		ViewUtil.setEnabled(closeButton, bEnable);
	}

	void setupTexts() {
		ViewUtil.setText(titleText, StringRes.get("管理离线授权机器"));
		ViewUtil.setText(titleRightButton, StringRes.get("添加"));

		ViewUtil.setText(selectAllButton, StringRes.get("全选"));
		ViewUtil.setText(upgradeButton, StringRes.get("升级"));
		ViewUtil.setText(deleteButton, StringRes.get("删除"));
		ViewUtil.setText(genAuthCodeButton, StringRes.get("生成授权码"));
		ViewUtil.setText(closeButton, StringRes.get("关闭"));
	}

	/**
	 * Counts from the entries' bCheck, not from the rows' checked flag.
	 */
	int countChecked() {
		int checkedNum = 0;
		for (VcMacVipInfo tDev : vipInfoList) {
			if (!tDev.bCheck) continue;
			++checkedNum;
		}
		return checkedNum;
	}

	/**
	 * Returns the checked entries in list order, or null (never an empty array) when none is
	 * checked, so callers must test for null.
	 */
	VcMacVipInfo[] getCheckedInfos() {
		ArrayList<VcMacVipInfo> devInfoList = new ArrayList<>();
		for (VcMacVipInfo tDev : vipInfoList) {
			if (!tDev.bCheck) continue;
			devInfoList.add(tDev);
		}
		if (devInfoList.isEmpty())
			return null;
		int datLen = devInfoList.size();
		VcMacVipInfo[] retData = new VcMacVipInfo[datLen];
		for (int i = 0; i < datLen; ++i) {
			VcMacVipInfo cDevInfo = devInfoList.get(i);
			if (cDevInfo == null) continue;
			retData[i] = cDevInfo;
		}
		return retData;
	}
	//endregion

	//region 回调函数
	public void refreshList() {
		ListItem tN;
		listItems.clear();
		//机器码
		tN = new ListItem(StringRes.get("机器码"), 1) {
			@Override
			public void refresh() {
				this.value = macCodeInput;
			}
		};
		tN.flags = 32768;
		tN.refresh();
		listItems.add(tN);
		//注册码
		tN = new ListItem(StringRes.get("注册码"), 2) {
			@Override
			public void refresh() {
				this.value = regCodeInput;
			}
		};
		tN.flags = 32768;
		tN.refresh();
		listItems.add(tN);
		// Before the first list reply there is no array; an empty one keeps the copy below
		// working.
		if (vipInfoArray == null)
			vipInfoArray = new VcMacVipInfo[0];
		vipInfoList.clear();
		vipInfoList.addAll(Arrays.asList(vipInfoArray));

		int devNum = vipInfoList.size();
		listItems.add( new ListItem(StringRes.get("当前绑定的离线机器列表"), -1));
		for (int j = 0; j < devNum; ++j) {
			VcMacVipInfo macInfo = vipInfoList.get(j);
			// Each entry row is one multi-line text: number, machine code, VIP level, expiry date,
			// auth version and registration code.
			String str = StringRes.format("%s: %d", StringRes.get("本机编号"), macInfo.iMacSn);
			str = str.concat(StringRes.format("\n%s: %s", StringRes.get("机器码"), JNIOCommon.GetMacCodeString(macInfo)));
			String typeStr = "";
			// A level of 0 or less leaves the level blank; in the same way, an expiry time of 0 or
			// less leaves the date blank.
			if (macInfo.iVipLevel > 0)
				typeStr = JNIOCommon.GetVipTypeName(1, macInfo.iVipLevel, false);
			str = str.concat(StringRes.format("\n%s: %s", StringRes.get("当前VIP级别"), typeStr));
			typeStr = "";
			if (macInfo.iVipTime > 0) {
				typeStr = DataUtil.bytesToStr(JNIOCommon.hfmtdatetime(macInfo.iVipTime, DataUtil.strToBytes("yyyy-mm-dd")));
			}
			str = str.concat(StringRes.format("\n%s: %s", StringRes.get("到期时间"), typeStr));
			str = str.concat(StringRes.format("\n%s: %d", StringRes.get("授权版本号"), macInfo.iUiVer));
			// The registration code is computed locally from the entry's fields for display.
			str = str.concat(StringRes.format("\n%s: %s", StringRes.get("注册码"), JNIOCommon.EncodeVipAuthReg(macInfo.idMac, macInfo.dwMbMd5, macInfo.dwMacMd5, macInfo.iOsType, macInfo.iUiVer)));
			tN = new ListItem(str, 51);
			tN.flags = 4096;
			// data holds the same entry object as vipInfoList, so toggling the row can set that
			// entry's bCheck directly.
			tN.index = j;//位置
			tN.data = macInfo;
			listItems.add(tN);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens an input dialog pre-filled with the row's current value; the entered text goes through
	 * applyEditedValue.
	 */
	void editItem( ListItem tn ) {
		String value = tn.value;
		TimePickerUtil.showInputDialog(this, a -> {
					applyEditedValue(tn, a);
				}, tn.title,
				StringRes.format("%s:", StringRes.get("请输入")),
				value, null, null, 0);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means ViewUtil handled it; only negative results fall through to
		// this activity's request codes.
		Integer i = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (i >= 0) return;
		switch (requestCode) {
			// Request code of the upgrade screen; the list is fetched again on return, whatever
			// the result code.
			case 1001 -> {
				setButtonsEnabled(false);
				JNIOmClient.SendGetMacVipInfoList();
			}
		}
	}
	//endregion

	//region 响应事件
	@Override
	public void onClick( View view ) {
		if (view == titleLeftButton) {
			finish();
		} else if (view == titleRightButton) {
			// A null result means the pair could not be decoded, and nothing is sent.
			VcMacVipInfo macVipInfo = JNIOMapSrvFunc.DecodeVipRegCode(DataUtil.strToBytes(macCodeInput), DataUtil.strToBytes(regCodeInput));
			if (null == macVipInfo) {
				oFun.showMessageDialog(this, null, StringRes.get("无效的机器码或注册码"));
				return;
			}
			// When the decoded id is this device's own, sending waits for confirmation; otherwise
			// it is sent at once.
			if (JNIOmClient.EqualMacId(macVipInfo.idMac)) {
				String msg = StringRes.format("%s, %s",
						StringRes.get("你要添加的机器码是本机机器码, 离线授权绝大部分是为其它机器授权"),
						StringRes.get("确定要继续吗？"));
				oFun.showTwoButtonDialog(this, StringRes.get("警告"), msg,
						(dialog, which) -> {
							confirmSetVipInfo(macVipInfo, dialog, which);
						}, StringRes.get("确定"),
						VipAuthMgrActivity::ignoreClick, StringRes.get("取消"));
				return;
			}
			setButtonsEnabled(false);
			JNIOmClient.SendSetMacVipInfo(macVipInfo);
		} else if (view == selectAllButton) {
			// Only entry rows are selected, and both flags are set. Nothing here clears a
			// selection; that takes tapping each row.
			for (ListItem tn : listItems) {
				if (tn.type != 51) continue;
				VcMacVipInfo macVipInfo = DataUtil.castTo(tn.data, VcMacVipInfo.class);
				if (macVipInfo == null) continue;
				tn.checked = true;
				macVipInfo.bCheck = true;
			}
			listAdapter.notifyDataSetChanged();
		} else if (view == upgradeButton) {
			int checkedNum = countChecked();
			// Upgrade needs exactly one checked entry, which is handed to the upgrade screen under
			// the key "oSelMacVipInfo".
			if (checkedNum != 1) {
				oFun.showToast(this, StringRes.get("请选择单个条目"));
				return;
			}
			VcMacVipInfo[] macVipInfo = getCheckedInfos();
			Bundle bundle = new Bundle();
			bundle.putSerializable("oSelMacVipInfo", macVipInfo[0]);
			ViewUtil.startForResult(this, MacVipUpgradeActivity.class, 1001,bundle);
		} else if (view == deleteButton) {
			// getCheckedInfos returns null when nothing is checked, so that case shows the toast.
			VcMacVipInfo[] macVipInfo = getCheckedInfos();
			if (macVipInfo == null) {
				oFun.showToast(this, StringRes.get("请选择单个条目"));
				return;
			}
			final int size = macVipInfo.length;
			if (size == 0) {
				oFun.showToast(this, StringRes.get("请选择机器"));
				return;
			}
			// Only the machine ids are sent; the confirm dialog's callback captures this array and
			// its size.
			final long[] idMacArray = new long[size];
			for (int i = 0; i < size; ++i) idMacArray[i] = macVipInfo[i].idMac;

			oFun.showConfirmDialog(this, null, StringRes.get("确定要删除选中的对象吗？"),
					(dialog, which) -> {
						confirmDeleteVipInfo(idMacArray, size, dialog, which);
					});
		} else if (view == genAuthCodeButton) {
			// With several entries checked, only the first in list order is used.
			int cnt = countChecked();
			VcMacVipInfo[] macVipInfo = getCheckedInfos();
			if (cnt<=0) {
				oFun.showToast(this, StringRes.get("请选择机器"));
				return;
			}
			// The entry must have a positive level and an expiry not earlier than
			// JNIOCommon.htime(); the 418 reply then copies the code to the clipboard.
			if (macVipInfo[0].iVipLevel <= 0 || macVipInfo[0].iVipTime<JNIOCommon.htime()) {
				oFun.showMessageDialog(this, null, StringRes.get("此机器当前不是VIP，请先升级成VIP后再获取授权"));
				return;
			}
			setButtonsEnabled(false);
			JNIOmClient.SendGetMacVipAuth(macVipInfo[0].idMac);
		} else if (view == closeButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_auth_mgr);

		titleText = findViewById(R.id.textView_tTitle);
		titleLeftButton = findViewById(R.id.btn_titleLeft);
		titleRightButton = findViewById(R.id.btn_titleRight);
		listView = findViewById(R.id.listView_l);
		LinearLayout toolbarMiddle3 = findViewById(R.id.linearLayout_toolbarMiddle3);
		selectAllButton = findViewById(R.id.btn_toolbarMiddle1);
		upgradeButton = findViewById(R.id.btn_toolbarMiddle2);
		deleteButton = findViewById(R.id.btn_toolbarMiddle3);
		genAuthCodeButton = findViewById(R.id.btn_toolbarMiddle4);
		closeButton = findViewById(R.id.btn_toolbarMiddle5);

		setupTexts();
		ViewUtil.setVisibility(titleRightButton, View.VISIBLE);

		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		selectAllButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		genAuthCodeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		listAdapter = new EntryAdapter(this, listItems);
		listView.setAdapter(listAdapter);

		// The four reply handlers are registered before the first list request so its 408 reply is
		// caught; buttons stay disabled until it arrives.
		OmCmdCallback.SetCmdCallback(410, true, 0, this);
		OmCmdCallback.SetCmdCallback(408, true, 0, this);
		OmCmdCallback.SetCmdCallback(412, true, 0, this);
		OmCmdCallback.SetCmdCallback(418, true, 0, this);
		setButtonsEnabled(false);
		JNIOmClient.SendGetMacVipInfoList();
		refreshList();
	}

	@Override
	protected void onDestroy() {
		// Removes the same four registrations, passing false.
		OmCmdCallback.SetCmdCallback(410, false, 0, this);
		OmCmdCallback.SetCmdCallback(408, false, 0, this);
		OmCmdCallback.SetCmdCallback(412, false, 0, this);
		OmCmdCallback.SetCmdCallback(418, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// Input rows open the editor and entry rows toggle selection; the header (type -1) does
		// nothing.
		if (parent != listView) return;

		ListItem tn = listItems.get(position);
		if (tn == null) return;
		int eShow = tn.type;
		StringRes.consume(eShow);
		if (eShow== 1) {
			editItem(tn);
		} else if (eShow == 2) {
			editItem(tn);
		} else if (eShow == 51) {
			// The row flag and the entry's bCheck are kept equal, since countChecked and
			// getCheckedInfos read only bCheck.
			tn.checked = !tn.checked;
			VcMacVipInfo macVipInfo =  DataUtil.castTo(tn.data, VcMacVipInfo.class);
			macVipInfo.bCheck = tn.checked;
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onOmCmd( CmdResult cmdRet ) {
		// lData and dataLen carry the reply payload that the converters read.
		int eCmd = cmdRet.cmd;
		int iArg = cmdRet.arg;
		long lArg = cmdRet.lData;
		int mArg = cmdRet.dataLen;
		if (eCmd == 410 || eCmd == 412) {
			// Buttons are not re-enabled here; that waits for the 408 list reply this request
			// produces.
			JNIOmClient.SendGetMacVipInfoList();
			// On a 410 reply, an arg of -1 also shows the bound-to-another-user message.
			if (eCmd == 410 && iArg == -1) {
				oFun.showMessageDialog(this, null, StringRes.get("该机器VIP在有效期内且已绑定到其他用户上"));
			}
		} else if (eCmd == 408) {
			// The reply's long data and int arg are passed to the converter, and the rows are
			// rebuilt from the result.
			vipInfoArray = JNIOConvObj.MyGetMacVipInfo(lArg, iArg);
			refreshList();
			setButtonsEnabled(true);
		} else if (eCmd == 418) {
			// The auth string is read from the reply's data and length, then copied to the
			// clipboard.
			String authStr = JNIOCommon.GetStrAuth(lArg, mArg);
			oFun.copyToClipboard(this, authStr, StringRes.formatArgs(StringRes.get("[%1]已复制到剪切板"), StringRes.get("授权码")));
			setButtonsEnabled(true);
		}
	}
	//endregion
	private static void ignoreClick(DialogInterface dialogInterface, int i) {
	}
}
