/*
 * Builds and runs the location settings screen as a list whose rows are dispatched by their
 * numeric type in onItemClick. The list covers the location service switch, background location
 * mode, location module, movement filter, sharing, external devices, track start, pause and stop,
 * and the straight-line destination. Row state is read from AppSettings and the native JNIOMapSrv
 * layer, and choices are written back there. Single-choice rows return through onActivityResult,
 * switch rows through onSlipChanged, and permission requests through onRequestPermissionsResult.
 * The update helpers re-sync the kept row references after each change and optionally redraw the
 * map and notify the adapter.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.ArrayList;

/**
 * Acts as its own click, item-click and slip listener, so every interaction on this screen is
 * routed back into the methods below.
 */
public class SetGpsInfoActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnSlipChangeListener
{
	ListView listView ;
	TextView titleView ;
	Button leftButton;
	Button rightButton;
	/**
	 * Backing list of the adapter; the ListItem fields that follow point into it so the update
	 * helpers can change rows without searching by position.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	ListItem serviceItem = null;
	ListItem bgLocationItem = null;
	ListItem startRecordItem = null;
	ListItem pauseRecordItem = null;
	ListItem stopRecordItem = null;
	ListItem beelineItem = null;

	void setTitles() {
		ViewUtil.setText(titleView, StringRes.get("定位设置"));
		ViewUtil.setText(rightButton, StringRes.get("关闭"));
	}
	/**
	 * Rebuilds every row from current settings; the adapter must already exist because the last
	 * step notifies it, and the kept row fields are assigned before the update helpers that read
	 * them are called.
	 */
	public void buildItems() {
		items.clear();
		ListItem item ;

		// Row types are the keys switched on in onItemClick and, for single-choice rows, the
		// request codes handled in onActivityResult.
		item = new ListItem( StringRes.get("打开安卓定位设置页面"), 24 );
		item.flags = 32768;
		items.add(item);

		// Flag value 2 marks a switch row: onItemClick toggles it through its slipListener, so
		// taps on the row and on the slider both end in onSlipChanged.
		item = new ListItem( StringRes.get("打开定位服务"), 1 );
		item.flags = 2;
		item.slipListener = this;
		item.checked = AppSettings.locationEnabled;
		items.add(item);
		serviceItem = item;
		// Option values 0, 1 and 2 are the stored AppSettings.locationMode values that
		// onActivityResult request 2 switches on.
		OptionList optionList = new OptionList();
		optionList.add(StringRes.get("默认"), 0);
		optionList.add(StringRes.get("开启"), 1);
		optionList.add(StringRes.get("关闭"), 2);
		item = new ListItem(StringRes.get("后台定位"), 2 );
		item.flags = 32768;
		item.setOptions(optionList);
		item.setSelectedValue(AppSettings.locationMode, 0);
		item.refresh();
		items.add(item);
		bgLocationItem = item;

		item = new ListItem(StringRes.get("定位模块"), 14 );
		item.selectedIndex = AppSettings.locModule;
		item.flags = 32768;
		ArrayList<String> moduleList = new ArrayList<String>();
		moduleList.add(StringRes.get("系统定位SDK"));
		// Each SDK entry gets its version appended only when its locator object exists; otherwise
		// just the plain name is shown.
		String ver = AppSettings.amapLocator != null ? AppSettings.amapLocator.getSdkVersion() : "";
		moduleList.add(AppSettings.amapLocator != null ? StringRes.format("%s(%s)", StringRes.get("高德定位SDK"), ver) : StringRes.get("高德定位SDK"));
		TencentLocationManager tencentManager = TencentLocationSource.locationManager;
		if (tencentManager != null) {
			String version = tencentManager.getVersion();
			// Keeps the version up to its last dot, so a version of 4.1.2 is shown as 4.1.
			ver = version.substring(0, version.lastIndexOf("."));
		} else {
			ver = "";
		}
		moduleList.add(TencentLocationSource.locationManager != null ? StringRes.format("%s(%s)", StringRes.get("腾讯定位SDK"), ver) : StringRes.get("腾讯定位SDK"));
		item.subItems = moduleList;
		item.refresh();
		items.add(item);

		// The auxiliary location switch exists only when the active mode's client is present, so
		// rebuilding after a module change can add or drop this row.
		if ((LocationProvider.isAmapMode() && AMapLocationProvider.locationClient != null) || (LocationProvider.isTencentMode() && TencentLocationSource.locationManager != null)) {
			item = new ListItem( StringRes.get("辅助定位"), 9 );
			item.flags = 2;
			item.slipListener = this;
			item.checked = AppSettings.auxLocEnabled;
			items.add(item);
		}

		// Option values 0 to 6 become AppSettings.minMoveIndex and are turned into millimetre
		// thresholds in onActivityResult request 7.
		optionList = new OptionList();
		optionList.add(StringRes.get("默认"), 0);
		optionList.add(StringRes.formatWith(StringRes.unitText("m", "%1米"), "0.1"), 1);
		optionList.add(StringRes.formatWith(StringRes.unitText("m", "%1米"), "0.5"), 2);
		optionList.add(StringRes.formatWith(StringRes.unitText("m", "%1米"), "1.0"), 3);
		optionList.add(StringRes.formatWith(StringRes.unitText("m", "%1米"), "2.0"), 4);
		optionList.add(StringRes.formatWith(StringRes.unitText("m", "%1米"), "5.0"), 5);
		optionList.add(StringRes.formatWith(StringRes.unitText("m", "%1米"), "10.0"), 6);
		item = new ListItem( StringRes.get("定位过滤"), 7 ) ;
		item.flags = 32768;
		item.setOptions(optionList);
		item.setSelectedValue(AppSettings.minMoveIndex,0);
		item.refresh();
		items.add( item );

		// Type -1 rows with empty text act as separators and fall to the default branch when
		// clicked.
		item = new ListItem( "", -1);
		items.add(item);
		item = new ListItem( StringRes.get("位置跟随"), 3 );
		item.flags = 32768;
		items.add(item);

		item = new ListItem( StringRes.get("设置位置分享"), 4 );
		item.flags = 32768;
		items.add(item);

		item = new ListItem(StringRes.get("外围设备"), 5);
		item.flags = 32768;
		items.add(item);

		item = new ListItem( "", -1);
		items.add(item);
		item = new ListItem( StringRes.get("开始记录轨迹"), 11 );
		item.flags = 4096;
		items.add( item );
		startRecordItem = item;
		item = new ListItem( StringRes.get("暂停记录轨迹"), 12 );
		item.flags = 4096;
		items.add( item );
		pauseRecordItem = item;

		item = new ListItem( StringRes.get("停止记录轨迹并保存"), 13 );
		item.flags = 4096;
		items.add( item );
		stopRecordItem = item;
		// Called without UI refresh because the adapter is notified once at the end of this
		// method; it also removes or re-inserts the pause row based on the record state.
		updateRecordItems(false, false);

		item = new ListItem( "", -1);
		items.add(item);
		item = new ListItem( StringRes.get("设置GPS信息窗口"), 21);
		item.flags = 32768;
		items.add(item);

		item = new ListItem( StringRes.get("设置轨迹记录"), 25);
		item.flags = 32768;
		items.add(item);

		item = new ListItem( StringRes.get("设置轨迹属性"), 22);
		item.flags = 32768;
		items.add(item);

		item = new ListItem( StringRes.get("目的地直线导航"), 23);
		item.flags = 32768;
		items.add(item);
		beelineItem = item;
		updateBeelineItem(false);

		adapter.notifyDataSetChanged();

	}
	/*************************************************************************
	// 函数说明：回收内存
	*************************************************************************/
	@Override
	protected void onDestroy()
	{
		// Clears the static object selection shared with the request 21104 result so a later
		// screen does not reuse it.
		if( MapObjSelActivity.lastObjIds != null ) MapObjSelActivity.lastObjIds = null;
		super.onDestroy();
	}

