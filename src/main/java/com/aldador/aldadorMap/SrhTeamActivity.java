/*
 * Searches for a team by a typed id, lists the matches, and lets the user ask to join one. A key
 * entered through the ID row, or passed as iQrSrhQunId at start, goes to queryQun, which sends
 * command 539. The reply under 540 fills m_qunInfo and m_qunCount, and buildItems redraws. Tapping
 * a result row's action calls onListItemClick, which checks the share flags and current membership
 * before asking for a verification text and sending the join request, acknowledged under 548. The
 * callbacks and the team calls all take m_fndFlag, and onDestroy removes the callbacks added in
 * onCreate.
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

public class SrhTeamActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener,
		OnItemActionListener {

	TitleBar m_titleBar;
	ListView m_listView;
	long m_lLoginUserId;
	/**
	 * Passed unchanged to every callback registration and team call in this class, and never
	 * reassigned here.
	 */
	boolean m_fndFlag = false;
	/**
	 * Search mode taken from the search-type picker; queryQun handles 0 (numeric id) and 1 (raw
	 * bytes).
	 */
	int m_iSrhByType = 0;
	long m_qrQunId = 0;
	ArrayList<ListItem> m_listItems = new ArrayList<ListItem>();
	ListItemAdapter m_adapter = null;
	String m_strSrhKey, m_strSrhKeyLabel;
	/**
	 * Number of valid entries in m_qunInfo; buildItems loops up to this count rather than up to
	 * the list size.
	 */
	int m_qunCount;
	ArrayList<VcUserQunInfo> m_qunInfo = new ArrayList<VcUserQunInfo>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle bd = ViewUtil.getResultBundle(resultCode, data);
		if (bd == null)
			return;

		// Request code 12 matches the search-type row's id. The picked option's value becomes
		// m_iSrhByType, and the form is rebuilt to show it.
		if (requestCode == 12) {
			int nSelect = bd.getInt("nSelect"), iData = bd.getInt("iData");
			ListItem li = m_listItems.get(iData);
			if (li == null)
				return;

			li.selectIndex = nSelect;
			m_iSrhByType = li.getSelectedValue();
			buildItems();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == m_titleBar.backButton) {
			finish();
		} else if (v == m_titleBar.rightButton) {
			queryQun();
		}
	}

	void initToolbar() {
		String str = StringRes.get("查找队伍");
		ViewUtil.setText(m_titleBar.titleView, str);
		ViewUtil.setText(m_titleBar.rightButton, StringRes.get("查找"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_title_bar);
		
		Bundle bd = getIntent().getExtras();
		if(bd != null)
		{
			m_qrQunId = bd.getLong("iQrSrhQunId");
		}
		
		m_listView = (ListView) findViewById(R.id.listView_l);
		m_titleBar = new TitleBar(this);

		initToolbar();

		m_listView.setOnItemClickListener(this);
		m_titleBar.setClickListener(this, true);

		m_adapter = new ListItemAdapter(this, m_listItems);
		m_listView.setAdapter(m_adapter);
		m_lLoginUserId = JNIOmClient.GetLoginUserId();

		// Both callbacks are registered before the optional automatic search below, so the 540
		// handler is already in place.
		OmCmdCallback.SetCmdCallbackExt(540, true, 0,
				this, m_fndFlag);
		OmCmdCallback.SetCmdCallbackExt(548, true, 0,
				this, m_fndFlag);

		// A non-zero team id from the start extras becomes the search key and is searched right
		// away.
		if(m_qrQunId != 0)
		{
			m_strSrhKey = m_qrQunId + "";
			queryQun();
		}
		
		buildItems();
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(540, false, 0,
				this, m_fndFlag);
		OmCmdCallback.SetCmdCallbackExt(548, false,
				0, this, m_fndFlag);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != m_listView)
			return;

		ListItem li = m_listItems.get(position);
		if (li == null)
			return;

		int nId = li.itemId;
		StringRes.log(nId);

		// Every row action needs a logged-in user; a false result from checkLogin stops here.
		if (!AppContext.checkLogin(this))
			return;

		switch (nId) {
		case 13:
			showSearchInput(li);
			break;
		default:
			break;
		}
	}

	public void buildItems() {
		m_listItems.clear();

		ListItem li;

		li = new ListItem("", -1);
		m_listItems.add(li);

		OptionList opts = new OptionList();
		// Only option value 0 is offered here.
		opts.add(StringRes.get("按ID查找"), 0);

		li = new ListItem(StringRes.get("查找方式"), 12);
		li.flags = 32768;
		li.setOptionList(opts);
		li.selectValue(m_iSrhByType, 0);
		li.updateValue();
		m_listItems.add(li);

		m_strSrhKeyLabel = "ID";

		li = new ListItem(m_strSrhKeyLabel, 13) {
			@Override
			public void updateValue() {
				value = m_strSrhKey;
			}
		};
		li.flags = 32768;
		li.updateValue();
		m_listItems.add(li);

		li = new ListItem("", -1);
		m_listItems.add(li);

		for (int i = 0; i < m_qunCount; ++i) {
			VcUserQunInfo pQun = m_qunInfo.get(i);
			String strAdd, str1, str;
			// Bit 0x100 of iShareFlag picks the expiry text and bit 1 picks the join rule. For
			// example, 0x101 gives both the non-extendable and admin-only texts, and 0 gives
			// neither.
			boolean bExpire = (pQun.iShareFlag & 0x100) != 0;
			boolean bLimitAdd = (pQun.iShareFlag & 1) != 0;

			strAdd = StringRes.get(bLimitAdd ? "只允许管理员添加" : "允许任何人申请");
			str1 = StringRes.get(bExpire ? "不可延期" : "可延期");

			str = StringRes.get("序号") + ": " + (i + 1) + "\n";
			str += StringRes.get("队伍ID") + ": " + pQun.idQun
					+ "\n";
			str += StringRes.get("队长ID") + ": " + pQun.idOwner
					+ "\n";
			str += StringRes.get("队伍名称") + ": "
					+ DataUtil.bytesToString(pQun.strName) + "\n";
			str += StringRes.get("加队伍方式") + ": " + strAdd + "\n";
			str += StringRes.get("过期时间") + ": "
					+ TimeUtil.formatTime(
							pQun.tmLimit, "yyyy/mm/dd hh:mi") + " "
					+ str1 + "\n";
			str += StringRes
					.get("注意事项")
					+ ": " + StringRes.get("加入队伍后所有队员将能看到您的位置信息！");

			// Result rows carry the team id in dataId and the raw share flags in extraData, which
			// onListItemClick reads back through the listener set to this activity.
			li = new ListItem(14);
			li.flags = 512;
			li.imageRes = R.drawable.btn_img_addition;
			li.listener = this;
			li.text = str;
			li.dataId = pQun.idQun;
			li.extraData = pQun.iShareFlag;
			li.updateValue();
			m_listItems.add(li);
		}

		m_adapter.notifyDataSetChanged();
	}

	void showSearchInput(ListItem li) {
		String strV = li.value;

		InputDialog.showTextInput(this, str -> onDone(li, str), li.text,
				StringRes.format("%s:", StringRes.get("请输入")), strV, null, null, 1);
	}

	private void onDone(ListItem li, String str) {
		// An empty entry is ignored and keeps the previous key and results.
		if (str.isEmpty())
			return;
		m_strSrhKey = str;
		li.updateValue();
		m_adapter.notifyDataSetChanged();

		queryQun();
	}

	@Override
	public void onListItemClick(ArrayAdapter<?> l, int position, View v,
			ListItem li, Object sender) {
		long idQun = li.dataId;
		// Rows without a team id do nothing.
		if (idQun == 0)
			return;

		// Bit 1 of the flags copied from iShareFlag means only an admin can add members, so no
		// request is offered.
		boolean bLimitAdd = (li.extraData & 1) != 0;

		if (bLimitAdd) {
			oFun.showToast(this,
					StringRes.get("只允许管理员添加"));
			return;
		}

		// A non-null detail means the user is already in this team, so no request is sent.
		if (JNIOmClient.GetQunDetail(m_fndFlag, true, idQun) != null) {
			JNIOmClient.UnLockFndList(true, m_fndFlag);
			oFun.showAlert(this,
					null, StringRes.get("您已加入该队伍，不需要重复添加！"));
			return;
		}

		InputDialog.showTextInput(this, str -> sendAddMember(idQun, str), StringRes.get("验证信息"),
				StringRes.format("%s:", StringRes.get("请输入")), "", null, null, 0);
	}

	private void sendAddMember(long idQun, String str) {
		// The request adds only the logged-in user, hence the member count of 1.
		long lMember[] = { m_lLoginUserId };
		JNIOmClient.SendAddQunMember(m_fndFlag, 1, idQun,
				lMember, str);
	}

	void queryQun() {
		// A null key means nothing has been entered yet; an empty string never reaches here
		// because onDone rejects it.
		if (m_strSrhKey == null) {
			oFun.showToast(this,
					StringRes.get("搜索内容不能为空"));
			return;
		}
		byte[] ac = DataUtil.stringToBytes(m_strSrhKey);
		switch (m_iSrhByType) {
		case 0:
			// ID mode accepts only all-digit keys, which are parsed to a 64-bit value and sent
			// with sub-type 0; for example, "12345" is sent as 12345.
			if (!JNIOMapLib.IsAllNumber(ac)) {
				oFun.showToast(
						this,
						StringRes.format("ID%s",
								StringRes.get("必须全为数字")));
				return;
			}

			long lVal = JNIOCommon.hatoi64(ac);
			JNIOmClient.SendCmdLong(539, 0, lVal);
			break;

		case 1:
			JNIOmClient.SendCmdByte(539, 1, ac);
			break;

		// Unknown modes return before the button is disabled, so it stays usable.
		default:
			return;
		}

		// The search button stays disabled until a 540 reply re-enables it.
		ViewUtil.setEnabled(m_titleBar.rightButton, false);
	}

	@Override
	public void onCmdResult(CmdEvent event) {

		int nCmd = event.cmd;
		int nMax = event.max;
		int nIndex = event.index;
		int nSize = event.size;
		long lDataHandle = event.dataHandle;

		StringRes.log(nCmd, nMax, nIndex, lDataHandle, nSize);

		if (nCmd == 540) {
			ViewUtil.setEnabled(m_titleBar.rightButton, true);
			// The count is reset before nMax is checked, so a negative nMax hides all rows even
			// though m_qunInfo is not cleared; only an nMax of 0 shows the no-team toast.
			m_qunCount = 0;
			if (nMax > 0) {
				m_qunCount = nMax;
				m_qunInfo.clear();
				int i;
				for (i = 0; i < nMax; ++i) {
					VcUserQunInfo info = JNIOConvObj.MyGetQunInfo(
							lDataHandle, i);
					m_qunInfo.add(info);
				}
			} else if (nMax == 0) {
				oFun.showToast(this,
						StringRes.get("没有找到队伍"));
			}

			buildItems();
		} else if (nCmd == 548) {
			// A 548 reply only shows a toast; the list is not rebuilt.
			oFun.showToast(this, StringRes.get("请求已发送"));
		}

	}
}
