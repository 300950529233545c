/*
 * Settings screen for the GPS information windows: rows that open CustomElementActivity for window
 * 1 and, when split, window 2, a split-window switch, and when split is on a portrait switch plus
 * item counts for each window. Every change is written to AppSettings as it happens, so the right
 * button only closes with OK. rebuildList reads AppSettings each time, so turning split on or off
 * adds or removes the dependent rows.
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

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetGpsInfoPositionActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, 
	View.OnClickListener, SlipButton.OnSlipChangeListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	
	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;
	
	@Override
	public void onClick(View v) {
		if(v == leftButton){
			finish();
		} else if(v == rightButton){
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
		titleView=(TextView)findViewById(R.id.textView_tTitle);
		leftButton=(Button)findViewById(R.id.btn_titleLeft);
		rightButton=(Button)findViewById(R.id.btn_titleRight);
		listView=(ListView)findViewById(R.id.listView_l);
		
		initTitles();
		
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		rebuildList();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(parent != listView) return;
		ListItem li = items.get(position);
		
		// slip-button rows toggle when the row itself is tapped
		if(li.itemType == 2){
			// Calls the same handler the switch uses with the flipped value, so row taps and
			// switch slides update AppSettings the same way.
			li.slipListener.onSlipChanged(li.slipView, !li.checked);
		}
		
		int nBtnId = li.btnId;
		// Both window rows open the same screen, passing the title and btnId so it can tell window
		// 1 (1) from window 2 (34).
		if(nBtnId == 1){
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this,CustomElementActivity.class);
			bundle.putString("strTitle", li.title);
			bundle.putInt("nBtnId", nBtnId);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(nBtnId == 34){
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this,CustomElementActivity.class);
			bundle.putString("strTitle", li.title);
			bundle.putInt("nBtnId", nBtnId);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if(nBtnId == 12 || nBtnId == 13){
			String strMsgTmpl = StringRes.translate("显示条目范围必须在(%1 - %2)之间");
			String strMsg = StringRes.formatArgs(strMsgTmpl, 0, 18);
			InputCallback clb = (String strInput) -> {
				applyRangeInput(strMsg, nBtnId, strInput);
			};
			// The dialog starts with the count currently shown in the row's detail.
			String strValue = li.detail;
			String strTitle = li.title;
			
			InputDialog.show(this, clb, strTitle, StringRes.format("%s:",StringRes.translate("请输入")), 
					strValue, strMsg, null, null, 1);
		}
	}
	@Override
	public void onSlipChanged(View v, boolean bChecked) {
		ListItem li = ListItem.fromView(v);
		if(li==null) return;
		int nBtnId = li.btnId;
		li.checked = bChecked;
		// Turning split on or off changes which rows exist, so the list is rebuilt; the portrait
		// switch only updates its setting and checked flag.
		if(nBtnId == 10){//启用拆分窗口
			AppSettings.setSplitWindow(bChecked);
			rebuildList();
		} else if(nBtnId == 11){//竖屏显示拆分窗口
			AppSettings.setSplitInPortrait(bChecked);
		} 
		// Refreshes the view so the switch shows li.checked, which was set before the branch.
		adapter.notifyDataSetChanged();
	}
	
	void initTitles(){
		ViewUtil.setText(titleView, StringRes.translate("GPS信息窗口"));
		ViewUtil.setText(rightButton, StringRes.translate("关闭"));
	}
	
	private void applyRangeInput(String strMsg, int nBtnId, String strInput){
		int nInput = JNIOCommon.atoi(strInput);
		// Accepted range is 0 to 18 inclusive; for example 19 shows the message and keeps the
		// stored count unchanged.
		if(nInput < 0 || nInput > 18){
			oFun.showMessage(this, strMsg);
			return;
		}
		if(nBtnId == 12){
			// Row 12 sets window 1, and any other caller, which can only be row 13, sets window 2.
			AppSettings.setWindow1ItemCount(nInput);
		} else {
			AppSettings.setWindow2ItemCount(nInput);
		}
		rebuildList();
	}
	
	public void rebuildList(){
		items.clear();
		ListItem li;
		li = new ListItem(StringRes.format("%s1",StringRes.translate("GPS信息窗口")),1);
		li.itemType = 32768;
		items.add(li);
		
		if(AppSettings.splitWindow){
			li = new ListItem(StringRes.format("%s2",StringRes.translate("GPS信息窗口")),34);
			li.itemType = 32768;
			items.add(li);
		}
		
		// Blank spacer row; btnId -1 matches no branch in onItemClick.
		li = new ListItem("",-1);
		items.add(li);
		
		li = new ListItem(StringRes.translate("拆分窗口"),10);
		li.itemType = 2;
		li.checked = AppSettings.splitWindow;
		li.slipListener=this;
		items.add(li);
		
		if(AppSettings.splitWindow){
			li = new ListItem(StringRes.translate("竖屏显示拆分窗口"),11);
			li.itemType = 2;
			li.checked = AppSettings.splitInPortrait;
			li.slipListener=this;
			items.add(li);
			
			li = new ListItem("",-1);
			items.add(li);
			
			// The overridden updateDetail reads the stored count, so a count of 5 shows "5" each
			// time the row is rebuilt.
			li = new ListItem(StringRes.translate("窗口1显示条目"),12){
				@Override
				public void updateDetail(){
					this.detail = StringRes.format("%s", AppSettings.window1ItemCount);
				}
			};
			li.itemType = 32768;
			li.updateDetail();
			items.add(li);
			
			li = new ListItem(StringRes.translate("窗口2显示条目"),13){
				@Override
				public void updateDetail(){
					this.detail = StringRes.format("%s", AppSettings.window2ItemCount);
				}
			};
			li.itemType = 32768;
			li.updateDetail();
			items.add(li);
		}
		
		adapter.notifyDataSetChanged();
	}
}