	/*************************************************************************
	// 函数说明：界面初始化
	*************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);

		setTitles();
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		ViewUtil.setVisible(rightButton, ListView.VISIBLE);
		listView.setOnItemClickListener(this);
		// The adapter is created and attached before buildItems, which calls notifyDataSetChanged
		// on it.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		buildItems();
	}
	/*************************************************************************
	// 函数说明：选项响应函数
	*************************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks from this screen's list are handled.
		if (parent != listView)
			return;
		ListItem item = items.get(position);
		int type = item.type;
		Bundle bundle;
		// Switch rows are toggled by passing the inverted checked state to their listener; their
		// types 1 and 9 then do nothing in the switch.
		if (item.flags == 2) {
			item.slipListener.onSlipChanged( item.view, !item.checked);
		}
		switch (type) {
		case 24:
		{
			try {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			} catch (Exception e) {
				oFun.showMessage(this, null, StringRes.get("无法打开安卓定位设置页面"));
			}
		}
		break;
		case 1:
		case 9:
			break;
		case 2:
		case 7:
		case 14:
			// Opens a single-choice screen for the row; the choice comes back in onActivityResult
			// with the row position as iData.
			SingleCheckActivity.startFromItem(this, position, item);
			break;
		case 4:
		{
			if (oFun.isLocationAvailable(this, false)) {
				bundle = null;
				ViewUtil.startActivity(this, SelLocShareActivity.class, bundle);
			}
		}
		break;

		case 21:
			ViewUtil.startActivity(this, SetGpsWndActivity.class, null);
			break;
		case 5:
		{
			// A config value of -1 means the external device button setting was never stored, so
			// the button is made visible on first use.
			BleManager.start();
			int nTmp = TimeUtil.getConfigInt("bShowExtDevButton", -1);
			if (nTmp == -1) {
				AppSettings.setExtDevBtnVisible(true);
			}
			ViewUtil.startActivity(this, ExtDevMgrActivity.class, null);
		}
		break;
		case 3:
			ViewUtil.startActivity(this, FollowFndActivity.class, null);
			break;
		case 11: {
			// Result 0 means fine location was missing and a request is pending, so nothing
			// starts; 1 and 2 proceed to recording.
			int nPerm = checkLocationPermission(true);
			if (nPerm == 1 || nPerm == 2) {
				// Mode 2 is the off choice of the background option, so the user must confirm
				// before recording starts without background location.
				if (AppSettings.locationMode == 2) {
					DialogInterface.OnClickListener listener = (di, which) -> confirmRecordStart(di, which);
					oFun.showConfirmDialog(this, null, StringRes.get("后台定位已关闭，将导致息屏或应用处于后台时无法正常记录轨迹"), listener, StringRes.get("确定"));
					return;
				}
				startRecordTrack();
			}
		}
			break;
		case 12: {
			// Flag 2 is the paused state; if the native layer refuses it, the rows are left
			// unchanged.
			if (!TimeUtil.setRecordTrackFlag(2)) {
				return;
			}
			updateRecordItems(true, true);
		}
			break;
		case 13: {
			// A record flag of 0 means no track is being recorded, so there is nothing to stop.
			if (JNIOMapSrv.GetRecordTrackFlag() == 0) {
				return;
			}
			// In default mode, background location is switched off again here only when
			// trackStatus reports no recording.
			if (AppSettings.locationMode == 0 && AppSettings.bgFlag) {
				if (!AppContext.MapSettings.trackStatus.recording) {
					AppSettings.setBackgroundEnabled(false);
				}
			}
			int tcTmp = JNIOMapSrv.GetObjMapTrackPointCnt(212);
			// A track under 3 points cannot be saved; answering yes in the dialog only stops
			// recording through stopAndSaveTrack.
			if (tcTmp < 3) {
				DialogInterface.OnClickListener listener = (di, which) -> stopAndSaveTrack(di, which);
				oFun.showYesNoDialog(this, null, StringRes.get("当前轨迹少于3个点, 无法保存!\n是否要停止记录轨迹？"), listener);
				return;
			}
			// Opens the track settings screen for object 212 in stop mode; its result with request
			// code 1003 refreshes the record rows.
			bundle = new Bundle();
			bundle.putInt("idObj", 212);
			bundle.putBoolean("bStopRecord", true);
			ViewUtil.startActivityForResult(this, MapTrackSetActivity.class, 1003, bundle);
		}
		break;
		case 22: {
			bundle = new Bundle();
			bundle.putBoolean("bSetTmpTrackInfo", true);
			ViewUtil.startActivity(this, SetTrackAttrActivity.class, bundle);
		}
		break;
		case 23:
			ViewUtil.startActivity(this, SetBeelineDestActivity.class, null);
			break;
		case 25:
			ViewUtil.startActivity(this, SetTrackRecordActivity.class, null);
			break;
		default:
			break;
		}
	}
	/*************************************************************************
	// 函数说明：返回响应函数
	*************************************************************************/
	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			Bundle bundle = null;
			// The right button opens the general settings screen rather than closing this one.
			ViewUtil.openSettings(this, bundle);
		}
	}

	/*************************************************************************
	// 函数说明：意图返回响应函数
	*************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that ViewUtil.handleResult claims (return value 0 or more) are handled there and
		// skipped here.
		if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		ListItem item;
		// Return from the stop-and-save track screen, which carries no bundle this method reads,
		// so only the record rows are refreshed.
		if (requestCode == 1003) {
			updateRecordItems(true, true);
			return;
		}
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null) {
			return;
		}
		int nFlag = 0;
		VcMapPoint mapPoint;
		VcLatLng latLng;
		double lat = 0.0;
		double lng = 0.0;
		// Result of the movement filter row: the chosen option value is stored and converted to
		// millimetres for the native layer.
		if (requestCode == 7) {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			item = items.get(iData);
			if (item == null)
				return;
			item.selectedIndex = nSelect;
			// Turns the list index into the option value; for example index 2 holds value 2 (0.5
			// m), giving minMoveIndex 2 and a 500 mm threshold.
			nSelect = item.getSelectedValue();
			item.refresh();
			switch (nSelect) {
				case 0:
					AppSettings.minMoveIndex = 0;
					break;
				case 1:
					AppSettings.minMoveIndex = 1;
					nFlag = 100;
					break;
				case 2:
					AppSettings.minMoveIndex = 2;
					nFlag = 500;
					break;
				case 3:
					AppSettings.minMoveIndex = 3;
					nFlag = 1000;
					break;
				case 4:
					AppSettings.minMoveIndex = 4;
					nFlag = 2000;
					break;
				case 5:
					AppSettings.minMoveIndex = 5;
					nFlag = 5000;
					break;
				case 6:
					AppSettings.minMoveIndex = 6;
					nFlag = 10000;
					break;
			}

			// Value 0 (default) leaves nFlag at 0.
			JNIOMapSrv.SetMinGpsStaMoveMilliMeter(nFlag, true);
			adapter.notifyDataSetChanged();
			return;
		}
		else if (requestCode == 2) {
			// Result of the background location row; the option value picks default (0), on (1) or
			// off (2).
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			item = items.get(iData);
			if (item == null)
				return;
			item.selectedIndex = nSelect;
			nSelect = item.getSelectedValue();
			item.refresh();
			switch (nSelect) {
				case 0:
					// Default mode also turns the location service on if it was off.
					AppSettings.setLocationMode(0);
					if (!AppSettings.locationEnabled) {
						AppSettings.setLocationEnabled(true);
						item.refresh();
					}
					AppSettings.setBackgroundEnabled(JNIOMapSrv.GetRecordTrackFlag() != 0 || AppContext.MapSettings.trackStatus.recording || nFlag != 0);
					updateServiceItem(true);
					break;
				case 1: {
					// The on choice is only applied when the dialog's confirm button runs
					// enableLocationService; the help button opens the guide and the third
					// listener re-syncs the row instead.
					String msg = StringRes.format("%s\n%s: %s", StringRes.get("开启该选项，应用在后台时会跟踪GPS位置变化，这会影响电池的使用时间。"), StringRes.get("重要说明"), StringRes.get("为保证后台能够正常记录轨迹，请将奥维互动地图加入到系统受保护的白名单中。"));
					DialogInterface.OnClickListener listener1 = (di, which) -> enableLocationService(di, which);
					DialogInterface.OnClickListener listener2 = (di, which) -> restoreBgLocationMode(di, which);
					DialogInterface.OnClickListener listener3 = (di, which) -> openBgLocationHelp(di, which);
					oFun.showThreeButtonDialog(this, null, msg, listener1, StringRes.get("确定"), listener3, StringRes.get("设置帮助"), listener2, null);
				}
				break;
				case 2:
					// Background is disabled before the mode is stored as off, then both rows are
					// re-synced and the map redrawn.
					AppSettings.setBackgroundEnabled(false);
					AppSettings.setLocationMode(2);
					updateServiceItem(true);
					break;
			}
			return;
		}
		else if (requestCode == 14) {
			// Result of the location module row: stores the module, applies it to the AMap locator
			// when present, then rebuilds all rows so the SDK-dependent auxiliary row is
			// re-evaluated.
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			item = items.get(iData);
			AppSettings.setLocModule(nSelect);
			if (AppSettings.amapLocator != null) {
				AppSettings.amapLocator.setModule(nSelect);
			}
			item.selectedIndex = nSelect;
			item.refresh();
			buildItems();
			return;
		}
		else if (requestCode == 1004) {
			// Picked coordinates for the beeline end; they are converted unless the bundle says
			// they already carry the offset.
			latLng = new VcLatLng();
			latLng.lat = bundle.getDouble("lat");
			latLng.lng = bundle.getDouble("lng");
			if (!bundle.getBoolean("bOffset")) {
				JNIOCommon.RealLlToGoogleL(latLng);
			}
			lat = latLng.lat;
			lng = latLng.lng;
		}
		else if (requestCode == 21104) {
			// Exactly one selected map object is needed to take its sign position as the beeline
			// end.
			if (MapObjSelActivity.lastObjIds == null || MapObjSelActivity.lastObjIds.length != 1) {
				return;
			}
			VcMapSign ms = JNIOMapSrv.GetObjMapSign(MapObjSelActivity.lastObjIds[0], true);
			if (ms == null) {
				return;
			}
			mapPoint = ms.mp;
			// A sign at 0,0 is treated as having no position.
			if (mapPoint.lat == 0 && mapPoint.lng == 0) {
				oFun.showToast(this, StringRes.get("获取不到位置信息"));
				return;
			}
			latLng = new VcLatLng(mapPoint.lat, mapPoint.lng);
			// Signs flagged as holding real coordinates are converted the same way as unoffset
			// picks in request 1004.
			if (ms.bRealLl != 0) {
				JNIOCommon.RealLlToGoogleL(latLng);
			}
			lat = latLng.lat;
			lng = latLng.lng;
		}
		// Results of requests 1004 and 21104 fall through to here to set the single beeline end,
		// notify the map settings and refresh the beeline row.
		JNIOMapSrv.SetSingleBeelineEnd(lat, lng, null);
		if (AppContext.MapSettings != null) {
			AppContext.MapSettings.onBeelineUpdated();
		}
		updateBeelineItem(true);
	}

	/**
	 * Returns 0 after requesting fine location, 1 after requesting background location when
	 * bCheckBG is set, and 2 when nothing was requested.
	 */
	int checkLocationPermission(boolean bCheckBG) {
		boolean canLocationFile = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		boolean canLocationBg = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
		Dialog dialog;
		String[] permissionItems;
		if(!canLocationFile)
		{
			LogUtil.log(this, "myCreateWithCheckPermession, req permission[%s] ...", Manifest.permission.ACCESS_FINE_LOCATION);
			// When the system would show a rationale, the app's own rationale flag is cleared.
			boolean reqPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (reqPermission) {
				AppSettings.setShowPermissionRationale(false);
			}
			// From Android R on, fine and background location are requested in separate steps;
			// below R both go in one request.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				permissionItems = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
			}
			else {
				permissionItems = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
			}
			// The explanation dialog is kept on MapSettings so onRequestPermissionsResult can
			// dismiss it.
			if (AppContext.MapSettings != null) {
				dialog = oFun.showInfoDialog(this, StringRes.get("位置权限使用说明"), StringRes.get("用于提供精确的定位及导航类服务"));
				AppContext.MapSettings.permissionDialog = dialog;
			}
			ActivityCompat.requestPermissions(this, permissionItems, 23005);
			return 0;
		}
		else if (!canLocationBg && bCheckBG) {
			// Here fine location is already granted, so on R and later only background location is
			// requested.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				permissionItems = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
			}
			else {
				permissionItems = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
			}
			if (AppContext.MapSettings != null) {
				dialog = oFun.showInfoDialog(this, StringRes.get("位置权限使用说明"), StringRes.get("用于提供后台记录轨迹功能,应用程序能够始终知道用户位置信息,避免应用切换至后台时,轨迹出现中断"));
				AppContext.MapSettings.permissionDialog = dialog;
			}
			ActivityCompat.requestPermissions(this, permissionItems, 23005);
			return 1;
		}
		// Also returned when background location is missing but bCheckBG is false.
		return 2;
	}

	/*************************************************************************
	// 函数说明：动态权限申请回调
	*************************************************************************/
	@Override
	public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Dismisses the explanation dialog shown with the request, whatever the outcome.
		if (AppContext.MapSettings != null && AppContext.MapSettings.permissionDialog != null) {
			AppContext.MapSettings.permissionDialog.dismiss();
		}
		boolean bgLocation, fgLocation;
		if (requestCode == 23005) {
			bgLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
			fgLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			// Only the first requested permission's result decides the branch; on R and later it
			// is fine location in the first step.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppSettings.saveBoolean(this, "ShowLocationRequestPer", true);
				// On R and later, after fine location is granted the background request follows as
				// a second step with the same request code.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					if (!bgLocation) {
						String[] permissionItems = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
						if (AppContext.MapSettings != null) {
							Dialog dialog = oFun.showInfoDialog(this, StringRes.get("位置权限使用说明"), StringRes.get("用于提供后台记录轨迹功能,应用程序能够始终知道用户位置信息,避免应用切换至后台时,轨迹出现中断"));
							AppContext.MapSettings.permissionDialog = dialog;
						}
						ActivityCompat.requestPermissions(this, permissionItems, 23005);
					}
				}
			}
			else {
				AppSettings.saveBoolean(this, "ShowLocationRequestPer", false);
				// On denial, the rationale names background location when fine location is already
				// held, otherwise plain location.
				if (!fgLocation || !bgLocation) {
					if (AppSettings.showRationale) {
						oFun.showPermissionRationale(this, StringRes.formatWith(StringRes.get("需要[%1]权限"), StringRes.get(fgLocation ? "后台定位" : "定位")), fgLocation ? StringRes.get("用于提供后台记录轨迹功能,应用程序能够始终知道用户位置信息,避免应用切换至后台时,轨迹出现中断") : StringRes.get("用于提供精确的定位及导航类服务"));
					}
					else {
						// When the rationale is not shown, the flag is set so the next denial
						// shows it.
						AppSettings.setShowPermissionRationale(true);
					}
				}
			}
		}
		else if (requestCode == 1003) {
			// Same external device start-up as the type 5 row, run once the permission for this
			// request code is granted.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppSettings.saveBoolean(this, "ShowBlueToothScanRequestPer", true);
				BleManager.start();
				int nTmp = TimeUtil.getConfigInt("bShowExtDevButton", -1);
				if (nTmp == -1) {
					AppSettings.setExtDevBtnVisible(true);
				}
				ViewUtil.startActivity(this, ExtDevMgrActivity.class, null);
			}
		}
	}
	/*************************************************************************
	// 函数说明：滑动回调函数
	*************************************************************************/
	@Override
	public void onSlipChanged(View view, boolean bChecked) {
		// Looks up the row bound to the slider view; unknown views are ignored.
		ListItem item = ListItem.fromView(view);
		if (item == null)
			return;
		int type = item.type;
		StringRes.setItemType(type);
		item.checked = bChecked;
		if (type == 1) {
			// Turning the service on without fine location permission shows a settings dialog and
			// puts the switch back off.
			if (bChecked && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				DialogInterface.OnClickListener listener = (dialog, which) -> openLocationSettings(dialog, which);
				oFun.showSettingsDialog(this, null, StringRes.get("您的手机没有许可奥维互动地图使用定位权限，请到手机的设置中开启。"), listener, StringRes.get("现在设置"));
				item.checked = false;
				adapter.notifyDataSetChanged();
				return;
			}
			AppSettings.setLocationEnabled(bChecked);
			// Turning the service off also forces background location off and stores mode 2 when
			// background was active or mode was default.
			if (!bChecked) {
				if (AppSettings.bgFlag || AppSettings.locationMode == 0) {
					AppSettings.setBackgroundEnabled(false);
					AppSettings.setLocationMode(2);
				}
			}
			updateServiceItem(true);
			bgLocationItem.refresh();
		}
		else if (type == 9) {
			// Stores the auxiliary switch and refreshes the AMap locator in its current mode.
			AppSettings.setAuxLocEnabled(bChecked);
			AppSettings.amapLocator.refresh(AppSettings.amapLocator.currentMode);
			// In Tencent mode the module is set again so the new auxiliary setting takes effect
			// there too.
			if (LocationProvider.isTencentMode()) {
				//若当前模式为腾讯定位则需要重新设置一次
				if (AppSettings.amapLocator != null) {
					AppSettings.amapLocator.setModule(AppSettings.locModule);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void openLocationSettings(DialogInterface dialog, int which) {
		// From Android Q the app's own details page is opened; older versions open the system
		// location source page; a failure shows a message.
		try {
			//判断手机版本号调用自带方法
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
				Intent o_intent = new Intent();
				o_intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				o_intent.setData(uri);
				startActivity(o_intent);
			}else {
				Intent o_intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(o_intent);
			}
		} catch (Exception e) {
			oFun.showMessage(this, null, StringRes.get("无法打开安卓定位设置页面"));
		}
	}

	private void enableLocationService(DialogInterface dialog, int which) {
		// May start a permission request, whose result is not waited for; the background mode
		// settings below are applied at once.
		checkLocationPermission(true);
		AppSettings.setBackgroundEnabled(true);
		if (!AppSettings.locationEnabled) {
			AppSettings.setLocationEnabled(true);
		}
		AppSettings.setLocationMode(1);
		updateServiceItem(true);
	}
	private void restoreBgLocationMode(DialogInterface dialog, int which) {
		// Re-syncs the background row to the stored mode, so the selection shown before the dialog
		// is dropped.
		AppSettings.setLocationMode(AppSettings.locationMode);
		updateServiceItem(true);
	}

	private void openBgLocationHelp(DialogInterface dialog, int which) {
		// Opens the help page for background location, then re-syncs the row to the stored mode
		// since nothing was changed.
		String helpUrl = StringUtil.toUrl(JNIOmClient.GetHelpWebLink(oFun.HelpId.BackgroundLocationSetAndroid.getCode()));
		oFun.openUrl(this, helpUrl);
		updateServiceItem(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void updateBeelineItem(boolean bUpdateUI) {
		// The row is checked while a beeline destination is set.
		beelineItem.checked = !JNIOMapSrv.IsBeeLineZero();
		if (!bUpdateUI) return;
		adapter.notifyDataSetChanged();
	}
	void updateServiceItem(boolean bUpdateUI) {
		// Copies the service switch, background mode and background flag from AppSettings into
		// their rows; with bUpdateUI false the map redraw and adapter notify are left to the
		// caller.
		serviceItem.checked = AppSettings.locationEnabled;
		bgLocationItem.setSelectedValue(AppSettings.locationMode, 0);
		bgLocationItem.checked = AppSettings.bgFlag;
		bgLocationItem.refresh();
		if (!bUpdateUI) return;
		refreshMap();
		adapter.notifyDataSetChanged();
	}

	void updateRecordItems(boolean bUpdateUI, boolean bCheckRP) {
		// Record flag 0 means stopped, 2 means paused and any other value is treated as recording;
		// exactly one of the three rows ends up checked.
		int iRFlg = JNIOMapSrv.GetRecordTrackFlag();
		boolean bHasPause = false;
		startRecordItem.checked = false;
		pauseRecordItem.checked = false;
		stopRecordItem.checked = false;
		// Stopped: start keeps its start caption and stop loses the save wording.
		if (iRFlg == 0) {
			startRecordItem.subtitle = StringRes.get("开始记录轨迹");
			stopRecordItem.subtitle = StringRes.get("停止记录轨迹");
			stopRecordItem.checked = true;
			if (bCheckRP) {
				oFun.setRecordIndicator(AppContext.MapSettings, false);
			}
		}
		else {
			// Paused: start reads as continue, and the indicator is turned off as when stopped.
			if (iRFlg == 2) {
				startRecordItem.subtitle =  StringRes.get("继续记录轨迹");
				pauseRecordItem.checked = true;
				if (bCheckRP) {
					oFun.setRecordIndicator(AppContext.MapSettings, false);
				}
			}
			else {
				startRecordItem.subtitle = StringRes.get("开始记录轨迹");
				startRecordItem.checked = true;
				if (bCheckRP) {
					oFun.setRecordIndicator(AppContext.MapSettings, true);
				}
			}
			pauseRecordItem.subtitle = StringRes.get("暂停记录轨迹");
			stopRecordItem.subtitle = StringRes.get("停止记录轨迹并保存");
			bHasPause = true;
		}
		// The pause row is removed first and re-added right after the start row only while
		// recording or paused, so it never appears twice.
		items.remove(pauseRecordItem);
		if (bHasPause) {
			int idStart = items.indexOf(startRecordItem);
			if (idStart >= 0)
				items.add(idStart + 1, pauseRecordItem);
		}
		// With bCheckRP false the record indicator was left untouched as well.
		if (!bUpdateUI)
			return;

		refreshMap();
		adapter.notifyDataSetChanged();
	}

	void refreshMap() {
		// Skips the redraw when no map settings instance exists.
		if (AppContext.MapSettings == null) {
			return;
		}
		AppContext.MapSettings.redraw(true);
	}
	void startRecordTrack() {
		// Recording needs the service, so it is switched on first; the rows are not refreshed yet
		// because updateRecordItems below does it.
		if (!AppSettings.locationEnabled) {
			AppSettings.setLocationEnabled(true);
			updateServiceItem(false);
		}
		// Flag 1 starts recording; if the native layer refuses it, nothing else changes.
		if (!TimeUtil.setRecordTrackFlag(1)) {
			return;
		}
		oFun.requestLocationService(this, true);
		// In default mode the background flag is set on the field directly rather than through
		// setBackgroundEnabled.
		if (AppSettings.locationMode == 0 && !AppSettings.bgFlag) {
			AppSettings.bgFlag = true;
		}
		updateRecordItems(true, true);
	}

	private void confirmRecordStart(DialogInterface dialog, int which) {
		startRecordTrack();
	}

	private void stopAndSaveTrack(DialogInterface dialog, int which) {
		// Flag 3 stops recording without saving, used when the track is too short to keep.
		JNIOMapSrv.SetRecordTrackFlag(3);
		updateRecordItems(true, true);
	}
}
