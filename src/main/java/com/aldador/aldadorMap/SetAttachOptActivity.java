/*
 * Shows a short settings list for whether sign attachments are sent. loadItems builds a header row
 * and one switch row whose state is read from JNIOMapSrv.IsExpectSendSignAttach. Sliding the
 * switch or tapping its row both reach onSlipChanged, which writes the new state back to the
 * native side and syncs every switch row before redrawing.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetAttachOptActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangeListener {
	
	TextView titleLabel;
	Button leftButton;
	Button rightButton;
	ListView listView;

	ArrayList<ListItem> listItem = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null; 

	@Override
	public void onClick(View v) {
		if ( v == leftButton ) {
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
		setContentView(R.layout.list_title_bar);

		titleLabel = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		
		initTitles();
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);		
		listView.setOnItemClickListener(this);
		
		adapter = new SettingItemAdapter(this, listItem);
		listView.setAdapter(adapter);
		
		// Must follow adapter creation, because loadItems calls adapter.notifyDataSetChanged.
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			ListItem item = listItem.get(position);
			if ( item == null ) return;
			
			// 111: item with a slip switch
			if ( item.itemType == 111 ) {
				// Tapping the row flips the switch through the same listener as sliding it,
				// passing the inverse of the current state.
				item.slipListener.onSlipChanged(item.slipButton, !item.checked);
			}
			
			StringRes.handle(item.extra);
		}
	}
	
	@Override
	public void onSlipChanged(View view, boolean checkState) {
		// Only a switch whose iData is 1 changes the native flag; the list is redrawn in every
		// case.
		if ( ((SlipButton)view).iData == 1 ) {
			JNIOMapSrv.SetExpectSendSignAttach(checkState);
			for ( ListItem it : listItem ) {
				if ( it != null && it.itemType == 111 ) it.checked = checkState;
			}
		}
		adapter.notifyDataSetChanged();
	}	
	
	void initTitles() {
		ViewUtil.setText(titleLabel, StringRes.translate("附件选项"));
		ViewUtil.setText(rightButton, StringRes.translate("确定"));
		
	}

	public void loadItems() {
		// Clearing first keeps repeated calls from adding duplicate rows.
		listItem.clear();
		
		String title;
		ListItem item;
		title = StringRes.translate("发送标签附件");
		String sTitle = StringRes.format("%s[%s]",title, StringRes.translate("如果存在"));
		item = new ListItem(sTitle, -1);
		listItem.add(item);
		
		item = new ListItem(title, 1);
		item.itemType = 111;
		item.slipListener = this;
		item.checked = JNIOMapSrv.IsExpectSendSignAttach();
		listItem.add(item);

		adapter.notifyDataSetChanged();
	}
}
