/*
 * Lets the user grant a friend, or all friends, download, upload and delete rights on one cloud
 * object, identified by the id and path passed in the intent, and lists the rights already set.
 * onCreate registers for four native replies, asks for the object's server path and its share
 * list, and shows fixed rows until they arrive. The switch rows drive three allow flags that
 * become a bit mask on Add, and Delete sends the checked friend ids after confirmation. Add and
 * delete replies re-request the list and re-enable their buttons; the path reply updates objPath,
 * and onDestroy removes every callback.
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

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

//对象分享设置

public class CloudObjShareSetActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener ,SlipButton.OnSlipChangeListener{
	
	/**
	 * Object whose shares are edited; initBundleData rejects a zero id, so every request below
	 * carries a non-zero id.
	 */
	long 	objId = 0;
	/**
	 * Starts as the "strPath" extra and is replaced when the 406 path reply arrives; shown in the
	 * first row.
	 */
	String	objPath;
	
	TextView 	titleText;
	Button 		leftButton;
	Button 		rightButton;
	ListView 	listView;
	Button 		toolLeftButton;
	Button 		toolRightButton;
	
	/**
	 * Read from the "bCompany" extra and passed to every native request and callback registration
	 * here.
	 */
	boolean		isCompany = false;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	/**
	 * Share rows from the last 392 reply; checked rows are the ones Delete removes.
	 */
	ArrayList<ListItem> shareItems = new ArrayList<ListItem>();
	/**
	 * Reused by each rebuild so the chosen friend is kept.
	 */
	ListItem	friendItem = null;
	
	boolean	   allowDownload = false;
	boolean	   allowUpload = false;
	boolean	   allowDelete = false;
	/**
	 * Friend id the next Add applies to; 0 is the "all friends" entry at picker index 0.
	 */
	long	   selectedId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!initBundleData()) {
			finish();
			return;
		}

		setContentView(R.layout.list_title_tool_bar);

		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		
		listView = (ListView) findViewById(R.id.listView_l);

		LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		toolLeftButton = (Button) findViewById(R.id.btn_toolLeft);
		toolRightButton = (Button) findViewById(R.id.btn_toolRight);

		applyTexts();

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		ViewUtil.setVisibility(toolRightButton, View.VISIBLE);

		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Parallel lists: index 0 is "all friends" with id 0, then each friend as "id[nick]" with
		// its id at the same index.
		ArrayList<String> options = new ArrayList<String>();
		ArrayList<Long> optionIds = new ArrayList<Long>();
		
		options.add(StringRes.localize("所有好友"));
		optionIds.add(0L);
		
		FndList[] fndList = JNIOmClient.GetFndList(true, isCompany);
		// A null friend list leaves only the "all friends" option.
		if (fndList == null) fndList = new FndList[0];
		for (FndList li : fndList) {
			options.add(StringRes.format("%d[%s]", li.idFnd, StringUtil.decodeText(li.strNick)));
			optionIds.add(li.idFnd);
		}
		ListItem li = new ListItem(StringRes.localize("好友"), 1);
		li.flags = 32768;
		li.options = options;
		li.optionIds = optionIds;
		li.selectIndex = 0;
		li.refresh();
		
		friendItem = li;
		selectedId = 0;
		
		// 406: server path reply, 392: share list data, 394: add share reply, 396: delete share reply
		OmCmdCallback.SetCmdCallbackExt(406, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(392, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(394, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(396, true, 0, this, isCompany);

		rebuildItems();
		// The reply arrives as command 406 and updates objPath.
		JNIOmClient.GetSrvPathByGroupID(0, objId, isCompany);
		// The reply arrives as command 392 and fills shareItems.
		JNIOmClient.SendGetObjShare(objId, isCompany);
		
	}

	void applyTexts() {
		ViewUtil.setText(titleText, StringRes.localize("对象分享设置"));
		ViewUtil.setText(rightButton, StringRes.localize("确定"));
		ViewUtil.setText(toolLeftButton, StringRes.localize("添加"));
		ViewUtil.setText(toolRightButton, StringRes.localize("删除"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(406, false, 0,  this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(392, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(394, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(396, false, 0, this, isCompany);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (null == bundle) return;
		
		// Picker reply: nSelect is the chosen option, iData the row position it was opened from.
		if (requestCode == 1) {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			
			ListItem li2 = items.get(iData);
			if (null == li2) return;
			
			li2.selectIndex = nSelect;
			li2.refresh();
			
			// Keeps the target friend for the next Add in step with the picker.
			selectedId = friendItem.getSelectedId();
			adapter.notifyDataSetChanged();
			return;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == leftButton) {
			finish();
		} else if (v == toolLeftButton) {
			
			// privilege bits: 1 download, 4 upload, 8 delete
			int shareFlag = allowDownload ?1:0; 
			// Example: download and delete on, upload off gives 1 | 8 = 9.
			if (allowUpload) shareFlag |= 4;
			if (allowDelete) shareFlag |= 8;
			
			// The visible list is cleared now and refilled after the 394 reply requests it again.
			shareItems.clear();
			rebuildItems();
			
			// Re-enabled by the 394 reply, which blocks duplicate add requests meanwhile.
			ViewUtil.setEnabled(v, false);
			JNIOmClient.SendSetObjShare(objId, selectedId, shareFlag, isCompany);
			return;
		}
		else if (v == toolRightButton) {
					
			if(shareItems.isEmpty())
				return;
			
			// Collects friend ids of checked share rows only; an "all friends" row gives id 0.
			final ArrayList idList = new ArrayList();
			for (ListItem li : shareItems) {
				if (!li.checked) continue;
				idList.add(li.id);
			}
			
			if (idList.isEmpty()) {
				oFun.showMessage(this, StringRes.localize("您没有选择任何条目"));
				return;
			}
			// The delete request is sent only on confirm; the 396 reply re-enables the button.
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					long[] idList2 = StringUtil.toLongArray(idList);
					ViewUtil.setEnabled(v, false);
					JNIOmClient.SendDelObjShare(objId, idList2, isCompany);				
				}
			};
			oFun.showConfirm(this, null, StringRes.localize("确定要删除所有选择的条目吗？"), onClickListener);
			return;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		
		ListItem li = items.get(position);
		if (null == li) return;
		
		int type = li.type;
		StringRes.unused(type);
		
		// slip button row
		if (li.flags == 2)
			((SlipButton.OnSlipChangeListener) li.listener).onSlipChanged(li.view, !li.checked);
		
		// Type 1 opens the friend picker; type 11 share rows toggle their deletion mark.
		if (li.type == 1) 
			SingleCheckActivity.startFromItem(this, position, li);
		else if (li.type == 11)
		{
			li.checked = !li.checked;
			adapter.notifyDataSetChanged();			
		}
	}
	
	@Override
	public void onSlipChanged(View v, boolean checked) {
		ListItem li = ListItem.fromView(v);
		if (null == li) return;
		
		int type = li.type;
		li.checked = checked;
		StringRes.unused(type);		
		// Turning download off also clears upload and delete, so the mask never grants them
		// without download.
		if(type == 2)
		{
			allowDownload = checked;
			if (!checked)
			{
				allowUpload = false;
				allowDelete  = false;
			}
		}
		else if(type == 4 || 
				type == 3 || 
				type == 5)
		{
			// Type 4 is the upload switch and type 5 the delete switch; either one switched on
			// forces download on.
			if(type == 4)
				allowUpload = checked;
			else if(type == 5)
				allowDelete = checked;
			
			if(checked)
			{
				allowDownload = true;
			}			
		}
		
		rebuildItems();
	}
	
	@Override
	public void onCmdCallback(CmdEvent e) {

		int iCmdType = e.cmd;
		final int arg1 = e.arg1;
		final int arg2 = e.arg2;
		final long longValue = e.longValue;
		final int length = e.length;
		StringRes.unused(iCmdType, arg1, arg2, longValue, length);

		
		// Share list reply: each decoded entry is labelled with the matching friend nickname, or
		// "all friends" for id 0.
		if (iCmdType == 392) {
			
			shareItems.clear();
						
			VcUserObjShare[] lists = JNIODeco.decodeUserObjShareArray(longValue, length, arg1);
			FndList[] fndList = JNIOmClient.GetFndList(true, isCompany);
			
			if (lists == null) lists = new VcUserObjShare[0];
			if (fndList == null) fndList = new FndList[0];

			for (VcUserObjShare li : lists) {
				String s = String.valueOf(li.idFnd);
				for (FndList li2 : fndList) {
					if (li.idFnd != li2.idFnd) continue;
					
					s += StringRes.format("[%s]", StringUtil.decodeText(li2.strNick));
					break;
				}
				if (li.idFnd == 0) {
					s = StringRes.format("%d[%s]", li.idFnd, StringRes.localize("所有好友"));
				}
				
				s = StringRes.format("%s: %s\n%s: %s", StringRes.localize("ID号"), s,
						StringRes.localize("权限"), JNIOCommon.GetAttaSharePrivilegeTxt(li.iShareFlag));
				// Type 11 makes the row checkable in onItemClick; id holds the friend id that
				// Delete sends.
				ListItem li2 = new ListItem(s, 11);
				li2.flags = 131072;
				li2.id = li.idFnd;
				li2.shareFlag = li.iShareFlag;
				shareItems.add(li2);
			}
			
			rebuildItems();

			return;	
		} 
		else if (iCmdType == 394) {
			
			// Add finished: fetch the list again and release the Add button.
			JNIOmClient.SendGetObjShare(objId, isCompany);
			ViewUtil.setEnabled(toolLeftButton, true);	
			return;
		} 
		else if (iCmdType == 396) {
			
			// Delete finished: fetch the list again and release the Delete button.
			JNIOmClient.SendGetObjShare(objId, isCompany);		
			ViewUtil.setEnabled(toolRightButton, true);
			return;
		}
		else if (iCmdType == 406)
		{
			// The new path appears only when rebuildItems next runs.
			objPath = StringUtil.decodeText(JNIOmClient.GetSyncThreadParam(isCompany).strCurrentPath);
		}
	}

	public void rebuildItems() {
				
		// Row order: path, spacer, header, picker, download, upload, delete switches, spacer, list
		// header, then shareItems from position 9.
		items.clear();
		ListItem li;
		
		{
			String str = StringRes.format("%s:\n%s", StringRes.localize("云端路径"), objPath);
			items.add(li = new ListItem(str, -1));
			items.add(li = new ListItem("", -1));
		}
		
		items.add(li = new ListItem(StringRes.localize("权限设置"), -1));
		items.add(friendItem);

		items.add(li = new ListItem(StringRes.localize("下载权限"), 2));
		li.flags = 2;
		li.listener = this;
		// Switch states are copied from the flags on each rebuild so changes forced in
		// onSlipChanged are shown.
		li.checked = allowDownload;
		
		items.add(li = new ListItem(StringRes.localize("上传权限"), 4));
		li.flags = 2;
		li.listener = this;
		li.checked = allowUpload;
										
		items.add(li = new ListItem(StringRes.localize("删除权限"), 5));
		li.flags = 2;
		li.listener = this;
		li.checked = allowDelete;		
		
		items.add(li =new ListItem("", -1));
		items.add(li =new ListItem(StringRes.localize("已设置的权限列表"), -1));
		items.addAll(shareItems);
		
		adapter.notifyDataSetChanged();
	}

	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no object to edit, so onCreate finishes the activity.
		if (bundle == null) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}

		objId = bundle.getLong("idObj");
		objPath = bundle.getString("strPath");
		isCompany = bundle.getBoolean("bCompany");
		// A zero id or missing path also makes onCreate finish before any view or callback is set
		// up.
		if (objId == 0 || null == objPath) {
			LogUtil.log(this, "InitBundleData data error");
			return false;
		}
			
		return true;
	}

}
