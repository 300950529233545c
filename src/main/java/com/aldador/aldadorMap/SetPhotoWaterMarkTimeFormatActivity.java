/*
 * Offers three switches, date, time-of-day and weekday, that choose which parts of the watermark
 * time are shown. Each toggle stores its own flag and then sets the overall show-time flag to the
 * OR of the three. For example, switching off the last one that is on also turns show-time off.
 * The watermark screen's time switch works the other way round: enabling it turns date and
 * time-of-day back on when all three are off.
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

public class SetPhotoWaterMarkTimeFormatActivity extends BaseActivity2 implements
View.OnClickListener, SlipButton.OnSlipChangeListener
{
	TextView titleView;
	Button leftButton;
	Button rightButton;

	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;
		
	void initTitleBar()
	{
		ViewUtil.setText( titleView, StringRes.get("时间格式设置") );
		ViewUtil.setText( rightButton, StringRes.get("关闭") );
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
		
		adapter = new SettingItemAdapter( this, items );
		listView.setAdapter( adapter );

		buildItems();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onSwitchChanged( View v, boolean isChecked )
	{
		// The switch carries its row in oData and a selector in iData; the case labels map the
		// values 0, 1 and 2 to date, time-of-day and weekday.
		SlipButton btn = (SlipButton)v;
		// 同步 checked 状态到 ListItem
		ListItem lt = (ListItem)btn.oData;
		lt.checked = isChecked;
		switch ( btn.iData )
		{
		case 0: // 日期
			AppSettings.setShowDate( isChecked );
			break;
		case 1: // 时间
			AppSettings.setShowTimeOfDay( isChecked );
			break;
		case 2: // 星期
			AppSettings.setShowWeekday( isChecked );
			break;
		}
		
		// Recomputed after every toggle, so show-time stays true only while at least one of the
		// three parts is on.
		boolean showTime = AppSettings.showDate || AppSettings.showTimeOfDay || AppSettings.showWeekday;
		AppSettings.setShowTime( showTime );
		
		adapter.notifyDataSetChanged();
	}
	/**
	 * The codes 0 to 2 given here follow the same order as the case labels in onSwitchChanged.
	 */
	public void buildItems()
	{
		items.clear();

		ListItem lt = new ListItem( StringRes.get("日期"), 0 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showDate;	
		items.add( lt );

		lt = new ListItem( StringRes.get("时间"), 1 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showTimeOfDay;	
		items.add( lt );

		lt = new ListItem( StringRes.get("星期"), 2 );
		lt.action = 111;
		lt.listener = this;
		lt.checked = AppSettings.showWeekday;	
		items.add( lt );

		adapter.notifyDataSetChanged();		
	}
}
