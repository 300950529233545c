/*
 * Settings screen listing two switches, for showing sign creation time and modification time, and
 * a row that opens SignAttaIconMgrActivity. reloadItems rebuilds the items list that backs
 * SettingItemAdapter; onCreate must create the adapter first because reloadItems reads item types
 * through it. Switch changes are written to AppSettings at once in onSlipChanged, so both title
 * buttons just finish. The default button asks for confirmation, resets the native sign settings
 * and copies their two flags back into AppSettings.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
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

/**
 * 标签属性扩展设置
 */
public class SetSignAdvAttrActivity extends BaseActivity2 implements View.OnClickListener
        , AdapterView.OnItemClickListener
		, SlipButton.OnSlipChangeListener {
	TextView titleView;
	Button leftTitleButton,rightTitleButton,leftToolButton,rightToolButton;
	ListView itemListView;
	ArrayList<ListItem> items = new ArrayList<>();
	SettingItemAdapter itemAdapter = null;
	//重置确认
	private void onResetConfirmed(DialogInterface dialog, int which) {
		JNIOMapSrv.ResetMapSignAdvAttr(true);
		VcMapSignAdvAttr adv = JNIOMapSrv.GetMapSignAdvAttr();
		AppSettings.setShowCreateTime( adv.bShowCreateTm!=0 );
		AppSettings.setShowModifyTime( adv.bShowModifyTm!=0 );
		reloadItems();
	}
	//重载列表项
	public void reloadItems() {
		items.clear();

		ListItem item;

		item = new ListItem(StringRes.translate("显示标签创建时间"), 12);
		item.itemType = itemAdapter.ITEM_TYPE_SLIP;
		item.slipId = 12;
		item.slipListener = this;
		item.switchOn = AppSettings.showCreateTime;
		items.add(item);

		item = new ListItem(StringRes.translate("显示标签修改时间"), 13);
		item.itemType = itemAdapter.ITEM_TYPE_SLIP;
		item.slipListener = this;
		item.switchOn = AppSettings.showModifyTime;
		items.add(item);

		item = new ListItem(StringRes.translate("附件图标设置"), 11);
		item.itemType = itemAdapter.ITEM_TYPE_CALL;
		items.add(item);

		itemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if( v == leftTitleButton ) {
			finish();
		} else if( v == rightTitleButton ) {
			finish();
		} else if( v == leftToolButton ) {
			oFun.showConfirmDialog(this, null, StringRes.translate("您确定要恢复默认配置吗？"), (dialog,which)->{
				onResetConfirmed(dialog,which);
			});
		}
	}
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_tool_bar);
		titleView = findViewById( R.id.textView_tTitle );
		leftTitleButton = (Button) findViewById( R.id.btn_titleLeft );
		rightTitleButton = (Button) findViewById( R.id.btn_titleRight );
		itemListView = (ListView) findViewById( R.id.listView_l );
		leftToolButton = (Button) findViewById( R.id.btn_toolLeft );
		rightToolButton = (Button) findViewById( R.id.btn_toolRight );
		applyTitleTexts();
		ViewUtil.setVisibility( rightTitleButton, Button.VISIBLE );
		leftTitleButton.setOnClickListener(this) ;
		rightTitleButton.setOnClickListener(this);
		itemListView.setOnItemClickListener( this );
		leftToolButton.setOnClickListener(this);
		rightToolButton.setOnClickListener(this);
		itemAdapter = new SettingItemAdapter(this, items);
		itemListView.setAdapter(itemAdapter);
		reloadItems();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int pos, long id ) {
		if( parent != itemListView ) {
			return;
		}
		ListItem item = items.get(pos);
		if( item == null ) {
			return;
		}
		do {
			if( item.itemType == itemAdapter.ITEM_TYPE_SLIP ) {
				item.slipListener.onSlipChanged(item.slipView, !item.switchOn);
			}
			StringRes.trace(item.itemId);
			switch( item.itemId ) {
				//附件图标设置
				case 11: {
					ViewUtil.launch(this, SignAttaIconMgrActivity.class, null);
					break;
				}
			}
		}while(false);
	}

	//开关回调
	@Override
	public void onSlipChanged(View v, boolean on) {
		SlipButton sb = (SlipButton)v;
		int slipId = sb.iData;
		ListItem item = (ListItem) sb.oData;
		item.switchOn = on;

		do {
			if(slipId==12) {
				AppSettings.setShowCreateTime(on);
			}else if( slipId==13 ) {
				AppSettings.setShowModifyTime (on);
			}
		}while(false);
		itemAdapter.notifyDataSetChanged();
	}

	void applyTitleTexts() {
		ViewUtil.setText(titleView, StringRes.translate("标签属性扩展设置"));
		ViewUtil.setText(rightTitleButton, StringRes.translate("保存"));
		ViewUtil.setText(leftToolButton, StringRes.translate("默认"));
		ViewUtil.setText(rightToolButton, StringRes.translate("后一页"));
	}

}
