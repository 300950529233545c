/*
 * Shows the members of one qun, whose id and company flag come from the intent extras, as a
 * checkable list, and sends invite, nickname-change, delete and quit requests for it through
 * JNIOmClient. onCreate builds the views, fills memberItems from the native qun detail, registers
 * for commands 546, 548, 550 and 552, and asks the client for the member list. onOmCmd then
 * refreshes the list or asks for it again, and onDestroy unregisters the same four commands.
 * Inviting goes through FndSelectActivity with request code 1002. The returned ids are filtered
 * against the current members and checked against the member limit before being sent.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class QunMemMgrActivity extends BaseActivity2 implements View.OnClickListener,
AdapterView.OnItemClickListener,CmdCallbackListener
{
	/**
	 * Set only by initBundleData and passed to every native call, so each call addresses the same
	 * qun on the same account side.
	 */
	boolean isCompany=false;
	long qunId;
	/**
	 * The adapter holds this same list object, so fillMemberList clears and refills it in place
	 * instead of replacing it.
	 */
	ArrayList<ListItem> memberItems = new ArrayList<>();
	
	ListItemAdapter adapter=null;
	TitleBar titleBar;
	ToolBarViews bottomBar; //窗口底部多个工具栏
	ListView listView;
	/**
	 * Carries the filtered invite ids from onActivityResult to the confirm callback
	 * sendAddMembers, which reads this field instead of a local.
	 */
	long[] selectedUserIds;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);//调用父函数
		
		// Checked before setContentView, so an activity with bad extras finishes without inflating
		// its layout.
		if( !initBundleData() )
		{
			finish();
			return;
		}
		setContentView(R.layout.list_title_tool_bar_m5);
		listView=(ListView)findViewById(R.id.listView_l);
		
		titleBar = new TitleBar(this);
		bottomBar = new ToolBarViews(this);
		
		initTexts();
		listView.setOnItemClickListener( this );
		titleBar.setListener(this,false);
		bottomBar.setListener( this );
		ViewUtil.setVisibility(bottomBar.extraLayout, View.GONE);
		adapter=new ListItemAdapter(this,memberItems);
		listView.setAdapter(adapter);
		
		// Shows whatever member data the client already holds before the network request below.
		reloadMembers();
		
		// Registered only after the adapter exists, because command 546 calls reloadMembers, which
		// uses the adapter; onDestroy unregisters with the same arguments.
		OmCmdCallback.SetCmdCallbackExt(546, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(548, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(550, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, true, 0, this, isCompany);
		
		// When the request cannot be sent, the list is rebuilt again from the local data.
		if(!JNIOmClient.SendGetQunMember(isCompany, true, qunId, false))
		{
			reloadMembers();
		}
		
		// Owner status is three-way. A value above 0 keeps invite, edit and delete and hides quit.
		// A value of 0 hides invite and delete, and also hides quit for company quns. A negative
		// value hides the whole toolbar.
		int qun_owner = JNIOmClient.IsQunOwner(isCompany, true, qunId);
		if(qun_owner > 0)
		{
			ViewUtil.setVisibility(bottomBar.quitLayout, View.GONE);
		}
		else if(qun_owner == 0)
		{
			if(isCompany)
			{
				ViewUtil.setVisibility(bottomBar.quitLayout, View.GONE);
			}
			ViewUtil.setVisibility(bottomBar.inviteLayout, View.GONE);
			ViewUtil.setVisibility(bottomBar.deleteLayout, View.GONE);
		}
		else
		{
			ViewUtil.setVisibility(bottomBar.toolbar, View.GONE);
		}
	}
	
	boolean initBundleData()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
		{
			LogUtil.log(this, "InitBundleData "+"bundle == null");
			return false;
		}
		
		// A missing key yields 0, which the check below rejects.
		qunId = bundle.getLong("lValud_idQun");
		isCompany = bundle.getBoolean("bCompany");
		
		if(qunId == 0)
		{
			LogUtil.log(this, "InitBundleData data error");
			return false;
		}
		
		return true;
	}
	
	void initTexts()
	{
		ViewUtil.setText(titleBar.titleText, StringRes.localize("成员管理"));
		//btnRt
		ViewUtil.setText(titleBar.rightButton, StringRes.localize("确定"));
		//底部
		ViewUtil.setText(bottomBar.inviteButton, StringRes.localize("邀请"));
		ViewUtil.setText(bottomBar.editButton, StringRes.localize("修改"));
		ViewUtil.setText(bottomBar.deleteButton, StringRes.localize("删除"));
		ViewUtil.setText(bottomBar.quitButton, StringRes.localize("退群"));
	}
	
	public void reloadMembers()
	{
		// With idExclude 0, only entries whose user id is 0 are skipped.
		fillMemberList(memberItems, 4096, isCompany, qunId, 0);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears itemList and rebuilds one item per member while holding the friend-list lock. Every
	 * return after LockFndList must call UnLockFndList, as the null-detail path does.
	 */
	public static void fillMemberList(ArrayList<ListItem> itemList,int item_Type,
			boolean bCompany, long idQun, long idExclude)
	{
		itemList.clear();
		JNIOmClient.LockFndList(true, bCompany);
		
		VcUserQunDetail uqd = JNIOmClient.GetQunDetail(bCompany, false, idQun);
		if(uqd == null)
		{
			JNIOmClient.UnLockFndList(true, bCompany);
			return;
		}
		
		for(int i = 0; i < uqd.nQmi; i++)
		{
			VcQunMemberInfo info = JNIOConvObj.MyGetQunMemberInfo(uqd.lpQmi, i);
			if(info == null)
				continue;
			if(info.idUser == idExclude)
				continue;
			
			String itemTxt;
			// Each item text has three lines: the member id (with an owner mark for the owner),
			// the qun nickname, and the location-sharing status text.
			if(uqd.uqi.idOwner == info.idUser)
			{
				itemTxt = StringRes.localize("成员") + ": " + info.idUser + "(" + StringRes.localize("群主") + ")" + "\n";
			}
			else
			{
				itemTxt = StringRes.localize("成员") + ": " + info.idUser + "\n";
			}
			itemTxt += StringRes.localize("群昵称") + ": " + DataUtil.toText(info.strName) + "\n";
			itemTxt += StringRes.localize("位置分享") + ": " + JNIOMultiLang.GetQunStaFlagTxt(info.iStaFlag);
			
			ListItem itemTmp = new ListItem();
			itemTmp.itemType = item_Type;
			itemTmp.text = itemTxt;
			itemTmp.id = info.idUser;
			// Stores the member info so the edit handler can cast it back from item.data.
			itemTmp.data = info;
			itemList.add(itemTmp);
		}
		
		JNIOmClient.UnLockFndList(true, bCompany);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 0 or more means ViewUtil consumed the result, so the request codes below are
		// skipped.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		
		Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
		if(bundle == null)
			return;
		
		switch(requestCode)
		{
			case 1002:
			{
				selectedUserIds = bundle.getLongArray("idUsers");
				// An empty or missing selection does nothing.
				if(selectedUserIds == null || selectedUserIds.length == 0)
					return;
				
				int iSelCnt = selectedUserIds.length;
				JNIOmClient.LockFndList(true, isCompany);
				
				VcUserQunDetail uqd = JNIOmClient.GetQunDetail(isCompany, false, qunId);
				if(uqd == null)
				{
					JNIOmClient.UnLockFndList(true, isCompany);
					oFun.showMessage(this, StringRes.localize("未知错误"));
					return;
				}
				
				int iAddCount = 0, iGoneAddNum = 0;
				ArrayList<Long> userCanAddIds = new ArrayList<>();
				//已在群里的成员不再邀请
				for(int i = 0; i < iSelCnt; i++)
				{
					int j = 0;
					for(; j < uqd.nQmi; j++)
					{
						VcQunMemberInfo info = JNIOConvObj.MyGetQunMemberInfo(uqd.lpQmi, j);
						if(info == null)
							continue;
						if(info.idUser == 0)
							continue;
						if(info.idUser == selectedUserIds[i])
						{
							iGoneAddNum++;
							break;
						}
					}
					if(j >= uqd.nQmi)
					{
						userCanAddIds.add(selectedUserIds[i]);
						iAddCount++;
					}
				}
				
				// The lock is released before any dialog is shown or request sent.
				JNIOmClient.UnLockFndList(true, isCompany);
				
				if(iAddCount <= 0)
				{
					oFun.showAlert(this, null, StringRes.localize("你所选择的成员都已经在群里, 没有需要邀请的新成员"));
					return;
				}
				
				// The field now holds only the new ids, so both send paths below invite the
				// filtered set.
				selectedUserIds = oFun.toLongArray(userCanAddIds.toArray(new Long[0]));
				
				// Any result of 0 or below blocks the invite. Exactly 0 shows the limit message; a
				// negative value shows an unknown error with the code.
				int iCanAdd = JNIOmClient.CanAddQunMember(isCompany, true, qunId, iAddCount);
				if(iCanAdd <= 0)
				{
					String strOmErr = StringRes.format("%s, %s", StringRes.localize("无法邀请成员"), StringRes.localize("将超出人数限制"));
					if(iCanAdd != 0)
						strOmErr = StringRes.formatArgs(StringRes.localize("未知错误[%1]"), iCanAdd);
					oFun.showMessage(this, strOmErr);
					return;
				}
				
				// When some ids were dropped, the user confirms first and the send happens in the
				// dialog callback. The break skips the direct send below.
				if(iGoneAddNum > 0)
				{
					oFun.showConfirm(this, null,  StringRes.formatArgs("%1,%2,%3",
							StringRes.formatArgs(StringRes.localizeCount("你选择了%1个成员", iSelCnt), iSelCnt),
							StringRes.formatArgs(StringRes.localizeCount("其中%1个已经在群里将自动忽略", iGoneAddNum), iGoneAddNum),
							StringRes.localize("确定要继续吗？")), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							sendAddMembers(dialog, which);
						}
					});
					break;
				}
				
				JNIOmClient.SendAddQunMember(isCompany, 0, qunId, selectedUserIds, null);
				
				break;
			}
		}		
	}
	
	private void sendAddMembers(DialogInterface dlg,int btnid)
	{
		JNIOmClient.SendAddQunMember(isCompany, 0, qunId, selectedUserIds, null);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v==titleBar.backButton)
		{
			finish();
		}
		else if( v==titleBar.rightButton )
		{
			return;
		}
		else
		{
			// Owner status is read again on each click, because member commands can change it
			// after onCreate.
			int qun_owner = JNIOmClient.IsQunOwner(isCompany, true, qunId);
			if(v == bottomBar.inviteButton)
			{
				if(qun_owner <= 0)
				{
					return;
				}
				
				// Compares the current member count only; the limit for the selected batch is
				// checked later by CanAddQunMember.
				if(memberItems.size() >= 100)
				{
					oFun.showAlert(this, null, StringRes.localize("已超过人员上限100，无法邀请"));
					return;
				}
				
				Bundle bundle = new Bundle();
				bundle.putInt("nFriendListUse", 4);
				bundle.putBoolean("bCompany",isCompany);
				bundle.putBoolean("bGoneMyComputer",true);//不能包含我的电脑
				
				ViewUtil.startForResult(this, FndSelectActivity.class, 1002, bundle);
			}
			else if(v == bottomBar.editButton)
			{
				// Owners and plain members may edit, but a plain member may change only their own
				// nickname, as checked below.
				if(qun_owner < 0)
				{
					return;
				}
				ArrayList<ListItem> listItems = ListItem.getSelected( memberItems );
				int iSelCnt=listItems.size();
				// Exactly one checked item is required, since the dialog edits a single nickname.
				if(iSelCnt!=1)
				{
					oFun.showMessage(this, StringRes.localize("请选择单个条目"));
					return;
				}
				
				VcQunMemberInfo qmi = DataUtil.castTo(listItems.get(0).data, VcQunMemberInfo.class);
				if(qmi == null)
				{
					return;
				}
				
				if(qun_owner == 0 && qmi.idUser != JNIOmClient.GetLoginUserIdExt(isCompany))
				{
					String strOmErr = StringRes.formatArgs(StringRes.localize("只能修改自己的%1"), StringRes.localize("昵称"));
					oFun.showMessage(this, strOmErr);
					return;
				}
				
				String strAskTitle = StringRes.localize("修改昵称");
				String strWarn = StringRes.localize("请输入昵称");
				String strText = DataUtil.toText(qmi.strName);
				
				// The lambda captures qmi, so the change goes to that member's qun and user id
				// even if the list reloads meanwhile.
				InputDialog.show(this, (newText)->
				{
					changeNick(qmi, newText);
				}, strAskTitle, strWarn, strText, null, null, 0);
			}
			else if(v == bottomBar.deleteButton)
			{
				if(qun_owner <= 0)
				{
					return;
				}
				
				// The login id is used to stop the owner from deleting themselves; 0 aborts
				// silently.
				long owner_id = JNIOmClient.GetLoginUserIdExt(isCompany);
				if(owner_id == 0)
				{
					return;
				}
				ArrayList<ListItem> listItems = ListItem.getSelected( memberItems );
				int iSelCnt=listItems.size();
				if(iSelCnt<=0)
				{
					oFun.showMessage(this, StringRes.localize("请至少选择1个条目"));
					return;
				}
				long[] ids=new long[iSelCnt];
				for(int i=0;i<iSelCnt;i++)
				{
					ListItem item=listItems. get(i);
					long id=item.id;
					// One selected owner id cancels the whole deletion, not just that entry.
					if(id == owner_id)
					{
						oFun.showMessage(this, StringRes.localize("群主不能删除自己"));
						return;
					}
					ids[i]=id;
				}
				// The confirm listener captures ids, so the deletion sends exactly the selection
				// made at click time.
				oFun.showConfirm(this, null, StringRes.formatArgs(StringRes.localizeCount("确定要删除选中的%1个成员吗？",iSelCnt),iSelCnt), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMembers(ids, dialog, which);
					}
				});
			}
			else if(v == bottomBar.quitButton)
			{
				// Only a plain member (status 0) may quit.
				if(qun_owner != 0)
				{
					return;
				}
				oFun.showConfirm(this, null, StringRes.localize("您确定要退群吗？"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quitQun(dialog, which);
					}
				});
			}
		}
	}
	
	private void changeNick(VcQunMemberInfo qmi, final String newNick)
	{
		JNIOmClient.SendChangeQunMemberNick(isCompany, true, qmi.idQun, qmi.idUser, newNick);
	}
	
	private void deleteMembers(long[] ids, DialogInterface dialog, int which)
	{
		JNIOmClient.SendDelQunMember(isCompany, qunId, ids);
	}
	
	private void quitQun(DialogInterface dialog, int which)
	{
		// Quitting is sent as a member deletion of the logged-in user's own id.
		long[] ids = {JNIOmClient.GetLoginUserIdExt(isCompany)};
		JNIOmClient.SendDelQunMember(isCompany, qunId, ids);
	}
	
	@Override
	protected void onDestroy()
	{
		// These four calls mirror the registrations in onCreate, so no callback reaches this
		// activity after it is destroyed.
		OmCmdCallback.SetCmdCallbackExt(546, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(548, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(550, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, false, 0, this, isCompany);
		super.onDestroy();
	}

	//ListView选中条目响应
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if(parent!=listView)
			return;
		
		
		ListItem item = memberItems.get(position);
		if(item == null)
		{
			return;
		}
		// The tag is only traced; the cast assumes it is a String or null.
		final String m=(String) item.tag;
		StringRes.trace(m);
		if(!AppContext.isAvailable(this))
		{
			return;
		}
		
		// Toggles the check flag that ListItem.getSelected reads for edit and delete.
		item.checked ^= true;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onOmCmd(CmdEvent omCmdEvent)
	{
		int iCmdId = omCmdEvent.cmdId;
		int wParam = omCmdEvent.wParam;
		int lParam = omCmdEvent.lParam;
		int iType = omCmdEvent.type;
		long sid = omCmdEvent.sid;
		StringRes.trace(iCmdId,wParam,lParam, sid,iType);
		switch(iCmdId)
		{
			// Command 546 rebuilds the list from local data. Commands 548, 550 and 552 request a
			// fresh member list instead.
			case 546:
			{
				reloadMembers();
				break;
			}
				
			case 548:
			case 550:
			case 552:
			{
				JNIOmClient.SendGetQunMember(isCompany, true, qunId, true);
				
				int qun_owner = JNIOmClient.IsQunOwner(isCompany, true, qunId);
				// After command 550, a user who is no longer the owner closes this screen with a
				// bClose result.
				if(iCmdId == 550 && qun_owner <= 0)
				{
					Bundle bundle = new Bundle();
					bundle.putBoolean("bClose", true);
					ViewUtil.finishWithResult(this, bundle);
				}
				break;
			}
		}
	}
}
