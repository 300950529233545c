/*
 * Lets the user choose one of three DNS cache types, saving each tap to JNIOMapSrv at once and
 * rebuilding the list through refreshList. The type held in dnsFlag decides which row is checked
 * and whether a setup button row appears. That row's button is handled through ItemButtonListener
 * rather than a row tap, and it opens a separate settings screen.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

public class SelDnsCacheActivity extends BaseActivity implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		ItemButtonListener {
	Button backButton;
	Button okButton;
	TextView titleView;
	ListView listView;

	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;
	
	int dnsFlag;
	
	/**
	 * Row type tags that onItemClick and onItemButtonClick compare item.itemType against.
	 */
	final int itemTypeDns = 1;
	final int itemTypeSetup = 2;

	
	@Override
	public void onItemButtonClick(ArrayAdapter subAdapter, int position, View view, SettingItem item, Object data) {
		// onItemClick acts only on option rows, so the setup row works through its button alone.
		if(item.itemType == itemTypeSetup) {
			ViewUtil.startActivity(this, SetDnsCacheActivity.class, null);
		}
	}

	void setLabels() {
		ViewUtil.setText(titleView, StrUtil.translate("DNS缓冲"));
		ViewUtil.setText(okButton, StrUtil.translate("确定"));
	}

	public void refreshList() {
		SettingItem item;
		items.clear();
		// Three option rows, indices 0 to 2, each checked when its index equals dnsFlag.
		for(int i = 0; i < 3; ++i) {
			String txt = JNIOMultiLang.GetDnsCacheTypeTxt(i);
			item = new SettingItem(txt, itemTypeDns);
			item.style = 4096;
			item.intData = i;
			item.checked = (i == dnsFlag);
			items.add(item);
		}
		// setup button row only for cache type 1
		if(dnsFlag == 1) {
			// With type 1 the separator sits at position 3 and the button row at 4; setting this
			// activity as buttonListener routes that button to onItemButtonClick.
			item = new SettingItem("", -1);
			items.add(item);
			
			item = new SettingItem("", itemTypeSetup);
			item.buttonListener = this;
			item.buttonText = StrUtil.translate("设置");
			item.style = 64;
			items.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Both buttons just close the screen, since each option tap has already saved the setting.
		if (v == backButton || v == okButton) {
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

		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Read after the adapter is set, because refreshList notifies it.
		dnsFlag = JNIOMapSrv.GetDnsCacheFlag();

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
				if (itemTypeDns == item.itemType) {
					// Tapping saves the new type and rebuilds, so choosing 1 adds the setup row
					// and any other value removes it.
					dnsFlag = item.intData;
					JNIOMapSrv.SetDnsCacheFlag(dnsFlag);
					refreshList();
				}
				
			}
		}

	}

}
