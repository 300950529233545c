/*
 * Lists the entries of the my-location window as checkable rows and keeps the hide-bit mask in
 * AppSettings.myLocWndHideFlags in step with them. buildItemList turns each clear bit into a
 * checked row. onItemClick flips a row, updates its bit and saves the mask. For the two coordinate
 * entries it also shows or hides the matching views on the main activity right away.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CutomMyLocWndActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {

	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	CoopMenuAdapter adapter = null;
	
	@Override
	public void onClick(View view) {
		// Left closes this screen; right finishes through ViewUtil.finishWithResult with no data.
		if( view == leftButton )
		{
			finish();
		}
		else if( view == rightButton )
		{
			ViewUtil.finishWithResult( this, null );
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView( R.layout.list_title_bar );
        titleView =  (TextView)findViewById(R.id.textView_tTitle);
        leftButton = (Button)findViewById( R.id.btn_titleLeft);
        rightButton = (Button)findViewById( R.id.btn_titleRight);
        listView = (ListView)findViewById( R.id.listView_l);
        
        initTitleBar();
        
        ViewUtil.setVisibility(rightButton, View.VISIBLE );
        
        leftButton.setOnClickListener( this );
        rightButton.setOnClickListener( this );
        listView.setOnItemClickListener( this );
        
		// The adapter must exist before buildItemList, which calls adapter.notifyDataSetChanged at
		// its end.
		adapter = new CoopMenuAdapter( this, items );
        listView.setAdapter( adapter );
		
        buildItemList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if( parent != listView )
		{
			return;
		}
		
		ListItem item = items.get(position);
		if( item == null )
		{
			return;
		}
		int nBtnId = item.id;
		
		StringRes.log( nBtnId );
		
		// Every row built here has id 1, so any other id is ignored.
		if( nBtnId != 1 )
		{
			return;
		}
		
		{
			// The row index is its bit number, so index 3 gives bit 0x08. Checking clears the bit
			// and unchecking sets it: a mask of 0x08 with row 3 checked becomes 0x00.
			int bit = 0x01;
			if( item.index > 0 )
				bit <<= item.index;
			item.checked = !item.checked;
			int val = AppSettings.myLocWndHideFlags;
			if( item.checked )
			{
				val &= ~bit;
			}
			else
			{
				val |= bit;
			}
			AppSettings.setMyLocWndHideFlags( val );
			
			// Indexes 3 and 5 are the coordinate entries, whose main-activity views are updated at
			// once; the other entries only change the saved mask.
			if( item.index == 3 )
			{
				ViewUtil.setVisibility(AppContext.mainActivity.coordView, item.checked ? View.VISIBLE : View.GONE );
				ViewUtil.setVisibility(AppContext.mainActivity.coordTextView, !item.checked ? View.GONE : View.VISIBLE );
			}
			else if( item.index == 5 )
			{
				ViewUtil.setVisibility(AppContext.mainActivity.centerCoordView, item.checked ? View.VISIBLE : View.GONE );
				ViewUtil.setVisibility(AppContext.mainActivity.centerCoordTextView, !item.checked ? View.GONE : View.VISIBLE );
			}
			adapter.notifyDataSetChanged();
		}

	}
	
	void initTitleBar( )
	{
		ViewUtil.setText(titleView, StringRes.getString("定制我的位置窗口信息") );
		ViewUtil.setText(rightButton, StringRes.getString("关闭"));
	}
	
	public void buildItemList()
	{
		items.clear();
		
		// a set bit hides the matching entry of the location window
		int val = AppSettings.myLocWndHideFlags;
		String strs[] = {
			StringRes.getString("显示手机朝向"),
			StringRes.getString("显示倾斜角度"),
			StringRes.getString("显示旋转角度"),
			StringRes.getString("显示经纬度"),
			StringRes.getString("显示海拔"),
			( JNIOMapSrv.GetMapCoordShowFlag() != 2 ) ? StringRes.getString("显示地图中心点坐标") : null
			};
		
		// Bits follow the array index, not the list position: when the last entry is null it is
		// skipped, and the rows kept still hold indices 0 to 4.
		for( int i = 0; i < strs.length; i++ )
		{
			ListItem item;
			if( strs[i] == null )
				continue;
			item = new ListItem( strs[i], 1 );

			item.index = i;
			item.flags = 1;
			// A row is checked when its bit is clear; for example, a mask of 0x05 leaves rows 0
			// and 2 unchecked and the rest checked.
			item.checked = ( (val & (0x01 << i) ) == 0 );
			items.add( item );
		}
		
		adapter.notifyDataSetChanged();
	}

}
