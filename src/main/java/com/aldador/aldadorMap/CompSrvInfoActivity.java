/*
 * Shows the company server's settings for the connected service and lets the user change them
 * before saving them back through the native layer. onCreate reads the live service record and its
 * server-side config, works out the jump target, the info text and the two permission flags, then
 * rebuildItems fills the list. List taps flip fields on omapService or on the local flags. OK
 * either asks to add checked maps that are not local (command 715, whose reply 716 arrives in
 * onCmdEvent) or saves and finishes at once. onDestroy unregisters that callback and schedules a
 * map refresh.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CompSrvInfoActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener {
	@SuppressLint("StaticFieldLeak")
	public static CompSrvInfoActivity instance = null;

	TitleBar viewHolder;

	ListView listView;
	
	/**
	 * Live service record, edited in place by list taps and written back by saveServiceSettings.
	 */
	VcOmapService omapService;
	/**
	 * Server-side config looked up by omapService.idSrv; a positive nGetTrackDay or
	 * iAutoSyncMinute means the server requests that feature.
	 */
	VcOmapService serviceConfig;

	// 消息参数
	boolean sendMsg = false;

	// 菜单列表
	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;


	/**
	 * Local copy of the share-layer choice, pushed to the native layer only when settings are
	 * saved.
	 */
	int	useShareLayer = 0;
	/**
	 * -1 means no jump target, 0 means the current map, and i + 1 means omapService.mpList[i].
	 */
	int mapGoIndex = -1;
	boolean trackDayAllowed = false;
	boolean autoSyncAllowed = false;
	String infoText = null;
	/**
	 * Set on any OK press, so onDestroy starts the layer thread even when no maps needed adding.
	 */
	boolean addRequested = false;
	/**
	 * Set on disconnect so onDestroy skips the delayed map refresh.
	 */
	boolean disconnected = false;

	/**
	 * Static so the delayed post in onDestroy holds no reference to the destroyed activity.
	 */
	private static void refreshMapView() {
		oFun.refreshMap(AppContext.MapSettings, true);
	}

	/**
	 * Settings are saved before the add command, so a save failure stops the request. The button
	 * is disabled to block a second send. The 716 callback is registered before sending so the
	 * reply cannot be missed.
	 */
	private void confirmAddMaps(int[] mapIds, DialogInterface dialog, int which) {
		if (!saveServiceSettings()) {
			oFun.showMessage(CompSrvInfoActivity.this, StringRes.translate("未知错误"));
			return;
		}
		ViewUtil.setEnabled(viewHolder.okButton, false);
		OmCmdCallback.SetCompCmdCallback(716, true, 10, this);
		JNIOmCompany.SendCmdIntList(715, 0, mapIds);
	}

	// 读传入参数
	boolean readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null)
			return true;

		sendMsg = extras.getBoolean("bSendMsg");

		return true;
	}

	// 设置标题名字
	void setupTitles() {
		ViewUtil.setText(viewHolder.titleView, StringRes.translate("企业服务器信息"));
		ViewUtil.setText(viewHolder.okButton, StringRes.translate("确定"));
	}

	/**
	 * A user-choice flag becomes 1 only for features the server requests. Example: server
	 * nGetTrackDay 7 with trackDayAllowed false stores 0 days with bGetTrackDayByUser 1, so the
	 * refusal is remembered. With server value 0, the stored days are 0 and the old flag is kept.
	 */
	public boolean saveServiceSettings() {
		byte trackDayByUser = omapService.bGetTrackDayByUser;
		byte autoSyncByUser = omapService.bAutoSyncMinuteByUser;
		int trackDay = 0;
		int autoSyncMinute = 0;

		if (serviceConfig.nGetTrackDay > 0) {
			trackDay = trackDayAllowed ? serviceConfig.nGetTrackDay : 0;
			trackDayByUser = 1;
		}
		if (serviceConfig.iAutoSyncMinute > 0) {
			autoSyncMinute = autoSyncAllowed ? serviceConfig.iAutoSyncMinute : 0;
			autoSyncByUser = 1;
		}

		omapService.nGetTrackDay = (byte)trackDay;
		omapService.iAutoSyncMinute = autoSyncMinute;
		omapService.bGetTrackDayByUser = trackDayByUser;
		omapService.bAutoSyncMinuteByUser = autoSyncByUser;
		JNIOmCompany.SetUseShareLayer(useShareLayer);

		// On failure, updateServiceMessage is not called, and callers show an error instead of
		// finishing.
		if (!JNIOmCompany.MySetOmapService(omapService))
			return false;
		if (sendMsg)
			AppContext.MapSettings.updateServiceMessage(null);
		return true;

	}

	/**
	 * Row order sets list positions: header, one row per map, spacer, toggles 30/31/41/42/43, info
	 * text, then the disconnect button. Rows with action -1 are ignored by onItemClick.
	 */
	public void rebuildItems() {
		items.clear();

		String headTitle = StringRes.translate("地图信息");
		if (omapService.nMap == 0)
			headTitle += StringRes.format("[%s]", StringRes.translate("无"));

		ListItem item = new ListItem(headTitle,-1);
		items.add(item);
		String title;
		for (int i = 0; i < omapService.nMap; ++i) {
			String mapIdText = String.valueOf(omapService.mpList[i].idMapLocal);
			// A local id of 0 also marks the maps that onClick offers to add.
			if (omapService.mpList[i].idMapLocal == 0)
				mapIdText = StringRes.translate("不存在");

			title = StringRes.translate("代理地图名称") + ": " + StringUtil.toText(omapService.mpList[i].strName);
			title += "\n" + StringRes.translate("地图") + ": " + mapIdText;
			title += "\n" + StringRes.translate("使用限制") + ": " + JNIOCommon.GetCompMapCryptFlagTxt(omapService.mpList[i].bCryptFlag);

			item = new ListItem(title, 21);
			item.mode = 4096;
			item.checked = omapService.mpList[i].bGetOnServer != 0;
			item.index = i;
			// The row holds the map summary object itself, so a tap on case 21 changes
			// omapService.mpList directly.
			item.data = omapService.mpList[i];

			items.add(item);
		}
		title = "";
		item = new ListItem(title,-1);
		items.add(item);

		// 显示企业共享图层
		int iAction = 30;
		title = StringRes.translate("显示企业共享图层");
		item = new ListItem(title, iAction);	
		item.mode = 4096;
		// Shown checked only when both the local choice and the server allow the share layer.
		item.checked = (useShareLayer != 0) && (omapService.iUseShareLayer != 0);
		item.enabled = omapService.iUseShareLayer != 0;
		items.add(item);

		// 地图跳转
		iAction = 31;
		title = StringRes.translate("地图跳转");
		item = new ListItem(title, iAction);	
		item.mode = 4096;
		item.checked = (omapService.bLocalMapGo!=0) && (mapGoIndex>=0);
		item.enabled = mapGoIndex >= 0;
		items.add(item);
		
		// 不再提示
		iAction = 41;
		title = StringRes.translate("不再提示");
		item = new ListItem(title, iAction);	
		item.mode = 4096;
		item.checked = omapService.bLocalNotAlert!=0;
		items.add(item);
				
		// 允许位置收集
		iAction = 42;
		title = StringRes.translate("允许位置收集");
		item = new ListItem(title, iAction);	
		item.mode = 4096;
		item.checked = trackDayAllowed;
		// Greyed out unless the server requests location collection.
		item.enabled = serviceConfig.nGetTrackDay > 0;
		items.add(item);

		// 允许自动同步
		iAction = 43;
		title = StringRes.translate("允许自动同步");
		item = new ListItem(title, iAction);	
		item.mode = 4096;
		item.checked = autoSyncAllowed;
		item.enabled = serviceConfig.iAutoSyncMinute > 0;
		items.add(item);

		item = new ListItem(infoText, -1);
		items.add(item);

		// 断开连接
		iAction = 51;
		title = StringRes.translate("断开连接");
		item = new ListItem(title, iAction);
		item.mode = 64;
		item.buttonText = item.title;
		// The button press goes to onItemAction rather than onItemClick.
		item.actionListener = this;
		items.add(item);
	    
	    adapter.notifyDataSetChanged();

		if (omapService.nMap > 0)
			oFun.showNotice(CompSrvInfoActivity.this, null);
	}

	@Override
	public void onItemAction(ArrayAdapter<?> adapter2, int pos, View v,
			ListItem item, Object param) {

		// After disconnecting, the activity finishes with a result. disconnected suppresses
		// onDestroy's refresh, and command 707 runs only when AppSettings.refreshOnDisconnect is
		// set.
		if (item.action == 51) {
			JNIOmCompany.DisConnect();
			ViewUtil.finishWithResult(CompSrvInfoActivity.this, null);
			disconnected = true;
			if (AppContext.MapSettings != null) {
				AppContext.MapSettings.onCompanyDisconnected(true);
				if (AppSettings.refreshOnDisconnect)
					AppContext.MapSettings.runCommand(707);
			}
		}



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A result that the shared handler has already consumed (return value of 0 or more) is not
		// processed again here.
		if (ViewUtil.handleActivityResult(CompSrvInfoActivity.this, requestCode, resultCode, data) >= 0)
			return;
		Bundle extras = ViewUtil.getResultExtras(resultCode, data);
		if (extras == null)
			return;

		// iData carries the row position and nSelect the chosen option, which the row applies to
		// itself.
		if (requestCode == 11) {
			int iAction = extras.getInt("nSelect");
			int pos = extras.getInt("iData");

			ListItem item = items.get(pos);
			if (item == null)
				return;
			item.selectedIndex = iAction;
			item.applySelection();
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		// Back leaves without saving, so all edits to omapService are dropped from the native
		// store.
		if (v==viewHolder.backButton)
		{
			finish();
			return;
		}
		else if (v==viewHolder.okButton)
		{
			addRequested = true;
			StringBuilder unownedMapNames = new StringBuilder();
			ArrayList<Integer> unownedMapIds = new ArrayList<>();
			for (int i = 0; i < omapService.nMap; ++i) {
				// Only maps checked for the server that have no local copy are collected. Example:
				// three maps, with only the second checked and its local id 0, give one id and one
				// bracketed name.
				if ((omapService.mpList[i].bGetOnServer == 0) || (omapService.mpList[i].idMapLocal != 0))
					continue;
				unownedMapNames.append(StringRes.format("[%s]",
						StringUtil.toText(omapService.mpList[i].strName)));
				unownedMapIds.add(omapService.mpList[i].idMap);
			}

			// The dialog path returns here. Saving happens in confirmAddMaps, and onCmdEvent
			// closes the screen.
			if (!unownedMapIds.isEmpty()) {
				final int[] mapIds = StringUtil.toIntArray(unownedMapIds);
				oFun.showConfirmDialog(CompSrvInfoActivity.this, null,
						StringRes.fillArgs(StringRes.translate("您是否要将%1这几种地图添加到系统中？"), unownedMapNames.toString()),
						(dialog, which) -> confirmAddMaps(mapIds, dialog, which));
				return;
			}
		}
		else
			return;
		// Reached only for OK with nothing to add.
		if (!saveServiceSettings()) {
			oFun.showMessage(CompSrvInfoActivity.this, StringRes.translate("未知错误"));
			return;
		}
		ViewUtil.finishOk(CompSrvInfoActivity.this);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{	
        super.onConfigurationChanged(newConfig);
        
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!readIntentExtras()) {
			finish();
			return;
		}

		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		
		//初始化
		viewHolder = new TitleBar(this);
		
		setupTitles();
		
		//添加单击事件
		listView.setOnItemClickListener(this);

		viewHolder.bind(this, true);
		//开始适配
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Both records must be loaded before rebuildItems, which reads them.
		omapService = JNIOmCompany.MyGetOmapService();
		serviceConfig = JNIOMapSrv.DbGetCompServiceSrc(omapService.idSrv);

		// When a jump is set it defaults to the current map. A map whose local id equals idMapGo
		// overrides that, and the last match wins. Example: a match at mpList[2] gives 3.
		mapGoIndex = omapService.bSetMapGo != 0 ? 0 : -1;
		useShareLayer = JNIOmCompany.GetUseShareLayer();
		
		for (int i = 0; i < omapService.nMap; ++i) {
			if ((omapService.bSetMapGo != 0) && (omapService.mpList[i].idMapLocal == omapService.idMapGo))
				mapGoIndex = i + 1;
		}
		
		String mapGoInfo = StringRes.translate("无");
		if (mapGoIndex >= 0) {
			String mapName = mapGoIndex == 0
					? StringRes.translate("当前地图")
					: StringUtil.toText(omapService.mpList[mapGoIndex - 1].strName);
			// A "g" prefix marks coordinates that are not flagged as real (bRealLlGo is 0).
			String llGoAbbr = omapService.bRealLlGo != 0 ? "" : "g";
			mapGoInfo = StringRes.format("[%s] %d%s [%s%f,%f]",
					mapName, omapService.llGo.iLevel, StringRes.translate("级"),
					llGoAbbr, omapService.llGo.lng, omapService.llGo.lat);
		}
		
		String compInfo = StringUtil.toText(omapService.strInfo);
		String text = "";
		if (!compInfo.isEmpty())
			text += StringRes.format("%s: %s\n", StringRes.translate("服务器信息"), compInfo);
		text += StringRes.format("%s: %s", StringRes.translate("地图跳转"), mapGoInfo);
		if (serviceConfig.nGetTrackDay > 0) {
			text += "\n";
			// One day means only the current position. Example: 5 gives the current position plus
			// the last 4 days.
			if (serviceConfig.nGetTrackDay == 1)
				text += StringRes.translate("服务器将收集您当前的位置信息");
			else
				text += StringRes.fillArgs(StringRes.translatePlural("服务器将收集您当前的位置信息与最近%1天内的定位信息", serviceConfig.nGetTrackDay - 1),
						serviceConfig.nGetTrackDay - 1);
		}
		if (serviceConfig.iAutoSyncMinute > 0) {
			text += "\n";
			String minutesText;
			// Intervals under an hour are shown in minutes, others in whole hours. Example: 90
			// shows as 1 hour.
			if (serviceConfig.iAutoSyncMinute < 60)
				minutesText = StringRes.fillArgs(StringRes.translatePlural("%1分钟", serviceConfig.iAutoSyncMinute),
						serviceConfig.iAutoSyncMinute);
			else
				minutesText = StringRes.fillArgs(StringRes.translatePlural("%1小时", serviceConfig.iAutoSyncMinute / 60),
						serviceConfig.iAutoSyncMinute / 60);
			text += StringRes.fillArgs(StringRes.translate("收藏夹自动上传云端功能已开启，上传间隔：%1"), minutesText);
		}
		infoText = text;

		// Allowed when the server requests it and the user has either never chosen or kept a
		// nonzero value. Example: bGetTrackDayByUser 1 with nGetTrackDay 0 gives false.
		trackDayAllowed = ((omapService.bGetTrackDayByUser == 0) || (omapService.nGetTrackDay > 0))
				&& (serviceConfig.nGetTrackDay > 0);
		autoSyncAllowed = ((omapService.bAutoSyncMinuteByUser == 0) || (omapService.iAutoSyncMinute > 0))
				&& (serviceConfig.iAutoSyncMinute > 0);
		rebuildItems();
		instance = this;
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		// Unregistering is needed because this activity was passed to OmCmdCallback as the
		// listener.
		OmCmdCallback.SetCompCmdCallback(716, false, 0, this);
		if (sendMsg)
			JNIOmCompany.SendGetSrvMessage();
		if (sendMsg || addRequested)
			JNICompOsData.StartLayerThread();
		if (!disconnected) {
			new Handler().postDelayed(CompSrvInfoActivity::refreshMapView, 250L);
		}
		super.onDestroy();

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent == listView){
			// Positions match indexes in items because the adapter displays that same list.
			ListItem item = items.get(position);

			if (item == null)
				return;

			int iAction = item.action;
			StringRes.trace(iAction);

			switch (iAction) {
			case 21: {
				VcCustomMapSummary ms = StringUtil.castTo(item.data, VcCustomMapSummary.class);
				// Flips between 0 and 1 on the shared summary object. Saving or adding later reads
				// this byte.
				ms.bGetOnServer = (byte)(ms.bGetOnServer != 0?0:1);
				item.checked = ms.bGetOnServer != 0;
				break;
			}
			case 30: {
				useShareLayer = useShareLayer != 0?0:1;
				item.checked = useShareLayer != 0;
				break;
			} 
			case 31: {
				omapService.bLocalMapGo = (byte)(omapService.bLocalMapGo != 0?0:1);
				item.checked = omapService.bLocalMapGo != 0;
				break;
			}  
			case 41:{
				omapService.bLocalNotAlert = (byte)(omapService.bLocalNotAlert != 0?0:1);
				item.checked = omapService.bLocalNotAlert != 0;
				break;
			}
			case 42: {
				trackDayAllowed = !trackDayAllowed;
				item.checked = !item.checked;
				break;
			}  
			case 43: {
				autoSyncAllowed = !autoSyncAllowed;
				item.checked = !item.checked;
				break;
			}  
			// The header, spacer, info and button rows fall here and skip the refresh.
			default:
				return;
			}

			adapter.notifyDataSetChanged();
        }



	}

	@Override
	public void onCmdEvent(CmdEvent ev) {
		int	cmd = ev.cmd, result = ev.result;
		int	param = ev.param, extra = ev.extra;
		long	context = ev.context;
		
		StringRes.trace(cmd, result, param, context, extra);
		if (cmd == 716) {
			// A nonzero param shows a timeout message and keeps the screen open with the OK button
			// still disabled.
			if (param != 0) {
				oFun.showMessageDialog(CompSrvInfoActivity.this, null, StringRes.translate("从服务器获取信息超时"));
				return;
			}
			ViewUtil.finishWithResult(CompSrvInfoActivity.this, null);
		}
	}

}
