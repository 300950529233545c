/*
 * Shows a two-tab screen: a friend tree (friends, devices, groups, chat groups and teams) and a
 * list of message sessions. Both tabs share one AppContext.curFndTab index. refreshList rebuilds
 * the tree rows from a native user tree and re-expands the rows whose bExpanded flag is set. The
 * expand flags are loaded from a config blob before initLists and saved back when the screen is
 * left. Taps, long taps and row buttons choose a menu or screen by item type, and several static
 * menus (friend, unit, saving tracks) are public so other activities can open them. onCmdEvent
 * handles the results of commands 44, 48 and 158, some of which were started from these menus.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.StringRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the listener for the buttons, both list views and the row buttons of
 * friendAdapter (onItemButtonClick), and for native command results (onCmdEvent).
 */
public class FndListTabActivity extends BaseActivity implements AdapterView.OnItemClickListener,
			View.OnClickListener, OmCmdListener, AdapterView.OnItemLongClickListener, RailItemListener{
	/** The unit the unit screens (rail, move alert, statistics, history) work on, and its extra data. */
	static UnitList selectedUnit;
	/**
	 * Set together with selectedUnit each time showUnitMenu passes its null checks; because both
	 * are static they keep the last unit shown until the next unit menu.
	 */
	static UnitExtData curUnitExt;
	RadioButton friendRadio;
	RadioButton sessionRadio;
	Button titleRightButton;
	Button settingButton;
	Button logoutButton;
	BadgeView unreadBadge;
	ListView friendListView;
	ListView sessionListView;
	/**
	 * messageAdapter is built on this same list, so refreshSessionList fills it in place;
	 * replacing the list object would leave the adapter showing the old one.
	 */
	ArrayList<VcSrvMessage> messages=new ArrayList<VcSrvMessage>();
	/**
	 * Created in initLists; refreshSessionList uses it without a null check, so it must not run
	 * before initLists.
	 */
	MessageListAdapter messageAdapter = null;
	FndListAdapter friendAdapter;
	/**
	 * Holds the flat row list of the friend tree; each row carries a level, and initLists sets the
	 * model's level to -1 so refreshList keeps only top-level rows.
	 */
	ListItem listModel = new ListItem();
	Toolbar toolbar;
	
	/**
	 * A one-element array so the static showFriendMenu can set it; menu item 14 sets it, and a
	 * later command-44 result then closes this screen.
	 */
	boolean [] pendingFlag = new boolean [1];
	/**
	 * Recorded when quitQun or quitTeam reports success; a successful command-158 result then
	 * sends command 543 with this id.
	 */
	long selectedUserId = 0;
	
	/**
	 * Passes the chosen name as bytes to the native save; a result of zero or below is a failure,
	 * and its text comes from GetSaveFndTrackErr.
	 */
	private static void saveFriendTrackTo(long lValue, Activity activity, String strName) {
		//save timetrack to db
		int res=JNIOmClient.SaveFndTrack(lValue, DataUtil.stringToBytes(strName));
		if(res<=0){
			String strTemp=StringRes.format("%s, %s", StringRes.get("保存失败"), JNIOCommon.GetSaveFndTrackErr(res));
			oFun.showMessage(activity, strTemp);
		}
	}
	/**
	 * Checks whether the friend's track can be saved, then asks for a name and saves it through
	 * saveFriendTrackTo. Returns silently when the friend or its extra data is missing. Example: a
	 * friend whose real-time track is not shown gets error -2; one that shows it but has nMtp 2 or
	 * less gets -3; both show the error text and open no dialog.
	 */
	public static void saveFriendTrack(final Activity activity, final long lValue) {
		// Built before the checks, but it only runs when the input dialog returns a name.
		InputCallback callback = inputString -> saveFriendTrackTo(lValue, activity, inputString);
		FndList fndList=JNIOmClient.GetFndListItem(true, false, lValue);
		FndExtData fndExtData=JNIOmClient.GetFndExtDataItem(true, lValue);
		
		if(fndList==null||fndExtData==null) return;
		int res=0;
		if(!fndExtData.bShowRealTrack) res=-2;
		else if(fndExtData.nMtp<=2) res=-3;
		
		if(res!=0){
			oFun.showMessage(activity, JNIOCommon.GetSaveFndTrackErr(res));
			return;
		}
		
		// The default name is the nickname, an underscore and the formatted server time, so it
		// follows the server clock rather than the device clock.
		int curTime=JNIOmClient.GetSrvTime();
		String strWhen=DateUtils.formatTime(curTime, null);
		String strName=StringRes.format("%s_%s", DataUtil.bytesToString(fndList.strNick), strWhen);
		TimePickerUtil.showInputDialog(activity, callback, StringRes.get("保存好友轨迹"),
				StringRes.format("%s:", StringRes.get("名称")), strName, null, null,
				0);
	}
	/**
	 * Saves by chat-group id and member id from the status record; failures are shown the same way
	 * as friend tracks, with the same error-text lookup.
	 */
	private static void saveQunTrackTo(VcQunStaData qunStaData, Activity activity, String strName) {
		//save timetrack to db
		byte[] nameBuf=DataUtil.stringToBytes(strName);
		int res=JNIOmClient.SaveQunTrack(qunStaData.idQun, qunStaData.idFnd, nameBuf);
		if(res<=0){
			String strTemp=StringRes.format("%s, %s", StringRes.get("保存失败"), JNIOCommon.GetSaveFndTrackErr(res));
			oFun.showMessage(activity, strTemp);
		}
	}
	/**
	 * Unlike saveFriendTrack, it runs no pre-checks: it goes straight to the name dialog with the
	 * nickname and server time as the default.
	 */
	static public void saveQunTrack(final Activity activity, final VcQunStaData qunStaData) {
		InputCallback callback = inputString -> saveQunTrackTo(qunStaData, activity, inputString);
		
		int curTime=JNIOmClient.GetSrvTime();
		String strWhen=DateUtils.formatTime(curTime, null);
		String strName=StringRes.format("%s_%s", DataUtil.bytesToString(qunStaData.strNick), strWhen);
		TimePickerUtil.showInputDialog(activity, callback, StringRes.get("保存好友轨迹"),
				StringRes.format("%s:", StringRes.get("名称")), strName, null, null,
				0);
	}
	/**
	 * The dialog and button arguments are only there to match the listener signature; only the
	 * friend id is passed to the native delete.
	 */
	private static void deleteChatLog(long lValue, DialogInterface d, int id) {
		JNIOMapSrv.DbDelLog(0, lValue, false);
	}
	/**
	 * Builds the long-press menu for a friend or stranger and runs the chosen item by its numeric
	 * id. fndList.flag 1 or 3 gives the friend menu, any other value the stranger menu. For the
	 * logged-in user's own entry only chat, history and log deletion remain. Peer-to-peer items
	 * appear only when bIsOnline is true.
	 */
	public static void showFriendMenu(final Activity activity,
									  final long lIdFnd,
									  final boolean[] pendingFlag,
									  final boolean bIsOnline) {
		FndList fndList=JNIOmClient.GetFndListItem(true, false, lIdFnd);
		FndExtData fndExtData=JNIOmClient.GetFndExtDataItem(true, lIdFnd);
		// Compared with lIdFnd below, so that the user's own entry does not get friend-only
		// actions such as delete, follow or track.
		long uid = JNIOmClient.GetLoginUserIdExt(false);
		
		// The menu depends on both records, so a missing one stops here with a generic error.
		if(fndList==null||fndExtData == null)
		{
			oFun.showMessage(activity, StringRes.get("未知错误"));
			return;
		}
		final ArrayList<ListItem> myItems = new ArrayList<ListItem>();
		ListItem item;
		String title;
		String strNickName = DataUtil.bytesToString(fndList.strNick);
		if(fndList.flag ==1 || fndList.flag == 3) {
			title = StringRes.format("%s(%s)", StringRes.get("好友"), strNickName);
			myItems.add(new ListItem(StringRes.get("发送消息"), 10));
			myItems.get(myItems.size() - 1).style = 4;
			if(bIsOnline)
			{
				myItems.add(new ListItem(StringRes.get("点对点传输"), 18));
				myItems.get(myItems.size() - 1).style = 4;
				myItems.add(new ListItem(StringRes.get("点对点同步"), 19));
				myItems.get(myItems.size() - 1).style = 4;
			}
			if(uid != lIdFnd)
			{
				myItems.add(new ListItem(StringRes.get("查看好友信息"), 11));
				myItems.get(myItems.size() - 1).style = 4;
				myItems.add(new ListItem(StringRes.get("保存好友轨迹"), 17));
				myItems.get(myItems.size() - 1).style = 4;
				myItems.add(new ListItem(StringRes.get("删除好友"), 12));
				myItems.get(myItems.size() - 1).style = 4;
				myItems.add(new ListItem(StringRes.get("显示历史消息"), 23));
				myItems.add(new ListItem(StringRes.get("删除聊天记录"), 13));
				myItems.add(new ListItem(StringRes.get("获取好友位置"), 14));
				item = new ListItem(StringRes.get("记录轨迹"), 15);
				// style is set to 1 only when the option is already on, so the list can show the
				// current state of the track and follow toggles.
				if(fndExtData.bShowRealTrack) item.style = 1;
				myItems.add(item);
				item = new ListItem(StringRes.get("立刻跟随"), 16);
				if(fndExtData.bFollowFndSta) item.style = 1;
				myItems.add(item);
				myItems.add(new ListItem(StringRes.get("更改所在分组"), 24));
				item = new ListItem(StringRes.get("创建队伍"), 25);
				myItems.add(item);
			}
			else
			{
				myItems.add(new ListItem(StringRes.get("显示历史消息"), 23));
				myItems.add(new ListItem(StringRes.get("删除聊天记录"), 13));	
			}
			
		}
		else
		{
			title = StringRes.format("%s(%s)", StringRes.get("陌生人"), strNickName);
			myItems.add(new ListItem(StringRes.get("删除陌生人"), 12));
			myItems.get(myItems.size() - 1).style = 4;
			myItems.add(new ListItem(StringRes.get("加为好友"), 21));
			myItems.get(myItems.size() - 1).style = 4;
			myItems.add(new ListItem(StringRes.get("删除聊天记录"), 13));
			myItems.get(myItems.size() - 1).style = 4;
		}
		
		// which is an index into myItems, so item order does not matter; the action is chosen by
		// id.
		LineTypePicker.showItemList(activity, title, myItems, which -> {

				ListItem mi = myItems.get(which);
				if(null == mi) return;
				// Every item except plain chat (id 10) is refused while oFun.isActionBlocked
				// reports true.
				if(mi.id != 10) {
					if(oFun.isActionBlocked(activity))
					{
						return;
					}
				}
								
				if(mi.id == 10)
				{
					Bundle bundle = new Bundle();
					bundle.putLong("lValud_idFnd", lIdFnd);
					ViewUtil.startActivity(activity, ChatActivity.class, bundle);
				}
				else if(mi.id == 18)
				{
					Bundle bundle = new Bundle();
					bundle.putLong("lValud_idFnd", lIdFnd);
					ViewUtil.startActivity(activity, FndDirectSendActivity.class, bundle);
				}
				else if(mi.id == 19)
				{
					Bundle bundle = new Bundle();
					bundle.putLong("lValud_idFnd", lIdFnd);
					bundle.putBoolean("bDynamic", true);
					ViewUtil.startActivity(activity, PtpObjSyncActivity.class, bundle);
				}
				else if(mi.id == 11)
				{
					Bundle bundle = new Bundle();
					bundle.putBoolean("bOnline", bIsOnline);
					bundle.putLong("lValud_idFnd", lIdFnd);
					ViewUtil.startActivity(activity, ViewFndInfoActivity.class, bundle);
				}
				else if(mi.id == 12)
				{
					oFun.deleteFnd(activity, lIdFnd, false);
				}
				else if(mi.id == 13)
				{
					String strTmp=StringRes.get("确定要删除聊天记录吗？");
					DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteChatLog(lIdFnd, dialog, which);
						}
					};
					// The chat log is deleted only if the user confirms; deleteChatLog runs inside
					// the dialog callback.
					oFun.showConfirm(activity, StringRes.get("温馨提示"), strTmp, callback);
				}
				else if(mi.id == 23) {
					Bundle bundle = new Bundle();
					bundle.putLong("lValud_idFnd", lIdFnd);
					bundle.putBoolean("bHistory", true);
					bundle.putBoolean("bCompany", false);
					// Opened with ChatActivity.historyRequestCode, so the result goes back through
					// onActivityResult of the calling activity.
					ViewUtil.startActivityForResult(activity, ChatActivity.class, ChatActivity.historyRequestCode, bundle);
				}
				else if(mi.id == 14)
				{
					// The length check lets callers pass null or a different array without
					// failing; only this screen's one-element array gets set.
					if(pendingFlag != null && pendingFlag.length == 1) pendingFlag[0] = true;
					// Only sends the request; the answer comes later as command 44 in onCmdEvent.
					JNIOMapLib.GetFndSta(lIdFnd);
				}
				else if(mi.id == 15)
				{
					// Turning the track on needs automatic position updates (bAutoGetSta
					// non-zero). Turning an already shown track off is always allowed.
					if(!fndExtData.bShowRealTrack && fndList.bAutoGetSta==0)
					{
						oFun.showMessage(activity, StringRes.get("您需要先打开'自动更新好友位置'选项"));
						return;
					}
					JNIOMapLib.GetFndRealTrack(lIdFnd);
					// Centres the map on the friend after the track request is sent.
					AppContext.locateUser(lIdFnd);
				}
				else if(mi.id == 16)
				{
					// Same rule as item 15: following can start only with automatic updates, but
					// stopping is always allowed.
					if(fndList.bAutoGetSta==0&&!fndExtData.bFollowFndSta)
					{
						oFun.showMessage(activity, StringRes.get("您将好友定位设置为不自动更新，立刻跟随将不起作用"));
						return;
					}
					// Stores the follow state that SetMapFollowFnd returns. Note that
					// AppContext.mapActivity is used without a null check.
					AppContext.bFollowFnd = JNIOmClient.SetMapFollowFnd(lIdFnd, 0);
					oFun.resetFollowState();
					AppContext.mapActivity.refreshMap();
					// fndExtData was read before the toggle, so false here means following was
					// just switched on.
					if(fndExtData.bFollowFndSta == false && !(activity instanceof aldadorMapActivity))  
					{//跟随是关的，又不是地图界面，则打开地图界面
						ViewUtil.showMap(activity, null);
					}
				}
				else if(mi.id == 17)
				{
					saveFriendTrack(activity, lIdFnd);
				}
				else if(mi.id == 21)
				{
					JNIOMapLib.AddStrangerToFnd(lIdFnd);
				}else if(mi.id == 24){
					// Reads the friend again to get its current group, which is passed as the
					// preselected group; result 1001 comes back with bChgGroup false, so
					// onActivityResult calls SetFndGroup.
					FndList mFnd=JNIOmClient.GetFndListItem(true, false, lIdFnd);
					if(null==mFnd)return;
			        Bundle bundle = new Bundle();
			        bundle.putLong("lVaue_idSelect", mFnd.idGroup);
			        bundle.putLong("lVaue_data1", lIdFnd);
			        bundle.putBoolean("bChgGroup", false);
			        ViewUtil.startActivityForResult(activity, SelUserGroupActivity.class, 1001, bundle);
				} else if (mi.id == 25) {
					Bundle bundle = new Bundle();
					bundle.putLong("lValud_idFnd", lIdFnd);
					ViewUtil.startActivity(activity, TeamSetActivity.class, bundle);
				}
		});
	}
	/**
	 * Opens the device menu and runs the chosen item by id. It also publishes the device in
	 * selectedUnit and curUnitExt for the unit screens. The parameter item 31 is added only for
	 * devices with idFnd 0 and iType of 2 or more.
	 */
	public static void showUnitMenu(final Activity activity,
			final long lValud_idFnd) {
		VcUnitList unitList=JNIOmClient.GetUnitListItem(true, lValud_idFnd);
		UnitExtData unitExtData=JNIOmClient.GetUnitExtDataItem(true, lValud_idFnd);

		if(unitList==null||unitExtData==null)
		{
			oFun.showMessage(activity, StringRes.get("未知错误"));
			return;
		}
		// The unit screens (rail, move alert, statistics, history) work on the unit of this menu.
		selectedUnit = new UnitList();
		selectedUnit.idUnit = unitList.idUnit;
		selectedUnit.iType = unitList.iType;
		selectedUnit.strUname = unitList.strUname;
		curUnitExt = unitExtData;
		final ArrayList<ListItem> myItems = new ArrayList<ListItem>();
		ListItem item;
		myItems.add(new ListItem(StringRes.get("定位到当前设备"), 11));
		item = new ListItem(StringRes.get("地图跟随"), 12);
		// bFollowUnitSta and bShowRealTrack are ints here, so any non-zero value marks the item as
		// on.
		if(unitExtData.bFollowUnitSta != 0) item.style = 1;
		myItems.add(item);
		item = new ListItem(StringRes.get("显示实时轨迹"), 13);
		if(unitExtData.bShowRealTrack != 0) item.style = 1;
		myItems.add(item);
		myItems.add(new ListItem(StringRes.get("设备属性"), 21));
		myItems.get(myItems.size() - 1).style = 4;
		myItems.add(new ListItem(StringRes.get("设置电子围栏"), 22));
		myItems.get(myItems.size() - 1).style = 4;
		myItems.add(new ListItem(StringRes.get("设备分享"), 23));
		myItems.get(myItems.size() - 1).style = 4;
		myItems.add(new ListItem(StringRes.get("查看设备历史位置"), 24));
		myItems.get(myItems.size() - 1).style = 4;
		myItems.add(new ListItem(StringRes.get("查看设备事件"), 25));
		myItems.get(myItems.size() - 1).style = 4;
		myItems.add(new ListItem(StringRes.get("里程统计"), 26));
		myItems.get(myItems.size() - 1).style = 4;

		if(unitList.idFnd == 0&&unitList.iType >= 2){
			myItems.add(new ListItem(StringRes.get("设备参数"), 31));
			myItems.get(myItems.size() - 1).style = 4;
		}		
		
		IntCallback callback = which -> {
				ListItem mi = myItems.get(which);
				if(null == mi) return;
				if(mi.id == 11)
				{
					// The map is opened only when the device can be located; otherwise a message
					// is shown and the current screen stays.
					if( AppContext.locateUser(lValud_idFnd))
					{
						if(!(activity instanceof aldadorMapActivity))  
						{//当前不是地图界面
							ViewUtil.showMap(activity, null);
						}
					}
					else
					{
						oFun.showMessage(activity, StringRes.get("获取不到设备位置"));
					}
				}
				else if(mi.id == 12)
				{
					// Following a device uses the same SetMapFollowFnd call and
					// AppContext.bFollowFnd flag as following a friend.
					AppContext.bFollowFnd = JNIOmClient.SetMapFollowFnd(lValud_idFnd, 0);
					oFun.resetFollowState();
					AppContext.mapActivity.refreshMap();
					if(!(activity instanceof aldadorMapActivity))  
					{//当前不是地图界面
						ViewUtil.showMap(activity, null);
					}
				}
				else if(mi.id == 13)
				{
					JNIOMapLib.ChgUnitTrackShow(lValud_idFnd);
					
				}
				else if(mi.id == 21){
					Bundle bundle = new Bundle();
					bundle.putLong("idDev", lValud_idFnd);
					ViewUtil.startActivity(activity, SetUnitInfoActivity.class, bundle);	
				} else if (mi.id == 22) {
					// A non-zero result from GetUserDevBelong blocks geofence setup with an alert;
					// only such zero-result devices reach the rail manager.
					if(JNIOmClient.GetUserDevBelong(lValud_idFnd) != 0){
						oFun.showAlert(activity, null, StringRes.get("这是好友的设备，不能设置。"));
					} else {
						Bundle bundle = new Bundle();
						bundle.putLong("idDev", lValud_idFnd);
						ViewUtil.startActivity(activity, UnitRailMgrActivity.class, bundle);
					}
				} else if(mi.id == 23) {
					// Sharing has the same ownership check, then also needs oFun.checkVip to pass;
					// nFriendListUse 6 is passed on to the friend picker.
					if(JNIOmClient.GetUserDevBelong(lValud_idFnd) != 0){
						oFun.showAlert(activity, null, StringRes.get("这是好友的设备，不能设置。"));
					} else 	if(oFun.checkVip(activity, StringRes.get("只有VIP用户才支持该操作"))){
						Bundle bundle = new Bundle();
						bundle.putLong("idDev", lValud_idFnd);
						bundle.putInt("nFriendListUse", 6);
						ViewUtil.startActivity(activity, FndSelectActivity.class, bundle);
					}
				} else if(mi.id == 24){
					// The VIP message puts the item name on its own line before the VIP notice.
					if(!oFun.checkVip(activity, StringRes.format("%s\n%s", StringRes.get("查看设备历史位置"),
							StringRes.get("只有VIP用户才支持该操作")))) return;
					SrhSrvGpsTrackActivity.launch(activity, 0, lValud_idFnd);
				} else if(mi.id == 25){
					SrhSrvGpsDevEventActivity.start(activity, 0, lValud_idFnd);
				}else if(mi.id == 31){
					Bundle bundle = new Bundle();
					bundle.putLong("idDev", lValud_idFnd);
					bundle.putInt("iDevType", unitList.iType);
					ViewUtil.startActivity(activity, UnitArgvInfoActivity.class, bundle);
				} else if(mi.id == 26) {
					Bundle bundle = new Bundle();
					bundle.putLong("idDev", lValud_idFnd);
					ViewUtil.startActivity(activity, MileageStatisticsActivity.class, bundle);
				}
		};
		
		String strNickName = DataUtil.bytesToString(unitList.strUname);
		String strTitle=StringRes.format("%s(%s)", StringRes.get("设备"), strNickName);
		LineTypePicker.showItemList(activity, strTitle, myItems, callback);
	}


	/**
	 * Saves the expand flags before closing, like the back key and logout do.
	 */
	private void onNavigateBack(View view){
		saveExpandFlags();
		finish();
	}
	
	/**
	 * Opens friend search with bAddLocationDevice set, which is the only action in showAddMenu.
	 */
	private void openSearchFriendForDevice() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bAddLocationDevice", true);
		ViewUtil.startActivity(this, SrhFndActivity.class, bundle);
	}
	
	/**
	 * Labels are set in code through StringRes rather than from the layout.
	 */
	void setTabLabels(){
		ViewUtil.setText(settingButton, StringRes.get("我的"));
		ViewUtil.setText(logoutButton, StringRes.get("退出登录"));
		ViewUtil.setText(friendRadio, StringRes.get("好友"));
		ViewUtil.setText(sessionRadio, StringRes.get("会话"));
	}

	/**
	 * Turns a tapped radio button into a tab index (0 friends, 1 sessions). null keeps the stored
	 * AppContext.curFndTab, so onCreate restores the last tab. It then syncs both radios and calls
	 * showTab(-1), which only applies visibility.
	 */
	public void MySetButtonImage(View mView){
		int i;
		if(null != mView) {
			RadioButton btnList[] = new RadioButton[]{friendRadio, sessionRadio};
			
			for(i = 0; i < btnList.length; i++){
				if(btnList[i] == mView){
					AppContext.curFndTab = i;
					break;
				}
			}
		}		
		friendRadio.setChecked(AppContext.curFndTab == 0);
		sessionRadio.setChecked(AppContext.curFndTab == 1);
		
		String strStatus = StringRes.get("好友");

		if(AppContext.curFndTab == 1){
			strStatus = StringRes.get("会话");
		}
		showTab(-1);
	}
	
	/**
	 * Rebuilds the friend tree rows while keeping the top of the flat list. Rows deeper than
	 * level+1 are removed first; with the model level -1 from initLists, a level-1 child is
	 * dropped and level-0 rows stay. The native tree comes from the cache when offline with a
	 * cached user id, or is built fresh otherwise. It is converted into rows and then freed. Rows
	 * with bExpanded set are then expanded again.
	 */
	public void refreshList(boolean bAddArrays){
		ArrayList<ListItem> data=listModel.items;
		int data_len = data.size();
		int curLevel = listModel.level;
		// Removes from the end so that each removal does not shift the indexes still to be
		// checked.
		for(int i = data_len - 1; i >= 0; i--) {
			if(data.get(i).level > curLevel + 1) data.remove(i);
		}
		long tempId;
		if(!JNIOmClient.IsConnect()&&AppConfig.cachedUserId!=0)
		{//没有连接服务器
			tempId=JNIOCommon.GetCachedFndUserTreeData(AppConfig.cachedUserId);
		}
		else{
			tempId=JNIOCommon.NewLocalUserTree(true, 1);
		}
		// The native tree handle is only valid until FreeCompUserTree below, so the root must be
		// read and the rows built before that call.
		VcCompUserItemData rootItem=JNIOConvObj.MyGetCompUserItemData(tempId,0);
		if(rootItem!=null){			
			CompUserListTabActivity.buildUserTree(listModel, rootItem, this);
			oFun.prepareList(listModel);
			oFun.finishList(listModel);
		}
		// Freed even when no root item was returned.
		JNIOCommon.FreeCompUserTree(tempId);
		int size_temp = data.size();
		// Goes backwards because expand inserts children after index i; rows before i keep their
		// indexes, so later iterations still point at the right rows.
		for(int i = size_temp - 1; i >= 0; i--){
			ListItem curItem = data.get(i);
			if(curItem.bExpanded){
				ListItem.expand(data, i, curItem);
			}
		}
		
		// initLists passes false because it applies the stored flags and notifies the adapter
		// itself afterwards.
		if (bAddArrays) {
			friendAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * An empty map is not written, so a previously stored blob is left as it is instead of being
	 * cleared.
	 */
	public void saveExpandFlags() {
		if(AppConfig.fndExpandFlags.isEmpty()) return;
		try {
			JNIOMapSrv.DbSetCfgBlob("FndListExpandFlag", oFun.serialize(AppConfig.fndExpandFlags));
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}
	/**
	 * An index outside 0..1 (such as -1) leaves curFndTab unchanged and only re-applies
	 * visibility. The list view whose index matches is shown and the other is set to GONE.
	 */
	public void showTab(int curTab) {
		int i = 0;
		View listViewArray[] = new View[] {friendListView, sessionListView};
		if (curTab >= 0 && curTab < listViewArray.length) {
			AppContext.curFndTab = curTab;
		}
		
		for (i = 0; i < listViewArray.length; i++) {
			int state = View.GONE;
			if (AppContext.curFndTab == i) {
				state = View.VISIBLE;
			}
			ViewUtil.setVisibility(listViewArray[i], state);

		}
	}
	
	public void showAddMenu() {
		ActionSheet actionSheet = new ActionSheet();
		final FndListTabActivity activity = this;
		actionSheet.add(StringRes.get("添加定位设备"), () -> activity.openSearchFriendForDevice());
		TimePickerUtil.showActionSheet(this, StringRes.get("菜单"), actionSheet);
	}
	
	/**
	 * Used for friends, chat groups, teams and sessions alike; ChatActivity gets the id under
	 * lValud_idFnd plus a display name.
	 */
	void openChat(long lValud_idFnd, String strUserName) {
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idFnd", lValud_idFnd);
		bundle.putString("strUserName", strUserName);
		ViewUtil.startActivity(this, ChatActivity.class, bundle);
	}
	
	/**
	 * Order matters: adapters must exist before refreshList, and applyExpandFlags must run after
	 * the rows exist so the flags from loadExpandFlags can mark them. The friend adapter is
	 * notified once at the end.
	 */
	public void initLists() {
		listModel.level = -1;
		friendAdapter = new FndListAdapter(this, listModel.items);
		friendListView.setAdapter(friendAdapter);
		messageAdapter = new MessageListAdapter(this, messages);
		sessionListView.setAdapter(messageAdapter);
		refreshList(false);
		ListItem.applyExpandFlags(listModel.items);
		friendAdapter.notifyDataSetChanged();
		refreshSessionList();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.log(this, "FriendList onCreate ... ");
		// Published so other code can reach this screen; onDestroy clears it again.
		AppContext.fndListActivity = this;
		setContentView(R.layout.fnd_list_tab_2);
		settingButton = (Button) findViewById(R.id.btn_setting);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		friendRadio = (RadioButton) findViewById(R.id.btn_friendList);
		sessionRadio = (RadioButton) findViewById(R.id.btn_sessionList);
		unreadBadge = (BadgeView) findViewById(R.id.badgeView_unread);
		friendListView = (ListView) findViewById(R.id.listView_friendList);
		sessionListView = (ListView) findViewById(R.id.listView_sessionMessage);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleRightButton = (Button) findViewById(R.id.btn_titleRight);
		ViewUtil.setVisibility(titleRightButton, View.VISIBLE);
		// The add-friend icon follows the dark-mode setting only when the screen is created.
		titleRightButton.setBackgroundResource(oFun.isDarkMode(this) ? R.drawable.add_friend_dark : R.drawable.add_friend);
		setTabLabels();
		settingButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		friendRadio.setOnClickListener(this);
		sessionRadio.setOnClickListener(this);
		unreadBadge.setOnClickListener(this);
		loadExpandFlags();
		initLists();
		friendListView.setOnItemClickListener(this);
		sessionListView.setOnItemClickListener(this);
		friendListView.setOnItemLongClickListener(this);
		toolbar.setNavigationOnClickListener(view -> onNavigateBack(view));
		MySetButtonImage(null);
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.log(this, "FriendList onDestroy ... ");
		AppContext.fndListActivity = null;
		OmCmdCallback.SetCmdCallback(158, false, 0, this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		// Only search and settings are gated by isActionBlocked; tab switching, the badge and
		// logout always work.
		if ((view == titleRightButton || view == settingButton) && oFun.isActionBlocked(this)) {
			return;
		}
		if (view == titleRightButton) {
			saveExpandFlags();
			ViewUtil.startActivity(this, SrhFndActivity.class, null);
		} else if (view == settingButton) {
			ViewUtil.startActivity(this, UserInfoSettingActivity.class, null);
		} else if (view == friendRadio || view == sessionRadio) {
			MySetButtonImage(view);
		} else if (view == unreadBadge) {
			MySetButtonImage(sessionRadio);
		} else if (view == logoutButton) {
			saveExpandFlags();
			aldadorMapActivity mapActivity = AppContext.mapActivity;
			if (mapActivity != null) {
				mapActivity.logout(true);
			}
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		saveExpandFlags();
		finish();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle extras = ViewUtil.getResultExtras(resultCode, data);
		if(extras == null) return; 
		if(requestCode == 1001) {//选择组完成
			long lValud = extras.getLong("lVaue_data1");
	        long idGroup = extras.getLong("lVaue_idSelect");
	        boolean bCgrp=extras.getBoolean("bChgGroup", false);
	        String msg=null;
			// Needs a group id of 0 or more and a non-zero moved id; other results are ignored.
			if(idGroup >= 0 && lValud != 0)
			{		
				if(bCgrp){
					msg=JNIOmClient.GetChangeFndGroupErr(JNIOmClient.ChangeFndGroupInfo(null, (int)idGroup, (int)lValud, true));
					if(null!=msg&&!msg.isEmpty()){
						oFun.showMessage(this, msg);
					}
				}else JNIOmClient.SetFndGroup(lValud, (int)idGroup);
			}
		}
	}
	
	/**
	 * Creates a group under the item's idUser through ChangeFndGroupInfo(name, parent, 0). In this
	 * file the same call also renames (-1, id), deletes (null name, -1, id) and moves (null name,
	 * new parent, id). Any non-empty error text is shown.
	 */
	private static void createGroupWithName(VcCompUserItemData where, Activity activity, String title) {		
        String msg=null;
        msg=JNIOmClient.GetChangeFndGroupErr(JNIOmClient.ChangeFndGroupInfo(title, where.idUser, 0, true));
		if(null!=msg&&!msg.isEmpty()){
			oFun.showMessage(activity, msg);
			return;
		}
	}
	
	/**
	 * The dialog starts with an empty name; the group is created only when the callback gets the
	 * input.
	 */
	private static void promptNewGroup(final VcCompUserItemData where, final Activity activity) {
		// Ask for name
		InputCallback callback = inputString -> createGroupWithName(where, activity, inputString);
		
		String strTitle=StringRes.get("新建分组");
		String strName=StringRes.get("组名");
		TimePickerUtil.showInputDialog(activity, callback, strTitle,
				strName, "", null, null, 0);
	}
	
	/**
	 * Renames through ChangeFndGroupInfo with parent -1 and the group's own id, showing any error
	 * text.
	 */
	private static void renameGroupNow(VcCompUserItemData where, Activity activity, String title) {
        String msg=null;
        msg=JNIOmClient.GetChangeFndGroupErr(JNIOmClient.ChangeFndGroupInfo(title, -1, where.idUser, true));
		if(null!=msg&&!msg.isEmpty()){
			oFun.showMessage(activity, msg);
		}
	}
	private static void promptRenameGroup(final VcCompUserItemData where, final Activity activity) {
		// Ask for new name first
		InputCallback callback = inputString -> renameGroupNow(where, activity, inputString);
		
		String strTitle=StringRes.get("修改分组名称");
		String strName=StringRes.get("组名");
		
		// The dialog is prefilled with strNameBak of the item.
		String strOldNameBak=DataUtil.bytesToString(where.strNameBak);
		
		TimePickerUtil.showInputDialog(activity, callback, strTitle,
				strName, strOldNameBak, null, null, 0);
	}
	/**
	 * Opens the group picker with the current parent selected and the group's own id as
	 * lVaue_idSkip and lVaue_data1. Its result comes back to onActivityResult as request 1001 with
	 * bChgGroup true.
	 */
	private static void openChangeGroup(VcCompUserItemData where, Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putLong("lVaue_idSelect", where.idParent);
		bundle.putLong("lVaue_idSkip", where.idUser);
		bundle.putLong("lVaue_data1", where.idUser);
		bundle.putBoolean("bChgGroup", true);
		ViewUtil.startActivityForResult(activity, SelUserGroupActivity.class, 1001, bundle);
	}
	/**
	 * Deletes only after confirmation; the added note tells the user that the group's sub-entries
	 * are not deleted.
	 */
	private static void confirmDeleteGroup(final VcCompUserItemData where, final Activity activity) {
		// Ask user to confirm delete
	
		DialogInterface.OnClickListener callback=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				deleteGroupNow(where, activity, dialog, which);
			}
		};
		
		String strText=StringRes.get("确定要删除选中的分组吗？");
		strText+=StringRes.format("\n%s: %s", StringRes.get("提示"), StringRes.get("不会删除分组的下一级数据"));		
		
		oFun.showConfirm(activity, null, strText, callback);
	}
	/**
	 * Uses a null name and -1 with the group's id; the dialog arguments are unused.
	 */
	private static void deleteGroupNow(VcCompUserItemData where, Activity activity, DialogInterface d, int id) {
        String msg=null;
        msg=JNIOmClient.GetChangeFndGroupErr(JNIOmClient.ChangeFndGroupInfo(null, -1, where.idUser, true));
		if(null!=msg&&!msg.isEmpty()){
			oFun.showMessage(activity, msg);
		}
	}
	
	/**
	 * Every group row gets the new-group item; only TYPE_FND_GROUP rows also get rename, move and
	 * delete, so the group root cannot be renamed, moved or deleted from here.
	 */
	void showGroupMenu(final VcCompUserItemData where) {
		ActionSheet actionSheet = new ActionSheet();
		final FndListTabActivity activity = this;
		actionSheet.add(StringRes.get("新建分组"), () -> promptNewGroup(where, activity));

		if (where.iType == ErrorCodes.TYPE_FND_GROUP) {
			actionSheet.add(StringRes.get("修改分组名称"), () -> promptRenameGroup(where, activity));
			actionSheet.add(StringRes.get("更改所在分组"), () -> openChangeGroup(where, activity));
			actionSheet.add(StringRes.get("删除"), () -> confirmDeleteGroup(where, activity));
		}

		TimePickerUtil.showActionSheet(this, StringRes.get("菜单"), actionSheet);
	}

	private void sendSelfMessage(VcCompUserItemData where) {
		openChat(where.idUser, DataUtil.bytesToString(where.strName));
	}
	private static void openDirectSend(VcCompUserItemData where, Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idFnd", where.idUser);
		ViewUtil.startActivity(activity, FndDirectSendActivity.class, bundle);
	}
	private static void openPtpSync(VcCompUserItemData where, Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idFnd", where.idUser);
		bundle.putBoolean("bDynamic", true);
		ViewUtil.startActivity(activity, PtpObjSyncActivity.class, bundle);
	}

	// Item button click
	@Override
	public void onItemButtonClick(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object tag) {
		if (adapter != friendAdapter) return;
		if (tag.equals(1)) {
			// toggle whether this friend is hidden
			JNIOmClient.SetHideFnd(item.userId, item.groupId, item.hideFlag != 1, false);
			JNIOmClient.IsHideFnd(item.userId, item.groupId, false);
			refreshList(true);
			return;
		}
		final VcCompUserItemData where = DataUtil.castObj(item.data, VcCompUserItemData.class);
		if (null == where) return;
		// Hiding is allowed even while actions are blocked; every other button action is not.
		if (oFun.isActionBlocked(this)) return;
		int itemType = item.type;
		long userId = item.userId;
		boolean bIsOnline = item.online != 0;
		if (itemType == ErrorCodes.TYPE_FND || itemType == ErrorCodes.TYPE_FND_OTHER) {
			// The user's own entry gets a small sheet (chat, plus the two peer-to-peer items when
			// online) instead of the friend info screen.
			if (userId == JNIOmClient.GetLoginUserIdExt(false)) {
				ActionSheet actionSheet = new ActionSheet();
				final FndListTabActivity activity = this;
				actionSheet.add(StringRes.get("发送消息"), () -> activity.sendSelfMessage(where));
				if (bIsOnline) {
					actionSheet.add(StringRes.get("点对点传输"), () -> openDirectSend(where, activity));
					actionSheet.add(StringRes.get("点对点同步"), () -> openPtpSync(where, activity));
				}
				TimePickerUtil.showActionSheet(this, StringRes.get("我的电脑"), actionSheet);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idFnd", userId);
			bundle.putBoolean("bOnline", bIsOnline);
			ViewUtil.startActivity(this, ViewFndInfoActivity.class, bundle);
		} else if (itemType == ErrorCodes.TYPE_UNIT) {
			Bundle bundle = new Bundle();
			bundle.putLong("idDev", userId);
			ViewUtil.startActivity(this, SetUnitInfoActivity.class, bundle);
		} else if (itemType == ErrorCodes.TYPE_FND_GROUP_ROOT || itemType == ErrorCodes.TYPE_FND_GROUP) {
			showGroupMenu(where);
		} else if (itemType == ErrorCodes.TYPE_QUN_GROUP) {
			showQunCreateMenu();
		} else if (itemType == ErrorCodes.TYPE_QUN) {
			showQunMenu(where);
		} else if (where.iType == ErrorCodes.TYPE_UNIT_GROUP) {
			showAddMenu();
		} else if (where.iType == ErrorCodes.TYPE_TEAM_GROUP) {
			showTeamCreateMenu();
		} else if (where.iType == ErrorCodes.TYPE_TEAM) {
			showTeamMenu(where);
		}
	}

	// Item Click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		VcCompUserItemData where;
		if(parent == friendListView){
			// The position indexes listModel.items directly, so the adapter must be built on that
			// same list, as it is in initLists.
			ListItem curItem=listModel.items.get(position);			
			where = DataUtil.castObj(curItem.data, VcCompUserItemData.class);
			if(null == where) return;			
			if(curItem.isGroup){
				ListItem.toggle(listModel.items, position, 3);
				friendAdapter.notifyDataSetChanged();
				return;
			}
			
			if (where.iType == ErrorCodes.TYPE_FND || where.iType == ErrorCodes.TYPE_FND_OTHER) {
				openChat(where.idUser, DataUtil.bytesToString(where.strName));
			} else if(where.iType == ErrorCodes.TYPE_UNIT){
				if(oFun.isActionBlocked(this)) return;
				showUnitMenu(this, where.idUser);
			}
			else if (where.iType == ErrorCodes.TYPE_QUN || where.iType == ErrorCodes.TYPE_TEAM) {
				openChat(where.idUser, DataUtil.bytesToString(where.strName));
			}
		}
		else if(parent == sessionListView) {
			VcSrvMessage curU = messages.get(position);
			if (JNIODef.IS_SYSTEM_MSG_TYPE(curU.type)) {
				ViewUtil.startActivity(this, SystemMsgListActivity.class, null);
			} else {
				openChat(curU.idFrom, DataUtil.bytesToString(curU.strNickFrom));
			}
			
		}
	}
	
	// Item Long Click
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		VcCompUserItemData where;
		ListItem curItem = listModel.items.get(position);
		where = DataUtil.castObj(curItem.data, VcCompUserItemData.class);
		boolean bIsOnline = curItem.online != 0;
		if (null == where) return true;
		if (where.iType == ErrorCodes.TYPE_FND || where.iType == ErrorCodes.TYPE_FND_OTHER) {
			// Friend menu
			if(oFun.isActionBlocked(this))
			{
				return true;
			}
			showFriendMenu(this, where.idUser, pendingFlag, bIsOnline);
		}
		else if(where.iType == ErrorCodes.TYPE_UNIT){
			if(oFun.isActionBlocked(this))
			{
				return true;
			}
			showUnitMenu(this, where.idUser);
		}
		else if (where.iType == ErrorCodes.TYPE_QUN_GROUP) {
			if(oFun.isActionBlocked(this))
			{
				return true;
			}
			showQunCreateMenu();
		}else if(where.iType == ErrorCodes.TYPE_QUN){
			showQunMenu(where);
		} else if (where.iType == ErrorCodes.TYPE_FND_GROUP_ROOT || where.iType == ErrorCodes.TYPE_FND_GROUP) {// Group menu
			if(oFun.isActionBlocked(this))
			{
				return true;
			}
			showGroupMenu(where);
		} else if(where.iType == ErrorCodes.TYPE_UNIT_GROUP) {
			if(oFun.isActionBlocked(this)) {
				return true;
			}
			showAddMenu();
		} else if(where.iType == ErrorCodes.TYPE_TEAM_GROUP) {
			if(oFun.isActionBlocked(this)) {
				return true;
			}
			showTeamCreateMenu();
		} else if(where.iType == ErrorCodes.TYPE_TEAM) {
			showTeamMenu(where);
		}
		
		return true;
	}
	
	/**
	 * Refills messages in place and updates unreadBadge through MessageListAdapter before
	 * notifying the adapter.
	 */
	public void refreshSessionList() 
	{
		MessageListAdapter.fillMessageList(this, messages, unreadBadge, false);
		
		messageAdapter.notifyDataSetChanged();
	}
	
	@SuppressWarnings("unchecked")
	public void loadExpandFlags(){
		try {
			byte[] blob = JNIOMapSrv.DbGetCfgBlob("FndListExpandFlag");
			if(blob != null && blob.length > 0){
				AppConfig.fndExpandFlags = (HashMap)oFun.deserialize(blob);
			}
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}  
	}
	void showQunCreateMenu() {
		ActionSheet actionSheet = new ActionSheet();
		final FndListTabActivity activity = this;
		actionSheet.add(StringRes.get("创建群"), () -> openQunInfo(activity));
		actionSheet.add(StringRes.get("查找群"), () -> openSearchQun(activity));
		
		actionSheet.add(StringRes.get("查看已关注位置的群友"), () -> openQunFndStaMgr(activity));
		
		actionSheet.add(StringRes.get("查看已下载的群对象"), () -> openQunDownloads(activity));

		TimePickerUtil.showActionSheet(this, StringRes.get("菜单"), actionSheet);
	}
	private static void openQunInfo(Activity activity) {
		ViewUtil.startActivity(activity, QunInfoActivity.class, null);		
	}
	private static void openSearchQun(Activity activity) {
		ViewUtil.startActivity(activity, SrhQunActivity.class, null);		
	}
	private static void openQunFndStaMgr(Activity activity) {
		ViewUtil.startActivity(activity, QunFndStaMgrActivity.class, null);		
	}
	private static void openQunDownloads(Activity activity) {
		ViewUtil.startActivity(activity, QunShowDownloadActivity.class, null);		
	}
	/**
	 * The last item says dissolve for the owner (IsQunOwner non-zero) and quit otherwise; the
	 * object-manager item appears only when oFun.isQunObjMgrEnabled is true.
	 */
	void showQunMenu(final VcCompUserItemData unit) {
		boolean isOwner= JNIOmClient.IsQunOwner(false, true, unit.idUser)!=0;
	
		ActionSheet actionSheet = new ActionSheet();
		final FndListTabActivity activity = this;
		actionSheet.add(StringRes.get("发送消息"), () -> activity.sendQunMessage(unit));
		actionSheet.add(StringRes.get("查看群资料"), () -> viewQunInfo(activity, unit));
		actionSheet.add(StringRes.get("成员管理"), () -> openQunMemberMgr(activity, unit));
		actionSheet.add(StringRes.get("群设置"), () -> openQunConfig(activity, unit));
		if(oFun.isQunObjMgrEnabled()) {
			actionSheet.add(StringRes.get("群对象管理"), () -> openQunObjMgr(activity, unit));
		}

		actionSheet.add(StringRes.get((isOwner?"解散该群":"退出该群")), () -> activity.quitQun(activity, unit));

		TimePickerUtil.showActionSheet(this, StringRes.get("菜单"), actionSheet);
	}
	private void sendQunMessage(VcCompUserItemData unit) {		
		openChat(unit.idUser, DataUtil.bytesToString(unit.strName));
	}
	private static void viewQunInfo(Activity activity, VcCompUserItemData unit) {
		if(oFun.isActionBlocked(activity)) return;
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", unit.idUser);
		ViewUtil.startActivity(activity, QunInfoActivity.class, bundle);		
	}
	private static void openQunMemberMgr(Activity activity, VcCompUserItemData unit) {
		if(oFun.isActionBlocked(activity)) return;
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", unit.idUser);
		ViewUtil.startActivity(activity, QunMemMgrActivity.class, bundle);			
	}
	private static void openQunConfig(Activity activity, VcCompUserItemData unit) {
		if(oFun.isActionBlocked(activity)) return;
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", unit.idUser);
		ViewUtil.startActivity(activity, QunCfgActivity.class, bundle);			
	}
	private static void openQunObjMgr(Activity activity, VcCompUserItemData unit) {
		if(oFun.isActionBlocked(activity)) return;
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", unit.idUser);
		ViewUtil.startActivity(activity, QunObjMgrActivity.class, bundle);
	}
		
	/**
	 * Records the id only when oFun.quitQun returns true, for use when the command-158 result
	 * arrives.
	 */
	private void quitQun(Activity activity, VcCompUserItemData unit) {

		if(oFun.isActionBlocked(activity)) return ;
		
		if(oFun.quitQun(this, unit.idUser, false)) {
			selectedUserId = unit.idUser;
		}	
	}
	
	void showTeamCreateMenu() {
		ActionSheet actionSheet = new ActionSheet();
		final FndListTabActivity activity = this;
		actionSheet.add(StringRes.get("创建队伍"), () -> openTeamSet(activity));
		actionSheet.add(StringRes.get("查找队伍"), () -> openSearchTeam(activity));

		TimePickerUtil.showActionSheet(this, StringRes.get("菜单"), actionSheet);
	}
	private static void openTeamSet(Activity activity) {
		ViewUtil.startActivity(activity, TeamSetActivity.class, null);
	}
	private static void openSearchTeam(Activity activity) {
		ViewUtil.startActivity(activity, SrhTeamActivity.class, null);
	}
	/**
	 * A team counts as owned when its detail has an owner id equal to GetUiId. The current team is
	 * stored per login user under ID_L_NOW_TEAM plus the user id. The set-current item is shown
	 * only when this team is not already stored there.
	 */
	void showTeamMenu(final VcCompUserItemData unit) {
		boolean isOwner = false;
		VcUserQunDetail qunDetail = JNIOmClient.GetQunDetail(false, true, unit.idUser);
		if (qunDetail != null
				&& qunDetail.uqi != null
				&& qunDetail.uqi.idOwner == JNIOmClient.GetUiId(false)) {
			isOwner = true;
		}

		ActionSheet actionSheet = new ActionSheet();
		final FndListTabActivity activity = this;

		String keyName = "ID_L_NOW_TEAM" + JNIOmClient.GetLoginUserIdExt(false);
		if (AppConfig.getLong(this, keyName, 0L) != unit.idUser) {
			actionSheet.add(StringRes.get("设为当前队伍"), () -> activity.setTeamAsCurrent(keyName, unit));
		}

		actionSheet.add(StringRes.get("查看队伍资料"), () -> activity.viewTeamInfo(unit, activity));

		actionSheet.add(StringRes.get("成员管理"), () -> activity.openTeamMemberMgr(unit, activity));

		actionSheet.add(StringRes.get("队伍设置"), () -> activity.openTeamConfig(unit, activity));
		actionSheet.add(StringRes.get("查看历史位置"), () -> activity.openTeamHistory(unit, activity));
		actionSheet.add(StringRes.get("发送消息"), () -> activity.sendTeamMessage(unit));

		actionSheet.add(StringRes.get((isOwner?"解散该队伍":"退出该队伍")), () -> activity.quitTeam(unit));

		TimePickerUtil.showActionSheet(this, StringRes.get("菜单"), actionSheet);
	}
	/**
	 * Saves the team as current for this login user and asks the map activity, if one is set, to
	 * refresh its team display.
	 */
	private void setTeamAsCurrent(String keyName, VcCompUserItemData unit) {

		if(oFun.isActionBlocked(this)) {
			return;
		}

		AppConfig.putLong(this, keyName, unit.idUser);

		aldadorMapActivity mapActivity = AppContext.mapActivity;
		if (mapActivity != null) {
			mapActivity.refreshTeam();
		}
	}
	private void viewTeamInfo(VcCompUserItemData unit, Activity activity) {
		if(oFun.isActionBlocked(this)) return;
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", unit.idUser);
		ViewUtil.startActivity(activity, TeamSetActivity.class, bundle);
	}
	private void openTeamMemberMgr(VcCompUserItemData unit, Activity activity) {
		if(oFun.isActionBlocked(this)) return;
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", unit.idUser);
		ViewUtil.startActivity(activity, TeamMemMgrActivity.class, bundle);
	}
	private void openTeamConfig(VcCompUserItemData unit, Activity activity) {
		if(oFun.isActionBlocked(this)) return;
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", unit.idUser);
		// Team settings open the same QunCfgActivity as chat-group settings, with the team id
		// under lValud_idQun.
		ViewUtil.startActivity(activity, QunCfgActivity.class, bundle);
	}
	private void openTeamHistory(VcCompUserItemData unit, Activity activity) {
		if(oFun.isActionBlocked(this)) return;
		Bundle bundle = new Bundle();
		bundle.putLong("lValud_idQun", unit.idUser);
		ViewUtil.startActivity(activity, TeamGpsHistoryActivity.class, bundle);
	}
	private void sendTeamMessage(VcCompUserItemData unit) {
		openChat(unit.idUser, DataUtil.bytesToString(unit.strName));
	}
	/**
	 * Same pattern as quitQun: the id is kept only when oFun.quitTeam returns true.
	 */
	private void quitTeam(VcCompUserItemData unit) {
		if(oFun.isActionBlocked(this)) return ;

		if(oFun.quitTeam(this, unit.idUser,false)){
			selectedUserId = unit.idUser;
		}
	}

	@Override
	public void onCmdEvent(CmdResult result) {
		int cmdCode = result.cmd, errCode = result.err;
		
        if(cmdCode == 44){
        	FndLatLngDf fndStaDf = DataUtil.castObj(result.obj, FndLatLngDf.class);
	        if (fndStaDf == null) return;  
	        
	        if(errCode == -1)
	        {
	        	oFun.showMessage(this, StringRes.get("对方未设置将位置分享给您"));
	        	return;
	        }
	        
	 		if (fndStaDf.llTime<=0) return;
	 		
	 		if (errCode == 0)
	 		{
	 			AppContext.mapActivity.refreshMap();
	 			oFun.moveMapTo(fndStaDf.lng, fndStaDf.lat, 0, false);
	 		}
	 		else
	 		{
	 			// Error codes other than 0, -1 and 1 stop here, and so does err 1 while
	 			// bSkipFndSta is set.
	 			if (errCode != 1) return;
	 			if (AppConfig.bSkipFndSta) return;
	 			oFun.resetFollowState();
	 			// Following stops only when it is on, the map is not tracking the user's own
	 			// position, and the follow lock is off.
	 			if (AppContext.bFollowFnd && !AppContext.isTrackingSelf() && !AppConfig.bLockFollow)
	 				AppContext.mapActivity.stopFollow();
	 		}
	 		// pendingFlag[0] is never cleared here, so after one request from item 14, later
	 		// command-44 results also close the screen.
	 		if(!pendingFlag[0]) return;
	 		
	 		finish();
        }
        else if(cmdCode == 48){
        	if(errCode == -1){
        		oFun.showMessage(this, StringRes.get("对方未设置将位置分享给您"));
            }
        }
        else if(cmdCode == 158){
			if(errCode != 0){
				oFun.showMessage(this, StringRes.get("密码错误"));
			} else {
				JNIOmClient.SendCmdLong(543, 0, selectedUserId);
			}
		}
	}	

}
