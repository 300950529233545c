/*
 * Shows a titled list of main-screen customization entries and sends each tap to a settings
 * screen, a confirmation dialog, or the per-element editor. onCreate wires the title bar and the
 * list, then buildItemList fills the items list, which both the adapter and onItemClick read by
 * position. The two reset entries ask for confirmation first, then restore stored settings and
 * return to the main screen. The right title button also returns to the main screen, as does a
 * RESULT_OK for request 21001.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CustomInterfaceActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener 
{
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	
	/**
	 * Backing list shared with the adapter; onItemClick reads the tapped row with
	 * items.get(position), so row order here is click order.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return from ViewUtil.handleActivityResult means the result was consumed,
		// so the request-code check below is skipped.
		if( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 )
		{
			return;
		}
	
		// For request 21001 only RESULT_OK goes back to the main screen; any other result code
		// leaves this screen open.
		if( requestCode == 21001 )
		{
			if(resultCode == RESULT_OK )
			{
				ViewUtil.backToMain( this );
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The left title button just closes this screen, while the right one, made visible in
		// onCreate, jumps straight back to the main screen.
		if( view == leftButton )
		{
			finish();
		}
		else if( view == rightButton )
		{
			ViewUtil.backToMain( this );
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
        
        rightButton.setOnClickListener( this );
        leftButton.setOnClickListener( this );
        
        ViewUtil.setVisibility(rightButton, View.VISIBLE );
        listView.setOnItemClickListener( this );
		
		// The adapter must be created and attached before buildItemList runs, because
		// buildItemList ends with adapter.notifyDataSetChanged and would hit a null adapter
		// otherwise.
		adapter = new ListItemAdapter( this, items );
		listView.setAdapter( adapter );

		buildItemList();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Clicks from any list other than this activity's own are ignored.
		if( parent != listView )
		{
			return;
		}
		
		ListItem item = items.get(position);

		int nBtnId = item.id;
		
		// Ids 601 to 605 open fixed sub-screens, each matching one entry built at the top of
		// buildItemList.
		if( nBtnId == 601 )
		{
			ViewUtil.startActivity( this, ShowInterfaceActivity.class, null );
		}
		else if( nBtnId == 602 )
		{
			ViewUtil.startActivity( this, MainToolbarClrActivity.class, null );
		}
		else if( nBtnId == 603 )
		{
			ViewUtil.startActivity( this, CutomMyLocWndActivity.class, null );
		}
		else if( nBtnId == 604 )
		{
			Bundle bd = new Bundle();
			// Only the toolbar-design screen gets an extra: bImportNeedToBack set to true.
			bd.putBoolean( "bImportNeedToBack", true);
			ViewUtil.startActivity( this, DesignToolbarActivity.class, bd );
		}
		else if( nBtnId == 605 )
		{
			ViewUtil.startActivity( this, DragBtnPositionActivity.class, null );
			// Drag-button mode is switched on through oFun after the drag-position screen is
			// started.
			oFun.setDragBtnMode( true );
		}
		else if( nBtnId == 611 )
		{
			// Both reset entries only show a dialog here; the reset itself runs in the callback
			// passed to showConfirmDialog.
			String str = StringRes.format( "%s\n%s", StringRes.getString("该操作将会清空主界面元素坐标的值"), StringRes.getString("是否要继续？"));
			oFun.showConfirmDialog( this, StringRes.getString("温馨提示"), str,
							(dialog, which ) -> onConfirmResetPositions(dialog, which));
		}
		else if( nBtnId == 612 )
		{
			String str = StringRes.format( "%s\n%s", StringRes.getString("该操作将会清空主界面所有的值"), StringRes.getString("是否要继续？"));
			oFun.showConfirmDialog( this, StringRes.getString("温馨提示"), str,
							(dialog, which ) -> onConfirmResetAll(dialog, which));
		}
		else if( nBtnId == 1 )
		{
			// Id 1, the GPS info window row, has its own position screen instead of the generic
			// element editor.
			ViewUtil.startActivity( this, SetGpsInfoPositionActivity.class, null);
		}
		else
		{
			// Any other id, mainly the element ids from buildItemList, opens
			// CustomElementActivity, which receives the row title as strTitle and the id as
			// nBtnId.
			Bundle bd = new Bundle();
			bd.putString("strTitle", item.title);
			bd.putInt("nBtnId", nBtnId);
			ViewUtil.startActivity( this, CustomElementActivity.class, bd );
		}
	}

	/**
	 * 恢复主界面元素坐标默认配置
	 */
	private void onConfirmResetPositions(DialogInterface dialog, int which) {
		ButtonConfigStore.resetPositions();
		dialog.dismiss();
		// The dialog is dismissed before leaving for the main screen.
		ViewUtil.backToMain( this );
	}

	/**
	 * 恢复主界面所有默认配置
	 */
	private void onConfirmResetAll(DialogInterface dialog, int which) {
		resetAllDefaults();
		dialog.dismiss();
		ViewUtil.backToMain(this);
	}

	/**
	 * Restores default values for the main-screen settings: positions, per-button visibility,
	 * toolbar, sizes and scales, colour and alpha, location-window flags and 3D locks, then
	 * refreshes the main screen. It dereferences AppContext.mainActivity without a check, so the
	 * main activity must exist when this runs.
	 */
	private void resetAllDefaults() {
		ButtonConfigStore.resetPositions();
		AppSettings.setShowGpsInfoBtn(true);
		AppSettings.setShowFullScreenBtn(true);
		AppSettings.setShowPhotoBtn(true);
		AppSettings.setShowVoiceBtn(true);
		AppSettings.setShowMapSwitchBtn(false);
		// The map switch bar defaults to shown on phones and hidden on tablets; the note bar size
		// below defaults to 160 on tablets and 100 otherwise.
		AppSettings.setShowMapSwitchBar(!AppSettings.isTablet);
		AppSettings.setShowCourseBtn(false);
		AppSettings.setShowZoomInBtn(true);
		AppSettings.setShowZoomOutBtn(false);
		AppSettings.setShowZoomBtns(true);
		AppSettings.setShowRelocateBtn(true);
		AppSettings.setShowGpsSettingsBtn(true);
		AppSettings.setShowLexBtn(false);
		AppSettings.setShowLead2DgpsBtn(false);
		AppSettings.setShowLayerSwitchBtn(true);
		AppSettings.setShowFullscreenLocBtn(false);
		AppSettings.setShowOtherDeviceBtn(false);
		AppSettings.setShowRecentLocalDataBtn(true);
		AppSettings.setShowTextNoteBtn(false);
		AppSettings.setShowScaleLayout(false);
		AppSettings.setShow3dOptBtn(true);

		AppSettings.setCustomToolbarOn( 0 );

		AppSettings.setExtNoteBarSize(AppSettings.isTablet ? 160 : 100);
		AppSettings.setBtnScale( 50 );
		AppSettings.setGpsSettingsScale(50);
		AppSettings.setBtnSizeLevel(2);
		AppSettings.setGpsSettingsSizeLevel(2);
		AppContext.mainActivity.setGestureOperation(false);

		// Default design data is fetched before it is saved and before the design toolbar
		// refreshes, so the toolbar redraws from the restored data.
		JNIOMapSrv.GetDefaultDesignData();
		JNIOMapSrv.SaveDesignData(0);
		AppContext.mainActivity.designToolbar.refresh();
		AppSettings.removeConfig(this, "sQuickMapSwitchId");

		AppSettings.resetCustomButtons(true);
		AppSettings.resetTitleBar(false);

		AppSettings.setCustomMainColor(false);
		AppSettings.setCustomMainAlpha(false);

		AppContext.mainActivity.setUiColorCustom(false);
		AppContext.mainActivity.setUiAlphaCustom(false);

		// A mask of 0 clears every hide bit, so every location-window entry listed by
		// CutomMyLocWndActivity shows as checked again.
		AppSettings.setMyLocWndHideFlags(0);
		AppSettings.gps3dPitchLocked = false;
		AppSettings.gps3dRotateLocked = false;
		AppSettings.gps3dPitch = 0;
		AppSettings.gps3dRotate = 0;

		// The main activity's controls are refreshed only after the settings above are written, so
		// they pick up the new values.
		AppContext.mainActivity.refreshControls();

		ButtonConfigStore.resetPositions();

		// Both prompt flags are stored as 1 in the native config store, keyed by their names as
		// UTF-8 bytes.
		JNIOMapSrv.DbSetCfgInt( StringUtil.toUtf8Bytes("nationalsecurityImportPrompt"), 1);
		JNIOMapSrv.DbSetCfgInt( StringUtil.toUtf8Bytes("IsNeedMapSharePrompt"), 1);
	}
	
	void initTitleBar( )
	{
		ViewUtil.setText(titleView, StringRes.getString("自定义主界面") );
		ViewUtil.setText(rightButton, StringRes.getString("关闭") );
	}
	
	/**
	 * Rebuilds items from scratch in this order: the sub-screen entries, a header row with id -1,
	 * the element rows, a blank row with id -1, and the two reset rows. Because onItemClick reads
	 * by position, reordering rows here changes what each tap does.
	 */
	public void buildItemList()
	{
		items.clear();
		ListItem item;
		// flag values are those understood by ListItemAdapter
		{
			item = new ListItem( StringRes.getString("主界面按钮开关"), 601 );
			item.flags = 32768;
			items.add( item );
			
			item = new ListItem( StringRes.getString("主界面颜色与透明度"), 602 );
			item.flags = 32768;
			items.add( item );
			
			item = new ListItem( StringRes.getString("定制我的位置窗口信息"), 603 );
			item.flags = 32768;
			items.add( item );
			
			item = new ListItem( StringRes.getString("自定义设计工具条"), 604 );
			item.flags = 32768;
			items.add( item );
			
			// The button-layout entry is phone-only, as is the photo-tag button below, so on
			// tablets the list is shorter and later rows sit at lower positions.
			if( !AppSettings.isTablet )
			{
				item = new ListItem( StringRes.getString("自定义按钮布局"), 605 );
				item.flags = 32768;
				items.add( item );
			}
		}
		
		item = new ListItem( StringRes.getString("主界面元素坐标"), -1);
		items.add( item );
		
		item = new ListItem( StringRes.getString("GPS信息窗口"), 1 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("全屏切换按钮"), 2 );
		item.flags = 32768;
		items.add( item );
		
		if( !AppSettings.isTablet )
		{
			item = new ListItem( StringRes.getString("照相标签按钮"), 3 );
			item.flags = 32768;
			items.add( item );
		}		
		
		item = new ListItem( StringRes.getString("录音标签按钮"), 4 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("地图切换按钮"), 11 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("叠加层切换按钮"), 38 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("放大按钮"), 12 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("缩小按钮"), 13 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("全屏时定位按钮"), 14 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("外围设备按钮"), 20 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("GPS设置按钮"), 21 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("清除临时对象按钮"), 25 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("目的地直线导航按钮"), 42 );
		item.flags = 32768;
		items.add( item );

		item = new ListItem( StringRes.getString("快速收藏当前位置按钮"), 22 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("文本标签按钮"), 40 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("比例尺"), 28 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("3D按钮"), 23 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("3D指南针"), 24 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.format("%s[%s]", StringRes.getString("3D操作面板"), StringRes.getString("旋转角") ), 27 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.format("%s[%s]", StringRes.getString("3D操作面板"), StringRes.getString("仰角") ), 26 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("设计工具条"), 30 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("快速切换地图按钮"), 32 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( StringRes.getString("地图动画录制按钮"), 37 );
		item.flags = 32768;
		items.add( item );
		
		item = new ListItem( "", -1);
		items.add( item );
		
		item = new ListItem( StringRes.getString("恢复主界面元素坐标默认配置"), 611);
		// The two reset rows use flag 65536 instead of the 32768 used by the other action rows.
		item.flags = 65536;
		items.add( item );
		
		item = new ListItem( StringRes.getString("恢复主界面所有默认配置"), 612);
		item.flags = 65536;
		items.add( item );
		
		adapter.notifyDataSetChanged();
	}

}
