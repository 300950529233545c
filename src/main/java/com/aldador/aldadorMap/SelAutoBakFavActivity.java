/*
 * Lets the user choose one of five auto-backup settings for favorites and saves the choice
 * straight to JNIOMapSrv; the rows are checkable and their text comes from the native layer.
 * onCreate reads the stored value into favIndex and calls refreshList. refreshList rebuilds the
 * whole items list from favIndex and notifies the shared adapter, and every change goes through
 * that same rebuild. Non-zero choices are gated by VIP status and add a backup-path row and an
 * unload-group row. The unload-group row opens a single-choice picker whose result comes back
 * through onActivityResult, keyed by row position.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

public class SelAutoBakFavActivity extends BaseActivity implements
		View.OnClickListener,
		AdapterView.OnItemClickListener {
	Button backButton;
	Button okButton;
	TextView titleView;
	ListView listView;

	/**
	 * Type tags for the option, unload-group and backup-path rows; onItemClick compares rows
	 * against them, and onActivityResult matches itemTypeUnloadGroup as a request code.
	 */
	final public int itemTypeFav = 26;
	final public int itemTypeUnloadGroup = 27;
	final public int itemTypeBakPath = 28;

	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;
	/**
	 * Current auto-backup choice, 0 to 4. It is read from the native setting in onCreate and
	 * changed on each accepted tap, and it decides which option row is checked and whether the
	 * extra rows appear.
	 */
	int favIndex = 0;

	void setLabels() {
		ViewUtil.setText(titleView, StrUtil.translate("自动备份收藏夹"));
		ViewUtil.setText(okButton, StrUtil.translate("确定"));
	}

	public void refreshList() {
		SettingItem item;
		items.clear();
		// Builds one checkable row per option index 0 to 4 inclusive, so five rows; intData keeps
		// the index that a tap stores.
		for (int i = 0; i <= 4; ++i) {
			String txt = JNIOMultiLang.GetAutoBakTxt(i);
			item = new SettingItem(txt, itemTypeFav);
			item.style = 4096;
			item.intData = i;
			item.checked = (favIndex == i);
			items.add(item);
		}
		// path and unload-group rows are only listed for a non-zero setting
		if (favIndex != 0) {
			// With a non-zero choice the list reads: options at positions 0 to 4, an empty
			// separator at 5, the backup-path row at 6 and the unload-group row at 7.
			item = new SettingItem("", -1);
			items.add(item);
			item = new SettingItem(StrUtil.translate("备份路径"), itemTypeBakPath);
			item.style = 32768;
			items.add(item);
			item = new SettingItem(StrUtil.translateJoin("奥维对象", "备份未加载的文件夹"), itemTypeUnloadGroup);
			// A true flag selects index 1 and false index 0, matching the order in which the two
			// options are added just below.
			item.selectIndex = JNIOMapSrv.IsCfgAutoBakUnloadGroup() ? 1 : 0;
			item.style = 32768;
			item.options = new ArrayList<>();
			item.options.add(StrUtil.translate("不自动备份"));
			item.options.add(StrUtil.translate("自动备份"));
			item.updateSelectText();
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results consumed by the shared handler stop here; the rest must carry a bundle holding
		// nSelect and iData.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle bn = ViewUtil.getResultBundle(resultCode, data);
		if (null == bn)
			return;
		int nSelect = bn.getInt("nSelect");
		int iData = bn.getInt("iData");

		// iData is the list position of the row that launched the picker, so it must be a valid
		// index into the current items list.
		SettingItem item = (SettingItem) items.get(iData);
		if (null == item)
			return;
		switch (requestCode) {
		// Only the unload-group request writes the native flag; every result that gets this far
		// still updates the row's selection text and redraws.
		case itemTypeUnloadGroup:
			JNIOMapSrv.SetCfgAutoBakUnloadGroup(nSelect != 0);
			break;
		}
		item.selectIndex = nSelect;
		item.updateSelectText();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the back button closes the screen; a choice is already saved to the native layer
		// when it is tapped.
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sel_list_common);

		titleView = (TextView) findViewById(R.id.tvTopTitle);
		backButton = (Button) findViewById(R.id.btnBack);
		okButton = (Button) findViewById(R.id.btnOk);
		listView = (ListView) findViewById(R.id.lvSel);

		setLabels();

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter must exist before refreshList, which ends by notifying it, and favIndex is
		// read first so the right option is checked.
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);

		favIndex = JNIOMapSrv.GetAutoBackupFavCfg();

		refreshList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SettingItem item;
		if (parent == listView) {
			item = (SettingItem) items.get(position);
			if (null != item) {
				StrUtil.logInt(item.itemType);
				// Option 0 is accepted at once. Any other option needs IsVip, or else showVipTip's
				// return value decides, so a non-VIP tap on option 2 changes nothing unless that
				// call returns true.
				if (itemTypeUnloadGroup == item.id) {
					SingleCheckActivity.startForItem(this, position, item);

				} else if (itemTypeFav == item.id
						&& (0 == item.intData || JNIOMapSrv.IsVip() || oFun.showVipTip(
								this,
								StrUtil.formatIndexed(StrUtil.translate("只有VIP用户才支持%1"),
										StrUtil.translate("自动备份收藏夹"))))) {
					// Storing the choice and rebuilding adds or removes the extra rows; moving
					// from 0 to 1 grows the list from five rows to eight.
					favIndex = item.intData;
					JNIOMapSrv.SetAutoBackupFavCfg(favIndex);
					refreshList();
				} else if (itemTypeBakPath == item.id) {
					ViewUtil.startActivity(this, BakPathSetActivity.class, null);

				}
			}
		}

	}

}
