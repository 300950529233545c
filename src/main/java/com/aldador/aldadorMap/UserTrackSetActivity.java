/*
 * Screen for viewing and editing the account's location-collection setting (trackSetting) and the
 * friends it is shared with. onCreate registers handlers for commands 488, 494 and 490, then sends
 * 493 and 487. The 488 reply loads the server setting and the shared user ids, fills trackSummary,
 * rebuilds the list and enables OK. Rows open SingleCheckActivity, and onActivityResult writes
 * each choice back into trackSetting. OK validates the setting and the VIP level, may ask for
 * confirmation, then sends it; a 490 reply closes the screen, and onDestroy unregisters the
 * handlers.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class UserTrackSetActivity extends BaseActivity2 implements View.OnClickListener,
		AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener{

	TitleBar titleBar;

	ListView listView;
	/**
	 * Backs the adapter and is refilled in place by buildSettingItems; positions in it come back
	 * as iData in onActivityResult.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	/**
	 * Filled by the 494 handler, with "all devices" (id 0) first, and used by the share-device
	 * row.
	 */
	IdChoiceList shareDeviceList = new IdChoiceList();
	/**
	 * Friends chosen for sharing, loaded from the 488 payload or from the 1002 picker result, and
	 * sent with the setting.
	 */
	ArrayList<Long> selectedUserIds = new ArrayList<>();
	//----------设置项----------
	VcGpsTrackSet trackSetting = new VcGpsTrackSet();
	/**
	 * Stays null until the first 488 reply; when set it is shown as the last row.
	 */
	String trackSummary = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		listView = (ListView)findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);

		setTitleTexts();
		
		listView.setOnItemClickListener(this);
		titleBar.setClickListener(this, true);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		buildSettingItems();
		// These registrations must match the unregistrations in onDestroy.
		OmCmdCallback.SetCmdCallback(488, true, 0, this);
		OmCmdCallback.SetCmdCallback(494, true, 0, this);
		OmCmdCallback.SetCmdCallback(490, true, 0, this);
		// The requests go out after the handlers are registered, so handlers are in place for the
		// replies.
		JNIOmClient.SendCmd(493);
		JNIOmClient.SendCmd(487);
		// OK stays disabled until the 488 handler enables it; onItemClick and onItemClickCheckFnd
		// also return while it is disabled, so nothing is edited before the setting loads.
		ViewUtil.setEnabled(titleBar.btnOk, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//----------生命周期相关事件----------

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(488, false, 0, this);
		OmCmdCallback.SetCmdCallback(494, false, 0, this);
		OmCmdCallback.SetCmdCallback(490, false, 0, this);
		super.onDestroy(); 
	}


	private void onGrantConfirmed(DialogInterface dialog, int which) {
		// Passing false skips the confirmation, so the dialog is not shown a second time.
		sendTrackSetting(false);
	}

	//----------初始化----------

	void setTitleTexts()
	{
		ViewUtil.setText(titleBar.tvTitle, StringRes.getText("位置采集设置"));
		ViewUtil.setText(titleBar.btnOk, StringRes.getText("确定"));
	}

	/**
	 * With bGantCheck true, nGetTrackDay 1 or above 1 shows a confirm dialog and returns; any
	 * other value sends at once. After a send, OK is disabled, and only the 488 handler enables it
	 * again.
	 */
	void sendTrackSetting(boolean bGantCheck)
	{
		if(bGantCheck) {
			int i = trackSetting.nGetTrackDay;
			String info = null;

			if (i == 1) {
				info = StringRes.getText("您确认要授权奥维互动地图收集您的实时定位信息并上传保存到奥维官网服务器上吗？");
			}
			else if (i > 1) {
				info = StringRes.getText("您确认要授权奥维互动地图收集您轨迹中的定位信息并上传保存到奥维官网服务器上吗？");
			}
			if (info != null) {
				oFun.showConfirmDialog(this, null, info, (dialog, which) -> onGrantConfirmed(dialog, which));
				return;
			}
		}

		long []lpIdUsers = StringUtil.toLongArray(selectedUserIds);
		JNIOmClient.SendSetGpsTrackSetting(trackSetting, lpIdUsers);
		ViewUtil.setEnabled(titleBar.btnOk, false);
	}

	//----------设置项----------
	public void buildSettingItems()
	{
		items.clear();

		// Index 0 and 1 are special; for the rest the label shows the value minus one while the
		// value itself is stored, e.g. 8 shows as 7 days.
		final int []dayArray = {0, 1, 2, 3, 4, 8, 16, 31};
		ChoiceList cl = new ChoiceList();
		cl.addItem(StringRes.getText("不收集"), 0);
		cl.addItem(StringRes.getText("仅获取当前位置"), 1);
		for(int i=2; i<dayArray.length; i++){
			cl.addItem(StringRes.formatIndexed(StringRes.getCountText("收集最近%1天", dayArray[i]-1), dayArray[i]-1), dayArray[i]);
		}

		ListItem item = new ListItem(StringRes.getText("定位收集"), 12);
		item.flags = 32768;
		item.setChoiceList(cl);
		item.selectByValue(trackSetting.nGetTrackDay, -1);
		item.updateText();
		items.add(item);

		// Intervals in seconds, from none (0) up to 3600.
		final int []gatherArray = {0, 10, 20, 30, 60, 120, 300, 600, 1200, 1800, 60*60};
		cl.clear();
		cl.addItem(StringRes.getText("无"), 0);
		for(int i=1; i<gatherArray.length; i++){
			cl.addItem(JNIOCommon.GetTimeSecText(gatherArray[i]), gatherArray[i]);
		}

		item = new ListItem(StringRes.getText("采集间隔"), 13);
		item.flags = 32768;
		item.setChoiceList(cl);
		item.selectByValue(trackSetting.iGetTrackInterval, -1);
		item.updateText();
		items.add(item);

		cl.clear();

		// Stays 0 unless nSaveDay is positive and equals the limit of some level from 1 to 9; that
		// level is then used to keep the current choice in the list.
		int idSaveDay = 0;
		int nVipLv = JNIOMapSrv.GetVipLevel();
		int nVipDay;
		if(trackSetting.nSaveDay > 0) {
			for(int i=1; i<=9; ++i) {//找当前保存期限属于什么VIP
				int nVipDayTemp = JNIOMapSrv.GetVipLevelLimit(10004, i);
				if(trackSetting.nSaveDay == nVipDayTemp){
					idSaveDay = i;
					break;
				}
			}
		}

		// The default entry uses the level-0 limit.
		cl.addItem(StringRes.getText("默认"), JNIOMapSrv.GetVipLevelLimit(10004, 0));
		// The loop runs once and serves only as a breakable block; for levels 0 or below, 2 and 6
		// the if is skipped and only VIP and SVIP are added. E.g. level 4 with idSaveDay 3 gives:
		// default, VIP, VIP3, VIP4, SVIP.
		do {
			if (nVipLv > 0 && nVipLv != 2 && nVipLv != 6) {
				nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, nVipLv);
				if (nVipLv == 1) {
					cl.addItem(StringRes.format("%s(VIP%d)",
							JNIOCommon.GetDateDayText(nVipDay), nVipLv), nVipDay);

					nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, 2);
					cl.addItem(StringRes.format("%s(VIP)",
							JNIOCommon.GetDateDayText(nVipDay)), nVipDay);

					nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, 6);
					cl.addItem(StringRes.format("%s(SVIP)",
							JNIOCommon.GetDateDayText(nVipDay)), nVipDay);
					break;
				} else if (nVipLv == 3 || nVipLv == 4 || nVipLv == 5) {
					if (idSaveDay == 1) {
						nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, idSaveDay);
						cl.addItem(StringRes.format("%s(VIP%d)",
								JNIOCommon.GetDateDayText(nVipDay), idSaveDay), nVipDay);
					}

					nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, 2);
					cl.addItem(StringRes.format("%s(VIP)",
							JNIOCommon.GetDateDayText(nVipDay)), nVipDay);

					if (idSaveDay >= 3 && idSaveDay < nVipLv) {
						nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, idSaveDay);
						cl.addItem(StringRes.format("%s(VIP%d)",
								JNIOCommon.GetDateDayText(nVipDay), idSaveDay), nVipDay);
					}

					nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, nVipLv);
					cl.addItem(StringRes.format("%s(VIP%d)",
							JNIOCommon.GetDateDayText(nVipDay), nVipLv), nVipDay);

					if (idSaveDay > nVipLv) {
						nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, idSaveDay);
						cl.addItem(StringRes.format("%s(VIP%d)",
								JNIOCommon.GetDateDayText(nVipDay), idSaveDay), nVipDay);
					}

					nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, 6);
					cl.addItem(StringRes.format("%s(SVIP)",
							JNIOCommon.GetDateDayText(nVipDay)), nVipDay);
					break;
				} else if (nVipLv == 7 || nVipLv == 8 || nVipLv == 9) {
					if (idSaveDay == 1) {
						nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, idSaveDay);
						cl.addItem(StringRes.format("%s(VIP%d)",
								JNIOCommon.GetDateDayText(nVipDay), idSaveDay), nVipDay);
					}

					nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, 2);
					cl.addItem(StringRes.format("%s(VIP)",
							JNIOCommon.GetDateDayText(nVipDay)), nVipDay);

					nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, 6);
					cl.addItem(StringRes.format("%s(SVIP)",
							JNIOCommon.GetDateDayText(nVipDay)), nVipDay);

					nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, nVipLv);
					cl.addItem(StringRes.format("%s(VIP%d)",
							JNIOCommon.GetDateDayText(nVipDay), nVipLv), nVipDay);

					if (idSaveDay > nVipLv) {
						nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, idSaveDay);
						cl.addItem(StringRes.format("%s(VIP%d)",
								JNIOCommon.GetDateDayText(nVipDay), idSaveDay), nVipDay);
					}
					break;
				} else {
					break;
				}
			}
			nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, 2);
			cl.addItem(StringRes.format("%s(VIP)",
					JNIOCommon.GetDateDayText(nVipDay)), nVipDay);

			nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, 6);
			cl.addItem(StringRes.format("%s(SVIP)",
					JNIOCommon.GetDateDayText(nVipDay)), nVipDay);

			break;
		}while(true);

		item = new ListItem(StringRes.getText("存盘期限"), 14);
		item.flags = 32768;
		item.setChoiceList(cl);
		// Falls back to the default limit when nSaveDay matches no entry.
		item.selectByValue(trackSetting.nSaveDay, JNIOMapSrv.GetVipLevelLimit(10004, 0));
		item.updateText();
		items.add(item);

		// Info row with id -1; onItemClick ignores it because only ids 12 to 16 open a chooser.
		item = new ListItem(StringRes.getText("提示：当启用位置采集后，在您的账号所关联的所有设备上记录的轨迹与实时位置都会被收集上传至奥维服务器，奥维服务器将按照设置保存收集到的历史位置。"), -1);
		items.add(item);


		cl.clear();
		cl.addText(StringRes.getText("不分享历史位置"));
		cl.addText(StringRes.getText("分享给所有好友"));
		cl.addText(StringRes.getText("分享给指定好友"));

		item = new ListItem(StringRes.getText("历史位置分享"), 15);
		item.flags = 32768;
		item.setChoiceList(cl);
		// iShareFlag is used directly as the index (0 none, 1 all friends, 2 chosen friends); only
		// for 2 are flag 0x20 and this listener set, so onItemAction is reached only then.
		if((item.selectIndex = trackSetting.iShareFlag) == 2) {//选择分享好友时指定好友输入框才显示
			item.flags |= 0x20;
			item.actionListener = this;
		}
		item.buttonText = StringRes.getText("设置");
		item.updateText();
		items.add(item);

		item = new ListItem(StringRes.getText("指定分享设备"), 16);
		item.flags = 32768;
		item.setIdChoiceList(shareDeviceList);
		item.selectById(trackSetting.idShareMac, -1);
		item.updateText();
		items.add(item);
		
		if(trackSummary != null) {
			item = new ListItem(trackSummary, -1);
			items.add(item);
		}

		// Must follow the rebuild, because items was cleared and refilled.
		adapter.notifyDataSetChanged();
	}

	//----------界面操作事件----------

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		if (!oFun.checkReady(this, null, null))
			return;
		if (!titleBar.btnOk.isEnabled())
			return;
		if (parent != listView)
			return;

		ListItem item = items.get(position);
		if(null == item)
			return;

		int id = item.itemId;
		StringRes.log(id);

		// onActivityResult treats the request code as this item id and iData as this list
		// position.
		if(id == 12 || id == 13 || id == 14|| id == 15 || id == 16)
			SingleCheckActivity.startFromItem(this, position, item);

	}

	private void onItemClickCheckFnd(ListItem item) {
		if(!titleBar.btnOk.isEnabled())
			return;
		Bundle bundle = new Bundle();
		bundle.putInt("nFriendListUse", 4);
		bundle.putBoolean("bAllowZeroFnd", true);
		// Passes the current selection to the picker; the result returns under request 1002.
		bundle.putLongArray("idUsers", StringUtil.toLongArray(selectedUserIds));
		ViewUtil.startActivityForResult(this, FndSelectActivity.class, 1002, bundle);
	}

	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int position, View arg2, ListItem item, Object TinyInfo) {
		if(item.itemId == 15){//选择分享好友
			onItemClickCheckFnd(item);
		}
	}

	@Override
	public void onClick(View v) {
		TitleBar tB = titleBar;
		if(v == tB.btnBack) {
			this.finish();
		}
		else {
			if (!oFun.checkReady(this, null, null))
				return;
		}

		if (v == tB.btnOk) {
			// && binds tighter than ||. The setting is rejected when collection is on but the
			// interval or save days is 0, or when the save days are fewer than the collected days.
			// E.g. nGetTrackDay 8 (7 days) with nSaveDay 5 fails.
			if(trackSetting.nGetTrackDay > 0
					&& (trackSetting.iGetTrackInterval == 0 || trackSetting.nSaveDay == 0)
			||trackSetting.nGetTrackDay > 1 && trackSetting.nSaveDay < trackSetting.nGetTrackDay - 1){
				oFun.showAlert(this, null, StringRes.getText("需要设置采集间隔与存盘期限，并且存盘期限不能小于定位收集时间！"));
				return;
			}

			int idSaveDay = -1;
			int nVipLv;
			int nVipDay;
			// Takes the first level whose limit is at least nSaveDay; it stays -1 if none is.
			for(int idVip = 0; idVip < JNIODef.GetMaxVipLevel(); idVip++) {//找当前保存期限属于什么VIP
				nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, idVip);
				if(trackSetting.nSaveDay <= nVipDay){
					idSaveDay = idVip;
					break;
				}
			}

			if(idSaveDay < 0) {
				oFun.showTip(this, StringRes.formatIndexed(StringRes.getText("未知错误[%1]"), idSaveDay));
				return;
			}
			nVipLv = JNIOMapSrv.GetVipLevel();
			// A level above the user's is refused; level 2 is labelled VIP, 6 SVIP, others VIPn.
			if(idSaveDay > nVipLv) {
				String lpText = StringRes.format("VIP%d", idSaveDay);
				if(idSaveDay == 2)
					lpText = "VIP";
				else if(idSaveDay == 6)
					lpText = "SVIP";
				oFun.showAlert(this, null, StringRes.formatIndexed(StringRes.getText("指定的存盘期限需要%1才能设置！"), lpText));
				return;
			}

			// true makes sendTrackSetting ask for confirmation first.
			sendTrackSetting(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Results that ViewUtil has already handled stop here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle bundle;
		if((bundle = ViewUtil.getResultBundle(resultCode, data)) == null)
			return;


		if (requestCode == 12 || requestCode == 13 || requestCode == 14 || requestCode == 15 || requestCode == 16) {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			ListItem item = items.get(iData);
			if (item == null)
				return;
			item.selectIndex = nSelect;
			item.updateText();

			if(requestCode == 12)
				trackSetting.nGetTrackDay = item.getSelectedValue();
			else if(requestCode == 13)
				trackSetting.iGetTrackInterval = item.getSelectedValue();
			else if(requestCode == 14) {
				// Maps the chosen day count back to a level from 1 up; with no match it stays 0,
				// so nSaveDay becomes the default level-0 limit.
				int nSelectDay = item.getSelectedValue();
				int idSaveDay = 0;
				for(int idVip = 1; idVip < JNIODef.GetMaxVipLevel(); idVip++) {
					int nVipDay = JNIOMapSrv.GetVipLevelLimit(10004, idVip);
					if(nSelectDay == nVipDay){
						idSaveDay = idVip;
						break;
					}
				}

				trackSetting.nSaveDay = JNIOMapSrv.GetVipLevelLimit(10004, idSaveDay);
			}
			else if(requestCode == 15) {
				// The share mode controls whether the row's button is active, so the list is
				// rebuilt; buildSettingItems already notifies the adapter, hence the return.
				trackSetting.iShareFlag = nSelect;
				buildSettingItems();
				return;
			}
			else
				trackSetting.idShareMac = item.getSelectedId();
			adapter.notifyDataSetChanged();
		}
		else if(requestCode == 1002){//分享选择好友
			long[] lpIdUsers = bundle.getLongArray("idUsers");
			if(lpIdUsers == null)
				return;
			// A missing array returns above and keeps the earlier selection; otherwise the list is
			// fully replaced.
			selectedUserIds.clear();
			for(long idUser : lpIdUsers){
				selectedUserIds.add(idUser);
			}
		}

	}

	@Override
	public void onCmdCallback(CmdEvent t) {

		int cmdId = t.cmd;
		int param1 = t.param1;
		int param2 = t.param2;
		long plUser = t.dataPtr;
		int nUserLen = t.dataLen;

		StringRes.log(cmdId, param1, param2, plUser, nUserLen);
		
		switch (cmdId) {
			case 488:
			{
				VcGpsTrackSet pTrackSet = JNIOConvObj.MyGetGpsTrackSet(plUser, 0);
				if(null == pTrackSet)
					return;

				int iOffTrackSet = JNIODeco.offsetGpsTrackSet();

				selectedUserIds.clear();
				// The payload holds the setting, then 8-byte user ids from iOffTrackSet onward;
				// e.g. a length of iOffTrackSet+24 gives 3 ids.
				int nUser = (nUserLen - iOffTrackSet) / 8;
				for(int i = 0; i < nUser; i++) {
					long dwIDFromUser = JNIODeco.decodeLong(plUser + iOffTrackSet, -1, i * 8);
					selectedUserIds.add(dwIDFromUser);
				}

				// Replaces the whole object, so later edits change this loaded copy.
				trackSetting = pTrackSet;

				String textHead = StringRes.getText("当前服务器已收集到的定位数据：");
				if(trackSetting.nTotalRecord > 0){
					trackSummary = textHead + StringRes.formatIndexed(StringRes.getCountText("一共%1条记录\n时间范围：%2 - %3", trackSetting.nTotalRecord),
							trackSetting.nTotalRecord, TimeUtil.formatTime(pTrackSet.tmFirstGetTrack, null),
							TimeUtil.formatTime(pTrackSet.tmLastGetTrack, null));
				}else{
					trackSummary = textHead + StringRes.getText("无");
				}
				buildSettingItems();
				// Enabling OK here is what unlocks row clicks and sending.
				ViewUtil.setEnabled(titleBar.btnOk, true);
			}
				break;
			case 490:
				ViewUtil.closeActivity(this);
				break;
			// param1 is the count of device names. Entries that fail to convert are skipped, and
			// "all devices" (id 0) always comes first.
			case 494:
			{
				String text;
				shareDeviceList.clear();
				shareDeviceList.addItem(StringRes.getText("所有设备"), 0);
				for (int i = 0; i < param1; i++) {
					VcGpsMacName vcName;
					if ((vcName = JNIOConvObj.MyGetGpsMacName(plUser, i)) == null)
						continue;
					text = JNIOmClient.GetGpsMacNameShowLp(vcName.lpThis);
					shareDeviceList.addItem(text, vcName.idMac);
				}
				buildSettingItems();
			}
			break;

			default:
				break;
		}
	}


}
