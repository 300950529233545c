/*
 * Lets the user pick one of their non-team groups and send SendSetQunStaFndId for it, either for
 * the whole group or for the checked members, with an optional no-prefix setting. onCreate fills
 * the group picker and disables the confirm button. Picking a group in onActivityResult asks for
 * its members; while that request is pending the candidates are empty and confirm stays disabled,
 * until callback 546 fills them and enables it. refreshItems treats a disabled confirm button as
 * "waiting for the server". Confirm sends the setting, and callback 580 asks for refreshed data
 * and closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class QunFndStaAddActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, SlipButton.OnSlipChangeListener {
	boolean isCompany = false;
	TitleBar titleBar;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ArrayList<ListItem> candidates = new ArrayList<>();
	ListItemAdapter adapter = null;
	ListItem qunRootItem = null;
	boolean isWholeQun;
	boolean noPrefix;
	
	public void refreshItems() {
		items.clear();
		items.add(qunRootItem);

		// With no group chosen only the picker row is shown.
		if(qunRootItem.selectedIndex < 0) {
			adapter.notifyDataSetChanged();
			return;
		}
		{
			ListItem item = new ListItem(StringRes.get("整个群"), 13);
			item.viewFlags = 2;
			item.switchListener = this;
			item.checked = isWholeQun;
			items.add(item);
		}
		{
			ListItem item = new ListItem(StringRes.get("不使用群名前缀"), 14);
			item.viewFlags = 2;
			item.switchListener = this;
			item.checked = noPrefix;
			items.add(item);
		}
		
		// A disabled confirm button, either before members arrive or after sending, shows the
		// waiting row instead of the candidates.
		if(!titleBar.rightButton.isEnabled()) {  //正在向服务器获取
			ListItem item = new ListItem(StringRes.get("正在从服务器获取信息,请稍候 ..."), -1);
			items.add(item);
			adapter.notifyDataSetChanged();
			return;
		}

		int iOpts = candidates.size();
		if(iOpts == 0) {
			adapter.notifyDataSetChanged();
			return;
		}

		// Example: 3 candidates give a header built from the count form "%1个成员" with 3 filled in.
		String text = StringRes.replaceArg(StringRes.getForCount("%1个成员", iOpts), iOpts);
		ListItem item = new ListItem(text, -1);
		items.add(item);
		
		
		for(ListItem itemS: candidates) {
			// Candidates allow checking only when the whole-group switch is off.
			itemS.multiSelect = !isWholeQun;
			itemS.type = 21;
			items.add(itemS);
		}
		adapter.notifyDataSetChanged();
	}
	
	void openMemberManager() {
		long idQun = qunRootItem.getSelectedLongValue();
		long userId = JNIOmClient.GetLoginUserIdExt(isCompany);
		// Refills `candidates` for the chosen group with the login user's id.
		QunMemMgrActivity.fillMemberList(candidates, 4096, isCompany, idQun, userId);
	}
	
	@Override
	public void onSwitchChanged(View v, boolean bChecked) {
		ListItem item = ListItem.fromView(v);
		if (item == null ) {
			return;
		}
		int type = item.type;
		StringRes.debug(type);
		// The two switch rows are told apart by type 13 (whole group) and 14 (no prefix); each
		// change rebuilds the list.
		switch (type) {
		case 13:				
			isWholeQun = bChecked;
			refreshItems();
		    break; 
		case 14:   //无前缀
			noPrefix = bChecked;
			refreshItems();
		    break;
		}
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
		if (item.viewFlags == 2) {
			// Tapping a switch row goes through the same listener as sliding it, passing the
			// inverted state.
			item.switchListener.onSwitchChanged(item.switchView, !item.checked);
		}
		
		int type = item.type;
		StringRes.debug(type);
		if(!AppContext.canProceed(this)) return;
		
		switch (type) {
		case 12:
			SingleCheckActivity.startFromItem(this, position, item);
			
			break;
		case 21:
			// Toggles a candidate's check mark; onClick reads the checks through
			// ListItem.getChecked.
			item.checked = !item.checked;
		    adapter.notifyDataSetChanged();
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
		switch (requestCode) {
		case 12:{
			int nSelect = b.getInt("nSelect");
			int iData = b.getInt("iData");
			ListItem item = items.get(iData);
			if (item == null) {
				return;
			}
			item.selectedIndex = nSelect;
			
			qunRootItem.updateDisplay();
			long idQun = qunRootItem.getSelectedLongValue();
			// If the member request is not sent, the members are filled and confirm enabled at
			// once. Otherwise the candidates are cleared and callback 546 finishes the job.
			if(!JNIOmClient.SendGetQunMember(isCompany,true,idQun,false)) {
				ViewUtil.setEnabled(titleBar.rightButton, true);
				openMemberManager();
			}else {
		    	ViewUtil.setEnabled(titleBar.rightButton, false);
				candidates.clear();
			}			
			refreshItems();
		}
			break;
		}
	}

	
	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {			
			finish();
		} else if (v == titleBar.rightButton) {
			// An empty candidate list blocks both modes, the whole-group mode included.
			if(candidates.isEmpty()) {
				oFun.showMessage(this, StringRes.get("没有任何条目"));
				return;
			}
			long idGroup = qunRootItem.getSelectedLongValue();
			if(idGroup == 0) {
				return;
			}
			if(isWholeQun) {
		    	// A null id array means the whole group; noPrefix is sent as 1 or 0.
		    	JNIOmClient.SendSetQunStaFndId(isCompany, idGroup, null, (noPrefix ? 1 : 0), true);
			}else {
				ArrayList<ListItem> temp = ListItem.getChecked(candidates);
				long [] pFndId = null;
				int iOpts = temp.size();
				if(iOpts <= 0) {
					oFun.showMessage(this, StringRes.get("请至少选择1个条目"));
					return;
				}			    			    		
			    pFndId = new long[iOpts];
			    for( int i = 0; i < iOpts ;i++) {
			    	// Each checked candidate contributes its dataId.
			    	pFndId [i]  = temp.get(i).dataId;
			    }
		    	JNIOmClient.SendSetQunStaFndId(isCompany, idGroup, pFndId, (noPrefix ? 1 : 0), true);
			}
		    
    		// Stays disabled until reply 580 closes the screen.
    		ViewUtil.setEnabled(this.titleBar.rightButton, false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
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
		
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

    	VcUserQunDetail detail;
    	VcUserQunInfo uqi;
    	ChoiceList choiceList1 = new ChoiceList();
    	// The group count and each indexed entry are read between LockFndList and UnLockFndList;
    	// team ids are skipped and each label is "id/name".
    	JNIOmClient.LockFndList(true, isCompany);
    	int iQunOpt = JNIOmClient.GetUserQunDetialCnt(isCompany);
        for(int i = 0; i < iQunOpt ; i++) {
        	detail = JNIOmClient.GetUserQunDetialByIndex(isCompany, false, i);
            if(detail == null) continue;
            uqi = detail.uqi;
            if(uqi == null) continue;
        	if(JNIODef.IS_TEAM_ID(uqi.idQun)) continue; //跳过队伍
            String name = StringRes.format("%d/%s", detail.uqi.idQun, StringUtil.decode(detail.uqi.strName)) ;
    		choiceList1.add(name, detail.uqi.idQun);
        }
        JNIOmClient.UnLockFndList(true, isCompany);
    		
		{
		    qunRootItem = new ListItem(StringRes.get("群"), 12);
		    qunRootItem.viewFlags = 32768;
		    qunRootItem.setLongOptions(choiceList1);
		    // Index -1 means no group is chosen yet, so refreshItems shows only this row.
		    qunRootItem.selectedIndex = -1;
		    qunRootItem.updateDisplay();
		}
		
		ViewUtil.setEnabled(titleBar.rightButton, false);
		
		refreshItems();
		OmCmdCallback.SetCmdCallbackExt(546, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(580, true, 0, this, isCompany);
	    
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(546, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(580, false, 0, this, isCompany);
				
		super.onDestroy();
	}
	
	@Override
	public void onCmdCallback(CmdEvent ev) {
		int ctl_ret = ev.ctlRet, wParam = ev.wParam, lParam = ev.lParam, iExf = ev.exFlag;
		long lCmd = ev.lCmd;
		StringRes.debug(ctl_ret,wParam,lParam,lCmd,iExf);
		if (ctl_ret == 546) {
		    ViewUtil.setEnabled(titleBar.rightButton, true);
			openMemberManager();
			refreshItems();
			
		}else if (ctl_ret == 580 ) {
			// After the setting is applied, the data is requested again and the screen returns its
			// result.
			JNIOmClient.SendGetQunStaFnd(isCompany);
			ViewUtil.finishWithResult(this);
		}
	}

	void setupTitleBar() {
		ViewUtil.setText(titleBar.titleView, StringRes.get("群友"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("确定"));
	}
	
	boolean InitFromIntent() {
    	Intent intent = getIntent();
    	Bundle b = intent.getExtras();
        if (b == null) {
			// Missing extras still let the screen open, with isCompany left false.
			return true;
        }
        isCompany = b.getBoolean("bCompany");
        return true;
	}
}
