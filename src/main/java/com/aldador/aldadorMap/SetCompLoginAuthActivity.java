/*
 * Lists the enterprise servers from the oCompLoginAuth extra whose iFlag is 0, each as a ticked
 * check-box row the user can untick. The flag on each user object records the choice: buildItems
 * sets it to 1, and a click flips it between 1 and 2. The confirm button returns the same arrays,
 * with the changed flags, to the caller.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetCompLoginAuthActivity extends BaseActivity2 implements
	View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar titleBar;
	ToolBarViews toolBar;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	// users shown in the list, in row order after the header
	ArrayList<VcCompLoginAuthUser> listedUsers = new ArrayList<VcCompLoginAuthUser>();
	VcCompLoginAuthUser[] authUsers;
	LocalUser[] localUsers;
	//用户id
	long userId = 0;
	
	@Override
	public void onClick(View v) {
		if(v == titleBar.backButton){
			finish();
		}else if(v == titleBar.rightButton){
			Bundle bn = new Bundle();
			// The arrays go back whole, including users that were never listed because their iFlag
			// was not 0.
			bn.putSerializable("oCompLoginAuth", authUsers);
			bn.putSerializable("oluList", localUsers);
			ViewUtil.finishWithResult(this, bn);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bn = this.getIntent().getExtras();
		if(bn != null){
			authUsers = (VcCompLoginAuthUser[])bn.getSerializable("oCompLoginAuth");
			// This id is copied into each listed user by buildItems.
			userId = bn.getLong("lVaue_idUser");
			localUsers = (LocalUser[])bn.getSerializable("oluList");
			// With extras present but no auth users there is nothing to show, so the activity
			// closes before setting a layout.
			if(authUsers == null || authUsers.length == 0){
				finish();
				return;
			}
		}
		setContentView(R.layout.list_title_tool_bar_m5);
		
		titleBar = new TitleBar(this);
		listView = (ListView)findViewById(R.id.listView_l);
		toolBar = new ToolBarViews(this);
		
		initTitleBar();
		
		// The first toolbar button is hidden on this page.
		ViewUtil.setVisibility(toolBar.firstButton, View.GONE);
		
		titleBar.bindButtons(this, true);
		listView.setOnItemClickListener(this);
		toolBar.bindButtons(this);
		
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		buildItems();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent != listView)return;
		ListItem item = items.get(position);
		if(item == null)return;
		
		int nFuncId = item.id;
		StringRes.touch(nFuncId);
		// Only user rows have id 12; the header row with id -1 ignores clicks.
		if(nFuncId == 12){
			// iFlag 1 means ticked and 2 means unticked, so an unticked user keeps a non-zero
			// flag.
			item.checked = !item.checked;
			// row 0 is the header, so row n belongs to listed user n - 1
			listedUsers.get(position - 1).iFlag = item.checked ? 1 : 2;
			adapter.notifyDataSetChanged();
		}
	}
	
	void initTitleBar(){
		ViewUtil.setText(titleBar.titleText, StringRes.getString("添加企业服务器地址"));
		ViewUtil.setText(titleBar.rightButton, StringRes.getString("确定"));
	}
	
	public void buildItems(){
		items.clear();
		listedUsers.clear();
		
		ListItem item;
		
		item = new ListItem(StringRes.getString("以下企业服务器已授权您登录，请勾选需要记录的条目"), -1);
		items.add(item);
		
		// Users whose iFlag is already non-zero are skipped, and each listed user is set to 1, so
		// a second call would list none of them again.
		for(VcCompLoginAuthUser u : authUsers){
			if(u.iFlag != 0)continue;
	    	String szTmp = StringRes.format("%s: %s", StringRes.getString("企业名称"), StringUtil.toDisplayString(u.strCompany));
	    	szTmp += StringRes.format("\n%s: %s", StringRes.getString("服务器地址"), StringUtil.toDisplayString(u.strHost));
	        // Each row's text has three lines: company name, host and port.
	        szTmp += StringRes.format("\n%s: %d", StringRes.getString("端口号"), u.iPort);
	        u.idUser = userId;
	        item = new ListItem(szTmp, 12);
	        // check box row
	        item.type = 4096;
	        u.iFlag = 1;
	        listedUsers.add(u);
	        item.checked = true;
	        
	        items.add(item);
	    }
		
		adapter.notifyDataSetChanged();
	}

}
