/*
 * Lets the user grant a friend, or all friends, download, upload and delete rights on attachments,
 * and lists the rights already granted. onCreate builds a friend picker row, registers for three
 * native command replies and asks for the current share list; the list reply fills shareItems,
 * which rebuildItems places below the fixed rows. The three allow flags mirror the switch rows and
 * become a bit mask when Add is pressed, while Delete sends the ids of checked list rows after a
 * confirm. Each add or delete reply asks for the list again and re-enables its button; onDestroy
 * removes the callbacks onCreate registered.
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

/** 附件分享设置 */
public class CloudAttaShareSetActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, SlipButton.OnSlipChangeListener {
	TextView 	titleText;
	Button 		leftButton;
	Button 		rightButton;
	ListView 	listView;
	Button 		toolLeftButton;
	Button 		toolRightButton;	

	/**
	 * Read from the "bCompany" extra and passed to every native request and callback registration
	 * in this class.
	 */
	boolean		isCompany = false;
	/**
	 * Rows shown by the adapter; rebuildItems refills it from scratch, so list positions and
	 * onActivityResult's iData index straight into it.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	/**
	 * One row per share from the last 384 reply; its checked state marks rows for deletion.
	 */
	ArrayList<ListItem> shareItems = new ArrayList<ListItem>();
	
	/**
	 * Kept across rebuilds so the picker's selection survives each call to rebuildItems.
	 */
	ListItem	friendItem = null;
	
