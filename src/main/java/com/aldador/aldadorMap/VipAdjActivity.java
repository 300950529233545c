/*
 * Shows a screen where the user picks a target VIP level, either 2 or 6, and asks the server to
 * move the current VIP time to that level. The intent supplies the current level and expiry, and
 * the list shows an info row, a level selector, a blank spacer and an intro row that opens a help
 * link. The right button checks the choice and computes the new expiry with GetVipAdjustTime. It
 * then asks for confirmation, and on confirm registers a listener for command 638 before sending
 * command 637. The result arrives in onCmdResult, which re-enables the button, shows the outcome
 * and closes the screen.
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

public class VipAdjActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener {

	TextView titleView;
	Button  leftButton;
	Button  rightButton;
	ListView  listView;
	/**
	 * Built once in onCreate from the intent data and reused as the first row each time
	 * refreshItems rebuilds the list.
	 */
	String infoText=null;

	int vipLevel;
	long vipExpireTime;
	/**
	 * Replaced in loadIntentData: a current level below 5 starts at 2, and any other level starts
	 * at 6.
	 */
	int targetVipLevel = 2;
	ArrayList <ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadIntentData already calls finish on failure; the return stops the layout setup, which
		// would otherwise run with no VIP data.
		if(!loadIntentData()) {
			finish();
			return;
		}

		setContentView(R.layout.list_title_bar);

		titleView=(TextView) findViewById(R.id.textView_tTitle);
		leftButton=(Button) findViewById(R.id.btn_titleLeft);
		rightButton=(Button) findViewById(R.id.btn_titleRight);
		listView=(ListView) findViewById(R.id.listView_l);

		initTitle();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		// Integer division by the seconds in a day truncates, so 1.9 days left shows 1, and a past
		// expiry shows zero or a negative count.
		long days = (vipExpireTime - JNIOCommon.htime()) / 86400;
		infoText=StringRes.format(StringRes.translateCount("您当前是%2, 服务到期时间为%3(%1天)", (int) days), days,
				JNIOCommon.GetVipTypeName(0, vipLevel, false),
				TimeUtil.formatTime(vipExpireTime, "yyyy-mm-dd"));

		refreshItems();
	}

	@Override
	protected void onDestroy()
	{
		// Removes the listener that confirmAdjust registers, so no result is delivered to a
		// destroyed activity.
		OmCmdCallback.SetCmdCallback(638, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		if(v==leftButton) finish();
		else if(v==rightButton) {
			// 2 is the lower VIP level, levels from 5 up are the higher ones
			boolean b1 = targetVipLevel==2 && vipLevel>=5;

			// Disabled to block repeat submits; each early return, a cancel and the command result
			// turn it back on.
			ViewUtil.setEnabled(rightButton, false);

			if(b1){
				oFun.showMessage(this, StringRes.translate("VIP不允许往低级别调整"));
				ViewUtil.setEnabled(rightButton, true);
				return;
			}

			if(targetVipLevel==vipLevel){
				oFun.showMessage(this, StringRes.translate("VIP级别没有变化"));
				ViewUtil.setEnabled(rightButton, true);
				return;
			}
			long lTime = JNIOmShare.GetVipAdjustTime(vipLevel, vipExpireTime, targetVipLevel);
			long days = (vipExpireTime - JNIOCommon.htime()) / 86400;
			// A zero from GetVipAdjustTime falls back to the current expiry, so the "after" line
			// then shows the same date as the "before" line.
			if(0 == lTime) lTime = vipExpireTime;
			long days1 = (lTime - JNIOCommon.htime()) / 86400;

			String strLine1 = StringRes.format(StringRes.translateCount("调整前: %2, 到期时间%3(%1天)", days), days,
					JNIOCommon.GetVipTypeName(0, vipLevel, false),
					TimeUtil.formatTime(vipExpireTime, "yyyy-mm-dd"));
			String strLine2 = StringRes.format(StringRes.translateCount("调整后: %2, 到期时间%3(%1天)", days1), days1,
					JNIOCommon.GetVipTypeName(0, targetVipLevel, false),
					TimeUtil.formatTime(lTime, "yyyy-mm-dd"));
			String strLine3 = StringRes.translate("确定要继续吗？");

			String strDlg = StringRes.format("%1\n%2\n%3", strLine1, strLine2, strLine3);
			// The button stays disabled while the dialog is open; only cancel or the later command
			// result enable it again.
			oFun.showConfirmDialog(this, null, strDlg,
					(dialog1, which)->{ confirmAdjust(dialog1,which); }, StringRes.translate("确定"),
					(dialog2, which)->{ onAdjustCancelled(dialog2,which); }, StringRes.translate("取消"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
		if(adapterView!=listView) return;
		// Positions match indexes in items because the adapter wraps the same list; the info row
		// and the spacer have type -1, so clicks on them do nothing.
		ListItem itemTmp = items.get(pos);
		if(null == itemTmp) return;
		if(itemTmp.type==2) {
			SingleCheckActivity.startFromItem(this, itemTmp.type, itemTmp);
		}else if(itemTmp.type==3) {
			String Url=StringUtil.decode(JNIOmClient.GetHelpWebLink(oFun.HelpId.VIPPrice.getCode()));
			oFun.openUrl(this, Url);
		}
	}

	@Override
	public void onCmdResult(CmdEvent event)
	{
		int nCmdID = event.cmdId, err = event.result;
		if(nCmdID == 638) {
			ViewUtil.setEnabled(rightButton, true);
			if(0 == err){
				oFun.showAlertDialog(this, null, StringRes.translate("操作成功"),
						(dialog1, which)->{ onAdjustSuccessConfirmed(dialog1,which); }, StringRes.translate("确定"));
			}else{
				String strDlg = StringRes.format(StringRes.translate("未知错误[%1]"), err);
				// An error of -1 replaces the generic message that shows the error code.
				if(-1 == err) strDlg = StringRes.translate("VIP调整后的时间太短, 您可以直接执行升级操作");
				oFun.showAlertDialog(this, null, strDlg,
						(dialog1, which)->{ onAdjustErrorConfirmed(dialog1,which); }, StringRes.translate("确定"));
			}
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2)
	{
		super.onActivityResult(arg0, arg1, arg2);
		// The shared handler gets the result first, and a non-negative return means it was
		// consumed.
		if(ViewUtil.handleActivityResult(this, arg0, arg1, arg2)>=0) return;
		if(arg0==21002) {
			JNIOmClient.GetMacServiceStatus();
			return;
		}

		Bundle bd = ViewUtil.getResultBundle(arg1, arg2);
		if( bd == null) return;

		if( arg0==2)
		{
			// A non-zero nSelect maps to level 6 and zero maps to level 2, matching the order of
			// itemNames in refreshItems.
			targetVipLevel = bd.getInt("nSelect")!=0 ? 6 : 2;
			refreshItems();
		}
	}

	boolean loadIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			LogUtil.error(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		vipLevel = bundle.getInt("iVipLevel");
		vipExpireTime = bundle.getLong("iVipTime");
		targetVipLevel = vipLevel<5 ? 2 : 6;

		return true;
	}
	void initTitle() {

		ViewUtil.setText(titleView, StringRes.translate("VIP调整"));
		ViewUtil.setText(rightButton, StringRes.translate("VIP调整"));
	}

	public void refreshItems() {
		// The list is rebuilt from scratch on each call, and notifyDataSetChanged is needed
		// because the adapter holds this same list.
		items.clear();

		ListItem itemTmp;

		itemTmp = new ListItem(infoText,-1);
		itemTmp.flags=11;
		items.add(itemTmp);
		
		ArrayList<String>itemNames=new ArrayList<String>();
		itemNames.add(JNIOCommon.GetVipTypeName(1, 2, false));
		itemNames.add(JNIOCommon.GetVipTypeName(1, 6, false));

		itemTmp=new ListItem(StringRes.translate("升级到VIP"), 2);
		itemTmp.margins = 112;
		// The selected index is 0 for level 2 and 1 for level 6, the reverse of the mapping
		// applied in onActivityResult.
		itemTmp.setListValues(targetVipLevel<5?0:1,itemNames,
				true);
		items.add(itemTmp);

		itemTmp = new ListItem("",-1);
		itemTmp.flags = 0;
		items.add(itemTmp);

		itemTmp=new ListItem(StringRes.translate("VIP调整介绍"), 3);
		itemTmp.margins = 112;
		items.add(itemTmp);

		adapter.notifyDataSetChanged();
	}

	private void onAdjustSuccessConfirmed(DialogInterface dialog,int which){
		ViewUtil.closeActivity(this);
	}

	private void onAdjustErrorConfirmed(DialogInterface dialog,int which){
		ViewUtil.closeActivity(this);
	}


	private void confirmAdjust(DialogInterface dlgConfirm,int which){
		// The listener is registered before the command is sent, so a fast reply is not missed.
		OmCmdCallback.SetCmdCallback(638, true, 0, this);
		JNIOmClient.SendCmd1(637, targetVipLevel);
	}
	private void onAdjustCancelled(DialogInterface dlgConfirm,int which)
	{
		ViewUtil.setEnabled(rightButton, true);
	}
}
