/*
 * Shows a list of switches and links that choose what the photo watermark contains, all read from
 * and written to the static AppSettings fields. buildItems rebuilds the whole list from those
 * fields each time: switch rows (action 111) call back into onSwitchChanged, and link rows (action
 * 112) open another screen or an input dialog from onItemClick. A switch that shows or hides
 * dependent rows (title, time, note, watermark image, custom items) rebuilds the list; any other
 * switch only stores its flag and refreshes the adapter. The adapter must exist before buildItems
 * runs, and plainMode must be up to date before it, because it decides whether the edit-dialog
 * switch is listed.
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

public class SetPhotoWaterMarkActivity extends BaseActivity2 implements
AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnSlipChangeListener
{
	TextView titleView;
	Button leftButton;
	Button rightButton;
	
	ListView listView;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * keeps seeing the same list object.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;
	/**
	 * Set only by updatePlainMode and read only by buildItems, so it must be recomputed before a
	 * rebuild whenever the title, note or custom-item flag changes.
	 */
	boolean plainMode = false; // 标题、备注、自定义条目均未开启

	/**
	 * Stores dialog text for input kind 16 (title) or 17 (note); any other kind stores nothing but
	 * still refreshes the row. The row's refresh override reads the text back from AppSettings, so
	 * the row shows the value as stored.
	 */
	private void applyInputResult(int inputKind, ListItem lt, String text)
	{
		switch(inputKind)
		{
		case 16: // 设置标题
			AppSettings.setPhotoTitle(text);
			break;
		case 17: // 设置备注
			AppSettings.setPhotoNote(text);
			break;
		}
		lt.refresh();
		adapter.notifyDataSetChanged();
	}
	// 根据标题、备注、自定义条目的开关状态更新 plainMode
	public void updatePlainMode()
	{
		plainMode = !AppSettings.showTitle && !AppSettings.showNote && !AppSettings.customItems;
	}
	/**
	 * Dependent rows are added right after their parent switch and only while its flag is on. For
	 * example, with showTime off, the time-format row (code 13) is left out. The code on each row
	 * is what onItemClick and onSwitchChanged dispatch on.
	 */
	public void buildItems()
	{
		items.clear();

		ListItem lt = new ListItem( StringRes.get("标题"), 10 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showTitle;
		items.add( lt );
		// The title text row overrides refresh so that it reloads its text from AppSettings;
		// refresh is called once here to fill it, and again after each edit.
		if ( AppSettings.showTitle )
		{
			lt = new ListItem( StringRes.get("设置标题"), 16 )
			{
				@Override
				public void refresh()
				{
					this.text = AppSettings.titleText;
				}
			};
			lt.refresh();
			lt.action = 112;
			items.add( lt );

			lt = new ListItem( StringRes.get("标题显示下划线并支持换行"), 20 );
			lt.action = 111;
			lt.listener = this;
			lt.checked = AppSettings.titleUnderline;
			items.add( lt );
		}

		lt = new ListItem( StringRes.get("通过标签拍照时显示标签名称"), 14 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showTagName;	
		items.add( lt );

		lt = new ListItem( StringRes.get("用户名"), 0 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showUserName;	
		items.add( lt );

		lt = new ListItem( StringRes.get("机器码"), 15 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showMachineCode;	
		items.add( lt );

		lt = new ListItem( StringRes.get("时间"), 1 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showTime;	
		items.add( lt );
		if( AppSettings.showTime )
		{
			lt = new ListItem( StringRes.get("时间格式设置"), 13 );
			lt.action = 112;
			items.add( lt );			
		}

		lt = new ListItem( StringRes.get("经纬度"), 2 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showLatLon;
		items.add( lt );	
		// The plane-coordinate switch is listed only when the map coordinate flag is not the lat/lng one.
		if( JNIOMapSrv.GetMapCoordShowFlag() != JNIODef.SYS_COORD_SET_TYPE_LATLNG )
		{
			lt = new ListItem( StringRes.get("平面坐标"), 21 );
			lt.action = 111;
			lt.listener = this;
			lt.checked = AppSettings.showPlaneCoord;
			items.add( lt );	
		}

		lt = new ListItem( StringRes.get("地址"), 3 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showAddress;	
		items.add( lt );

		lt = new ListItem( StringRes.get("备注"), 4 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showNote;	
		items.add( lt );
		if ( AppSettings.showNote )
		{
			lt = new ListItem( StringRes.get("设置备注"), 17 )
			{
				@Override
				public void refresh()
				{
					this.text = AppSettings.noteText;
				}
			};
			lt.refresh();
			lt.action = 112;
			items.add( lt );
		}

		lt = new ListItem( StringRes.get("水印图片"), 6 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.watermarkImage;	
		items.add( lt );
		if ( AppSettings.watermarkImage )
		{
			lt = new ListItem( StringRes.get("自动识别区域"), 8 );
			lt.action = 111;
			lt.listener = this;
			lt.checked = AppSettings.autoRecognize;	
			items.add( lt );
			lt = new ListItem( StringRes.get("水印图片包含对象"), 7 );
			lt.action = 111;
			lt.listener = this;
			lt.checked = AppSettings.includeObject;	
			items.add( lt );

			lt = new ListItem( StringRes.get("二维码"), 22 );
			lt.action = 111;
			lt.listener = this;
			lt.checked = AppSettings.showQrCode;
			items.add( lt );
		}

		lt = new ListItem( StringRes.get("海拔"), 18 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showAltitude;	
		items.add( lt );
		
		lt = new ListItem( StringRes.get("手机朝向"), 9 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showPhoneOrientation;	
		items.add( lt );

		lt = new ListItem( StringRes.get("自定义条目"), 11);
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.customItems;	
		items.add( lt );
		if ( AppSettings.customItems )
		{
			lt = new ListItem( StringRes.get("设置自定义条目"), 12);
			lt.action = 112;
			items.add( lt );	
		}

		lt = new ListItem( StringRes.get("水印颜色及位置设置"), 5);
		lt.action = 112;
		items.add( lt );	
		
		// 标题、备注、自定义条目均关闭时不显示编辑弹窗
		if ( !plainMode )
		{
			lt = new ListItem( StringRes.get("显示编辑弹窗"), 19 );
			lt.action = 111;
			lt.listener = this;
			lt.checked = AppSettings.showEditDialog;	
			items.add( lt );
		}

		// Every caller (onCreate, onActivityResult, onSwitchChanged) depends on this notify to
		// redraw the rebuilt list.
		adapter.notifyDataSetChanged();
	}
	void showInputDialog( final ListItem lt )
	{
		// Copied into a final local so the lambda can capture it; the dialog opens prefilled with
		// the row's current text.
		final int inputKind = lt.code;
		String inputValue = lt.text;
		InputDialog.show( this, (String text)->{ applyInputResult( inputKind, lt, text ); }
			, lt.hint, StringRes.format( "%s:", StringRes.get("请输入") ), inputValue, null, null, 0 );
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );
		// A result that ViewUtil consumes (value 0 or higher) stops here; any other result
		// rebuilds the list from AppSettings.
		if ( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 )
		{
			return;
		}
		
		buildItems();
	}
	@Override
	public void onClick(View v)
	{
		if ( v == leftButton )
		{
			finish();
		}else if ( v == rightButton )
		{
			ViewUtil.showHelp( this, null );
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_title_bar);
		
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		
		initTitleBar();
		ViewUtil.setVisible( rightButton, View.VISIBLE );
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		adapter = new SettingItemAdapter( this, items );
		listView.setAdapter( adapter );

		// 初始化 plainMode 标志
		updatePlainMode();

		buildItems();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3)
	{
		if ( parent != listView )
			return;
		// The item is looked up by the list position, which matches the row order built by
		// buildItems.
		ListItem lt = items.get(pos);
		if ( lt == null )
			return;
		
		// 开关型条目：点击整行时切换开关状态
		if ( lt.action == 111 ) {
			((SlipButton.OnSlipChangeListener) lt.listener).onSwitchChanged( lt.view, !lt.checked );
		}
		
		switch ( lt.code )
		{
		case 5:
			{
				ViewUtil.startActivity( this, SetWatermarkPositionActivity.class, null );
			}
			break;
		case 12:
			{
				// 设置自定义条目
				CustomEntryDialog dlg = new CustomEntryDialog( this, false, null, null );
				dlg.show();
			}
			break;
		case 13:
			{
				ViewUtil.startActivity( this, SetPhotoWaterMarkTimeFormatActivity.class, null );				
			}
			break;
		case 16:
		case 17:
			showInputDialog( lt );
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onSwitchChanged( View v, boolean isChecked )
	{
		// The switch view is mapped back to its row; if no row is found, the change is ignored.
		ListItem lt = ListItem.findByView( v );
		if ( lt == null )
			return;
		
		int id = lt.code;
		
		// 同步 checked 状态到 ListItem
		lt.checked = isChecked;
		switch( id )
		{
		case 1: // 时间
			AppSettings.setShowTime( isChecked );
			// Enabling time while the date, time-of-day and weekday flags are all off turns date
			// and time-of-day on, so the time part is never shown empty.
			if ( isChecked )
			{
				if ( !AppSettings.showDate && !AppSettings.showTimeOfDay && !AppSettings.showWeekday )
				{
					AppSettings.setShowDate( true );
					AppSettings.setShowTimeOfDay( true );
				}
			}
			// 时间开关影响"时间格式设置"条目的可见性，需要重新构建列表
			buildItems();
			return;
		case 2: // 经纬度
			AppSettings.setShowLatLon( isChecked );
			break;
		case 21: // 平面坐标
			AppSettings.setShowPlaneCoord( isChecked );
			break;
		case 3: // 地址
			AppSettings.setShowAddress( isChecked );
			break;
		case 4: // 备注
			// Note, title and custom items all feed plainMode, so each of these cases recomputes
			// it before rebuilding the list.
			AppSettings.setShowNote( isChecked );
			updatePlainMode();
			buildItems(); // 更新列表显示
			return;
		case 6: // 水印图片
			AppSettings.setWatermarkImage( isChecked );
			buildItems(); // 更新列表显示
			break;
		case 22:
			AppSettings.setShowQrCode( isChecked );
			break;
		case 7: // 水印图片包含对象
			AppSettings.setIncludeObject( isChecked );
			break;
		case 8: // 自动识别区域
			AppSettings.setAutoRecognize( isChecked );
			break;
		case 18: // 海拔
			AppSettings.setShowAltitude( isChecked );
			break;
		case 9: // 手机朝向
			AppSettings.setShowPhoneOrientation( isChecked );
			break;
		case 0: // 用户名
			AppSettings.setShowUserName( isChecked );
			break;
		case 15: // 机器码
			AppSettings.setShowMachineCode( isChecked );
			break;
		case 10: // 标题
			AppSettings.setShowTitle( isChecked );
			updatePlainMode();
			buildItems(); // 更新列表显示
			return;
		case 20: // 标题显示下划线并支持换行
			AppSettings.setTitleUnderline( isChecked );
			break;
		case 11: // 自定义条目
			AppSettings.setCustomItems( isChecked );
			// 自定义条目开关影响"设置自定义条目"的可见性
			updatePlainMode();
			buildItems();
			return;
		case 14: // 通过标签拍照时显示标签名称
			AppSettings.setShowTagName( isChecked );
			break;
		case 19: // 显示编辑弹窗
			AppSettings.setShowEditDialog( isChecked );
			break;
		}
		adapter.notifyDataSetChanged();
	}
	void initTitleBar()
	{
		ViewUtil.setText( titleView, StringRes.get("拍照水印详细设置") );
		ViewUtil.setText( rightButton, StringRes.get("关闭") );
	}	
}
