/*
 * Builds and runs a settings screen: buildSettingItems fills the items list with separator rows
 * (id -1), toggle rows (ROW_CHECK) and picker rows (ROW_BUTTON), reading current values from
 * JNIOMapSrv and AppConfig, and the adapter shows that list. Toggles go to onToggle, which writes
 * the new state back at once. Row taps in onItemClick either reuse onToggle or start a sub-screen
 * whose request code is the row id. onActivityResult matches the returned row position and request
 * code to a row, stores the choice and writes it to native or app config.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

/* 系统设置 */
public class SystemSettingsActivity extends BaseActivity
	implements AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnToggleListener
{
	/**
	 * Bound in onCreate from the system_settings layout and null until then.
	 */
	ListView listView;
	TextView titleText;
	Button backButton;
	Button closeButton;
	
	/**
	 * Rows in display order. A row's index is the position sent to pickers and returned as iData,
	 * so a rebuild between launch and result can shift rows; the id check in onActivityResult
	 * catches that.
	 */
	ArrayList<SettingItem> items = new ArrayList<SettingItem>();
	SettingItemAdapter adapter = null;
	
	/**
	 * Captured when the activity object is constructed and never re-read, so it may be null or
	 * stale; every use checks for null first.
	 */
	aldadorMapActivity mapActivity = AppContext.mainActivity;
	
	/**
	 * Entry order matters: the dialog listener in onItemClick maps index 0 to cloud sync, 1 to
	 * restoring from a chosen file and 2 to exporting.
	 */
	final String syncMenuItems[] = { 
			StrUtil.tr("与云端同步配置"),
			StrUtil.tr("从文件中恢复配置"),
			StrUtil.tr("将配置导出到文件")
		};
	/**
	 * Row ids double as request codes for started activities, so a result can be matched back to
	 * its row. They must stay distinct from each other, from -1 (used for separators) and from the
	 * literal request codes 21002 and 21101.
	 */
	final int ID_MAP_VERSION_CHECK = 1;
	final int ID_BG_ONLINE = 2;
	final int ID_KEEP_SCREEN_ON = 10;
	final int ID_HIDE_STATUS_BAR = 11;
	final int ID_DOUBLE_TAP_LOGO = 12;
	final int ID_PAD_SMALL_WINDOW = 14;//平板小窗口适配
	final int ID_SMALL_WINDOW_RIGHT = 15;//小窗口靠右显示
	final int ID_LONG_PRESS_TAG = 16;//长按地图添加标签
	public final int ID_TAP_FULLSCREEN = 18;//点击屏幕全屏切换
	public final int ID_ROUTE_CENTER_POS = 19;//图随路转时中心点位置
	public final int ID_ALTI_ACCU = 20;//高程显示与输出精度
	public final int ID_LATLANG_ACCU = 21;//经纬度显示与输出精度
	final int ID_LATLANG_FORMAT = 22;//经纬度显示格式
	final int ID_LENGTH_UNIT = 23;//长度单位格式
	final int ID_AREA_UNIT = 24;//面积显示单位
	final int ID_COORD_SYSTEM = 25;//坐标系
	final int ID_MAX_ZOOM = 26;//最大缩放级别
	final int ID_MAX_DOWNLOAD_LV = 27;//最大下载级别
	final int ID_MOVE_SPEED = 30;//我的位置箭头朝向
	final int ID_CAMERA = 31;//相机与相册设置
	final int ID_ADVANCED = 32;//高级功能
	final int ID_CONFIG_RESTORE = 33;//配置恢复与备份
	final int ID_QUICK_FAV = 43;//快速收藏当前位置设置
	final int ID_OBJECT_ALPHA = 44;//对象绘制吸附强度
	final int ID_ROUTE_MODE_EXTRA = 45;

	final int ID_RETURN_FOLLOW = 111;//跟随我的位置
	final int ID_AUTO_SEARCH_OFFROUTE = 112;//偏离导航时自动搜索
	final int ID_NAV_MODE = 113;//导航模式
	final int ID_GPS_ARROW_ICON = 114;//我的位置箭头图标

	void setTitleAndButtons()
	{
		ViewUtil.setText( this.titleText, StrUtil.tr("设置") );
		ViewUtil.setText( this.closeButton, StrUtil.tr("关闭") );
	}
    /**
     * Rebuilds every row from current native and AppConfig values, so it can run again after a
     * restore or a coordinate change to refresh the whole screen. Index rows set item.selected
     * directly. OptionList rows call selectValue with the stored value and a fallback, and later
     * read the value back through getSelectedValue.
     */
    public void buildSettingItems()
    {
    	// Clearing first keeps repeated calls from appending a second copy of all rows.
    	items.clear();
    	
    	SettingItem item;
    	//配置恢复与备份
		item = new SettingItem(StrUtil.tr("配置恢复与备份"), ID_CONFIG_RESTORE); 
		item.flags = adapter.ROW_BUTTON;
		items.add(item);
		//高级功能
		item = new SettingItem(StrUtil.tr("高级功能"), ID_ADVANCED);
		item.flags = adapter.ROW_BUTTON;
		items.add(item);
		
		// A row with an empty title and id -1 is a separator; onItemClick returns early on it.
		item = new SettingItem("",-1);
		items.add(item);
		
		OptionList opts = new OptionList();
		int accu[] = new int[1];
		
		//高程显示与输出精度
		for( accu[0] = JNIODef.ALTI_DIG_ACCE_MIN; accu[0] <= JNIODef.ALTI_DIG_ACCE_MAX; accu[0]++ )
		{
			// Each digit count from the altitude minimum to maximum becomes one option whose value
			// is the count itself. The default count gets the translated default tag appended in
			// parentheses.
			opts.addOption(
					accu[0] == JNIODef.ALTI_DIG_ACCE_DFT
					? StrUtil.format( "%s(%s)",
							StrUtil.replaceArgs( StrUtil.trNum("%1 位", accu[0] ), accu[0] ),
							StrUtil.tr("默认")
							) 
					: StrUtil.replaceArgs( StrUtil.trNum("%1 位", accu[0] ), accu[0] )
					, accu[0] );
		}
		item = new SettingItem(StrUtil.tr("高程显示与输出精度"), ID_ALTI_ACCU); 
		item.flags = adapter.ROW_BUTTON;
		item.setOptionList(opts);
		// Passes the native altitude precision, with the default digit count as the second
		// argument.
		item.selectValue(JNIOMapSrv.GetAltiAccu(), JNIODef.ALTI_DIG_ACCE_DFT );
		item.updateDetail();
		items.add(item);
		
		//经纬度显示格式
		item = new SettingItem(StrUtil.tr("经纬度显示格式"), ID_LATLANG_FORMAT); 
		// The native format code is used directly as an index into the three-entry list below:
		// degree, degree-minute, degree-minute-second.
		item.selected = JNIOMapSrv.GetShowLatlangFmt();
		item.flags = adapter.ROW_BUTTON;
		ArrayList<String> latlng_format = new ArrayList<String>();
		latlng_format.add( StrUtil.trCtx("经纬度单位","度") );
		latlng_format.add( StrUtil.trCtx("经纬度单位","度分") );
		latlng_format.add( StrUtil.trCtx("经纬度单位","度分秒") );
		item.options = latlng_format;
		item.updateDetail();
		items.add(item);
		
		//经纬度显示与输出精度
		int accu1[] = new int[1];
		opts = new OptionList();
		// Same pattern as altitude: values 4 through 12 give nine options, and 8 is tagged as
		// default and passed to selectValue as the fallback.
		for( accu1[0] = 4; accu1[0] <= 12; accu1[0]++ )
		{
			opts.addOption(
					accu1[0] == 8
					? StrUtil.format( "%s(%s)",
							StrUtil.replaceArgs( StrUtil.trNum("%1 位", accu1[0] ), accu1[0] ),
							StrUtil.tr("默认")
							) 
					: StrUtil.replaceArgs( StrUtil.trNum("%1 位", accu1[0] ), accu1[0] )
					, accu1[0] );
		}
		item = new SettingItem(StrUtil.tr("经纬度显示与输出精度"), ID_LATLANG_ACCU); 
		item.flags = adapter.ROW_BUTTON;
		item.setOptionList(opts);
		item.selectValue(JNIOMapSrv.GetLatlangAccu(), 8 );
		item.updateDetail();
		items.add(item);
			
		//长度单位格式
		item = new SettingItem(StrUtil.tr("长度单位格式"), ID_LENGTH_UNIT); 
		item.flags = adapter.ROW_BUTTON;
		opts = new OptionList();
		opts.addOption(JNIOMultiLang.GetLengthTypeTxt( LengthUnitIds.LENGTH_METER ), LengthUnitIds.LENGTH_METER);
		opts.addOption(JNIOMultiLang.GetLengthTypeTxt( LengthUnitIds.LENGTH_METER_CM ), LengthUnitIds.LENGTH_METER_CM);
		opts.addOption(JNIOMultiLang.GetLengthTypeTxt( LengthUnitIds.LENGTH_KM ), LengthUnitIds.LENGTH_KM);
		opts.addOption(JNIOMultiLang.GetLengthTypeTxt( LengthUnitIds.LENGTH_KM_METER ), LengthUnitIds.LENGTH_KM_METER);
		item.setOptionList(opts);
		// Options carry LengthUnitIds values, not positions, so a result is turned back into a
		// unit through getSelectedValue before SetShowLenUnitFmt.
		item.selectValue(JNIOMapSrv.GetShowLenUnitFmt(), 0);
		item.updateDetail();
		items.add(item);
		
		//面积显示单位
		item = new SettingItem(StrUtil.tr("面积显示单位"),ID_AREA_UNIT); 
		// Index into area_unit: 0 is square kilometres, 1 is mu.
		item.selected = JNIOMapSrv.GetShowAreaUnit();
		item.flags = adapter.ROW_BUTTON;
		ArrayList<String> area_unit = new ArrayList<String>();
		area_unit.add( StrUtil.tr("平方公里") );
		area_unit.add( StrUtil.tr("亩") );
		item.options = area_unit;
		item.updateDetail();
		items.add(item);
		
		//坐标系
		item = new SettingItem(StrUtil.tr("坐标系"), ID_COORD_SYSTEM);
		item.flags = adapter.ROW_BUTTON;
		// The options carry values 0 to 5. Choosing one goes through SelCoordSysActivity rather
		// than the generic picker.
		int coord_type = JNIOMapSrv.GetMapCoordShowFlag();
		opts = new OptionList();
		opts.addOption( StrUtil.tr("奥维平面坐标"), 0 );

		opts.addOption( StrUtil.tr("UTM坐标"), 1);
		opts.addOption( StrUtil.tr("经纬度"), 2 );
		opts.addOption( StrUtil.tr("关联点转换坐标"), 3);
		opts.addOption(StrUtil.tr("横轴墨卡托投影坐标"), 4);
		opts.addOption(StrUtil.tr("工程坐标系"), 5);
		item.setOptionList(opts);
		item.selectValue(coord_type, 0);
		item.updateDetail();
		items.add(item);
		
		item = new SettingItem("", -1);
		items.add(item);
		// Small-window rows appear only on tablets. The right-side row shows only when the small
		// window is on or displayMode is not 0.
		if ( oFun.isTabletDevice(this) )
		{
			//平板小窗口适配
			if ( !AppConfig.hideSmallWindowOption )
			{
				item = new SettingItem( StrUtil.tr("平板小窗口适配"), ID_PAD_SMALL_WINDOW );
				item.flags = adapter.ROW_CHECK;
				item.listener = this;
				item.checked = AppConfig.padSmallWindow;
				items.add(item);
			}
			//小窗口靠右显示
			if ( AppConfig.padSmallWindow || AppConfig.displayMode != 0 )
			{
				item = new SettingItem( StrUtil.tr("小窗口靠右显示"), ID_SMALL_WINDOW_RIGHT );
				item.flags = adapter.ROW_CHECK;
				item.listener = this;
				item.checked = AppConfig.smallWindowRight;
				items.add(item);
			}
		}
		//长按地图添加标签
		item = new SettingItem( StrUtil.tr("长按地图添加标签"), ID_LONG_PRESS_TAG );
		item.flags = adapter.ROW_CHECK;
		item.listener = this;
		item.checked = AppConfig.longPressAddTag;
		items.add(item);

		//相机与相册设置
		if ( AppConfig.displayMode != 2 )
		{
			// The camera settings row is skipped when displayMode is 2.
			item = new SettingItem(StrUtil.tr("相机与相册设置"), ID_CAMERA); 
			item.flags = adapter.ROW_BUTTON;
			items.add(item);
		}
		//快速收藏当前位置设置
		item = new SettingItem(StrUtil.tr("快速收藏当前位置设置"), ID_QUICK_FAV); 
		item.flags = adapter.ROW_BUTTON;
		items.add(item);
		//对象绘制吸附强度设置
		item = new SettingItem(StrUtil.tr("对象绘制吸附强度设置"), ID_OBJECT_ALPHA); 
		// Index into snap_strength, where 0 is the default entry.
		item.selected = AppConfig.snapStrength;
		item.flags = adapter.ROW_BUTTON;
		ArrayList<String> snap_strength = new ArrayList<String>();
		snap_strength.add( StrUtil.tr("默认") );
		snap_strength.add( StrUtil.tr("无") );
		snap_strength.add( StrUtil.tr("低") );
		snap_strength.add( StrUtil.tr("中") );
		snap_strength.add( StrUtil.tr("高") );
		item.options = snap_strength;
		item.updateDetail();
		items.add(item);

		item = new SettingItem("", -1);
		items.add(item);
		//后台保持在线
		item = new SettingItem( StrUtil.tr("后台保持在线"), ID_BG_ONLINE );
		item.flags = adapter.ROW_CHECK;
		item.listener = this;
		item.checked = AppConfig.keepOnlineInBackground;
		items.add(item);
		
		//保持屏幕常亮
		item = new SettingItem( StrUtil.tr("保持屏幕常亮"), ID_KEEP_SCREEN_ON );
		item.flags = adapter.ROW_CHECK;
		item.listener = this;
		item.checked = AppConfig.keepScreenOn;
		items.add(item);
		//点击屏幕全屏切换
		item = new SettingItem( StrUtil.tr("点击屏幕全屏切换"), ID_TAP_FULLSCREEN );
		item.flags = adapter.ROW_CHECK;
		item.listener = this;
		item.checked = AppConfig.tapToggleFullscreen;
		items.add(item);
		//全屏时隐藏状态栏
		item = new SettingItem( StrUtil.tr("全屏时隐藏状态栏"), ID_HIDE_STATUS_BAR );
		item.flags = adapter.ROW_CHECK;
		item.listener = this;
		item.checked = AppConfig.hideStatusBarInFullscreen;
		items.add(item);
		
		item = new SettingItem("", -1);
		items.add(item);
		//地图缩放设置
		int lv_min = JNIODef.MaxZoomLevelLow();
		int lv_max = JNIODef.MAX_LEVEL;
		//最大缩放级别
		item = new SettingItem(StrUtil.tr("最大缩放级别"), ID_MAX_ZOOM); 
		// Max zoom is stored as an offset from the low bound. For example, with a low bound of 18
		// and a current level of 20, selected is 2 and option 2 reads "20"; onActivityResult adds
		// the bound back.
		item.selected = (JNIOMapSrv.GetMaxZoomLevel() - lv_min);
		item.flags = adapter.ROW_BUTTON;
		ArrayList<String> maxzoom = new ArrayList<String>();
		for( int i=lv_min; i <= lv_max; i++ )
			maxzoom.add( StrUtil.format( "%s", i ) );
		item.options = maxzoom;
		item.updateDetail();
		items.add(item);
		//最大下载级别
		OptionList download_opts = new OptionList();
		// Download levels use the real levels as option values, so the current level is looked up
		// by value, with -1 as the fallback.
		lv_min = JNIODef.MIN_DOWNLOAD_NEW_LV;
		lv_max = JNIODef.MAX_DOWNLOAD_NEW_LV;
		for( int i=lv_min; i <= lv_max; i++ )
			download_opts.addOption( StrUtil.format( "%d", i ),i );
		item = new SettingItem(StrUtil.tr("最大下载级别"), ID_MAX_DOWNLOAD_LV); 
		item.flags = adapter.ROW_BUTTON;
		item.setOptionList(download_opts);
		item.selectValue(JNIOMapSrv.GetMaxDownloadLv(), -1);
		item.updateDetail();
		items.add(item);
		//有新图时重新下载
		item = new SettingItem( StrUtil.tr("有新图时重新下载"), ID_MAP_VERSION_CHECK );
		item.flags = adapter.ROW_CHECK;
		item.listener = this;
		// The native flag is an int, and any nonzero value shows as on.
		item.checked = !(JNIOMapSrv.GetMapVersionCheck() == 0);
		items.add(item);
		//双击Logo更新屏幕地图
		item = new SettingItem( StrUtil.tr("双击Logo更新屏幕地图"), ID_DOUBLE_TAP_LOGO );
		item.flags = adapter.ROW_CHECK;
		item.listener = this;
		item.checked = AppConfig.doubleTapLogoRefresh;
		items.add(item);
		
		item = new SettingItem("", -1);
		items.add(item);
		//偏离导航时自动搜索
		item = new SettingItem( StrUtil.tr("偏离导航时自动搜索"), ID_AUTO_SEARCH_OFFROUTE );
		item.flags = adapter.ROW_CHECK;
		item.listener = this;
		item.checked = AppConfig.autoSearchOffRoute;
		items.add(item);
		//导航模式
		item = new SettingItem(StrUtil.tr("导航模式"), ID_NAV_MODE); 
		item.selected = AppConfig.navMode;
		item.flags = adapter.ROW_BUTTON;
		ArrayList<String> nav_mode = new ArrayList<String>();
		nav_mode.add( StrUtil.tr("正常模式") );
		nav_mode.add( StrUtil.tr("图随路转(车头朝上)") );
		item.options = nav_mode;
		item.updateDetail();
		items.add(item);
		//我的位置箭头图标
		item = new SettingItem(StrUtil.tr("我的位置箭头图标"), ID_GPS_ARROW_ICON); 
		item.flags = adapter.ROW_BUTTON;
		items.add(item);
		//我的位置箭头朝向
		opts = new OptionList();
		// Option values are 0 for the default (compass below 5 km/h) and 1 for never using the
		// compass; speeds 1 to 30 km/h are stored as speed*1000, so 12 km/h becomes 12000. That
		// makes 32 options in all.
		opts.addOption( StrUtil.replaceArgs(StrUtil.trNum("默认(低于%1公里/小时使用指南针)", 5L ), 5 ),  0 );
		opts.addOption( StrUtil.tr("不使用指南针"), 1);
		for( int speed = 1; speed <= 30; speed++ )
			opts.addOption( StrUtil.replaceArgs(StrUtil.trNum("低于%1公里/小时使用指南针", speed ), speed ), speed*1000);
		item = new SettingItem(StrUtil.tr("我的位置箭头朝向"), ID_MOVE_SPEED); 
		item.flags = adapter.ROW_BUTTON;
		item.setOptionList(opts);
		item.selectValue(JNIOMapSrv.GetMoveSpeedValue(), 0);
		item.updateDetail();
		items.add(item);
		//跟随我的位置
		item = new SettingItem(StrUtil.tr("跟随我的位置"), ID_RETURN_FOLLOW); 
		item.flags = adapter.ROW_BUTTON;
		items.add(item);
		//图随路转时中心点位置
		item = new SettingItem(StrUtil.tr("图随路转时中心点位置"), ID_ROUTE_CENTER_POS); 
		// Index into route_center, where 0 is the default entry and 1 to 3 are the fractions.
		item.selected = AppConfig.routeCenterPos;
		item.flags = adapter.ROW_BUTTON;
		ArrayList<String> route_center = new ArrayList<String>();
		route_center.add( StrUtil.tr("默认") );
		route_center.add( "1/2" );
		route_center.add( "1/3" );
		route_center.add( "1/4" );
		item.options = route_center;
		item.updateDetail();
		items.add(item);

		adapter.notifyDataSetChanged();
    }
	/**
	 * Handles both a slide of a row's SlipButton and a row tap forwarded from onItemClick. The
	 * button's iData holds the row id and oData holds the SettingItem. checked is updated before
	 * the setting is written, so the redrawn row matches.
	 */
	@Override
	public void onToggle(View v, boolean on) 
	{
		SlipButton btn = (SlipButton)v;

		int id = btn.iData;
	
		SettingItem item = (SettingItem) btn.oData;
		item.checked = on;

		if ( id == ID_MAP_VERSION_CHECK )
		{
			JNIOMapSrv.SetMapVersionCheck(on ? 1 : 0);
		}
		else if ( id == ID_BG_ONLINE )
		{
			AppConfig.setKeepOnlineInBackground(on);
		}
		else if ( id == ID_KEEP_SCREEN_ON )
		{
			AppConfig.setKeepScreenOn(on);
			oFun.applyKeepScreenOn();
		}
		else if ( id == ID_HIDE_STATUS_BAR )
		{
			AppConfig.setHideStatusBarInFullscreen(on);
		}
		else if ( id == ID_TAP_FULLSCREEN )
		{
			AppConfig.setTapToggleFullscreen(on);
			GpsHelper.refresh();
		}
		else if ( id == ID_PAD_SMALL_WINDOW )
		{
			// Changing small-window mode alters the main activity's window, so this screen and its
			// parent are closed and the method returns without touching the adapter.
			AppConfig.setPadSmallWindow(on);
			if ( AppContext.mainActivity != null )
				AppContext.mainActivity.onWindowModeChanged();
			ViewUtil.finishActivity(this, null);
			if ( AppContext.parentActivity != null )
				AppContext.parentActivity.finish();
			return;
		}
		else if ( id == ID_SMALL_WINDOW_RIGHT )
		{
			AppConfig.setSmallWindowRight(on);
			if ( AppContext.mainActivity != null )
				AppContext.mainActivity.onWindowModeChanged();
			// Closes this screen, then relayouts the main activity after 250 ms on this thread's
			// looper. The null check inside covers the main activity going away during the delay.
			ViewUtil.finishActivity(this, null);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() 
				{
					if ( AppContext.mainActivity == null )
						return;
					oFun.updateWindowLayout(AppContext.mainActivity, true);
					AppContext.mainActivity.refreshLayout();
				}
			}, 250);
			return;
		}
		else if ( id == ID_LONG_PRESS_TAG )
		{
			AppConfig.setLongPressAddTag(on);
		}
		else if ( id == ID_AUTO_SEARCH_OFFROUTE )
		{
			AppConfig.setAutoSearchOffRoute(on);
		}
		else if ( id == ID_DOUBLE_TAP_LOGO )
		{
			AppConfig.setDoubleTapLogoRefresh(on);
		}
		// Reached only by toggles that keep this screen open.
		adapter.notifyDataSetChanged();
	}
    /**
     * Results come from generic pickers (request code equals the row id; extras nSelect and
     * iData), the coordinate and config-restore screens (full rebuild), the file picker (21101)
     * and login (21002).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A nonnegative return means ViewUtil already consumed this result.
        if ( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 )
        	return;

        // These screens can change several stored values, so all rows are rebuilt from storage
        // rather than patched.
        if ( requestCode == ID_COORD_SYSTEM 
        	|| requestCode == ID_CONFIG_RESTORE )
        {
        	buildSettingItems();
        	return;
        }
         
        BaseBundle b = ViewUtil.getResultExtras(resultCode, data);
        if ( null == b )	
        	return;

        // "iData" is the row position passed to SingleCheckActivity.startForItem. When a result has
        // no such key, getInt returns 0, so row 0 (the config restore row) is fetched, which
        // always exists.
        int nSelect = b.getInt("nSelect");
        int i = b.getInt("iData");
		SettingItem item = items.get(i);
		if ( item == null )
			return;
		// A chosen config file path is forwarded to LocalCfgSltActivity under request
		// ID_CONFIG_RESTORE, whose result then triggers the rebuild above.
		if ( requestCode == 21101 )
		{
			String strPath = b.getString("strPath");
			Bundle bndInput = new Bundle();
			bndInput.putString("strPath", strPath);
			ViewUtil.startForResult( this, LocalCfgSltActivity.class, ID_CONFIG_RESTORE, bndInput );

			return;
		}
		
		// Cloud sync opens only when the login screen returned bLoginContinue true. There is no
		// return here, but no row id equals 21002, so the id check below ends the method.
		if ( requestCode == 21002 )
		{
			boolean bLoginContinue = b.getBoolean("bLoginContinue");
			if ( !bLoginContinue )
				return;
			Bundle bndInput = new Bundle();
			bndInput.putBoolean("bCompany", false );
			ViewUtil.startForResult( this, CloudConfigMgrActivity.class, ID_CONFIG_RESTORE, bndInput );
		}
		
		// Ignores a result whose request code differs from the id of the row at iData, such as
		// when rows shifted after a rebuild.
		if ( requestCode != item.id )
			return;
		// Index rows are written here straight from nSelect. Value rows have empty branches here
		// and are written after item.selected is updated, because getSelectedValue reads it.
		if ( requestCode == ID_LATLANG_FORMAT )
		{
			JNIOMapSrv.SetShowLatlangFmt(nSelect);
			if ( mapActivity != null )
				mapActivity.refreshLatlngDisplay();
		}
		else if ( requestCode == ID_LENGTH_UNIT )
		{
		}
		else if ( requestCode == ID_AREA_UNIT )
		{
			JNIOMapSrv.SetShowAreaUnit(nSelect);
		}
		else if ( requestCode == ID_MAX_ZOOM )
		{
			int lv_min = JNIODef.MaxZoomLevelLow();
			// Turns the list offset back into a level, reversing the subtraction in
			// buildSettingItems.
			JNIOMapSrv.SetMaxZoomLevel(lv_min+nSelect);
		}
		else if ( requestCode == 113 ) // nav mode
			AppConfig.setNavMode(nSelect);
		else if ( requestCode == ID_MAX_DOWNLOAD_LV
			|| requestCode == ID_MOVE_SPEED 
			|| requestCode == ID_LATLANG_ACCU
			|| requestCode == ID_ALTI_ACCU
			)
		{
		}
		else if ( requestCode == ID_ROUTE_CENTER_POS )
		{
			AppConfig.setRouteCenterPos(nSelect);
			if ( mapActivity != null )
				mapActivity.updateRouteCenter();
		}
		else if ( requestCode == ID_OBJECT_ALPHA )
		{
			AppConfig.setSnapStrength(nSelect);
		}
		else if ( requestCode == ID_ROUTE_MODE_EXTRA )
		{
			// Writes the small-window mode and keeps padSmallWindow in step, treating any nonzero
			// mode as on. It then refreshes the main activity and closes this screen and its
			// parent, so nothing below runs.
			AppConfig.setSmallWindowMode(nSelect);
			oFun.applySmallWindowMode();
			AppConfig.padSmallWindow = nSelect != 0;
			if ( AppContext.mainActivity != null )
			{
				AppContext.mainActivity.onWindowModeChanged();
				AppContext.mainActivity.refreshLayout();
			}
			ViewUtil.finishActivity(this, null);
			if ( AppContext.parentActivity != null )
				AppContext.parentActivity.finish();
			return;
		}
		else
			return;

		// Reached only for ids handled above; the detail text then shows the new choice.
		item.selected = nSelect;
		item.updateDetail();

		// This if is not chained to the ones below, so a max-download change also reaches the
		// warning check.
		if ( requestCode == ID_MAX_DOWNLOAD_LV )
		{
			JNIOMapSrv.SetMaxDownloadLv(item.getSelectedValue());
		}
		if ( requestCode == ID_MOVE_SPEED )
		{
			JNIOMapSrv.SetMoveSpeedValue(item.getSelectedValue());
		}
		else if ( requestCode == ID_MAX_ZOOM
			|| requestCode == ID_MAX_DOWNLOAD_LV )
		{
			// Warns when the download level exceeds the zoom level, for example max zoom 18 with
			// max download 20. The chosen values are still kept.
			if ( JNIOMapSrv.GetMaxZoomLevel() < JNIOMapSrv.GetMaxDownloadLv() )
			{
				oFun.showAlert(this, 
						null,
						"最大下载级别超出最大缩放级别的部分将无法下载");
			}
		}
		else if (requestCode == ID_LATLANG_ACCU)
			JNIOMapSrv.SetLatlangAccu(item.getSelectedValue());
		else if (requestCode == ID_ALTI_ACCU)
			JNIOMapSrv.SetAltiAccu(item.getSelectedValue());
		else if (requestCode == ID_LENGTH_UNIT)
		{
			JNIOMapSrv.SetShowLenUnitFmt(item.getSelectedValue());
			if ( mapActivity != null )
				mapActivity.refreshLengthUnit();
		}

		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) 
	{
		// Back closes only this screen; close goes through ViewUtil to close all activities.
		if ( v == this.backButton )
		{
			this.finish();
		}
		else if ( v == this.closeButton )
		{
			ViewUtil.closeAllActivities(this);
		}
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.system_settings);
		
		this.titleText = (TextView)findViewById( ResourceIds.textView_title );
		this.backButton = (Button)findViewById( ResourceIds.btn_back );
		this.closeButton = (Button)findViewById( ResourceIds.btn_close );
		this.listView = (ListView) findViewById( ResourceIds.listView_settings );
		
		setTitleAndButtons();
		ViewUtil.setVisibility(this.closeButton, View.VISIBLE);
		this.closeButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);
		// The adapter must exist before buildSettingItems, which reads its row-flag constants and
		// calls notifyDataSetChanged. It is built over the same items list that buildSettingItems
		// refills.
		adapter = new SettingItemAdapter(this,items);
		this.listView.setAdapter(adapter);
		
		buildSettingItems();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	/**
	 * Dispatches a tap by row id: to a toggle, a generic single-choice picker, the coordinate
	 * picker, the backup dialog, or a dedicated sub-screen started with the row id as request
	 * code.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) 
	{
		if ( parent == this.listView )
		{
			SettingItem item = items.get(position);
			
			// A tap on a toggle row flips it through the same onToggle path as sliding, passing
			// the row view, which onToggle casts to SlipButton. Toggle ids match no branch below,
			// so nothing else starts.
			if ( item.flags == adapter.ROW_CHECK )
			{
				((SlipButton.OnToggleListener) item.listener).onToggle(item.view, !item.checked);
			}
			
			Class cls = null;
			
			if ( item.id == -1 )
				return;
			if ( item.id == ID_LATLANG_FORMAT
				|| item.id == ID_LENGTH_UNIT
				|| item.id == ID_AREA_UNIT
				|| item.id == ID_MAX_ZOOM
				|| item.id == ID_ALTI_ACCU
				|| item.id == ID_LATLANG_ACCU
				|| item.id == ID_MAX_DOWNLOAD_LV
				|| item.id == 113 // nav mode
				|| item.id == ID_MOVE_SPEED
				|| item.id == ID_ROUTE_CENTER_POS
				|| item.id == ID_OBJECT_ALPHA
				|| item.id == ID_ROUTE_MODE_EXTRA
				)
			{
				// Sends the row position so the picker can return it as iData.
				SingleCheckActivity.startForItem(this, position, item);
				return;
			}
			
			if ( item.id == ID_COORD_SYSTEM )
			{
				// The coordinate picker gets the option texts, their values and the current
				// selection. Its result rebuilds the list instead of using nSelect.
				Bundle bdInit = new Bundle();
				bdInit.putStringArrayList( "strContentList", item.options );
				bdInit.putIntegerArrayList( "iValueList", item.optionValues );
				bdInit.putInt( "nSelect", item.selected );
				ViewUtil.startForResult(this, SelCoordSysActivity.class, ID_COORD_SYSTEM, bdInit);
				return;
			}
			if ( item.id == ID_CONFIG_RESTORE )
			{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int isel)
                    {
                        switch ( isel )
                        {
                        case 0:
                            // Logged-in users go straight to cloud config. Otherwise a confirm
                            // dialog offers login, whose result under 21002 continues to cloud
                            // config in onActivityResult.
                            if ( JNIOmClient.IsLogin() )
                            {	// 直接跳转至云端同步
                                Bundle bndInput = new Bundle();
                                bndInput.putBoolean("bCompany", false );
                                ViewUtil.startForResult( SystemSettingsActivity.this, CloudConfigMgrActivity.class, ID_CONFIG_RESTORE, bndInput );
                                return;
                            }
                            else
                            {   // 未登录，问询是否登录
                                oFun.showConfirm(
                                        SystemSettingsActivity.this,
                                        StrUtil.tr("奥维互动地图"),
                                        StrUtil.format(
                                                "%s\n%s", StrUtil.tr("您还未登录系统"), StrUtil.tr("是否要现在登录?")
                                        ),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                Bundle bndInput = new Bundle();
                                                bndInput.putBoolean("bLoginContinue", true);
                                                ViewUtil.startForResult( SystemSettingsActivity.this, LoginActivity.class, 21002, bndInput );
                                            }
                                        },
                                        StrUtil.tr("确定")
                                );
                            }
                        break;
                        case 1:
                            // The file picker is limited by the strPatten list, and the chosen
                            // path comes back under 21101.
                            Bundle bndInput0 = new Bundle();
                            bndInput0.putStringArray("strPatten", new String[] { "ovluc" } );
                            ViewUtil.startForResult( SystemSettingsActivity.this, FileSelectActivity.class, 21101, bndInput0 );
                            break;
                        case 2:
                            // The export screen starts without a result, so no rebuild follows.
                            ViewUtil.startActivity( SystemSettingsActivity.this, LocalCfgSltActivity.class, null );
                            break;
                        }
                        dialog.dismiss();
                    }
				};
				
				oFun.showListDialog(this, syncMenuItems, StrUtil.tr("配置恢复与备份"), 17, -1, listener, null);
				return;
			}
			
			// The remaining sub-screens start for result with the row id as request code;
			// onActivityResult writes nothing for these ids.
			if ( item.id == ID_CAMERA )
				cls = SetCameraAlbumActivity.class;
			else if ( item.id == ID_QUICK_FAV )
				cls = SetQuickFavActivity.class;
			else if ( item.id == ID_GPS_ARROW_ICON )
				cls = SetGpsArrowIconActivity.class;
			else if ( item.id == ID_RETURN_FOLLOW )
				cls = SetReturnFollowActivity.class;
			else if ( item.id == ID_ADVANCED )
			{
				// Advanced settings open without a result.
				ViewUtil.startActivity(this, AdvancedSettingsActivity.class, null);
				return;
			}
			if ( cls != null )
				ViewUtil.startForResult( this, cls, item.id, null );
		}
	}
}