	/**
	 * Switch states; onSlipChanged keeps download on whenever upload or delete is on.
	 */
	boolean	   allowDownload = false;
	boolean	   allowUpload = false;
	boolean	   allowDelete = false;
	/**
	 * Friend id the next Add applies to; 0 matches the "all friends" option at picker index 0.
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

		// Parallel lists: index 0 is "all friends" with id 0, then one entry per friend, so friend
		// 1001 shows as "1001[nick]" with id 1001 at the same index.
		ArrayList<String> options = new ArrayList<String>();
		ArrayList<Long> optionIds = new ArrayList<Long>();
		
		options.add(StringRes.localize("所有好友"));
		optionIds.add(0L);
		
		FndList[] fndList = JNIOmClient.GetFndList(true, isCompany);
		// A null friend list is treated as empty, leaving only the "all friends" option.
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
		
		// 384: share list data, 386: add share reply, 388: delete share reply
		OmCmdCallback.SetCmdCallbackExt(384, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(386, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(388, true, 0, this, isCompany);

		// Fixed rows show at once; the share section stays empty until the 384 reply arrives.
		rebuildItems();
		
		JNIOmClient.SendGetObjAttaShare(isCompany);
	}

	void applyTexts() {
		ViewUtil.setText(titleText, StringRes.localize("附件分享设置"));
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
		OmCmdCallback.SetCmdCallbackExt(384, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(386, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(388, false, 0, this, isCompany);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means the shared helper already consumed this result.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (null == bundle) return;
		
		// Reply from the picker opened by SingleCheckActivity.startFromItem: nSelect is the chosen
		// option, iData the row index in items.
		if (requestCode == 1) {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			
			ListItem li2 = items.get(iData);
			if (null == li2) return;
			
			li2.selectIndex = nSelect;
			li2.refresh();
			
			// Keeps selectedId in step with the picker so the next Add targets the newly chosen
			// friend.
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
			// Example: download and upload on, delete off gives 1 | 4 = 5; upload without download
			// cannot occur because onSlipChanged forces download on.
			if (allowUpload) shareFlag |= 4;
			if (allowDelete) shareFlag |= 8;
						
			// The shown list is emptied now and refilled when the 386 reply triggers a fresh list
			// request.
			shareItems.clear();
			rebuildItems();
			
			// Stays disabled until the 386 reply re-enables it, so repeated taps cannot send the
			// request twice.
			ViewUtil.setEnabled(v, false);
			JNIOmClient.SendSetAttaShare(selectedId, shareFlag, isCompany);
			return;
		}
		else if (v == toolRightButton) {
					
			if(shareItems.isEmpty())
				return;
			
			// Only checked share rows contribute their friend id; an "all friends" row contributes
			// id 0.
			final ArrayList idList = new ArrayList();
			for (ListItem li : shareItems) {
				if (!li.checked) continue;
				idList.add(li.id);
			}
			
			if (idList.isEmpty()) {
				oFun.showMessage(this, StringRes.localize("您没有选择任何条目"));
				return;
			}
			// The delete request goes out only after the user confirms; the button is re-enabled
			// by the 388 reply.
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					long[] idList2 = StringUtil.toLongArray(idList);
					ViewUtil.setEnabled(v, false);
					JNIOmClient.SendDelObjAttaShare(idList2, isCompany);				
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
		
		// slip button row
		if (li.flags == 2)
			((SlipButton.OnSlipChangeListener) li.listener).onSlipChanged(li.view, !li.checked);
		
		int type = li.type;
		StringRes.unused(type);
		
		// Type 1 is the friend picker row; type 11 rows are share entries whose checked state
		// marks them for deletion.
		if (li.type == 1) 
			SingleCheckActivity.startFromItem(this, position, li);
		else if (li.type == 11)
		{
			li.checked = !li.checked;
			adapter.notifyDataSetChanged();			
		}
	}

	public void rebuildItems() {
				
		// Row order is fixed: header, picker, download, upload, delete switches (types 2 to 4),
		// spacer, list header, then shareItems from position 7.
		items.clear();
		ListItem li;
		items.add(li = new ListItem(StringRes.localize("权限设置"), -1));
		items.add(friendItem);

		items.add(li = new ListItem(StringRes.localize("下载权限"), 2));
		li.flags = 2;
		li.listener = this;
		// Switch states are copied from the flags on every rebuild, so changes forced in
		// onSlipChanged show on screen.
		li.checked = allowDownload;
		
		items.add(li = new ListItem(StringRes.localize("上传权限"), 3));
		li.flags = 2;
		li.listener = this;
		li.checked = allowUpload;
										
		items.add(li = new ListItem(StringRes.localize("删除权限"), 4));
		li.flags = 2;
		li.listener = this;
		li.checked = allowDelete;
		
		items.add(li = new ListItem("", -1));
		items.add(li =new ListItem(StringRes.localize("已设置的权限列表"), -1));
		
		items.addAll(shareItems);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSlipChanged(View v, boolean checked) {
		ListItem li = ListItem.fromView(v);
		if (null == li) return;
		
		int type = li.type;
		li.checked = checked;
		StringRes.unused(type);
		
		// Example: turning delete on while download is off sets allowDownload true; turning
		// download off afterwards clears both upload and delete.
		if(type == 2)
		{
			allowDownload = checked;
			if (!checked)
			{
				allowUpload = false;
				allowDelete  = false;
			}
		}
		else if(type == 3)
		{
			allowUpload = checked;
			if(checked)
			{
				allowDownload = true;
			}
		}
		else if(type == 4)		
		{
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

		
		// Share list reply: the raw data is decoded and each entry labelled with its friend
		// nickname where one is found.
		if (iCmdType == 384) {
			
			shareItems.clear();
						
			VcUserAttaShare[] lists = JNIODeco.decodeUserAttaShareArray(longValue, length, arg1);
			FndList[] fndList = JNIOmClient.GetFndList(true, isCompany);
			
			if (lists == null) lists = new VcUserAttaShare[0];
			if (fndList == null) fndList = new FndList[0];

			for (VcUserAttaShare li : lists) {
				String s = String.valueOf(li.idFnd);
				for (FndList li2 : fndList) {
					if (li.idFnd != li2.idFnd) continue;
					
					s += StringRes.format("[%s]", StringUtil.decodeText(li2.strNick));
					break;
				}
				// Id 0 always gets the "all friends" label, replacing any nickname match.
				if (li.idFnd == 0) {
					s = StringRes.format("%d[%s]", li.idFnd, StringRes.localize("所有好友"));
				}
				
				// Each row shows the id label on one line and the privilege text for its share
				// flag on the next.
				s = StringRes.format("%s: %s\n%s: %s", StringRes.localize("ID号"), s,
						StringRes.localize("权限"), JNIOCommon.GetAttaSharePrivilegeTxt(li.iShareFlag));
				ListItem li2 = new ListItem(s, 11);
				li2.flags = 131072;
				li2.id = li.idFnd;
				li2.shareFlag = li.iShareFlag;
				shareItems.add(li2);
			}
			
			rebuildItems();

			return;	
		} else if (iCmdType == 386) {
			
			JNIOmClient.SendGetObjAttaShare(isCompany);
			ViewUtil.setEnabled(toolLeftButton, true);	
			return;
		} else if (iCmdType == 388) {
			JNIOmClient.SendGetObjAttaShare(isCompany);
			ViewUtil.setEnabled(toolRightButton, true);	
			return;
		}
	}

	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		// Missing extras leave isCompany false and still let the activity open.
		if (bundle == null) return true;

		isCompany = bundle.getBoolean("bCompany");

		return true;
	}

}
