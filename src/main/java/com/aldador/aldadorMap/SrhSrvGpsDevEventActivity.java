/*
 * Lets the user pick one of the account's devices and a time range, queries that device's events
 * through JNIOmClient, and lists each returned event under the query form. onCreate loads the
 * device list and the default range. buildItems then draws the form plus any rows cached in
 * m_listItemsEvent, and the reply for command 622 refills that cache and rebuilds. Tapping an
 * event with coordinates moves the map there and records this screen, with its device and range,
 * as the return target so that reopening it repeats the query. The 622 callback is registered in
 * onCreate and removed in onDestroy.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SrhSrvGpsDevEventActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener {

	TitleBar m_titleBar;
	ListView m_listView;
	MyLinearLayout m_toolbarLayout;
	/**
	 * Both ids come from the start extras. m_devId picks the initially selected device in
	 * buildItems and is updated from the picker result, while m_fndId is only handed back when
	 * jumping to the map.
	 */
	long m_fndId, m_devId;
	boolean m_bJumpToMap = false; // 从地图返回时自动执行查询
	/**
	 * Start and end of the query range as integer timestamps; 0 means unset and is replaced by a
	 * default in onCreate.
	 */
	int m_btm = 0, m_etm = 0;
	ArrayList<ListItem> m_listItems = new ArrayList<ListItem>();
	ListItemAdapter m_adapter = null;
	DeviceListData m_unitMap = new DeviceListData();

	/**
	 * Rows built from the last event reply, kept apart from m_listItems because buildItems clears
	 * and refills that list on every call.
	 */
	ArrayList<ListItem> m_listItemsEvent = new ArrayList<ListItem>();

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

		// Request code 13 matches the device row's id, and iData carries the list position passed
		// to SingleCheckActivity, so it indexes m_listItems directly.
		if (requestCode == 13) {
			int nSelect = bd.getInt("nSelect"), iData = bd.getInt("iData");
			ListItem li = m_listItems.get(iData);
			if (li == null)
				return;

			li.selectIndex = nSelect;

			ListItem devEntry = DataUtil.castOrNull(li.getSelectedData(), ListItem.class);
			if (devEntry == null)
				return;
			// Keeps m_devId in step with the picker so a later buildItems preselects the same
			// device.
			m_devId = devEntry.dataId;
			li.updateValue();
			m_adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v) {
		if (v == m_titleBar.backButton) {
			finish();
		} else if (v == m_titleBar.rightButton) {
			SendQuery();
		}
	}

	void SendQuery() {
		// Old results are dropped first, so they are gone from the next rebuild even if a check
		// below stops the query.
		m_listItemsEvent.clear();
		if (m_btm >= m_etm) {
			oFun.showAlert(this, null, StringRes.get("起始时间不能大于终止时间"));
			return;
		}
		ListItem li = ListItem.findById(m_listItems, 13);
		if (li == null) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}

		// The id sent is read from the selector's current choice, not from m_devId.
		ListItem devEntry = DataUtil.castOrNull(li.getSelectedData(), ListItem.class);
		if (devEntry == null) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}
		long idUnit = devEntry.dataId;

		// Disables the query button until the 622 reply re-enables it.
		ShowProgress(false);
		JNIOmClient.SendGetUserDevEvent(idUnit, m_btm, m_etm);
	}

	// 查询进行中时禁用查询按钮
	void ShowProgress(boolean bEnable) {
		ViewUtil.setEnabled(m_titleBar.rightButton, bEnable);
	}

	void initToolbar() {
		String str = StringRes.get("查看设备事件");
		ViewUtil.setText(m_titleBar.titleView, str);
		ViewUtil.setText(m_titleBar.rightButton, StringRes.get("查询"));
	}

	public static void start(Activity context, long fndId, long devId) {
		Bundle extras = new Bundle();
		extras.putLong("lValud_idFnd", fndId);
		extras.putLong("idDev", devId);
		ViewUtil.startActivity(context, SrhSrvGpsDevEventActivity.class,
				extras);
	}

	boolean InitBundleData() {
		Bundle bd = getIntent().getExtras();
		if (bd == null) {
			LogUtil.logError(this,
					"InitBundleData bundle == null");
			return false;
		}
		// Bundle.getLong and getInt return 0 for missing keys, so a plain start() leaves the range
		// at 0 and onCreate fills in the defaults.
		m_fndId = bd.getLong("lValud_idFnd");
		m_devId = bd.getLong("idDev");
		m_bJumpToMap = bd.getBoolean("bJumpToMap");
		m_btm = bd.getInt("iBtm");
		m_etm = bd.getInt("iEtm");
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (InitBundleData() == false) {
			this.finish();
			return;
		}

		setContentView(R.layout.list_title_tool_bar);
		m_listView = (ListView) findViewById(R.id.listView_l);
		m_toolbarLayout = (MyLinearLayout) findViewById(R.id.myLinearLayout_toolbarBtnTxtBtn);
		if (m_toolbarLayout != null) {
			m_toolbarLayout.setVisibility(View.GONE);
		}

		m_titleBar = new TitleBar(this);

		initToolbar();

		m_listView.setOnItemClickListener(this);
		m_titleBar.setClickListener(this, true);

		m_adapter = new ListItemAdapter(this, m_listItems);
		m_listView.setAdapter(m_adapter);

		// The default range is the seven days before today plus all of today: with a day start of
		// 1000000, m_btm becomes 1000000 - 604800 = 395200 and m_etm becomes 1000000 + 86399 =
		// 1086399, the last second of that day.
		int nDayTm = JNIOCommon.GetDayBeginTime(JNIOmClient
				.GetSrvTime());
		if (m_btm == 0)
			m_btm = nDayTm - 7 * 24 * 3600;
		if (m_etm == 0)
			m_etm = nDayTm + 24 * 3600 - 1;

		// The unit list is read only between LockFndList and UnLockFndList. Each unit becomes a
		// ListItem keyed by its name, with idUnit as dataId and idFnd as extraData.
		JNIOmClient.LockFndList(true, false);
		int nCount = JNIOmClient.GetUnit();
		VcUnitList stUnit[] = JNIOmClient.GetUnitList(false);
		for (int i = 0; i < nCount; ++i) {
			String strUnitName = DataUtil.bytesToString(stUnit[i].strUname);
			ListItem li = new ListItem();
			li.dataId = stUnit[i].idUnit;
			li.extraData = stUnit[i].idFnd;
			m_unitMap.add(strUnitName, li);
		}
		JNIOmClient.UnLockFndList(true, false);

		buildItems();
		// Registered after the form is built and before the optional automatic query below, so the
		// 622 handler is already in place.
		OmCmdCallback.SetCmdCallback(622,
				true, 0, this);
		if (m_bJumpToMap)
			onClick(m_titleBar.rightButton);
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate, using the same command id and listener.
		OmCmdCallback.SetCmdCallback(622,
				false, 0, this);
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

		// Ids 13 to 15 are the form rows; every other row, including event rows (id 21), goes to
		// the map branch.
		switch (nId) {
		case 13:
			SingleCheckActivity.startFromItem(this, position, li);
			break;
		case 14:
		case 15:
			int tt = 0;
			if (nId == 14)
				tt = m_btm;
			else
				tt = m_etm;

			String title;
			if (nId == 14)
				title = StringRes.get("起始时间");
			else
				title = StringRes.get("终止时间");

			// The callback receives the chosen time and stores it in the field matching nId.
			InputDialog.showTimeInput(this, tt, t -> SetTm(nId, li, t), title, true);

			break;

		default: {
			double dLng = li.lng, dLat = li.lat;

			int mapType = AppContext.MapSettings.getMapType();
			int tLast = AppContext.MapSettings.getMapLevel();

			if (dLat == 0 && dLng == 0) {
				oFun.showToast(this,
						StringRes.get("不存在经纬度"));
				return;
			}
			// 跳转到地图，返回时恢复本界面并重新查询
			oFun.moveMapTo(dLng, dLat, mapType, tLast, true, true);
			// These extras mirror what InitBundleData reads. bJumpToMap set to true makes the
			// restored screen run the query again, and the saved non-zero range skips the
			// defaults.
			Bundle bd = new Bundle();
			bd.putLong("lValud_idFnd", m_fndId);
			bd.putLong("idDev", m_devId);
			bd.putBoolean("bJumpToMap", true);
			bd.putInt("iBtm", m_btm);
			bd.putInt("iEtm", m_etm);
			AppContext.MapSettings.setReturnActivity(this
					.getClass(), bd, null);
			ViewUtil.finishWithResult(this, 20001, null);
			break;
		}
		}
	}

	/**
	 * hr is the picked time. The row's overridden updateValue reads m_btm or m_etm, so the field
	 * must be set before updateValue is called.
	 */
	private void SetTm(int nId, ListItem li, int hr) {
		if (nId == 14)
			m_btm = hr;
		else
			m_etm = hr;
		li.updateValue();
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public void onCmdResult(CmdEvent event) {
		int nCmd = event.cmd;
		int nMax = event.max;
		int nIndex = event.index;
		int nSize = event.size;
		long lDataHandle = event.dataHandle;

		StringRes.log(nCmd, nMax, nIndex, lDataHandle, nSize);

		// GetnUde turns the reply size into the number of events read from lDataHandle.
		int nCount = JNIOmClient.GetnUde(nSize);

		if (nCmd == 622) {
			for (int i = 0; i < nCount; ++i) {
				VcUserDevEvent ste = JNIOConvObj.MyGetUserDevEvent(
						lDataHandle, i);
				if (ste == null)
					continue;
				// tmLl is shown when it is greater than 1; a tmLl of 0 or 1 falls back to
				// tmCreate.
				int nTime = ste.tmCreate;
				if (ste.tmLl > 1)
					nTime = ste.tmLl;
				String str = "";

				str += StringRes.format("\n%s: %s", StringRes.get("时间"),
						TimeUtil.formatTime(nTime, "yyyy-mm-dd hh:mi:ss"));

				str += StringRes.format("\n%s: %s",
						StringRes.get("类型"), JNIOCommon
								.GetUserDevEventType(ste.iEvent));

				str += StringRes.format("\n%s: %1f,%1f", StringRes.get("经纬度"),
						ste.dLng, ste.dLat);

				str += StringRes.format("\n%s: %s",
						StringRes.get("备注"), DataUtil.bytesToString(ste.strInfo));

				ListItem li = new ListItem(str, 21);
				li.flags = 4096;
				li.textAppearance = android.R.style.TextAppearance_Small;
				li.userObj = ste;
				// Coordinates are copied only when both are non-zero, which is the case the map
				// branch of onItemClick relies on.
				if (ste.dLng != 0 && ste.dLat != 0) {
					li.lng = ste.dLng;
					li.lat = ste.dLat;
				}

				m_listItemsEvent.add(li);
			}

			// The per-query limit toast is shown when nMax reaches 1000.
			if (nMax >= 1000) {
				oFun.showToast(this, StringRes.get("每次查询最多只返回1000条"));
			}
			ShowProgress(true);
			buildItems();
		}
	}

	/**
	 * Rebuilds the whole list from fields each time. It adds a heading, the device selector (13),
	 * and the start (14) and end (15) time rows. If any events are cached, a blank separator and
	 * the event rows follow.
	 */
	public void buildItems() {
		m_listItems.clear();
		ListItem li = new ListItem(StringRes.get("条件"), -1);
		li.textAppearance = android.R.style.TextAppearance_Medium;
		m_listItems.add(li);

		li = new ListItem(StringRes.get("设备名称"), 13);
		li.flags = 32768;
		li.textAppearance = android.R.style.TextAppearance_Medium;
		li.setDataList(m_unitMap);
		int nDeviceIndex = 0;
		// Finds the position of m_devId in the unit map; if no unit matches, index 0 stays
		// selected.
		for (int i = 0; i < m_unitMap.dataList.size(); ++i) {
			ListItem liTemp = DataUtil.castOrNull(m_unitMap.dataList
					.get(i), ListItem.class);
			if (liTemp == null)
				continue;
			if (liTemp.dataId == m_devId) {
				nDeviceIndex = i;
				break;
			}
		}
		li.selectIndex = nDeviceIndex;

		li.updateValue();
		m_listItems.add(li);

		li = new ListItem(StringRes
				.get("起始时间"), 14) {
			@Override
			public void updateValue() {
				value = TimeUtil.formatTime(m_btm, null);
			}
		};
		li.flags = 32768;
		li.textAppearance = android.R.style.TextAppearance_Medium;
		li.updateValue();
		m_listItems.add(li);

		li = new ListItem(StringRes
				.get("终止时间"), 15) {
			@Override
			public void updateValue() {
				value = TimeUtil.formatTime(m_etm, null);
			}
		};
		li.flags = 32768;
		li.textAppearance = android.R.style.TextAppearance_Medium;
		li.updateValue();
		m_listItems.add(li);

		if (m_listItemsEvent.size() > 0) {
			li = new ListItem(null, -1);
			li.textAppearance = android.R.style.TextAppearance_Medium;
			m_listItems.add(li);
			m_listItems.addAll(m_listItemsEvent);
		}

		m_adapter.notifyDataSetChanged();
	}
}
