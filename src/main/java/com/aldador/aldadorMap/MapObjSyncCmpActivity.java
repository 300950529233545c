/*
 * Runs a native sync analysis for one group of map objects and lists what would change locally and
 * in the cloud before the user starts the sync. onCreate picks a description for syncType,
 * registers this activity as the command callback, starts the analysis thread and shows a progress
 * dialog. Each OM_TYPE_CB_SYNC_MAP_OBJ event with code 0 pulls the thread parameters, appends an
 * entry to localChanges or cloudChanges and updates the dialog; any other code ends the analysis.
 * rebuildItems and addAnalysisEntry lock on the activity while they touch the lists. The callback
 * is unregistered when analysis ends, on cancel and in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapObjSyncCmpActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, DeviceEventListener {

	public int groupId = 0;
	public int syncType = 0;
	/**
	 * Passed to every JNIOmClient call so that start, query and stop all address the same sync
	 * thread.
	 */
	boolean companyMode = false;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;
	String syncTitle;
	String syncDescription;
	/**
	 * Each entry stores the message text, and checked marks a deletion; rebuildItems copies these
	 * into display rows.
	 */
	ArrayList<ListItem> localChanges = new ArrayList<ListItem>();
	ArrayList<ListItem> cloudChanges = new ArrayList<ListItem>();
	/**
	 * Time of the last throttled UI update, used by addAnalysisEntry.
	 */
	long lastUpdateTime = 0;
	MessageDialog progressDialog = null;
	
	TextView titleView;
	Button leftButton, rightButton;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !readBundleExtras() )
		{
			finish();
			return;
		}
		setContentView(R.layout.list_title_bar);
		titleView = (TextView)findViewById(R.id.textView_tTitle);leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		listView = (ListView)findViewById(R.id.listView_l);
		bindTitles();
		ViewUtil.setVisibility(this.rightButton, View.VISIBLE);
		
		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		
        // Types 1 to 6 each get a description; any other value leaves syncDescription null.
        syncTitle = JNIOMultiLang.GetMapObjSyncTxt(syncType);
        if( syncType == 1 ) {
            syncDescription = StringRes.get("从云端下载对象覆盖本地：执行覆盖操作后，本地数据将与云端完全一样。");
        }
        else if( syncType == 4 ) {
            syncDescription = StringRes.get("将本地对象上传覆盖云端：执行覆盖操作后，云端数据将与本地完全一样。");
        }
        else if( syncType == 2 ) {
            syncDescription = StringRes.get("从云端下载对象合并入本地：下载云端多出来的对象，如果有相同对象则保留最新的。");
        }
        else if( syncType == 5 ) {
            syncDescription = StringRes.get("将本地对象上传合并入云端：上传本地多出来的对象，如果有相同对象则保留最新的");
        }
        else if( syncType == 3 ) {
            syncDescription = StringRes.get("将云端变化更新到本地：如果云端上的数据自上一次更新操作后发生了变化，则将变化部份更新到本地。");
        }
        else if( syncType == 6 ) {
            // Type 6 is described as type 3 followed by type 4, with both descriptions shown.
            syncDescription = StringRes.format("%s = %s + %s\n\n%s\n%s",
                    StringRes.get("一键智能同步"), JNIOMultiLang.GetMapObjSyncTxt(3), JNIOMultiLang.GetMapObjSyncTxt(4),
                    StringRes.get("将云端变化更新到本地：如果云端上的数据自上一次更新操作后发生了变化，则将变化部份更新到本地。"),
                    StringRes.get("将本地对象上传覆盖云端：执行覆盖操作后，云端数据将与本地完全一样。"));
        }
        // The list is built before the thread starts, so the description shows at once, with empty
        // change sections.
        rebuildItems();
		// The callback is registered before the thread starts so its events reach onCmdEvent; the
		// returned handle is passed to the thread.
		long ctxH = OmCmdCallback.RegCtxCmdCallback(true, this);
		JNIOmClient.StartSyncThread( groupId, ctxH, syncType, true, companyMode);
		
		String tTitle = StringRes.get("同步分析");
		String tMessage = StringRes.get("正在同步分析");
		showAnalysisDialog(tTitle, tMessage);
	}

	@Override
	public void onCmdEvent(int iType, CmdEvent oEvent)
	{
		switch (iType)
		{
		case OmCmdCallback.OM_TYPE_CB_SYNC_MAP_OBJ://同步对象线程状态
		{
			// Code 0 means the thread is running and has a new step; any other code is treated as
			// the end of the analysis.
			int iStartFlag = oEvent.code;
			rebuildItems();
			if( iStartFlag == 0 )
			{
				VcSyncThreadParam syncParam = JNIOmClient.GetSyncThreadParam(companyMode);
				// A run flag of 0 means there is nothing to record for this event.
				if( syncParam.iRunFlag == 0 ) break;
				// The entry is always recorded; the extra rebuild happens only when the 500 ms
				// throttle allows it.
				if( addAnalysisEntry(syncParam) ) rebuildItems();
				
				if( progressDialog != null )
				{
					String tMessage = StringRes.format("%s/%s",
							DataUtil.toDisplayName(syncParam.strCurrentPath),
							DataUtil.toDisplayName(syncParam.strCurrentName));
					// Running types 1 to 3 are the local phase, and every other type is shown as
					// the cloud phase.
					if( syncParam.iRunningType == 1
							|| syncParam.iRunningType == 2
							|| syncParam.iRunningType == 3 )
					{
						tMessage = StringRes.format("%s: %s", StringRes.get("正在分析本地改动"), tMessage);
					}
					else
					{
						tMessage = StringRes.format("%s: %s", StringRes.get("正在分析云端更改"), tMessage);
					}
					
					progressDialog.setMessage(tMessage);
					progressDialog.show();
				}
			}

			else
			{
				// After unregistering, no more events arrive; the dialog stays up with a close
				// button so the user can read the result.
				OmCmdCallback.RegCtxCmdCallback(false, this);
				if( progressDialog != null )
				{
					progressDialog.setMessage(StringRes.get("分析完毕"));
					progressDialog.setButtonText(StringRes.get("关闭"));
					progressDialog.show();
				}
			}
		}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy()
	{
		// Unregistering before super.onDestroy keeps events from reaching a destroyed activity,
		// and dismissing the dialog also resets progressFlag.
		OmCmdCallback.RegCtxCmdCallback(false, this);
		dismissProgressDialog();
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onClick(View v) {
		if(v == leftButton)
		{
			this.finish();
		}
		else if(v == rightButton)
		{
			// The start-sync button stops the analysis thread before closing; the left button
			// closes without stopping it.
			JNIOmClient.StopSyncThread(companyMode);	
			ViewUtil.finishActivity(this);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent != listView)
		{
			return;
		}
		ListItem item = items.get(position);
		if(item == null)
		{
			return;
		}
		int optType = item.actionType;
		StringRes.trace(optType);
	}

	boolean readBundleExtras()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
		{
			LogUtil.logError(this, "InitBundleData bundle == null");
			return false;
		}

		groupId = bundle.getInt("idGroup");
		syncType = bundle.getInt("iSyncType");
		companyMode = bundle.getBoolean("bCompany");

		// Both the group and the sync type must be non-zero; missing keys read as 0 and close the
		// screen.
		if(groupId == 0 || syncType == 0)
		{
			LogUtil.logError(this, "InitBundleData data error");
			return false;
		}
		
		return true;
	}
	
	void bindTitles()
	{
		ViewUtil.setText(this.titleView, StringRes.get("同步分析"));
		ViewUtil.setText(this.rightButton, StringRes.get("开始同步"));
	}
    public void rebuildItems()
	{
    	// This uses the same lock as addAnalysisEntry, so the change lists are not modified while
    	// they are being copied.
    	synchronized (this) {

			items.clear();
			
			ListItem iListItem;
			
			//同步选项
			iListItem = new ListItem(StringRes.get("同步选项"), ACT_T_TITLE);
			iListItem.subText = this.syncTitle;
			items.add(iListItem);
			
			iListItem = new ListItem(syncDescription, -1);
			items.add(iListItem);
			
	    	iListItem = new ListItem("", -1);
			items.add(iListItem);
			
			
			//本地差异
			String tString = StringRes.get("此次同步本地将会修改的内容");
			iListItem = new ListItem(tString, -1);
			items.add(iListItem);
			for(ListItem tItem : localChanges)
			{
				iListItem = new ListItem(tItem.text, ACT_LOCAL);
				// Option type 11 marks entries recorded as deletions (op flag 3); all others get
				// 0.
				iListItem.optionType = tItem.checked ? 11 : 0;
				items.add(iListItem);
			}
			// This footer counts the entries above it; for example, 3 local entries produce a
			// plural-formatted count of 3.
			tString = StringRes.formatPlural(StringRes.formatCount("本地改动共%1项", localChanges.size()),
					localChanges.size());
			iListItem = new ListItem(tString, -1);
			items.add(iListItem);
			
	    	iListItem = new ListItem("", -1);
			items.add(iListItem);
			
			
			//云端差异
			tString = StringRes.get("此次同步云端将会修改的内容");
			iListItem = new ListItem(tString, -1);
			items.add(iListItem);
			for(ListItem tItem : cloudChanges)
			{
				iListItem = new ListItem(tItem.text, ACT_CLOUD);
				iListItem.optionType = tItem.checked ? 11 : 0;
				items.add(iListItem);
			}
			tString = StringRes.formatPlural(StringRes.formatCount("云端改动共%1项", cloudChanges.size()),
					cloudChanges.size());
			iListItem = new ListItem(tString, -1);
			items.add(iListItem);
			
	    	
			adapter.notifyDataSetChanged();
		}
	}
    boolean addAnalysisEntry(VcSyncThreadParam syncParam)
	{
    	synchronized (this) {
    		long curTime = System.currentTimeMillis();
        	ArrayList<ListItem> items = null;
        	// Running types 1 to 3 go to localChanges, and 4 and 5 go to cloudChanges. Any other
        	// type records nothing, but the throttle check below still runs.
        	if( syncParam.iRunningType == 1
    				|| syncParam.iRunningType== 2
    				|| syncParam.iRunningType== 3 )
    		{
    			items = localChanges;
    		}
    		else if( syncParam.iRunningType == 4
    				|| syncParam.iRunningType== 5 )
    		{
    			items = cloudChanges;
    		}
    		if( items != null )
    		{
    			String opName = StringRes.get("无");
    			// Op flag 1 is add, 2 overwrite and 3 delete; any other value is labelled as none.
    			if( syncParam.iOpFlag == 1 )
    			{
    				opName = StringRes.get("添加");
    			}
    			else if( syncParam.iOpFlag == 2 )
    			{
    				opName = StringRes.get("覆盖");
    			}
    			else if( syncParam.iOpFlag == 3 )
    			{
    				opName = StringRes.get("删除");
    			}
    			
    			String tTypeName = TimeUtil.getObjTypeName(syncParam.iObjType);

    			String tCurPath = StringRes.format("%s/%s",
    					DataUtil.toDisplayName(syncParam.strCurrentPath),
                        DataUtil.toDisplayName(syncParam.strCurrentName));
    			String tMessage = StringRes.format("%s: %s\n%s: %s\n%s: %s",
    					StringRes.getChoice("同步分析提示", "操作"), opName,
                        StringRes.get("类型"), tTypeName,
                        StringRes.get("路径"), tCurPath);

    			ListItem iListItem;
    			iListItem = new ListItem();
    			iListItem.text = tMessage;
    			
    			iListItem.checked = syncParam.iOpFlag == 3;
    			items.add(iListItem);
    		}
    		
    		boolean bUpdateUI =false;
    		// Returns true at most once per 500 ms. For example, after an update at 1000 ms, an
    		// event at 1200 gets false and one at 1500 gets true; the very first event always
    		// passes because lastUpdateTime starts at 0.
    		if( curTime - lastUpdateTime >= 500 )// 500ms 更新一次
    		{
    			lastUpdateTime = curTime;
    			bUpdateUI = true;
    		}
    		
    		return bUpdateUI;
		}
	}
    void showAnalysisDialog( String tTitle, String tMessage )
    {
    	// Only one dialog is kept. progressFlag is set here and cleared in dismissProgressDialog.
    	if( progressDialog != null ) return;
    	oFun.setBoolSetting(AppSettings.progressFlag, true);
    	progressDialog = oFun.showProgressDialog(this, tTitle, tMessage,
				(dialog, which) -> onSyncCancel(dialog, which),
    			StringRes.get("取消"));
    }
	void dismissProgressDialog()
	{
		if( progressDialog == null ) return;
		oFun.setBoolSetting(AppSettings.progressFlag, false);
		progressDialog.dismiss();
		progressDialog = null;
	}
    private void onSyncCancel(DialogInterface dialog, int which)
	{
		// Cancel stops the thread, unregisters and closes the dialog, but the activity stays open
		// with whatever entries were already collected.
		JNIOmClient.StopSyncThread(companyMode);
		OmCmdCallback.RegCtxCmdCallback(false, this);	 	
		dismissProgressDialog();
	}
    /**
     * Action ids for the rows: title, local entry and cloud entry; onItemClick only traces them.
     */
    private final static int ACT_T_TITLE = 1;
	private final static int ACT_LOCAL = 2;
	private final static int ACT_CLOUD = 3;
}
