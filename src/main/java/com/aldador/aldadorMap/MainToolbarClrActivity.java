/*
 * Edits the main screen's toolbar and button appearance: two color modes, two transparencies and
 * an optional pair of custom bright and dark colors. Mode and transparency rows open
 * SingleCheckActivity, and onActivityResult writes the choice to AppSettings at once and pushes it
 * to the main activity. The custom switch and color rows change only this activity's fields, which
 * are saved and applied when the right title button is pressed. buildItemList rebuilds the whole
 * list from settings and fields after each change.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MainToolbarClrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,
		SlipButton.OnSlipChangedListener, OnItemActionListener {

	TitleBar toolbar;
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * Read from preferences in onCreate; the two colors keep their white and black defaults when
	 * custom colors are off.
	 */
	boolean customColorEnabled = false;
	int brightColor = Color.WHITE;
	int darkColor = Color.BLACK;

	public void buildItemList() {
		items.clear();
		ArrayList<String> uList = new ArrayList<String>();
		ArrayList<Integer> uList2 = new ArrayList<Integer>();
		// Values 0 to 2 equal the option indices, so onActivityResult stores the selected index
		// directly as the mode.
		uList.add(StringRes.translate("白色"));
		uList2.add(0);
		uList.add(StringRes.translate("黑色"));
		uList2.add(1);
		uList.add(StringRes.translate("电子地图用白色卫星图用黑色"));
		uList2.add(2);

		{
			ListItem li = new ListItem(StringRes.translate("工具条颜色"), 15);
			li.itemType = 524288;
			li.checked = true;
			li.optionTexts = uList;
			li.optionValues = uList2;
			li.selectByValue(AppSettings.toolbarClrMode, 0);
			li.updateDisplay();
			items.add(li);
		}

		{
			ListItem li = new ListItem(StringRes.translate("按钮背景颜色"), 16);
			li.itemType = 524288;
			li.checked = true;
			li.optionTexts = uList;
			li.optionValues = uList2;
			li.selectByValue(AppSettings.buttonBgClrMode, 0);
			li.updateDisplay();
			items.add(li);
		}

		{
			// The switch turns the custom colors on; the bright (13) and dark (14) color rows show
			// only while it is on.
			ListItem li = new ListItem(StringRes.translate("自定义颜色"), 12);
			li.itemType = 2;
			li.checked = customColorEnabled;
			li.slipListener = this;
			items.add(li);
		}

		if (customColorEnabled) {
			ListItem li = new ListItem(StringRes.translate("亮色"), 13);
			li.colorId = brightColor;
			items.add(li);

			li = new ListItem(StringRes.translate("暗色"), 14);
			li.colorId = darkColor;
			items.add(li);
		}

		{
			// Blank separator row; cmd -1 matches no handler.
			ListItem li = new ListItem("", -1);
			items.add(li);
		}

		ArrayList<String> alphaList = new ArrayList<String>();
		ArrayList<Integer> alphaList2 = new ArrayList<Integer>();
		alphaList.add(StringRes.translate("不透明"));
		alphaList2.add(0);
		// Builds 11 transparency options, opaque (0), 10 to 90 and fully transparent (100), so
		// index i maps to value i * 10.
		for (int i = 10; i <= 90; i += 10) {
			alphaList.add(StringRes.format("%d%%", i));
			alphaList2.add(i);
		}
		alphaList.add(StringRes.translate("完全透明"));
		alphaList2.add(100);

		{
			ListItem li = new ListItem(StringRes.translate("工具条透明度"), 17);
			li.itemType = 524288;
			li.checked = true;
			li.optionTexts = alphaList;
			li.optionValues = alphaList2;
			li.selectByValue(AppSettings.toolbarAlpha, 0);
			li.updateDisplay();
			items.add(li);
		}

		{
			ListItem li = new ListItem(StringRes.translate("按钮背景透明度"), 18);
			li.itemType = 524288;
			li.checked = true;
			li.optionTexts = alphaList;
			li.optionValues = alphaList2;
			li.selectByValue(AppSettings.buttonBgAlpha, 0);
			li.updateDisplay();
			items.add(li);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemAction(ArrayAdapter<?> arrayAdapter, int position, View view, ListItem item, Object obj) {
		// Forwards the row's cmd; pickColor ignores anything other than the two color rows.
		pickColor(item.cmd);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle bl = ViewUtil.getResultBundle(resultCode, data);
		if (bl == null) {
			return;
		}
		int nSelect = bl.getInt("nSelect");
		int iData = bl.getInt("iData");
		ListItem item = items.get(iData);
		// Drops a result when the row at the returned index is not the one whose cmd issued the
		// request.
		if (item == null || item.cmd != requestCode) {
			return;
		}
		if (requestCode == 17) {
			// Converts the index back to a percentage, for example index 3 becomes 30 and index 10
			// becomes 100.
			AppSettings.toolbarAlpha = nSelect * 10;
			AppSettings.setToolbarAlpha(AppSettings.toolbarAlpha);
		} else if (requestCode == 18) {
			AppSettings.buttonBgAlpha = (nSelect * 10);
			AppSettings.setButtonBgAlpha(AppSettings.buttonBgAlpha);
		} else if (requestCode == 16) {
			AppSettings.buttonBgClrMode = nSelect;
			AppSettings.setButtonBgClrMode(nSelect);
		} else if (requestCode == 15) {
			AppSettings.toolbarClrMode = nSelect;
			AppSettings.setToolbarClrMode(nSelect);
		}
		// The main activity is refreshed right away, so the change is visible before this screen
		// closes.
		AppContext.mainActivity.updateToolbar(false);
		AppContext.mainActivity.applyToolbarColor();
		AppContext.mainActivity.updateButtonBackground();

		buildItemList();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		customColorEnabled = AppSettings.getBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", false);
		if (customColorEnabled) {
			brightColor = AppSettings.getInt(this, "KEY_TOOLBAR_CLR_BRIGHT", Color.WHITE);
			darkColor = AppSettings.getInt(this, "KEY_TOOLBAR_CLR_DARK", Color.BLACK);
		}

		this.setContentView(R.layout.list_title_bar);
		listView = (ListView) this.findViewById(R.id.listView_l);
		toolbar = new TitleBar(this);

		initTitles();
		listView.setOnItemClickListener(this);
		toolbar.setClickListener(this, true);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		buildItemList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == toolbar.leftButton) {
			this.finish();
		} else if (v == toolbar.rightButton) {
			// The custom switch and colors are persisted only here; leaving through the left
			// button discards changes to them.
			AppSettings.putBoolean(this, "KEY_TOOLBAR_CLR_CUSTOM", customColorEnabled);
			AppSettings.putInt(this, "KEY_TOOLBAR_CLR_BRIGHT", brightColor);
			AppSettings.putInt(this, "KEY_TOOLBAR_CLR_DARK", darkColor);

			aldadorMapActivity e = AppContext.mainActivity;
			if (e != null) {
				e.applyToolbarColor();
			}

			ViewUtil.finishActivity(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			int nCmd;
			ListItem li;
			li = items.get(position);
			nCmd = li.cmd;
			if (li.itemType == 2) {
				// A switch row toggles by calling its listener with the inverted state, as if the
				// slider itself moved.
				li.slipListener.onSlipChanged(li.slipView, !li.checked);
			} else {
				switch (nCmd) {
					case 15:
					case 16:
					case 17:
					case 18: {
						SingleCheckActivity.startFromItem(this, position, li);
					}
					break;
				}
			}

			StringRes.debugLog(li.cmd);
			// Runs after every row click; pickColor returns unless the row is the bright (13) or
			// dark (14) color row.
			pickColor(li.cmd);
		}
	}

	// tag 13 picks the bright color, tag 14 the dark color
	void pickColor(int tag) {
		// The stored color is converted for the picker with convertColor(..., false), and
		// applyPickedColor converts the picked value back with true.
		int iInitColor = 0;
		if (tag == 13) {
			iInitColor = DataUtil.convertColor(brightColor, false);
		} else if (tag == 14) {
			iInitColor = DataUtil.convertColor(darkColor, false);
		} else {
			return;
		}

		oFun.showColorPicker(this, iInitColor, obj -> {
			applyPickedColor(tag, obj);
		});
	}

	private void applyPickedColor(int tag, Object obj) {
		// If the color row is gone, for example because custom colors were switched off meanwhile,
		// the picked color is discarded.
		final ListItem li = ListItem.findByCmd(items, tag);
		if (li == null) {
			return;
		}
		int newColor = DataUtil.convertColor((Integer) obj, true);

		if (tag == 13) {
			brightColor = newColor;
		} else {
			darkColor = newColor;
		}

		// Updates the swatch in place and only notifies the adapter, without rebuilding the list.
		li.colorId = newColor;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSlipChanged(View btn, boolean bChecked) {
		// Rebuilding makes the bright and dark rows appear or disappear with the switch.
		customColorEnabled = bChecked;
		buildItemList();
	}

	void initTitles() {
		ViewUtil.setText(toolbar.titleView, StringRes.translate("主界面颜色与透明度"));
		ViewUtil.setText(toolbar.rightButton, StringRes.translate("关闭"));

	}

}
