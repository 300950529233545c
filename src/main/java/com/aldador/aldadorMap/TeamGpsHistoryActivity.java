/*
 * Lets the user pick a team, one member or all, and a time range, asks the native client for that
 * team's stored positions, and lists each returned point as a checkable row. From that list a
 * single point can be centred on the map, or the points can be exported as a track. The filter
 * rows and the point rows share displayItems, which rebuildItems regenerates from teamId, userId,
 * startTime, endTime and historyPoints. queryHistory sends command 576 and disables the buttons;
 * onCmdResult receives the reply, fills historyPoints and enables them again. Before leaving for
 * the map, showOnMap stores this state in AppContext.MapSettings, and restorePendingData in
 * onCreate reads it back so the list returns as it was.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.aldador.aldadorLib.ConfirmCallback;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TeamGpsHistoryActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener,
		CountdownTimer.Callback {
	Button locateButton;
	Button invertButton;
	Button exportButton;
	TitleBar toolBar;
	ListView listView;
	
	long teamId;
	long userId;

	int startTime;
	int endTime;

	/**
	 * Rows shown by the adapter: a header, the four filter rows of types 12 to 15, then the
	 * entries of historyPoints. rebuildItems clears and refills this list in place, so the adapter
	 * created in onCreate keeps pointing at the same list.
	 */
	ArrayList<ListItem> displayItems = new ArrayList<ListItem>();

	ListItemAdapter adapter = null;

	/**
	 * Holds one row of type 21 per returned point. Each row carries its VcQunHisStaGet in data and
	 * a checked flag that locate, invert and export read.
	 */
	ArrayList<ListItem> historyPoints = new ArrayList<ListItem>();

	/**
	 * Scroll bookkeeping for onTick: scrollCount grows on every onScroll call, and lastScrollCount
	 * snapshots it when the list goes idle, so equal values mean there has been no scrolling since
	 * then.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int lastScrollCount = 0;
	int updateCount = 0;
	CountdownTimer timer = new CountdownTimer(this);

	/**
	 * Called from the time picker. The row type picks the target field: 14 writes startTime and
	 * any other type writes endTime. The overriding refreshText then reformats the row from the
	 * field just written.
	 */
	private void updateTime(int itemIdx, ListItem li, int tm_sec) {
		if (itemIdx == 14)
			startTime = tm_sec;
		else
			endTime = tm_sec;

		li.refreshText();
		adapter.notifyDataSetChanged();
	}

	void setButtonTexts() {
		ViewUtil.setText(toolBar.titleView, StringRes.translate("\u67e5\u770b\u5386\u53f2\u4f4d\u7f6e"));

		ViewUtil.setText(toolBar.rightButton, StringRes.translate("\u67e5\u8be2"));
		ViewUtil.setText(locateButton, StringRes.translate("\u5b9a\u4f4d"));
		ViewUtil.setText(invertButton, StringRes.translate("\u53cd\u9009"));
		ViewUtil.setText(exportButton, StringRes.translate("\u5bfc\u51fa\u8f68\u8ff9"));
	}

	/**
	 * The range must be strictly increasing, so a start of 1000 with an end of 1000 is rejected
	 * before anything is sent.
	 */
	void queryHistory() {
		if (startTime >= endTime) {
			oFun.showMessageBox(this, null,
					StringRes.translate("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ec8\u6b62\u65f6\u95f4"));
			return;
		}

		// Both filter rows are added by rebuildItems; the query is skipped silently if either is
		// not found.
		ListItem itemTeam = ListItem.findByType(displayItems, 12);
		ListItem itemUser = ListItem.findByType(displayItems, 13);
		if (itemUser == null || itemTeam == null)
			return;
		// userId is read from the member row at query time, and 0 is the leading all-members
		// choice. teamId is already kept current by rebuildItems and onActivityResult.
		userId = itemUser.getSelValue();
		if (teamId == 0) {
			oFun.showToast(this,
					StringRes.translate("\u8bf7\u9009\u62e9\u4e00\u4e2a\u6709\u6548\u7684\u961f\u4f0d"));
			return;
		}

		// The reply arrives through onCmdResult for command 576. The buttons stay disabled until
		// then, so a second query, a locate or an export cannot start on stale points.
		JNIOmClient.SendCmdSrhQunHisSta(teamId, 1000,
				startTime, endTime, userId);

		setButtonsEnabled(false);
	}

	/**
	 * Packs the current query and result under fixed keys, which restorePendingData reads back
	 * with the same names and types: Long ids, Integer times and the ArrayList of rows. A mismatch
	 * in a key or a boxed type on one side makes the restore return null.
	 */
	void showOnMap() {
		Map<String, Object> m = new HashMap<String, Object>();

		m.put("m_idUser", userId);
		m.put("m_idTeam", teamId);

		m.put("m_arrPoint", historyPoints);
		m.put("m_tmStart", startTime);
		m.put("m_tmEnd", endTime);

		ListItem li = new ListItem();
		li.saveKey = "SrhSrvGpsTrackActivity";
		li.data = m;

		// Kept so that onCreate can scroll back to the same row when the screen is rebuilt from
		// this state.
		li.scrollPos = listView.getFirstVisiblePosition();

		Bundle bundle = getIntent().getExtras();
		AppContext.MapSettings.saveReturnState(this.getClass(), bundle, li);
	}

	/**
	 * Exports all points when none are checked, and only the checked ones otherwise; bSel is true
	 * in the first case. Rows whose data is not a VcQunHisStaGet are skipped.
	 */
	void exportTracks() {
		boolean bSel = ListItem.countSelected(historyPoints) == 0;

		ArrayList<VcQunHisStaGet> listTrack = new ArrayList<VcQunHisStaGet>();
		for (ListItem li : historyPoints) {
			if (!bSel && !li.checked)
				continue;

			VcQunHisStaGet sta = StringUtil.cast(li.data, VcQunHisStaGet.class);
			if (sta != null)
				listTrack.add(sta);
		}

		VcQunHisStaGet[] pTrack = listTrack
				.toArray(new VcQunHisStaGet[listTrack.size()]);
		boolean bFailed = true;
		// The loop body runs at most once. Its break jumps to the failure toast when the array is
		// empty or when fewer than one track was created.
		while (pTrack != null && pTrack.length > 0) {
			int iCnt = JNIOMapSrv.CreateTeamObjMapTrack(pTrack, true, true);

			if (iCnt < 1)
				break;
			oFun.showMessageBox(this, null,
					StringRes.replaceArg(StringRes.translatePlural("已导出%1条轨迹", iCnt), iCnt));
			bFailed = false;
			break;
		}
		if (bFailed)
			oFun.showToast(this, StringRes.translate("\u5bfc\u51fa\u5931\u8d25"));
	}

	/**
	 * Takes pendingItem off MapSettings and clears it there, so a saved state is consumed once
	 * even when it belongs to another screen. A missing value reads as -1 and a cast failure is
	 * caught; both cases return null. The fields are assigned only after every value checks out.
	 */
	ListItem restorePendingData() {
		if (AppContext.MapSettings == null)
			return null;

		aldadorMapActivity instance = AppContext.MapSettings;
		ListItem li = instance.pendingItem;
		instance.pendingItem = null;

		if (li == null || li.saveKey == null || !li.saveKey.equals("SrhSrvGpsTrackActivity"))
			return null;

		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) StringUtil.cast(li.data,
					Map.class);

			long idTeam = StringUtil.toLong(
					StringUtil.cast(m.get("m_idTeam"), Long.class), -1);
			long idUser = StringUtil.toLong(
					StringUtil.cast(m.get("m_idUser"), Long.class), -1);

			int tmStart = StringUtil.toInt(
					StringUtil.cast(m.get("m_tmStart"), Integer.class), -1);
			int tmEnd = StringUtil.toInt(
					StringUtil.cast(m.get("m_tmEnd"), Integer.class), -1);

			@SuppressWarnings("unchecked")
			ArrayList<ListItem> arrPoint = StringUtil.cast(m.get("m_arrPoint"),
					ArrayList.class);

			if (idTeam == -1 || idUser == -1 || tmStart == -1 || tmEnd == -1
					|| arrPoint == null)
				return null;

			teamId = idTeam;
			userId = idUser;

			historyPoints = arrPoint;

			startTime = tmStart;
			endTime = tmEnd;
		} catch (Exception e) {
			return null;
		}

		return li;
	}

	/**
	 * Switches the title-bar query button and the three tool buttons together. queryHistory turns
	 * them off, and onCmdResult or a restored state turns them on.
	 */
	void setButtonsEnabled(boolean bEnable) {
		ViewUtil.setEnabled(toolBar.rightButton, bEnable);

		ViewUtil.setEnabled(locateButton, bEnable);
		ViewUtil.setEnabled(invertButton, bEnable);

		ViewUtil.setEnabled(exportButton, bEnable);
	}

	/**
	 * Rebuilds every row from the current fields. Team choices come from the locked list, keeping
	 * only entries with bTeam set. The member choices depend on the resolved teamId, so the team
	 * row must be built first.
	 */
	public void rebuildItems() {
		displayItems.clear();

		{
			ListItem li = new ListItem(StringRes.translate("\u6761\u4ef6"), -1);
			li.textAppearance = android.R.style.TextAppearance_Medium;
			displayItems.add(li);
		}

		// 队伍
		ChoiceList clTeam = new ChoiceList();
		JNIOmClient.LockFndList(true, false);
		for (int i = 0, iCnt = JNIOmClient.GetUserQunDetialCnt(false); i < iCnt; i++) {
			VcUserQunDetail uqd = JNIOmClient.GetUserQunDetialByIndex(false,
					false, i);
			// A null entry ends the scan, so the indices after it are not read.
			if (uqd == null)
				break;
			VcUserQunInfo qi = uqd.uqi;
			if (qi == null)
				break;
			if (qi.bTeam == 0)
				continue;
			clTeam.add(
					StringRes.format("%s", StringUtil.toStr(uqd.uqi.strName)),
					uqd.uqi.idQun);
		}
		// Each LockFndList in this method is paired with an UnLockFndList before the rows are
		// built.
		JNIOmClient.UnLockFndList(true, false);

		{
			ListItem li = new ListItem(StringRes.translate("\u961f\u4f0d"), 12);
			li.flags = 32768;
			li.textAppearance = android.R.style.TextAppearance_Medium;
			li.setChoices(clTeam);
			li.selectValue(teamId, 0);
			li.refreshText();
			displayItems.add(li);
			// Read back after selectValue so that teamId matches the row actually shown, and the
			// member lookup below uses that same id.
			teamId = li.getSelValue();
		}
		ChoiceList clUser = new ChoiceList();
		// Value 0 is the first member choice, and queryHistory passes it on unchanged as userId.
		clUser.add(StringRes.translate("\u6240\u6709"), 0);
		JNIOmClient.LockFndList(true, false);
		VcUserQunDetail qd = JNIOmClient.GetQunDetail(false, false,
				teamId);
		if (qd != null) {
			for (int i = 0; i < qd.nQmi; i++) {
				VcQunMemberInfo mi = JNIOConvObj.MyGetQunMemberInfo(qd.lpQmi,
						i);
				if (mi == null)
					continue;

				clUser.add(StringUtil.toStr(mi.strName), mi.idUser);
			}
		}

		JNIOmClient.UnLockFndList(true, false);

		{
			ListItem li = new ListItem(StringRes.translate("\u7528\u6237"), 13);
			li.flags = 32768;
			li.textAppearance = android.R.style.TextAppearance_Medium;
			li.setChoices(clUser);
			li.selectValue(userId, 0);
			li.refreshText();
			displayItems.add(li);
		}

		{
			// The anonymous subclasses override refreshText so the row formats the current
			// startTime or endTime field rather than a stored choice. updateTime relies on this.
			ListItem li = new ListItem(StringRes.translate("\u8d77\u59cb\u65f6\u95f4"), 14) {
				@Override
				public void refreshText() {
					valueText = TimeUtil
							.formatTime(startTime, "yyyy-mm-dd hh:mi:ss");
				}
			};
			li.flags = 32768;
			li.textAppearance = android.R.style.TextAppearance_Medium;
			li.refreshText();
			displayItems.add(li);
		}

		{
			ListItem li = new ListItem(StringRes.translate("\u7ec8\u6b62\u65f6\u95f4"), 15) {
				@Override
				public void refreshText() {
					valueText = TimeUtil
							.formatTime(endTime, "yyyy-mm-dd hh:mi:ss");
				}
			};
			li.flags = 32768;
			li.textAppearance = android.R.style.TextAppearance_Medium;
			li.refreshText();
			displayItems.add(li);
		}
		// Point rows follow the five fixed rows, so a point's list position is its index in
		// historyPoints plus five.
		if (historyPoints.size() > 0)
			displayItems.addAll(historyPoints);

		adapter.notifyDataSetChanged();
	}
	/**
	 * On every tenth tick, if the list is idle and no onScroll call has arrived since it went
	 * idle, fast scroll is switched off again. The scroll listener in onCreate is what switches it
	 * on.
	 */
	@Override
	public void onTick(CountdownTimer timer) {
		updateCount++;

		if (scrollIdle && updateCount % 10 == 0 && scrollCount == lastScrollCount){
			if(listView.isFastScrollEnabled())
				listView.setFastScrollEnabled(false);
		}
	}
	
	/**
	 * Results with request code 12 or 13 carry nSelect, the chosen index, and iData, the position
	 * of the row to update.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		if (ViewUtil.handleResult(this, reqCode, resultCode, data) >= 0)
			return;

		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null)
			return;

		if (reqCode == 12 || reqCode == 13) {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");

			ListItem li = displayItems.get(iData);
			if (li == null)
				return;
			li.selIndex = nSelect;

			// A team change rebuilds every row because the member choices depend on teamId. A
			// member change only needs its own row redrawn.
			if (reqCode == 12) {
				teamId = li.getSelValue();
				rebuildItems();
			} else {
				userId = li.getSelValue();
				li.refreshText();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == toolBar.backButton)
			finish();
		else if (v == toolBar.rightButton) {
			queryHistory();
		} else if (v == locateButton) {
			// Locating needs exactly one checked point.
			ListItem li = ListItem.getSingleSelected(historyPoints);
			if (li == null) {
				oFun.showToast(this,
						StringRes.translate("\u8bf7\u9009\u62e9\u5355\u4e2a\u6761\u76ee"));
				return;
			}

			VcQunHisStaGet sta = StringUtil.cast(li.data,
					VcQunHisStaGet.class);
			if (sta == null) {
				oFun.showToast(this, StringRes.translate("\u672a\u77e5\u9519\u8bef"));
				return;
			}

			// The state is saved before leaving so that returning restores the list. The activity
			// then finishes with the point centred.
			showOnMap();

			if(AppSettings.switchToMapOnLocate)
				AppContext.MapSettings.showMap();
			
			oFun.locateOnMap(sta.fLng, sta.fLat, 0, true, true);
			ViewUtil.finishWithResult(this, null);
		} else if (v == invertButton) {
			for (ListItem li : historyPoints) {
				li.checked = !li.checked;
			}

			adapter.notifyDataSetChanged();
		} else if (v == exportButton) {
			final int hisSize = historyPoints.size();
			if (hisSize == 0) {
				oFun.showToast(this,
						StringRes.translate("\u6ca1\u6709\u4efb\u4f55\u6761\u76ee"));
				return;
			}
			// Export needs at least two points: two or more rows when none are checked, or two or
			// more checked rows. For example, one checked row out of five is rejected.
			boolean bSel = ListItem.countSelected(historyPoints) != 0;
			if ((!bSel && hisSize == 1) || (bSel && ListItem.countSelected(historyPoints) == 1)) {
				oFun.showToast(this, StringRes.translate("\u8f68\u8ff9\u81f3\u5c11\u9700\u89812\u4e2a\u70b9"));
				return;
			}

			// exportTracks runs only if the user confirms; the dialog also receives hisSize.
			ConfirmCallback onConfirm = this::exportTracks;

			oFun.showConfirm(this, StringRes.translate((!bSel ? "\u60a8\u786e\u5b9a\u8981\u5bfc\u51fa\u6240\u6709\u6761\u76ee\u5417\uff1f"
					  : "\u60a8\u786e\u5b9a\u8981\u5bfc\u51fa\u9009\u5b9a\u7684\u6761\u76ee\u5417\uff1f")), hisSize, onConfirm);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras there is no starting team, so the screen closes before any view is set
		// up.
		if (!readIntentExtras()) {
			finish();
			return;
		}

		setContentView(R.layout.list_title_tool_bar);

		listView = (ListView) findViewById(R.id.listView_l);
		locateButton = (Button) findViewById(R.id.btn_toolLeft);
		invertButton = (Button) findViewById(R.id.btn_toolMiddle);
		exportButton = (Button) findViewById(R.id.btn_toolRight);
		ViewUtil.setVisibility(exportButton, View.VISIBLE);
		ViewUtil.setVisibility(invertButton, View.VISIBLE);
		
		toolBar = new TitleBar(this);

		setButtonTexts();

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollCount++;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					scrollIdle = true;
					lastScrollCount = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollIdle = false;
					if (!listView.isFastScrollEnabled()) {
						listView.setFastScrollEnabled(true);
					}

					break;
				}

			}
		});

		toolBar.bindClickListener(this, true);
		exportButton.setOnClickListener(this);
		invertButton.setOnClickListener(this);
		locateButton.setOnClickListener(this);

		adapter = new ListItemAdapter(this, displayItems);
		listView.setAdapter(adapter);

		// The default range runs from the start of the server's current day to the current server
		// time. restorePendingData may overwrite these values, so it runs after them and before
		// rebuildItems.
		endTime = JNIOmClient.GetSrvTime();
		startTime = JNIOCommon.GetDayBeginTime(endTime);

		ListItem li = restorePendingData();
		rebuildItems();

		// Registers for replies to command 576. onDestroy unregisters with the same command and
		// listener.
		OmCmdCallback.SetCmdCallback(576, true, 0, this);

		// A restored state already holds points, so the buttons are enabled without a query. The
		// saved scroll position is applied only if it is still within the list.
		if (li != null) {
			setButtonsEnabled(true);
			if (li.scrollPos >= 0 && li.scrollPos < listView.getCount())
				listView.setSelection(li.scrollPos);
		}
		
		timer.start(100, 100);
	}

	@Override
	protected void onDestroy() {
		timer.stop();
		OmCmdCallback.SetCmdCallback(576, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if (parent != listView)
			return;
		ListItem li = displayItems.get(position);
		if (li == null)
			return;

		// The row type selects the action. Types 12 and 13 open a single-choice list, 14 and 15
		// open a time picker seeded with the current value, and 21 toggles a point's check mark.
		// The header row, type -1, does nothing.
		int typeData = li.type;
		StringRes.debugLog(typeData);
		switch (typeData) {
		case 12:
		case 13:
			SingleCheckActivity.startFromItem(this, position, li);
			break;
		case 14:
		case 15:
			int tm_sec = typeData == 14 ? startTime
					: endTime;
			InputDialog
					.showTimePicker(this, tm_sec, sec -> updateTime(typeData, li, sec),
							typeData == 14 ? StringRes
							.translate("\u8d77\u59cb\u65f6\u95f4") : StringRes
							.translate("\u7ec8\u6b62\u65f6\u95f4"), true);
			break;
		case 21:
			li.checked = !li.checked;
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces historyPoints with one row per record in the reply. The count is read with
	 * event.rsp, and each record with event.ptr.
	 */
	@Override
	public void onCmdResult(CmdEvent event) {
		int sCmd = event.cmd;
		int sslen = event.len;
		int iErr = event.err;
		int iRsp = event.rsp;
		long idUsr = event.ptr;
		StringRes.debugLog(sCmd, sslen, iErr, idUsr, iRsp);

		if (sCmd == 576) {
			historyPoints.clear();
			int iCnt = JNIOMapSrv.GetQunHisStaGetCnt(iRsp);
			if (iCnt > 0) {
				ListItem userItem = ListItem.findByType(displayItems, 13);
				for (int i = 0; i < iCnt; i++) {
					VcQunHisStaGet sta = JNIOConvObj.MyGetQunHisSta(idUsr, i);
					if (sta == null)
						continue;
					String usrName = "";
					// The member row is reselected to each record's user only to obtain a display
					// name. rebuildItems afterwards creates a fresh member row selected from
					// userId, so the filter itself is unchanged.
					if (userItem != null) {
						userItem.selectValue(sta.idUser, 0);
						userItem.refreshText();
						usrName = userItem.getSelText();
					}
					String desc = StringRes.translate("\u7528\u6237") + ":"
							+ sta.idUser + "(" + usrName + ")" + "\n"
							+ StringRes.translate("\u65f6\u95f4") + ":"
							+ TimeUtil.formatTime(sta.tmLocate,
									"yyyy-mm-dd hh:mi:ss") + "\n"
							+ StringRes.translate("\u7ecf\u7eac\u5ea6") + ": "
							+ StringRes.format("%.6f", sta.fLng) + ","
							+ StringRes.format("%.6f", sta.fLat) + "\n"
							+ StringRes.translate("\u6d77\u62d4") + "(m): " + sta.fAlt;
					ListItem li = new ListItem(desc, 21);
					li.flags = 4096;
					li.textAppearance = android.R.style.TextAppearance_Small;
					li.data = sta;
					historyPoints.add(li);
				}
			}

			setButtonsEnabled(true);
			rebuildItems();
		}
	}

	/**
	 * Reads the starting team from lValud_idQun, using 0 when the key is missing.
	 */
	boolean readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this,
					"InitBundleData bundle == null");
			return false;
		}
		teamId = bundle.getLong("lValud_idQun", 0L);

		return true;
	}
}
