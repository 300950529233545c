/*
 * Shows a list of toolbar settings and writes each change to AppConfig as soon as it is made.
 * refreshItems rebuilds the three rows from AppConfig. A tap dispatches on the row type: 11 opens
 * a single-choice activity whose result returns through onActivityResult, 12 opens a numeric input
 * handled by applyInterval, and 13 opens CustomElementActivity.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorLib.StringRes.format;
import static com.aldador.aldadorLib.StringRes.log;
import static com.aldador.aldadorLib.StringRes.sprintf;
import static com.aldador.aldadorLib.StringRes.translate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class SetDesignToolbarActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	TitleBar toolbar;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	EntryAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);

		listView = (ListView) findViewById(R.id.listView_l);
		toolbar = new TitleBar(this);
		
		initTitleBar();
		
		listView.setOnItemClickListener(this);
		toolbar.setup(this, true);
		
		adapter = new EntryAdapter(this, items);
		listView.setAdapter(adapter);
		
		refreshItems();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleActivityResult(SetDesignToolbarActivity.this, requestCode, resultCode, data) >=0 ) return;
		
		
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if(b == null) return;
		
		// Request 11 is the single-choice result, and iData is the list position passed to
		// startFromItem, used here to find the row again.
		if (requestCode == 11) {
			// 从项目之中得到参数
			int nId = b.getInt("nSelect");
			int iData = b.getInt("iData");
			ListItem item = items.get(iData);
			if (item == null) return;
			
			item.selectIndex = nId;
			// The choice is written to AppConfig immediately, and then only this row's text is
			// refreshed.
			AppConfig.setShowMode(item.getSelect());
			item.refresh();
			adapter.notifyDataSetChanged();			
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == toolbar.leftButton){
			finish();
			
		}
		else if(v == toolbar.rightButton){
			// Changes are already applied as they are made, so the right button only calls
			// ViewUtil.save.
			ViewUtil.save(SetDesignToolbarActivity.this, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent != listView) return;
		ListItem item = items.get(position);
		if(item == null) return;
		int type =item.type;
		
		log(type);
		// Returns when AppContext is not ready, before any editor opens.
		if(!AppContext.isReady(SetDesignToolbarActivity.this)) return;
		
		if(type == 11){
			SingleCheckActivity.startFromItem(SetDesignToolbarActivity.this, position, item);
		}
		else if(type == 12){
			String key = sprintf("%d",AppConfig.buttonInterval);
			if(key == null) key = "";
			
			TimePickerUtil.showInput(SetDesignToolbarActivity.this, 
					txt -> applyInterval(txt), item.title, 
					translate("请输入"), key,null,null,1);
		}
		else if(type == 13){
			Intent intent = new Intent(SetDesignToolbarActivity.this, CustomElementActivity.class);
			Bundle b = new Bundle();
			b.putString("strTitle", translate("设计工具条"));
			b.putInt("nBtnId", 30);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	
	private void applyInterval(String txt) {
		int interval = JNIOCommon.atoi(txt);
		// The accepted range is 0 to 50 inclusive; for example, 60 shows an alert and leaves the
		// stored interval unchanged.
		if(interval < 0 || interval > 50){
			oFun.showAlert(SetDesignToolbarActivity.this, 
					null, 
					format(translate("间距范围必须在(%1 - %2)之间"),0,50));
		}
		else{
			AppConfig.setButtonInterval(interval);
			// Rebuilds the list so that the interval row shows the new value.
			refreshItems();
		}
	}
	void initTitleBar(){
		String txt;
		/*titlebar*/
		txt = translate("设置工具条");
		ViewUtil.setText(toolbar.titleText, txt);
		// button			
		txt = translate("关闭");
		ViewUtil.setText(toolbar.rightButton, txt);
	}
	
	void refreshItems(){
		// Every row is rebuilt from AppConfig, so the list always reflects the stored values.
		items.clear();
		ListItem item;
		ChoiceList cl;
 		
 		cl = new ChoiceList();
 		cl.addItem(translate("垂直"), 0);
 		cl.addItem(translate("水平"), 1);
 		
 		item = new ListItem(translate("显示模式"), 11);
 		// EntryAdapter item flag
 		item.flags = 32768;
 		item.setOptions(cl);
 		// AppConfig.showMode is used directly as the option position, which matches because values
 		// 0 and 1 were added in that order.
 		item.selectIndex = AppConfig.showMode;
 		item.refresh();
 		items.add(item);
 		// This anonymous subclass makes refresh show the current interval followed by a unit label
 		// instead of a chosen option.
 		item = new ListItem(translate("按钮间距"), 12) {
			@Override
			public void refresh() {
				text = sprintf("%d%s", AppConfig.buttonInterval,translate("像素"));
			}
		};
 		item.refresh();
 		item.flags = 32768;
 		items.add(item);
 		item = new ListItem(translate("显示位置"), 13);
 		item.flags = 32768;
 		items.add(item);
 		adapter.notifyDataSetChanged();
	}

}
