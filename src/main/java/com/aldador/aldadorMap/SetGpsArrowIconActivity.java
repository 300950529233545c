/*
 * Edits the size and color of the GPS arrow icon. arrowSize and arrowColor are read from native
 * code in onCreate, changed by the list rows, and written back only when the right title button is
 * pressed, so leaving with the left button discards edits. The size row opens SingleCheckActivity
 * and returns under request code 12, the color row opens a color picker, and the reset row sets
 * both fields to 0. rebuildList regenerates all rows from the two fields whenever either changes.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetGpsArrowIconActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnItemActionListener{
	TitleBar titleBar;
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;

	/**
	 * 0 in either field means the default, shown as the default entry in the list.
	 */
	int arrowSize = 0;
	int arrowColor = 0;

	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int nInd, View view, ListItem li, Object obj) {
		// Only the colored color row and the reset row set actionListener in rebuildList, so only
		// btnIds 13 and 14 arrive here.
		int nBtnId = li.btnId;
		StringRes.markUsed(nBtnId);

		if (nBtnId == 13) {//图标颜色
			showColorPicker();
		} else if (nBtnId == 14) {// 默认
			arrowColor = 0;
			arrowSize = 0;
			rebuildList();
		} 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		int nRet = ViewUtil.handleActivityResult(this, requestCode, resultCode, intent);
		if (nRet >= 0)
			return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, intent);
		if (bundle == null)
			return;

		if (requestCode == 12) {
			// The bundle carries the chosen option index and the position of the row that opened
			// the selection screen.
			int nItem = bundle.getInt("nSelect");
			int nInd = bundle.getInt("iData");
			ListItem li = items.get(nInd);
			if (li == null)
				return;
			li.selectIndex = nItem;

			// Converts the option index to its value, e.g. index 2 gives 48 because index 0 is the
			// default entry with value 0 and index 1 is 24.
			arrowSize = li.getSelectedValue();

			// Only this row's detail changes, so the list is refreshed without a rebuild.
			li.updateDetail();
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			JNIOMapSrv.SetGpsArrowSize(arrowSize, false);
			JNIOMapSrv.SetGpsArrowColor(arrowColor, true);
			ViewUtil.finishWithOk(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		
		initTitles();

		listView.setOnItemClickListener(this);
		titleBar.setClickListener(this, true);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		arrowSize = JNIOMapSrv.GetGpsArrowSize();
		arrowColor = JNIOMapSrv.GetGpsArrowColor();

		rebuildList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView)
			return;
		ListItem li = items.get(position);
		if (li == null)
			return;
		int nBtnId = li.btnId;
		StringRes.markUsed(nBtnId);
		if (nBtnId == 12) {// 大小
			SingleCheckActivity.startFromItem(this, position, li);
		} else if (nBtnId == 13) {//图标颜色
			showColorPicker();
		}
	}

	void initTitles() {
		ViewUtil.setText(titleBar.titleView, StringRes.translate("我的位置箭头图标"));
		ViewUtil.setText(titleBar.rightButton, StringRes.translate("确定"));
	}

	void showColorPicker(){
		ColorPickCallback clrCallback = (Object obj) -> {
			applyColor(obj);
		};
		oFun.pickColor(this, arrowColor, clrCallback);
	}
	private void applyColor(Object obj){
		ListItem li = ListItem.findByBtnId(items, 13);
		if (li == null)
			return;

		// The picker result arrives as an Object holding the picked int color.
		arrowColor = (int) obj;
		// pure black and pure white are reserved for the default color
		if (arrowColor == 0) {
			// For example a picked black 0x000000 becomes 0x010000, so rebuildList still shows a
			// swatch instead of treating it as default.
			arrowColor = 0x010000;
		} else if (arrowColor == 0xffffff) {
			arrowColor = 0xfffffe;
		}
		rebuildList();
	}
	public void rebuildList() {
		items.clear();
		ListItem li;
		OptionList ol = new OptionList();
		ol.add(StringRes.translate("默认"), 0);
		// Adds options 24, 48, 72, 96, 120 and 144 pixels, each with its pixel count as value,
		// giving seven options with the default.
		for (int i = 24; i <= 144; i += 24) {
			ol.add(StringRes.format("%d%s", i, StringRes.translate("像素")), i);
		}
		li = new ListItem(StringRes.translate("大小"), 12);
		li.itemType = 32768;
		li.setOptions(ol);
		li.selectValue(arrowSize, 0);
		li.updateDetail();
		items.add(li);

		li = new ListItem(StringRes.translate("颜色"), 13);
		int nArrColor = arrowColor;
		// Masking the low 24 bits means any value such as 0xffffffff also counts as default, and
		// such rows show text instead of a swatch.
		if (nArrColor == 0 || (nArrColor & 0xffffff) == 0xffffff) {
			li.detail = StringRes.translate("默认");
			li.itemType = 32768;
		} else {
			// Swatch row style; setting actionListener lets taps on its control reach onItemAction
			// and open the picker.
			li.itemType = 32784;
			li.color = StringUtil.toColor(arrowColor, true);
			li.actionListener=this;
		}
		items.add(li);

		li = new ListItem(StringRes.translate("默认"), 14);
		// The button reuses the row title as its label, and pressing it resets both fields through
		// onItemAction.
		li.buttonText = li.title;
		li.itemType = 64;
		li.actionListener=this;
		items.add(li);

		adapter.notifyDataSetChanged();
	}
}
