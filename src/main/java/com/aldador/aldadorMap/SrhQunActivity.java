/*
 * Runs a screen for finding groups by ID or by name and asking to join one. rebuildRows rebuilds
 * the list from scratch: a search-mode selector row, an editable search-text row, and one row per
 * found group. searchMode and searchText are shared by rebuildRows, doSearch and the input dialog.
 * doSearch sends command 539 and disables the title bar's right button; the command 540 reply then
 * fills qunInfos and re-enables the button. Tapping a group row's action checks the join rules
 * and, after a verification-message dialog, sends a join request; a 548 reply shows only a toast.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SrhQunActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener {

	/**
	 * Passed unchanged to every callback registration and to every group call in this class.
	 */
	boolean needVerifyFlag = false;
	long qrSrhQunId = 0;
	/**
	 * Number of results to display; rebuildRows iterates this count rather than qunInfos.size().
	 * Each 540 reply resets it to 0, so a failed search shows no rows even though qunInfos keeps
	 * its old entries.
	 */
	int qunCount;
	
	TitleBar titleBar;
	ListView listView;
	ArrayList<ListItem> rows = new ArrayList<>();
	ListItemAdapter listAdapter = null;
	ArrayList<VcUserQunInfo> qunInfos = new ArrayList<>();
	
	int searchMode=0; 
	String searchLabel; 
	String searchText;
	
	long loginUserId;
	
	//0--ID
	//1--Name
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle bundle;
		bundle = ViewUtil.getResultBundle(resultCode, data);
		if( bundle == null )
			return;
		
		// iData is the row position and nSelect is the chosen option. The option's value becomes
		// searchMode, and the rebuild relabels the input row as ID or name.
		if( requestCode == 12 ) {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt( "iData" );
			ListItem row = rows.get(iData);
			if( row == null ) return; 
				
			row.selectIndex = nSelect;
			searchMode = row.getSelectValue();
			rebuildRows();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
			qrSrhQunId = extras.getLong("iQrSrhQunId");
        }

		listView = findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
        
		setTitleTexts();
		listView.setOnItemClickListener(this);

		titleBar.setup(this, true);
    	listAdapter = new ListItemAdapter(this, rows);
    	listView.setAdapter(listAdapter);

    	loginUserId = JNIOmClient.GetLoginUserId();
    	
    	OmCmdCallback.SetCmdCallbackExt(540, true, 0, this, needVerifyFlag);
    	OmCmdCallback.SetCmdCallbackExt(548, true, 0, this, needVerifyFlag);
    	// searchMode is still 0 here, so a QR id is searched by ID immediately; the rebuildRows
    	// call afterwards shows that id in the input row.
    	if (qrSrhQunId != 0) {
    		searchText = "" + qrSrhQunId;
    		doSearch();
		}
    	rebuildRows();
	}

	void setTitleTexts() {
		ViewUtil.setText(titleBar.titleText, StringRes.translate("查找群"));
		ViewUtil.setText(titleBar.rightButton, StringRes.translate("查找"));
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(540, false, 0, this, needVerifyFlag);
		OmCmdCallback.SetCmdCallbackExt(548, false, 0, this, needVerifyFlag);
		
		super.onDestroy();
		
	}

	@Override
	public void onCmdResult(CmdEvent event) {

		int mCmdID = event.cmd;
		int eventType = event.error;
		int nResult0 = event.result;
		long u64Param0 = event.dataPtr;
		int iParam1 = event.dataCount;
		
		StringRes.log(mCmdID, nResult0, eventType,
				u64Param0, iParam1);
		
		if( mCmdID == 540 ) {
			// Re-enabled whatever the outcome, so the user can search again.
			ViewUtil.setEnabled(titleBar.rightButton, true);
			qunCount = 0;
			
			// A negative result shows no toast and leaves the list without results.
			if( nResult0 > 0 ) {
				qunCount = nResult0;
				qunInfos.clear();
				for( int i = 0; i < nResult0; i++ ) {
					VcUserQunInfo qunInfo;
					// Each entry is read by index from the native reply buffer, for i from 0 to
					// nResult0 - 1.
					qunInfo = JNIOConvObj.MyGetQunInfo(u64Param0, i);
					qunInfos.add(qunInfo);
				}
			}else if( nResult0 == 0 ) {
				oFun.showToast(this, StringRes.translate("没有找到用户群")); 
			}

			rebuildRows();
		}else if( mCmdID == 548 ) {
			String str = StringRes.translate("请求已发送");
			oFun.showToast(this, str);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if( parent != listView )
			return;
		
		ListItem row = rows.get(position);
		if( row == null )
			return;
		int t = row.type;
		StringRes.log(t);
			
		if(!AppContext.allowClick(this))
			return;
		
		// Only the mode row (12) and the input row (13) react here; spacer rows (-1) are ignored,
		// and group rows (14) act through onRowClicked instead.
		if( t == 12 ) {
			SingleCheckActivity.startFromItem(this, position, row);
		}else if( t == 13 ) {
			editRowValue(row);
		}
			
		return;		
	}
	
	/**
	 * Row order is fixed: spacer, mode, input, spacer, then results. That is why positions 1 and 2
	 * are the rows that onItemClick and onActivityResult work with.
	 */
	public void rebuildRows() {
		rows.clear();
		ListItem row;
		row = new ListItem("", -1);
		rows.add(row);
		
		OptionList options = new OptionList();
		options.add(StringRes.translate("按ID查找"), 0);
		options.add(StringRes.translate("按名称查找"), 1);
		
		row = new ListItem(StringRes.translate("查找方式"), 12);
		row.flags = 32768;
		row.setOptions(options);
		row.setSelect(searchMode, 0);
		row.refresh();
		rows.add(row);
		
		String inputLabel = searchMode == 0 ? "ID" : StringRes.translate("名称");
		searchLabel = inputLabel;
		// The anonymous override makes refresh re-read searchText, so applySearchText only needs
		// to call refresh after changing it.
		row = new ListItem(inputLabel, 13) {
			@Override
			public void refresh() {
				value = searchText;
			}
		};
		row.flags = 32768;
		row.refresh();
		rows.add(row);
		
		row = new ListItem("", -1);
		rows.add(row);
		
		String str=null;
		for( int  i = 0; i < qunCount; i++ ) {
			VcUserQunInfo qunInfo = qunInfos.get(i);
			// Only bit 0 decides the join mode; for example, iShareFlag 3 has bit 0 set and shows
			// admin-only, the same bit that onRowClicked tests.
			switch( qunInfo.iShareFlag & 1 ) {
			case 0: str = StringRes.translate("允许任何人申请"); break;
			case 1: str = StringRes.translate("只允许管理员添加"); break;
			}
			
			String rowKey;
			rowKey = StringRes.translate("序号");
			rowKey += ": " + (i+1);
			
			rowKey += "\nID";
			rowKey += ": " + qunInfo.idQun;
			
			rowKey += "\n" + StringRes.translate("拥有者");
			rowKey += ": " + qunInfo.idOwner;
			
			rowKey += "\n" + StringRes.translate("名称") ; //"名称"
			rowKey += ": " + StringUtil.fromBytes(qunInfo.strName);
			
			rowKey += "\n" + StringRes.translate("加群方式") ;
			rowKey += ": " + str;
			
			row = new ListItem( 14 );
			row.flags = 512;
			row.imageRes = R.drawable.btn_img_addition;
			row.listener = this;
			row.title = rowKey;
			row.dataId = qunInfo.idQun;
			row.dataFlag = qunInfo.iShareFlag;
			row.refresh();
			rows.add(row);
		}
		listAdapter.notifyDataSetChanged();
	}
	
	void editRowValue( ListItem row )
	{			
		String defText = row.value;
		InputDialog.show(this, text -> applySearchText(row, text), row.title, StringRes.format("%s:", StringRes.translate("请输入")), defText, null, null, searchMode==0?1:0);
	}
	
	/**
	 * Empty input is ignored and the previous text kept; otherwise the text is stored, shown in
	 * the row, and searched right away.
	 */
	private void applySearchText(ListItem row, String text) {
		do{
			if( text.isEmpty() ) break;
			
			searchText = text;
			row.refresh();
			listAdapter.notifyDataSetChanged();
			doSearch();
			break;
		}while(false);
	}
	
	void doSearch()
	{
		String str = null;
		do{
			// Only null is rejected here; an empty string cannot arrive through applySearchText.
			if( searchText == null ) {
				str = StringRes.translate("搜索内容不能为空");
				break;					
			}
			
			byte[] btArr = StringUtil.toBytes(searchText);
			
			switch( searchMode ) {
			case 1:
				JNIOmClient.SendCmdByte( 539, 1, btArr );
				break;
			case 0:
				// In ID mode a value like "12a" is rejected with a toast and nothing is sent, so
				// the search button stays enabled.
				if( !JNIOMapLib.IsAllNumber(btArr) ) {
					str = StringRes.format("ID%s", StringRes.translate("必须全为数字"));
					oFun.showToast(this, str);
					return;
				}
				long qunId = JNIOCommon.hatoi64(btArr);
				JNIOmClient.SendCmdLong( 539, 0, qunId );
				break;
			// An unknown mode returns without sending and without disabling the button.
			default: 
				return;
			}
			
			
			ViewUtil.setEnabled(titleBar.rightButton, false);
			return;	
		}while( false);
			
		oFun.showToast(this, str);
		return;
	}
	
	/**
	 * Sends a one-element member list holding only the logged-in user.
	 */
	private void addQunMember(long idQun, String verifyMsg){
		long[] mbList = new long[1];
		mbList[0] = loginUserId;
		JNIOmClient.SendAddQunMember(needVerifyFlag, 1, idQun, mbList, verifyMsg);
	}
	
	@Override
	public void onClick(View v) {
		TitleBar tb = titleBar;
		if( v == tb.backButton ) {
			finish();
			return;
		}else if( v == tb.rightButton ) {
			doSearch();
			return;
		}
		
	}

	@Override
	public void onRowClicked(ArrayAdapter<?> adapter, int position, View view, ListItem row, Object extra) {
		long idQun = row.dataId;
		if(idQun == 0)
			return;

		// Bit 0 set means only an administrator can add members, so no request is offered.
		boolean isAddPrimType = (row.dataFlag & 1) != 0;
		if(isAddPrimType) {
			oFun.showToast(this, StringRes.translate("只允许管理员添加"));
			return;
		}

		// A non-null detail means the user is already in the group; UnLockFndList follows the
		// lookup before the message box is shown.
		if(JNIOmClient.GetQunDetail(needVerifyFlag, true, idQun) != null){
			JNIOmClient.UnLockFndList(true, needVerifyFlag);
			oFun.showMessageBox(this, null, StringRes.translate("您已加入该群，不需要重复添加！"));
			return;
		}

		String msgPromot = StringRes.translate("验证信息");
		String msgTips = StringRes.format("%s:", StringRes.translate("请输入"));
		InputDialog.show(this, msg -> addQunMember(idQun, msg), msgPromot, msgTips, "", null, null, 0);
	}
	
}
