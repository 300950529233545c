/*
 * Shows a one-option settings list for turning an HTTPS reverse proxy on or off, with an
 * explanatory text row below it. The starting value comes from the intent's ReverseProxy extra, a
 * slip-button change updates the flag, and the confirm button returns it in a ReverseProxy bundle,
 * while back finishes without a result bundle.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class ReverseProxySetActivity extends BaseActivity2
		implements
			View.OnClickListener, SlipButton.OnSlipChangeListener {

	Button backButton;
	Button confirmButton;
	TextView titleText;
	ListView optionList;

	/**
	 * Current choice, seeded by readExtras and returned on confirm.
	 */
	boolean reverseProxyEnabled = false;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;

	/**
	 * Rebuilds the list as a toggle row reflecting the current flag followed by a text-only row;
	 * it calls the adapter, so it must run after the adapter is created.
	 */
	public void loadItems()
	{
		items.clear();
		String text = StringRes.translate("提示：当从外网连接企业服务器时，如果网关配置了HTTPS反向代理，则需要开启此选项");
		ListItem item = new ListItem(StringRes.translate("使用反向代理"), 1);
		item.id = 111;
		item.owner = this;
		item.checked = reverseProxyEnabled;
		items.add(item);
		item = new ListItem(text, -1);
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(v==backButton)
		{
			finish();
		}
		else if(v==confirmButton)
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("ReverseProxy", reverseProxyEnabled);
			ViewUtil.finishWithResult(this,bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!readExtras()) {
			finish();
			return;
		}
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		backButton = (Button) findViewById(R.id.btn_titleLeft);
		confirmButton = (Button) findViewById(R.id.btn_titleRight);
		optionList = (ListView) findViewById(R.id.listView_l);
		setupTitleBar();
		ViewUtil.setVisibility(confirmButton, View.VISIBLE);

		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// The adapter wraps the same items list that loadItems fills, so refilling it and
		// notifying is enough to redraw.
		adapter = new SettingItemAdapter(this, items);
		optionList.setAdapter(adapter);
		loadItems();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * The changed row's checked state is stored on its ListItem so redraws keep it; only a slip
	 * button whose iData is 1 also changes the returned flag.
	 */
	@Override
	public void onSlipChanged(View view, boolean checked) {
		SlipButton btnSlip = (SlipButton)view;
		int nId = btnSlip.iData;
		ListItem data = (ListItem)btnSlip.oData;
		data.checked = checked;
		switch(nId)
		{
		case 1:
			reverseProxyEnabled = checked;
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A missing extras bundle leaves the default of false; both paths return true.
	 */
	boolean readExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return true;
		}
		reverseProxyEnabled = bundle.getBoolean("ReverseProxy", false);
		return true;
	}

	void setupTitleBar() {
		ViewUtil.setText(titleText, StringRes.translate("设置HTTPS反向代理服务器"));
		ViewUtil.setText(confirmButton, StringRes.translate("确定"));
	}
}
