/*
 * Edits the friends of an external device whose name arrives in the intent extras, through a
 * ListView of ListItems built from native friend data. From that list the user picks a friend,
 * renames it, sets its show flag and icon, deletes it, centres the map on it, or views, clears and
 * sends messages. The shared state is devName, fndId (0 when no single friend is chosen), the list
 * fnds and the resolved friend fnd. Whenever these change, buildItems rebuilds every row and
 * notifies the adapter. Item clicks dispatch on item.type, and pickers report back through
 * onActivityResult; edits to fnd stay local until Save writes them through SetExtDeviceFndInfo.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class ExtDevFndActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener
{
	TextView titleText;
	Button   leftButton;
	Button   rightButton;
	ListView listView;
	
	String			devName = null;
	/**
	 * Zero means no single friend is selected; fnd is looked up from this id and may stay null if
	 * the lookup fails.
	 */
	long			fndId = 0;
	/**
	 * When set, the message history opens straight after onCreate.
	 */
	boolean 		showMsg = false;
	VcExtDeviceFnd	fnds[] = null;
	VcExtDeviceFnd	fnd = null;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	/**
	 * A missing bundle or device name is logged and makes onCreate finish; a missing fndId or
	 * showMsg reads as 0 or false.
	 */
	boolean initBundleData()
	{
		Bundle b = getIntent().getExtras();
		if( b == null ) { LogUtil.logError( this, "InitBundleData bundle == null" ); return false; }
		
		devName = b.getString("sDevName");
		if( devName == null ) { LogUtil.logError( this, "InitBundleData m_sDevName == null" ); return false; }
		fndId	= b.getLong("lFndId");
		showMsg	= b.getBoolean("bShowMsg");
		return true;
	}
	
	void initViews()
	{		
		ViewUtil.setText(titleText, StringRes.get("设备好友"));
		ViewUtil.setText(rightButton, StringRes.get("保存"));
	} 
	
	public Bitmap getSignBitmap(int iPicIdx)
	{
		return oFun.loadSignBitmap(iPicIdx);
	}

	public void buildItems()
	{
		// Every row is recreated on each rebuild, so positions returned later by pickers refer to
		// the list as it stands after the most recent rebuild.
		items.clear();

		ArrayList<String> oaFndName = new ArrayList<String>();
		ArrayList<Long> oaFndId = new ArrayList<Long>();

		// Picker entry 0 is the all-friends label with id 0, followed by one "id[name]" entry per
		// friend, e.g. friend 7 named A shows as "7[A]".
		oaFndName.add(StringRes.get("所有好友"));
		oaFndId.add(0L);

		for(VcExtDeviceFnd fnd : fnds)
		{
			String strName = StringRes.format("%d[%s]", fnd.id, StringUtil.bytesToStr(fnd.strName));
			oaFndName.add(strName);
			oaFndId.add(fnd.id);
		}
		ListItem item = new ListItem(StringRes.get("好友"), 12);
		item.flags = 32768;
		item.nameList = oaFndName;
		item.longValueList = oaFndId;
		// If the selected id is no longer in the list, fndId falls back to 0 and the per-friend
		// rows below are skipped.
		if(fndId != 0 && !item.selectByLong(fndId, 0)) fndId = 0;//删除了好友
		item.refresh();
		items.add(item);

		if(fndId != 0)
		{
			// A selected id whose friend object could not be loaded shows only an error row
			// instead of the friend rows.
			if(fnd == null)
			{
				item = new ListItem(StringRes.get("未知错误"), -1);
				items.add(item);
			}else
			{
				// This refresh override reads fnd.strName each time it runs, so after a rename the
				// row only needs refresh and an adapter notify.
				item = new ListItem(StringRes.get("名称"), 13)
				{
					@Override
					public void refresh()
					{
						this.valueText = StringUtil.bytesToStr(fnd.strName);
					}
				};
				item.flags = 32768;
				item.refresh();
				items.add(item);

				item = new ListItem(StringRes.get("删除好友"), 14);
				item.flags = 32768;
				items.add(item);

				item = new ListItem(StringRes.get("位置"), -1);
				items.add(item);

				String strPos = StringRes.get("无位置信息");
				// A position is shown only when mtp and mp exist and at least one coordinate is
				// non-zero, so an exact (0,0) counts as no position.
				if(fnd.mtp != null && fnd.mtp.mp != null && (fnd.mtp.mp.lat != 0.0 || fnd.mtp.mp.lng != 0.0))
				{
					strPos = StringRes.format("%s: %.7f\n%s: %.7f\n%s: %dm\n%s: %s",
					StringRes.get("经度"), fnd.mtp.mp.lng,
					StringRes.get("纬度"), fnd.mtp.mp.lat,
					StringRes.get("海拔"), fnd.mtp.iAltitude,
					StringRes.get("时间"), TimeUtil.formatTime(fnd.mtp.time, "yyyy-mm-dd hh:mi:ss"));
				}

				item = new ListItem(strPos, 21);
				items.add(item);

				item = new ListItem(StringRes.get("定位好友"), 22);
				item.flags = 32768;
				items.add(item);

				String strVipTxt = StringRes.format("%s[%s]", StringRes.get("显示"), StringRes.get("需要VIP"));
				item = new ListItem(strVipTxt, -1);
				items.add(item);

				ArrayList<String> oaFlagName = new ArrayList<String>();
				ArrayList<Integer> oaFlagSel = new ArrayList<Integer>();
				oaFlagName.add(JNIOMultiLang.GetExtDevShowFlag(CoordConst.EXT_DEV_SHOW_HIDE));
				oaFlagName.add(JNIOMultiLang.GetExtDevShowFlag(CoordConst.EXT_DEV_SHOW_SIGN));
				oaFlagName.add(JNIOMultiLang.GetExtDevShowFlag(CoordConst.EXT_DEV_SHOW_SIGN_NAME));
				oaFlagSel.add(CoordConst.EXT_DEV_SHOW_HIDE);
				oaFlagSel.add(CoordConst.EXT_DEV_SHOW_SIGN);
				oaFlagSel.add(CoordConst.EXT_DEV_SHOW_SIGN_NAME);

				item = new ListItem(StringRes.get("显示属性"), 31);
				item.flags = 32768;
				item.nameList = oaFlagName;
				item.intValueList = oaFlagSel;
				item.selectByInt(fnd.iShowFlag, 0);
				item.refresh();
				items.add(item);
				// The icon row is left out when the show flag is hide.
				if(fnd.iShowFlag != CoordConst.EXT_DEV_SHOW_HIDE)
				{
					item = new ListItem(StringRes.get("图标"), 32);
					item.flags = 262144;
					item.bitmap = getSignBitmap(fnd.iSignIdx);
					items.add(item);
				}
			}
		}

		item = new ListItem(StringRes.get("消息"), -1);
		items.add(item);

		item = new ListItem(StringRes.get("历史消息"), 41);
		item.flags = 32768;
		items.add(item);
		
		item = new ListItem(StringRes.get("清空消息"), 42);
		item.flags = 32768;
		items.add(item);

		// The history and clear rows always appear, but sending needs a resolved friend.
		if(fndId != 0 && fnd != null)
		{
			item = new ListItem(StringRes.get("发送消息"), 43);
			item.flags = 32768;
			items.add(item);
		}

		adapter.notifyDataSetChanged();		
	} 

	void editItemName(ListItem item)
	{
		// The type and item are captured for the input callback, so the entered value reaches the
		// row that was edited.
		final int m_nEditType = item.type;
		final ListItem m_item = item;
		String strVal = item.valueText;

		InputDialog.show(this, (val)->onItemInputEntered(m_nEditType, m_item, val), item.title,
		StringRes.format("%s:", StringRes.get("请输入")), strVal, null, null, 0);
	}

	private void onItemInputEntered(int nEditType, ListItem item, String val)
	{
		byte[] str = StringUtil.strToBytes(val);
		// Only type 13 writes into fnd, and the new name is kept locally until Save.
		if(nEditType == 13)
			fnd.strName = str;
		item.refresh();
		adapter.notifyDataSetChanged();
	}
	private void onDeleteFriendConfirmed(long[] arLid, long lNextFndId, DialogInterface dialog, int whichButton)
	{
		// After deletion the friend list is reloaded and the selection moves to lNextFndId, which
		// onItemClick chose; a next id of 0 leaves only the all-friends view.
		JNIOmExtDev.DelExtDeviceFnd(devName, arLid, true);
		fndId = lNextFndId;
		fnds = JNIOmExtDev.GetExtDeviceFndList(devName);
		fnd = null;
		if(fndId != 0) fnd = JNIOmExtDev.GetExtDeviceFnd(devName, fndId);
		buildItems();
	}
	void showOrClearMsgs(boolean bClear)
	{
		// Listing and clearing run the same query first, so an empty result shows a tip and skips
		// both the history view and the clear confirmation.
		VcDbDevMsg[] arMsg = JNIOMapSrv.DbGetExtDeviceMsg(0, devName, fndId, 0, 0, 0, bClear ? 0 : 1);
		int i, iCount = StringUtil.arrayLength(arMsg);
		if(iCount <= 0) { oFun.showTip(this, StringRes.get("没有任何消息")); return; }

		if(!bClear)
		{
			AppContext.MapSettings.updateUnreadMsg();
			String strTitle = StringRes.get("历史消息");
			StringBuilder sbInfo = new StringBuilder();
			// The handle is used only for the sender and receiver name lookups, and UnLock runs
			// afterwards only when the handle is non-zero.
			long lDev = JNIOmExtDev.GetExtDeviceL(devName, true);
			for(i = 0; i < iCount; i++)
			{
				// Each message becomes "sender id[name] --> receiver id[name] (time):" followed by
				// its text and a blank line.
				sbInfo.append(StringRes.format("%d[%s] --> %d[%s] (%s):\n%s\n\n", arMsg[i].idSender, JNIOmExtDev.GetExtDevcieAndFndName(lDev, arMsg[i].idSender),
				arMsg[i].idRecver, JNIOmExtDev.GetExtDevcieAndFndName(lDev, arMsg[i].idRecver),
				TimeUtil.formatTime(arMsg[i].tmRecv, null), StringUtil.bytesToStr(arMsg[i].strMsg)));
			}
			if(lDev != 0) JNIOmExtDev.UnLock();

			Bundle b = new Bundle();
			b.putString("sTitle", strTitle);
			b.putString("strTxtInfo", sbInfo.toString());
			ViewUtil.startActivity(this, TextInfoActivity.class, b);
		}else
		{
			// The confirmation text differs between fndId 0 and a specific friend, and the
			// deletion runs only after the user confirms.
			String strTxt = (fndId == 0) ? "确定要清空该设备所有好友的消息吗？" :
			"确定要清空该设备指定好友的消息吗？";
			oFun.showConfirm(this, null, StringRes.get(strTxt),
			(dialog, whichButton)->onClearMsgConfirmed(dialog, whichButton));
		}
	}
	private void onClearMsgConfirmed(DialogInterface dialog, int whichButton)
	{
		JNIOMapSrv.DbDelExtDeviceMsg(null, devName, fndId);
		AppContext.MapSettings.updateUnreadMsg();
	}
	void sendMsgDialog()
	{
		// Sending needs a chosen friend and a connected device.
		if(fndId == 0) return;
		if(BleManager.instance.getDevice(devName) == null)
		{
			oFun.showTip(this, StringRes.get("设备未成功连接")); return;
		}

		// The id is captured now, so a later change of fndId cannot redirect a message that is
		// still being typed.
		long lFndId = fndId;

		InputDialog.show(this, (val)->sendFriendMsg(lFndId, val), StringRes.get("发送消息"),
		StringRes.format("%s:", StringRes.get("请输入")), "", null, null, 0);
	}
	private void sendFriendMsg(long lFndId, String val)
	{
		String strName = val;

		if(strName.isEmpty()) { oFun.showTip(this, StringRes.get("内容不能为空")); return; }
		if(!JNIOmExtDev.SendExtDeviceFndMsg(devName, lFndId, strName))
		{
			String strErr = StringRes.get("发送失败");
			// On failure the error says whether an earlier message is still waiting to be sent,
			// instead of a plain send failure.
			if(JNIOmExtDev.IsDevMsgNeedWait(devName, true))
				strErr = StringRes.format("%s, %s ...", StringRes.get("上一条消息正在等待发送"), StringRes.get("请稍候"));
			oFun.showMsgBox(this, null, strErr);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results that ViewUtil.handleActivityResult handles (a non-negative return) stop here.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        Bundle b = ViewUtil.getResultBundle(resultCode, data);
        
        if( requestCode == 1002 )
        {
        	// The icon picker result is handled even without a bundle: the old index is kept, but
        	// the image is still loaded and the rows rebuilt.
        	if(fndId != 0 && fnd != null)
        	{
        		if(b != null) fnd.iSignIdx = b.getInt("iPicSel");
        		if(JNIODef.IS_DB_SIGN_IMG(fnd.iSignIdx)) JNIOMapSrv.DbLoadMapSignImg(fnd.iSignIdx, true);
        		getSignBitmap(fnd.iSignIdx);
        		buildItems();
        	}
        	return;
        }
        if( b == null ) return;

		if( requestCode == 12 || requestCode == 31 )
		{
			// iData is the list position of the row that started the picker and nSelect the chosen
			// index; code 12 switches friend and reloads fnd, while 31 stores the show flag in
			// fnd.
			int nSelect = b.getInt("nSelect");
			int iData	= b.getInt("iData");
			ListItem item = items.get(iData);
			if( item == null ) return;
			item.selIndex = nSelect;
			if( requestCode == 12 )
			{
				fndId = item.getSelLong();
				fnd = JNIOmExtDev.GetExtDeviceFnd(devName, fndId);
			}else fnd.iShowFlag = item.getSelInt();
			buildItems();
		}
	}	
	@Override
	public void onClick(View v) 
	{
		if(v == leftButton) this.finish();
		else if(v == rightButton)
		{
			// Saving needs a resolved friend; on failure a tip is shown and the screen stays open,
			// and on success it finishes with OK.
			if(fndId == 0 || fnd == null) return;
			String strName = StringUtil.bytesToStr(fnd.strName);
			if(!JNIOmExtDev.SetExtDeviceFndInfo(devName, fndId, strName, fnd.iShowFlag, fnd.iSignIdx, true))
			{
				oFun.showTip(this, StringRes.get("未知错误")); return;
			}
			ViewUtil.finishWithOk(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if( !initBundleData() ) { finish(); return; }

		// A null friend list aborts the screen, whereas an empty list leaves only the all-friends
		// choice.
		if((fnds = JNIOmExtDev.GetExtDeviceFndList(devName)) == null)
		{
			LogUtil.logError(this, "onCreate m_oaFnd == null");
			finish(); return;
		}
		if(fndId != 0) fnd = JNIOmExtDev.GetExtDeviceFnd(devName, fndId);

		setContentView(R.layout.list_title_bar);

		titleText = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		listView = (ListView)findViewById(R.id.listView_l);
		
		this.initViews();
		
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		// The adapter must exist before buildItems, because buildItems ends with
		// notifyDataSetChanged.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		buildItems();
		if(showMsg) showOrClearMsgs(false);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(parent != listView) return;
		int i;
		ListItem item = items.get(position);
		if(item == null) return;
		int nFlag = item.type;
		StringRes.debugPrint(nFlag);
		// Clicks dispatch on item.type, so header rows (-1) and the position row (21) do nothing.
		if(nFlag == 12 || nFlag == 31)
			SingleCheckActivity.startFromItem(this, position, item);
		else if(nFlag == 13) editItemName(item);
		else if(nFlag == 14)
		{
			if(fndId == 0) return;
			long[] arLid = {fndId};
			long lNextFndId = 0;
			// select the following friend afterwards, or the preceding one when the last is deleted
			for(i = 0; i < fnds.length; i++)
			{
				if(fnds[i].id == fndId)
				{
					if(i < fnds.length - 1) lNextFndId = fnds[i + 1].id;
					break;
				}
				lNextFndId = fnds[i].id;
			}
			long finalLNextFndId = lNextFndId;
			oFun.showConfirm(this, null, StringRes.get("确定要删除此设备好友吗？"),
			(dialog, whichButton)->onDeleteFriendConfirmed(arLid, finalLNextFndId, dialog, whichButton));
		}else if(nFlag == 22)
		{
			if(fndId == 0) return;
			VcLatLng ll = null;
			// The location is fetched again from the native side instead of from fnd.mtp, and a
			// null result shows a tip instead of moving the map.
			ll = JNIOmExtDev.GetExtDeviceFndLl(devName, fndId);
			if(ll == null) { oFun.showTip(this, StringRes.get("无位置信息")); return; }
			oFun.moveMapCenter(ll.lng, ll.lat,
			0, true, false);
			ViewUtil.returnToMap(this, null);
		}else if(nFlag == 32)
		{
			if(fndId == 0 || fnd == null) return;
			Bundle b = new Bundle();
			// The current icon index is the picker's starting selection, and the result comes back
			// under request code 1002.
			b.putInt("iPicSel", fnd.iSignIdx); 
			ViewUtil.startActivityForResult(this, MapPicSelectActivity.class, 1002, b);
		}else if(nFlag == 41 || nFlag == 42)
			showOrClearMsgs(nFlag == 42);
		else if(nFlag == 43) sendMsgDialog();
	}
}
