/*
 * Lets the user change their own settings in one group (message handling and location sharing)
 * and, when they own a non-company group, the group's join mode and upload rule. onCreate builds
 * the option rows, registers for callback 546 and asks for the member list. loadQunDetail then
 * runs, either at once or from that callback. It seeds every selection from the member info and
 * group detail, and it sets the owner rows to null for non-owners. refreshItems rebuilds the
 * shared `items` list that the adapter draws. The save button compares the choices with fresh
 * copies and sends only what changed; callback 552 confirms and finishes the screen.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class QunCfgActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener {

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {			
			finish();
		}else if (v == titleBar.rightButton) {	
			String szErr;
			// Fetched again on each save; `member_dup` stays untouched so the edited `member` copy
			// can be compared against it below.
			VcQunMemberInfo member_dup = JNIOmClient.GetQunMemberInfo(isCompany, true, qunId, 0);
			if(member_dup == null){
				szErr = StringRes.replaceArg(StringRes.get("未知错误[%1]"), 1);
				oFun.showMessage(this, szErr);
				return;
			}
			VcUserQunDetail detail = JNIOmClient.GetQunDetail(isCompany, true, qunId);
			if( detail == null || detail.uqi == null) {
				szErr = StringRes.replaceArg(StringRes.get("未知错误[%1]"), 2);
				oFun.showMessage(this, szErr);
				return;
			}
			// Edits go into copies so that `detail.uqi` and `member_dup` still hold the old values
			// for the change checks.
			VcUserQunInfo uqi = ActivityHelper.copyObject(detail.uqi);
			VcQunMemberInfo member = ActivityHelper.copyObject(member_dup);
			boolean bChgUqi = false;
			// The owner rows are non-null only when loadQunDetail found the user to be the owner
			// of a non-company group.
			if(detail.uqi.idOwner == loginUserId && addModeItem != null && uploadItem != null ) {
				// Clears both owned bits, then sets them from the two pickers. Example: flag
				// 0x0013 with join index 1 and upload index 0 gives 0x0002, then 0x0003, which
				// differs, so bChgUqi is true.
				uqi.iShareFlag &= ~0x0011;
				uqi.iShareFlag |= (addModeItem.selectedIndex != 0 ? 0x0001 : 0x0000) | (uploadItem.selectedIndex != 0 ? 0x0010 : 0x0000);
				if(uqi.iShareFlag != detail.uqi.iShareFlag) bChgUqi = true;
			}

			member.iMsgFlag = msgSettingItem.getSelectedIntValue();
			
			// Index 0 means not sharing and index 1 is the entry with value 0. Later indices carry
			// device ids added in onCreate.
			int sta_flag = locationShareItem.selectedIndex;
			long sta_flag_dup = uqi.idStaDev;
			member.iStaFlag = (sta_flag <= 0) ? 0 : 1;
			// Index 0 keeps the group's current device id, so turning sharing off alone does not
			// count as a device change. Index 2 with value 12345 gives iStaFlag 1 and staDevId
			// 12345.
			long staDevId = (sta_flag <= 0) ? uqi.idStaDev : locationShareItem.optionValues.get(sta_flag).longValue();
			// True when any of the message flag, the sharing flag or the device id differs from
			// the stored values.
			boolean bChgMem = (member.iMsgFlag == member_dup.iMsgFlag
					&& member.iStaFlag == member_dup.iStaFlag
					&& staDevId == sta_flag_dup) ? false : true;
			
			// Blocks any kept sharing in a company group whose stored sharing flag is 2; it is
			// checked after the no-change test, so an unchanged save reports no change instead.
			boolean bMustJd = isCompany && member_dup.iStaFlag == 2 && member.iStaFlag != 0;
			if(member.iMsgFlag < 0) {
				oFun.showMessage(this, StringRes.get("未知错误"));
				return;
			}
			if(!bChgUqi && !bChgMem) {
				oFun.showMessage(this, StringRes.get("无任何变化"));
				return;
			}
			if(bMustJd) {
				oFun.showAlert(this, null, StringRes.get("奥维定位设备已经与此用户绑定并分享到本群中, 不能更改位置分享"));
				return;
			}
			// Stops repeat sends; onCmdCallback re-enables it on reply 552 when member info can be
			// read.
			ViewUtil.setEnabled(titleBar.rightButton, false);   

			if(bChgUqi ) {
				String pDescU = StringUtil.decode(uqi.strName);
				String pBulletinU = StringUtil.decode(uqi.strBulletin);
				// Resends name, bulletin and limits as stored, so only the share flag actually
				// changes.
				JNIOmClient.SendQunUpgrade(isCompany, 0, qunId, pDescU, pBulletinU,
						uqi.tmLimit, uqi.nLimitCnt, uqi.nLimitMb, uqi.iShareFlag);				
			}
			JNIOmClient.SendSetMyCfgInQun(isCompany, true, qunId, null, member.iStaFlag, member.iMsgFlag, staDevId);
		}
	}
    
    /**
     * Confirm-button handler for the success dialog; returns a result and closes the screen.
     */
    private void finishOnConfirm(DialogInterface dialog, int which){
    	ViewUtil.finishWithResult(this);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras or a zero group id end the activity before any view is built.
		if (!InitFromIntent()) {
			finish();
			return;
		}

		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		setupTitleBar();

		listView.setOnItemClickListener(this);
		titleBar.bindClickListener(this, true);
		
		
		// The adapter holds the same `items` list, which refreshItems clears, refills and then
		// reports changed.
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		
		{   
			// Option values 2, 1, 0 are the message flags; loadQunDetail picks the entry whose
			// value matches the member's iMsgFlag.
			ListItem item = msgSettingItem;
			item.viewFlags = 112;
			OptionList choiceList0 = new OptionList();
			choiceList0.add(StringRes.get("不接收"), 2);
			choiceList0.add(StringRes.get("接收不提醒"), 1);
			choiceList0.add(StringRes.get("接收并提醒"), 0);
			item.setIntOptions(choiceList0);
		}
		
		{   		
			ListItem item = locationShareItem;
			item.viewFlags = 112;
			ChoiceList choiceList = new ChoiceList();
			// Both first entries carry value 0, so the chosen index, not the value, tells "not
			// sharing" from "my location".
			choiceList.add(StringRes.get("不分享"), 0);
			choiceList.add(StringRes.get("我的位置"), 0);
			// Device entries are added only for a personal group id that is not a team id, and
			// only for units whose idFnd is 0.
			if(!isCompany && JNIODef.IS_QUN_ID(qunId) && !JNIODef.IS_TEAM_ID(qunId)) {
				VcUnitList[] staList = JNIOmClient.GetUnitList(true);
				if(staList == null) staList = new VcUnitList[0];
				for( VcUnitList sta:staList) {
					if(sta.idFnd != 0) continue;
    				String name = StringRes.format("%s[%s]", StringUtil.decode(sta.strUname),StringRes.get("定位设备")) ;
    				choiceList.add(name, sta.idUnit);
				}
				
			}
			item.setLongOptions(choiceList);
		}
		
		// Built again here because the field initializer ran while qunId was still 0, so its label
		// now reflects the real id.
		addModeItem = new ListItem(StringRes.get(JNIODef.IS_TEAM_ID(qunId) ? "添加队伍" : "加群方式"), 14);
		{   
			ListItem item = addModeItem;
			item.viewFlags = 112;
			OptionList choiceList2 = new OptionList();
			choiceList2.add(StringRes.get("允许任何人申请"), 0);
			choiceList2.add(StringRes.get("只允许管理员添加"), 1);
			item.setIntOptions(choiceList2);
		}
		

		{   
			ListItem item = uploadItem;
			item.viewFlags = 112;
			OptionList choiceList2 = new OptionList();
			choiceList2.add(StringRes.get("所有人都可以上传"), 0);
			choiceList2.add(StringRes.get("只能群主上传"), 1);
			item.setIntOptions(choiceList2);
		}
		
		refreshItems();
		
		// Registers before sending; when the request goes out, loading waits for callback 546,
		// otherwise the detail loads at once.
		OmCmdCallback.SetCmdCallbackExt(546, true, 0, this, isCompany);
		if(JNIOmClient.SendGetQunMember(isCompany, true, qunId, false)) return;		
		loadQunDetail();
	}

	@Override
	protected void onDestroy() {		
	    // Removes all three registrations; 552 and 538 were added in loadQunDetail.
	    OmCmdCallback.SetCmdCallbackExt(546, false, 0, this, isCompany);
	    OmCmdCallback.SetCmdCallbackExt(552, false, 0, this, isCompany);
	    OmCmdCallback.SetCmdCallbackExt(538, false, 0, this, isCompany);
	    
	    super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		if (av != this.listView) {
			return;
		}
		
		ListItem item = items.get(position);
		if (item == null) {
			return;
		}
		
		int type = item.type;
		StringRes.debug(type);
		
		// These four row types open the single-choice picker, passing the row position that comes
		// back as `iData`.
		switch (type) {
		case 12:
		case 13:
		case 15:
		case 14:
			SingleCheckActivity.startFromItem(this, position, item);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int ok = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (ok >= 0) {
			return;
		}
		Bundle b = ViewUtil.getResultExtras(resultCode, data);
		if (b == null) {
			return;
		}
		// Handled for the same codes as the row types opened in onItemClick; `iData` is the list
		// position of the row to update.
		switch (requestCode) {
		case 12:
		case 13:
		case 15:
		case 14: 
		{
			int nSelect = b.getInt("nSelect");
			int iData = b.getInt("iData");
			ListItem item = items.get(iData);
			if (item == null) {
				return;
			}
			item.selectedIndex = nSelect;
			refreshItems();
		}
			break;
		}
	}
	
	public void refreshItems() {
	    // Until detailReady is set the list stays empty.
	    items.clear();

	    if(!detailReady) {
	    	return;
	    }

		String text = null;
		{
			text = StringRes.get("个人选项");
		    ListItem item = new ListItem(text, -1);
		    item.updateDisplay();
		    items.add(item);
		}
		
	    
	    msgSettingItem.updateDisplay();
	    items.add(msgSettingItem);
	    
	    locationShareItem.updateDisplay();
	    items.add(locationShareItem);
	    
	    // Non-owners end here with only the personal section.
	    if(addModeItem == null || uploadItem == null) {
		    adapter.notifyDataSetChanged();
	    	return;
	    }

		{
			ListItem item = new ListItem("", -1);
			items.add(item);
		}
		
		{
			text = StringRes.get(JNIODef.IS_TEAM_ID(qunId) ? "队伍" : "群选项");
		    ListItem item = new ListItem(text, -1);
		    item.updateDisplay();
		    items.add(item);
		}
	    
	    addModeItem.updateDisplay();
	    items.add(addModeItem);
	    
		// The upload row is shown only when uploads are allowed and the id is not a team id.
		if(oFun.isUploadAllowed() && !JNIODef.IS_TEAM_ID(qunId) ) {		
		    uploadItem.updateDisplay();
		    items.add(uploadItem);
		}
		
	    adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCmdCallback(CmdEvent ev) {
    	int ctl_ret = ev.ctlRet, wParam = ev.wParam, lParam = ev.lParam, iExf = ev.exFlag;
    	long lCmd = ev.lCmd;
		StringRes.debug(ctl_ret,wParam,lParam,lCmd,iExf);

		// Reply to the save: shows the success dialog when member info is readable, and sends
		// command 537 either way.
		if (ctl_ret == 552) {	
			VcQunMemberInfo memberInfo = JNIOmClient.GetQunMemberInfo(isCompany, true, qunId, 0);
			if(memberInfo != null) {
				ViewUtil.setEnabled(titleBar.rightButton, true);   
			    oFun.showConfirm(this, null, StringRes.get("修改成功"), 
			    		            (dialog,w)->finishOnConfirm(dialog,w),
						            StringRes.get("确定"));
			}
			JNIOmClient.SendCmdExt(isCompany, 537);
		}
		else if (ctl_ret == 538) {
			VcUserQunDetail detail = JNIOmClient.GetQunDetail(isCompany, true, qunId);
			if( detail != null && detail.uqi != null) {
				VcUserQunInfo uqi = detail.uqi;
				// Updates only the stored selection from bit 0x0001; the row text changes at the
				// next refreshItems.
				addModeItem.selectedIndex = ((uqi.iShareFlag & 0x0001) != 0 ? 1 : 0);
			}
		    
		} else	if (ctl_ret == 546) {
			// Later 546 replies are ignored once a load has run.
			if(detailReady) return;
			loadQunDetail();
		}
	}
	
	void setupTitleBar() {
		ViewUtil.setText(titleBar.titleView, StringRes.get(JNIODef.IS_TEAM_ID(qunId) ? "队伍设置" : "群设置"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("保存"));
	}
	
	long qunId;
	long loginUserId;
	TitleBar titleBar;
	ListView listView;
	boolean isCompany = false;
	/**
	 * Set at the start of loadQunDetail, even when that load fails, so it runs at most once per
	 * screen.
	 */
	boolean detailReady = false;
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    SettingItemAdapter adapter = null;
    
	ListItem msgSettingItem = new ListItem(StringRes.get("消息设置"), 12);
	ListItem locationShareItem = new ListItem(StringRes.get("位置分享"), 13);
	ListItem addModeItem = new ListItem(StringRes.get(JNIODef.IS_TEAM_ID(qunId) ? "添加队伍" : "加群方式"), 14);
	ListItem uploadItem =  new ListItem(StringRes.get("对象上传"), 15);
    
	boolean InitFromIntent() {
    	Intent intent = getIntent();
    	Bundle b = intent.getExtras();
        if (b == null) {
        	LogUtil.error(this, "InitBundleData bundle == " + "null");
			return false;
        }
        qunId = b.getLong("lValud_idQun");
        isCompany = b.getBoolean("bCompany");
        if (qunId == 0) {
        	LogUtil.error(this, "InitBundleData data error");
			return false;
        }
        return true;
	}
	
	void loadQunDetail() {
		// Set before the lookups, so a failed load is not retried by later 546 callbacks.
		detailReady = true;
		VcQunMemberInfo memberInfo = JNIOmClient.GetQunMemberInfo(isCompany, true, qunId, loginUserId);
		if(memberInfo == null) {
	    	String szErr = StringRes.replaceArg(StringRes.get("未知错误[%1]"), 3);
			oFun.showMessage(this, szErr);
			return;
		}
		
		msgSettingItem.selectByValue(memberInfo.iMsgFlag, 0);
		
		VcUserQunDetail detail = JNIOmClient.GetQunDetail(isCompany, true, qunId);
		if( detail == null || detail.uqi == null) {
			String szErr = StringRes.replaceArg(StringRes.get("未知错误[%1]"), 4);
			oFun.showMessage(this, szErr);
			return;
		}

		// Flags 0 and 2 both show as "not sharing". Otherwise the search starts at index 1 for the
		// group's device id; an id of 0 lands on index 1, and no match leaves the selection as it
		// was.
		if(memberInfo.iStaFlag == 0 || memberInfo.iStaFlag == 2) {
			locationShareItem.selectedIndex = 0;
		}else {		
			long staId = detail.uqi.idStaDev;
			int iOpts = locationShareItem.optionValues.size();
			for(int i = 1; i < iOpts; ++i) {
				if(locationShareItem.optionValues.get(i) != staId) continue;
				locationShareItem.selectedIndex = i;
				break;
			}
		}
		
		{
			// Registered here so the reply to SendSetMyCfgInQun reaches onCmdCallback.
			OmCmdCallback.SetCmdCallbackExt(552, true, 0, this, isCompany);
		    // onClick's owner check reads this value.
		    loginUserId = JNIOmClient.GetLoginUserIdExt(isCompany);
			// Setting both owner rows to null removes them from refreshItems and from the save
			// logic.
			if(detail.uqi.idOwner != loginUserId || isCompany) {   //不是群主。该选项不显示
				addModeItem = null;
				uploadItem = null;
			}else {
				OmCmdCallback.SetCmdCallbackExt(538, true, 0, this, false);
				// Example: flag 0x0011 selects index 1 for both the join mode and the upload rule.
				int iFlag = (detail.uqi.iShareFlag & 0x0011);
				addModeItem.selectedIndex = (iFlag & 0x0001) == 0 ? 0 : 1;
				uploadItem.selectedIndex = (iFlag & 0x0010) == 0 ? 0 : 1;
				
			}
		}
		
		refreshItems();
	}
}
