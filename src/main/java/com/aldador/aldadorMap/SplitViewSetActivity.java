/*
 * Lists the split modes (no split, left-right, top-bottom) plus an entry that opens
 * SplitViewMgrActivity, and applies the chosen mode to AppSettings and the map. onCreate creates
 * the adapter before loadItems fills m_data. onItemClick dispatches on each item's id and intData.
 * Choosing a mode other than the current one runs applySplitType, directly for VIP users or when
 * turning the split off, otherwise after a trial prompt.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SplitViewSetActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar titleBar;


	ListView listView;
	ArrayList<ListItem> m_data = new ArrayList<ListItem>();
	ListItemAdapter m_adapter = null;


	private void onVipPromptConfirm(ListItem item, android.content.DialogInterface dialog, int which) {
		applySplitType(item.intData);
	}
	/**
	 * Needs m_adapter to exist; onCreate creates it before calling this.
	 */
	public void loadItems() {

		m_data.clear();


		String msgDef = StringRes.get("不分屏");
		String s1 = StringRes.get("左右分屏");
		String s2 = StringRes.get("上下分屏");
		String msg = StringRes.get("分屏对比设置");

		OptionList ol = new OptionList();
		ol.add(msgDef, 0);
		ol.add(s1, 1);
		ol.add(s2, 2);
		// 10002 is not a split type; onItemClick reads it as the command to open the comparison
		// settings screen.
		ol.add(msg, 10002);

		ListItem li;
		for (int i = 0; i < ol.values.size(); i++) {
			// the last entry opens the comparison settings and is preceded by a separator
			if (i == ol.values.size() - 1) {
				// The separator has id -1, so onItemClick's switch ignores taps on it.
				li = new ListItem("", -1);
				m_data.add(li);

				li = new ListItem(ol.labels.get(i), 10001);
				li.flags = 32768;
			} else {
				li = new ListItem(ol.labels.get(i), 10001);
				// Only the option equal to the saved iType is checked.
				li.checked = (AppSettings.splitViewSet.iType == ol.values.get(i));
				li.flags = 4096;
			}
			li.intData = ol.values.get(i);

			m_data.add(li);
		}
		m_adapter.notifyDataSetChanged();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means ViewUtil handled the result, so the generic handler is
		// skipped.
		int retcode = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (retcode >= 0) {
			return;
		}

		ViewUtil.handleResult(resultCode, data);
	}


	/**
	 * Uses the saved map id and date, normalized by FixSplitViewSetArgv, and sets the history
	 * filter only for history maps. It then recentres the viewport on the main map centre and
	 * finishes.
	 */
	void applySplitType(int type) {
		int[] mapType = new int[]{AppSettings.splitViewSet.idMap};
		long[] date = new long[]{AppSettings.splitViewSet.tmDate};
		JNIOCommon.FixSplitViewSetArgv(mapType, date);
		AppSettings.splitMapType = mapType[0];
		JNIOMapSrv.SetLastMapType2(AppSettings.splitMapType);

		if (JNIOMapSrv.IsHistoryMap(AppSettings.splitMapType)) {
			JNIOCommon.MySetGeHistoryDateFilterSec(true, date[0], AppSettings.splitMapType);
		}

		AppSettings.setSplitViewType(type);
		BitmapUtil.refreshSplitView();

		myapp.MapViewport.moveTo(myapp.MapSettings.getCenterX(), myapp.MapSettings.getCenterY());
		ViewUtil.finishWithResult(this, null);
	}



	@Override
	public void onClick(View v) {
		if (v == titleBar.backView) {
			finish();
		} else if (v == titleBar.rightView) {
			ViewUtil.finishWithResult(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.list_title_bar);

		listView = (ListView)this.findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);

		bindTitles();

		listView.setOnItemClickListener(this);
		titleBar.setListener(this, true);

		m_adapter = new ListItemAdapter(this, m_data);
		listView.setAdapter(m_adapter);
		loadItems();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		ListItem li = m_data.get(position);
		if (li == null) return;

		StringRes.logInt(li.itemType);
		switch (li.id) {
			case 10001:
				if (li.intData == 10002) {
					ViewUtil.startActivity(this, com.aldador.aldadorMap.SplitViewMgrActivity.class, null);
				} else {
					// Choosing the active mode again does nothing.
					if (li.intData == AppSettings.splitViewSet.iType) {
						return;
					}
					String msg1 = StringRes.get("只有VIP用户才支持'分屏对比'功能, 普通用户仅支持试用");
					// Mode 0, turning the split off, skips the VIP check.
					if (JNIOMapSrv.IsVip() || li.intData == 0) {
						applySplitType(li.intData);
					} else {
						oFun.showConfirm(this, null, msg1, (dialog, which) -> onVipPromptConfirm(li, dialog, which));
					}
				}
				break;
			default:
				break;
		}
	}

	void bindTitles(){
		ViewUtil.setText(titleBar.titleView, StringRes.get("分屏设置"));
		ViewUtil.setText(titleBar.rightView, StringRes.get("关闭"));
	}
}
