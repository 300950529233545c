/*
 * Shows the members of one team or group, identified by the id and company flag from the launching
 * intent, as a checkable list, and sends the native client's invite, edit, delete and quit
 * requests. onCreate registers this activity for four command ids, and onDestroy unregisters them.
 * onCmdNotify then either rebuilds the list from the native detail or asks for fresh member data.
 * The owner status from IsQunOwner decides which toolbar buttons are visible and which actions
 * onClick allows. Invite and edit go through child activities whose results come back in
 * onActivityResult.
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

public class TeamMemMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,
		CmdCallbackListener {
	/**
	 * Request codes that onActivityResult uses to tell the friend-picker result from the
	 * member-edit result.
	 */
	static final int REQ_AddFndList = 1002;
	static final int REQ_UpdateMemberInfo = 1003;

	boolean isCompany;
	long qunId;
	TitleBar titleBar;
	ToolBarViews toolBar;
	ListView listView;
	ArrayList<ListItem> members = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * Holds the picked user ids between onActivityResult and the confirm dialog. It is filtered in
	 * place, so addMembersConfirmed only sends ids that are not already members.
	 */
	long[] selectedUserIds;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a bundle or with a zero team id, the activity closes before any view is built or
		// any callback is registered.
		if (!initBundleData()) {
			this.finish();
			return;
		}
		setContentView(R.layout.list_title_tool_bar_m5);

		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		toolBar = new ToolBarViews(this);
		initTexts();

		listView.setOnItemClickListener(this);
		titleBar.init(this, false);
		toolBar.init(this);
		ViewUtil.setVisibility(toolBar.spareButton, View.GONE);
		adapter = new ListItemAdapter(this, members);
		listView.setAdapter(adapter);

		refreshMemberList();

		// Registered after the adapter exists, because a notification calls refreshMemberList,
		// which uses the adapter. onDestroy must unregister the same four ids.
		OmCmdCallback.SetCmdCallbackExt(546, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(548, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(550, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, true, 0, this, isCompany);

		if (!JNIOmClient.SendGetQunMember(isCompany, true, qunId, false)) {
			refreshMemberList();
		}

		// A positive status keeps the owner buttons. Zero hides them, and for companies also the
		// member button. A negative status hides the whole member bar.
		int nStatus = JNIOmClient.IsQunOwner(isCompany, true, qunId);
		if (nStatus > 0) {
			ViewUtil.setVisibility(toolBar.memberButton, View.GONE);
		} else if (nStatus == 0) {
			if (isCompany)
				ViewUtil.setVisibility(toolBar.memberButton, View.GONE);
			ViewUtil.setVisibility(toolBar.ownerButton, View.GONE);
			ViewUtil.setVisibility(toolBar.ownerExtraButton, View.GONE);
		} else {
			ViewUtil.setVisibility(toolBar.memberBar, View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(546, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(548, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(550, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(552, false, 0, this, isCompany);
		super.onDestroy();
	}

	boolean initBundleData() {
		Bundle b = this.getIntent().getExtras();
		if (null == b) {
			LogUtil.log(this,"InitBundleData bundle == null");
			return false;
		}
		// A missing key yields 0, which the check below rejects.
		qunId = b.getLong("lValud_idQun");
		isCompany = b.getBoolean("bCompany");

		if (qunId == 0) {
			LogUtil.log(this,"InitBundleData data error");
			return false;
		}

		return true;
	}

	void initTexts() {
		ViewUtil.setText(titleBar.title, StringRes.get("成员管理"));
		ViewUtil.setText(titleBar.ok, StringRes.get("确定"));
		ViewUtil.setText(toolBar.inviteButton, StringRes.get("邀请"));
		ViewUtil.setText(toolBar.modifyButton, StringRes.get("修改"));
		ViewUtil.setText(toolBar.deleteButton, StringRes.get("删除"));
		ViewUtil.setText(toolBar.quitButton, StringRes.get("退出队伍"));
	}

	/**
	 * Always clears the list first, so a missing team detail leaves it empty. The native friend
	 * list stays locked while member records are read, and the lock is released on both return
	 * paths.
	 */
	static public void fillMemberList(ArrayList<ListItem> members, int nClass, boolean bCompany, long qunId, long me) {
		members.clear();
		JNIOmClient.LockFndList(true, bCompany);
		VcUserQunDetail pQunUser = JNIOmClient.GetQunDetail(bCompany, false, qunId);
		if (pQunUser == null) {
			JNIOmClient.UnLockFndList(true, bCompany);
			return;
		}

		for (int i = 0; i < pQunUser.nQmi; i++) {
			VcQunMemberInfo stMember = JNIOConvObj.MyGetQunMemberInfo(pQunUser.lpQmi, i);
			if (stMember == null)
				continue;
			// Members whose id equals me are skipped. refreshMemberList passes 0, so every member
			// with a non-zero id is listed.
			if (stMember.idUser == me)
				continue;

			String text = "";
			// Builds one multi-line entry, for example the member line with id and optional owner
			// mark, then the nickname line, then the location-sharing line.
			if (pQunUser.uqi.idOwner == stMember.idUser) {
				text += StringRes.get("成员");
				text += ": " + stMember.idUser + "(" + StringRes.get("队长") + ")\n";
			} else {
				text += StringRes.get("成员");
				text += ": " + stMember.idUser + "\n";
			}
			text += StringRes.get("群昵称") + ": " + DataUtil.toText(stMember.strName) + "\n";

			text += StringRes.get("位置分享") + ": ";
			// A zero flag uses the fixed pause text. Any other flag takes its text from the native
			// language table.
			if (stMember.iStaFlag == 0) // 没分享
				text += StringRes.get("暂停分享");
			else
				text += JNIOMultiLang.GetQunStaFlagTxt(stMember.iStaFlag);

			ListItem item = new ListItem();
			item.type = nClass;
			item.text = text;
			item.id = stMember.idUser;
			item.data = stMember;
			members.add(item);
		}
		JNIOmClient.UnLockFndList(true, bCompany);
	}

	public void refreshMemberList() {
		fillMemberList(members, 4096, isCompany, qunId, 0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.back) {
			finish();
		} else if (v == titleBar.ok) {
		} else {
			// Owner status is re-read on every click, so permissions follow changes made since
			// onCreate.
			int nStatus = JNIOmClient.IsQunOwner(isCompany, true, qunId);
			if (v == toolBar.inviteButton) { // 邀请
				if (nStatus <= 0)
					return;
				Bundle b = new Bundle();
				b.putInt("nFriendListUse", 4);
				b.putBoolean("bCompany", isCompany);
				b.putBoolean("bGoneMyComputer", true);
				ViewUtil.startActivityForResult(this, FndSelectActivity.class, REQ_AddFndList, b);
			} else if (v == toolBar.modifyButton || v == toolBar.deleteButton) {
				// Selection comes from the checked flags that onItemClick toggles.
				ArrayList<ListItem> select = ListItem.getChecked(members);
				int selCount = select.size();
				if (v == toolBar.modifyButton) { // 修改
					// Editing needs a positive status. Zero shows an alert, and exactly one row
					// must be checked.
					if (nStatus < 0)
						return;
					if (nStatus == 0) {
						oFun.showAlert(this, null, StringRes.get("仅允许队长修改成员信息"));
						return;
					}
					if (selCount != 1) {
						oFun.showMessage(this, StringRes.get("请选择单个条目"));
						return;
					}
					VcQunMemberInfo stInfo = DataUtil.castAs(select.get(0).data, VcQunMemberInfo.class);
					if (stInfo == null)
						return;
					if (nStatus == 0 && stInfo.idUser != JNIOmClient.GetLoginUserIdExt(isCompany)) {
						oFun.showMessage(this, StringRes.format(StringRes.get("只能修改自己的%1"), StringRes.get("信息")));
						return;
					}
					Bundle b = new Bundle();
					b.putSerializable("oQunMemerInfo", stInfo);
					ViewUtil.startActivityForResult(TeamMemMgrActivity.this, TeamMemberSetActivity.class, REQ_UpdateMemberInfo, b);
				} else if (v == toolBar.deleteButton) { // 删除
					if (nStatus <= 0)
						return;
					long lMyUserId = JNIOmClient.GetLoginUserIdExt(isCompany);
					if (lMyUserId == 0)
						return;

					// Deletion needs a positive status and a known login id. The whole request is
					// aborted if the caller's own id is among the checked rows.
					if (selCount <= 0) {
						oFun.showMessage(this, StringRes.get("请至少选择1个条目"));
						return;
					}

					long[] selects = new long[selCount];
					for (int i = 0; i < selCount; i++) {
						long idUser = select.get(i).id;
						if (idUser == lMyUserId) {
							oFun.showMessage(this, StringRes.get("队长不能删除自己"));
							return;
						}
						selects[i] = idUser;
					}

					// The id array is captured by the lambda, so later checkbox changes do not
					// alter what the dialog deletes.
					DialogInterface.OnClickListener l = (dialog, which) -> {
						deleteMembersConfirmed(selects, dialog, which);
					};

					String txt = StringRes.format(StringRes.plural("确定要删除选中的%1个成员吗？", selCount), selCount);
					oFun.showConfirm(this, null, txt, l);
				}
			} else if (v == toolBar.quitButton) { // 退出队伍
				// Quitting is offered only when the status is exactly 0, the case where owner
				// buttons are hidden.
				if (nStatus != 0)
					return;
				DialogInterface.OnClickListener l = (dialog, which) -> {
					quitTeamConfirmed(dialog, which);
				};
				oFun.showConfirm(this, null, StringRes.get("您确定要退出该队伍吗？"), l);
			}

		}
	}

	private void quitTeamConfirmed(DialogInterface dialog, int which) {
		// Quitting is sent as a member deletion containing only the caller's own id.
		long[] selects = { JNIOmClient.GetLoginUserIdExt(isCompany) };
		JNIOmClient.SendDelQunMember(isCompany, qunId, selects);
	}

	private void deleteMembersConfirmed(long[] users, DialogInterface dialog, int which) {
		JNIOmClient.SendDelQunMember(isCompany, qunId, users);
	}

	private void addMembersConfirmed(DialogInterface dialog, int which) {
		// Sends whatever selectedUserIds holds at confirm time, which is the filtered array set in
		// onActivityResult.
		JNIOmClient.SendAddQunMember(isCompany, 0, qunId, selectedUserIds, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			ListItem item = members.get(position);
			if (item == null)
				/* 条目无效 */
				return;
			StringRes.keep(item.tag);
			if (!AppContext.canOperate(this)) {
				return;
			}
			// Toggling happens only when AppContext allows operation, and the adapter is then told
			// to redraw the checkbox.
			item.checked = !item.checked;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCmdNotify(CmdEvent evt) {
		int nMsg = evt.msg, wParam = evt.wParam, nStatus = evt.status;
		int nExtra = evt.extra;
		long lParam = evt.lParam;
		StringRes.keep(nMsg, wParam, nStatus, lParam, nExtra);

		// 546 rebuilds from local data. 548, 550 and 552 re-request members from the client,
		// passing true as the last argument, unlike onCreate.
		if (nMsg == 546) {
			refreshMemberList();
		} else if (nMsg == 548
				|| nMsg == 550
				|| nMsg == 552
		) {
			JNIOmClient.SendGetQunMember(isCompany, true, qunId, true);

			int nOwner = JNIOmClient.IsQunOwner(isCompany, true, qunId);
			// For 550, losing a positive owner status closes this screen with bClose set in the
			// result bundle.
			if (nMsg == 550 && nOwner <= 0) {
				Bundle b = new Bundle();
				b.putBoolean("bClose", true);
				ViewUtil.finishWithResult(this, b);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that ViewUtil handles itself stop here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (b == null)
			return;

		if (requestCode == REQ_AddFndList) { // 邀请群成员
			selectedUserIds = b.getLongArray("idUsers");
			if (selectedUserIds == null || selectedUserIds.length == 0)
				return;

			int total = selectedUserIds.length;
			JNIOmClient.LockFndList(true, isCompany);
			VcUserQunDetail pQunUser = JNIOmClient.GetQunDetail(isCompany, false, qunId);
			if (pQunUser == null) {
				JNIOmClient.UnLockFndList(true, isCompany);
				oFun.showMessage(this, StringRes.get("未知错误"));
				return;
			}

			ArrayList<Long> validAdd = new ArrayList<Long>();
			int nAdd = 0;
			int nAlready = 0;

			// Each picked id is compared against all current members. For example, picks [5,7,9]
			// against members {7} give nAlready=1, nAdd=2 and validAdd=[5,9]. Members that are
			// null or have id 0 are ignored in the comparison.
			for (int k = 0; k < total; k++) {
				int i;
				for (i = 0; i < pQunUser.nQmi; i++) {
					VcQunMemberInfo stMember = JNIOConvObj.MyGetQunMemberInfo(pQunUser.lpQmi, i);
					if (stMember == null || stMember.idUser == 0)
						continue;
					if (stMember.idUser == selectedUserIds[k]) {
						nAlready++;
						break;
					}
				}
				// The inner loop ran to the end without a break, so no member matched this pick.
				if (i >= pQunUser.nQmi) {
					validAdd.add(selectedUserIds[k]);
					nAdd++;
				}
			}
			JNIOmClient.UnLockFndList(true, isCompany);

			if (nAdd <= 0) {
				oFun.showAlert(this, null, StringRes.get("你所选择的成员都已经在队伍中, 没有需要邀请的新成员"));
				return;
			}
			// The list is replaced only after the lock is released, and only when at least one new
			// id remains.
			selectedUserIds = oFun.toLongArray(validAdd.toArray(new Long[0])); // 转为数组

			// Only the new ids count against the limit. A result of 0 shows the two-part refusal
			// text, and a negative result shows the formatted error text with its code.
			int error = JNIOmClient.CanAddQunMember(isCompany, true, qunId, nAdd);
			if (error <= 0) {
				String s = StringRes.formatStd("%s, %s", StringRes.get("无法邀请成员"), StringRes.get("将超出人数限制"));
				if (error != 0) {
					s = StringRes.format(StringRes.get("未知错误[%1]"), error);
				}

				oFun.showMessage(this, s);
				return;
			}

			// If some picks were already members, the user must confirm before the filtered ids
			// are sent. Otherwise they are sent at once.
			if (nAlready > 0) {
				DialogInterface.OnClickListener l = (dialog, which) -> {
					addMembersConfirmed(dialog, which);
				};
				String text1 = StringRes.format(StringRes.plural("你选择了%1个成员", total), total);
				String text2 = StringRes.format(StringRes.plural("其中%1个已经在队伍中将自动忽略", nAlready), nAlready);
				String text3 = StringRes.get("确定要继续吗？");
				String string = StringRes.format("%1,%2", text1, StringRes.formatStd("%s, %s", text2, text3));
				oFun.showConfirm(this, null, string, l);
			} else {
				JNIOmClient.SendAddQunMember(isCompany, 0, qunId, selectedUserIds, null);
			}
		} else if (requestCode == REQ_UpdateMemberInfo) {
			// The team id comes from the returned member record, not from qunId.
			VcQunMemberInfo pInfo = (VcQunMemberInfo) b.getSerializable("oQunMemerInfo");
			if (pInfo != null) {
				JNIOmClient.SendChangeTeamMemberInfo(pInfo.idQun, pInfo.idUser, pInfo);
			}
		}
	}
}
