/*
 * Shows the followed group-member position entries kept in the native JNIOmClient list and manages
 * them. onCreate registers for commands 582 and 584, requests the list, starts a repeating timer
 * whose tick rebuilds the rows, and rebuilds them once right away. Rows are selected by tapping,
 * and toolbar buttons then add, locate, edit or delete the checked entries. An OK result from the
 * edit screen (request 1002) reloads the rows, and command 584 requests the list again; onDestroy
 * stops the timer and unregisters both commands.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class QunFndStaMgrActivity extends BaseActivity2 implements android.view.View.OnClickListener, AdapterView.OnItemClickListener,
CmdCallbackListener{
	TitleBar titleBar;
	ListView listView;
	BottomBarViews toolBar;

	/**
	 * Personal list unless extras set "bCompany"; passed to every JNIOmClient call and to the add
	 * and edit screens.
	 */
	boolean isCompany = false;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * Each tick calls reloadQunStaList until onDestroy stops the timer.
	 */
	CountdownTimer.Tick refreshCallback = (CountdownTimer timer) -> { onRefreshTick(timer); };
	CountdownTimer refreshTimer = new CountdownTimer(refreshCallback);
	private void onRefreshTick(CountdownTimer timer) {
		reloadQunStaList();
	}
	/**
	 * Runs only from the confirm dialog's OK button; the arrays are parallel, index i pairing one
	 * group id with one member id.
	 */
	private void deleteSelected(long[] idQunData, long[] idFndData, DialogInterface dialog, int which) {
		JNIOmClient.SendDelQunStaFnd(isCompany, idQunData, idFndData);
	}
	/**
	 * Always succeeds; missing extras just leave isCompany false.
	 */
	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return true;// 没有参数
		}
		isCompany = bundle.getBoolean("bCompany");
		
		return true;
	}
	
	void initTitleBar(){
		ViewUtil.setText(titleBar.tvTitle, StringRes.tr("查看已关注位置的群友"));
		ViewUtil.setText(titleBar.btnRight, StringRes.tr("定位"));
		
		ViewUtil.setText(toolBar.btnFirst, StringRes.tr("添加"));
		ViewUtil.setText(toolBar.btnThird, StringRes.tr("修改"));
		ViewUtil.setText(toolBar.btnSecond, StringRes.tr("删除"));
	}
	/**
	 * Builds the multi-line row text, leaving time and coordinates empty when there is no last
	 * position. longData1/longData2 are what reloadQunStaList matches rows by and what delete
	 * sends, and userData is the record handed to the edit screen.
	 */
	public void fillItemText(ListItem li, VcQunStaShow data) {
		String txt = "";
		String name = JNIOmClient.GetQunFndName(isCompany, false, data.idQun, data.idFnd);
		txt += StringRes.format("%s: %s\n", StringRes.tr("群友名称"), name);
		txt += StringRes.format("%s: %s\n", StringRes.tr("昵称"), StringUtil.fromBytes(data.strNick));
		txt += StringRes.format("%s: %s\n", StringRes.tr("显示设置"), JNIOMultiLang.QunStaShowFlagTxt(data.iShowFlag));

		VcLatLngDfAlt sta = JNIOmClient.GetQunFndLastSta(isCompany, false, data.idQun, data.idFnd);
		String szTm = "";
		String szLl = "";
		if(sta != null){
			szTm = TimeUtil.formatTime(sta.tmLocate, "yyyy/mm/dd hh:mi:ss");
			// Coordinates are printed longitude first.
			if(sta.ll != null)
				szLl = StringRes.format("%f,%f", sta.ll.lng, sta.ll.lat);
		}
		txt += StringRes.format("%s: %s\n", StringRes.tr("最后定位时间"), szTm);
		txt += StringRes.format("%s: %s", StringRes.tr("经纬度"), szLl);
		li.title = txt;
		li.longData1 = data.idQun;
		li.longData2 = data.idFnd;
		li.userData = data;
	}

	/**
	 * Syncs rows in place so reused rows keep their checked state. Only the row at the current
	 * position is compared; a mismatch inserts a new row there and pushes the old one down, and
	 * rows past cnt_used are removed afterwards. Example: rows [A,B] with data [A,C] reuse A,
	 * insert C to give [A,C,B], then remove B at index 2.
	 */
	public void reloadQunStaList() {
		
		// The native list is locked while the count and records are read, and unlocked before the
		// rows are trimmed.
		JNIOmClient.LockFndList(true, isCompany);
		int cnt_data = JNIOmClient.GetQunStaShowCnt(isCompany);
		int cnt_item = items.size();
		int cnt_used = 0;// 已填充的条目数
		
		for (int i = 0; i < cnt_data; i++) {
			VcQunStaShow data = JNIOmClient.GetQunStaShowByIndex(isCompany, false, i);
			// Null records are skipped without using up a row, so cnt_used can end below cnt_data.
			if (data == null) continue;
			ListItem li = null;
			// do/while(false) is a block that break leaves when no old row remains at this
			// position.
			do {
				if (cnt_used >= cnt_item) break;
				ListItem item_seted = items.get(cnt_used);
				if (item_seted.longData1 == data.idQun && item_seted.longData2 == data.idFnd) li = item_seted;
			} while (false);

			if (li == null) {
				li = new ListItem();
				li.itemType = 4096;
				items.add(cnt_used, li);
				cnt_item++;
			}
			fillItemText(li, data);
			cnt_used++;
		}

		JNIOmClient.UnLockFndList(true, isCompany);

		for (int i = cnt_item - 1; i >= cnt_used; i--)
			items.remove(i);
		adapter.notifyDataSetChanged();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)
			return;
		
		// Request 1002 is the edit screen; an OK result reloads the rows from the native list.
		if(resultCode == Activity.RESULT_OK && requestCode == 1002)
		{
			reloadQunStaList();
			return;
		}

		final Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null) return;
		switch (requestCode) {
		case 11:
		{
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			ListItem li = items.get(iData);
			if (li == null) return;
			li.selectIndex = nSelect;
			li.updateSelectText();
			adapter.notifyDataSetChanged();
		}
		break;
		}
	}

	@Override
	public void onClick(View v) {
		if( v == titleBar.btnBack){
			finish();
		}
		else if(v == toolBar.btnFirst){
			Bundle bundle = new Bundle();
			bundle.putBoolean("bCompany", isCompany);
			ViewUtil.startForResult(this, QunFndStaAddActivity.class, 1003, bundle);
		}
		else if(v == titleBar.btnRight || v == toolBar.btnThird || v == toolBar.btnSecond){
			// Selection is the rows' checked flags toggled in onItemClick; locate and edit need
			// exactly one, delete at least one.
			ArrayList<ListItem> sel_items = ListItem.getCheckedItems(items);
			int cnt_sel_item = sel_items.size();
			if(v == titleBar.btnRight || v == toolBar.btnThird){// 定位,编辑
				if(cnt_sel_item != 1){
					oFun.showTip(this, StringRes.tr("请选择单个条目"));
					return;
				}
				VcQunStaShow data = StringUtil.castAs(sel_items.get(0).userData, VcQunStaShow.class);
				if (data == null) return;
				if(v == titleBar.btnRight){
					// Locating needs a last position; without one a tip is shown and the screen
					// stays open.
					VcLatLngDfAlt sta = JNIOmClient.GetQunFndLastSta(isCompany, false, data.idQun, data.idFnd);
					if(sta != null && sta.ll != null){
						oFun.setMapCenter(sta.ll.lng, sta.ll.lat, 0, true);
					}
					else{
						oFun.showTip(this, StringRes.tr("无位置信息"));
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putBoolean("bCompany", isCompany);
					// Returns to the map with bCompany, then finishes this screen.
					AppContext.mapActivity.returnToMap(this.getClass(), bundle, null);
					ViewUtil.finishWithResult(this, null);
				}
				else if(v == toolBar.btnThird){
					Bundle bundle = new Bundle();
					bundle.putBoolean("bCompany", isCompany);
					bundle.putSerializable("oQunStaShow", data);
					ViewUtil.startForResult(this, QunFndStaInfoActivity.class, 1002, bundle);
				}
			}
			else if(v == toolBar.btnSecond){// 删除
				if (cnt_sel_item <= 0) {
					oFun.showTip(this, StringRes.tr("请选择可用条目"));
					return;
				}
				long[] idQunData = new long[cnt_sel_item];
				long[] idFndData = new long[cnt_sel_item];
				for (int i = 0; i < cnt_sel_item; i++) {
					ListItem li = sel_items.get(i);
					idQunData[i] = li.longData1;
					idFndData[i] = li.longData2;
				}
				DialogInterface.OnClickListener okCallback = ( dialog,  which) -> { deleteSelected(idQunData, idFndData, dialog, which); };
				// Nothing is sent until the user confirms.
				oFun.showConfirm(this, null, StringRes.tr("确定要删除选中的对象吗？"), okCallback);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!initBundleData()){
			finish();
			return;
		}
		
		setContentView(R.layout.list_title_tool_bar);
		
		listView = (ListView) this.findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		toolBar = new BottomBarViews(this);

		initTitleBar();
		
		listView.setOnItemClickListener(this);
		
		titleBar.setListener(this, true);

		toolBar.setListener(this, true);
		ViewUtil.setVisibility(toolBar.btnThird, View.VISIBLE);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Registered with the same arguments onDestroy uses to unregister.
		OmCmdCallback.SetCmdCallbackExt(582, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(584, true, 0, this, isCompany);
		
		// The reply is not awaited; rows are built from whatever the native list holds now and
		// refreshed later by the timer or command 582.
		JNIOmClient.SendGetQunStaFnd(isCompany);

		refreshTimer.start(1000, 1000);
	
		reloadQunStaList();
	}

	@Override
	protected void onDestroy() {
		refreshTimer.stop();
		OmCmdCallback.SetCmdCallbackExt(582, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(584, false, 0, this, isCompany);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
		if( parent != listView )
			return;
		ListItem li = items.get(position);
		if (li == null) return;

		StringRes.trace(li.itemId);
		if( !AppContext.isReady(this) )
			return;
		// A tap only toggles the checked state the toolbar buttons read.
		li.checked = !li.checked;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCmdCallback(CmdEvent ev) {
		StringRes.trace(ev.cmd, ev.param1, ev.param2, ev.lParam, ev.param3);
		switch(ev.cmd) {
		// 582 reloads the rows from the native list; 584 sends the list request again and redraws
		// all maps.
		case 582:
			reloadQunStaList();
			break;
		case 584:
			JNIOmClient.SendGetQunStaFnd(isCompany);
			JNIOmClient.RedrawAllMap();
			break;
		}
	}
}
