/*
 * An Android screen for signa settings, listing an optional switch row, a spacer and a row showing
 * the bound user id. On creation it asks the server for bind info (command 270), and replies come
 * back through onCmdResult, which fills bindReply and rebuilds the rows. Tapping the bind row asks
 * for confirmation, then either binds at once or first fetches the user's own property (217/218).
 * In the second case the user picks a payment type in SingleCheckActivity (request 102),
 * onActivityResult checks the balance and sends the bind (272). bindReply, property and
 * pendingDialog carry state between these steps.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.PendingRequest;
import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

public class SignaSettingsActivity extends BaseActivity implements View.OnClickListener, SlipButton.OnSlipChangedListener,
		AdapterView.OnItemClickListener, DialogDismissListener, CmdResultListener
{
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingAdapter adapter = null;
	/**
	 * Null until a 270 reply arrives, and reset to null after a successful 272, so the bind row
	 * answers "please wait" until fresh info comes in.
	 */
	GetSignUserBindReply bindReply;
	/**
	 * Wait dialog for an outstanding command; cleared either when handleCmd claims a reply or when
	 * the dialog itself is closed.
	 */
	PendingRequest pendingDialog = null;
	
	/**
	 * Set only from a 218 reply; onActivityResult reads it to check balances.
	 */
	MyProperty property;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_title_bar);
		
		titleText=(TextView)findViewById(R.id.textView_tTitle);
		leftButton=(Button)findViewById(R.id.btn_titleLeft);
		rightButton=(Button)findViewById(R.id.btn_titleRight);
		listView=(ListView)findViewById(R.id.listView_l);
		
		refreshTitles();
		ActivityUtil.setVisibility(rightButton, View.VISIBLE);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		
		// The adapter wraps the same list that rebuildItems clears and refills, so
		// notifyDataSetChanged is enough to redraw.
		adapter=new SettingAdapter(this, items);
		listView.setAdapter(adapter);
		
		// Rows are built at once so the bind row shows without a detail until the 270 reply
		// triggers another rebuild.
		rebuildItems();
		
		// 270: sign user bind info reply
		OmCmdCallback.SetCmdCallback(270, true, 0, this);
		
		JNIOmClient.SendGetSignUserBind();
	}

	@Override
	protected void onDestroy() {
		// Unregisters every command id this screen handles in onCmdResult.
		OmCmdCallback.SetCmdCallback(270, false, 0, this);
		OmCmdCallback.SetCmdCallback(218, false, 0, this);
		OmCmdCallback.SetCmdCallback(272, false, 0, this);
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if( v == leftButton )
		{
			finish();
		}
		else if( v == rightButton )
		{
			ActivityUtil.closeActivity(this, null);
		}
	}

	@Override
	public void onSlipChanged(View view, boolean bOnSwitch) {
		SlipButton slipBtn = (SlipButton) view;
		// The switch carries its row's control id in iData and its ListItem in oData.
		int iCtrlId = slipBtn.iData;
		ListItem item = (ListItem) slipBtn.oData;
		
		// The model is updated before notifying so the redrawn switch keeps its new state; only
		// control id 1 reaches the native side.
		item.checked = bOnSwitch;
		
		switch ( iCtrlId )
		{
		case 1:
			JNIOMapSrv.SetSaveFastPubSignFlag(bOnSwitch);
			break;
		}
		
		adapter.notifyDataSetChanged();
	}
	@Override
	public boolean onDialogClosed(AlertDialog dlg)
	{
		// Returns true only for the dialog this screen is waiting on.
		if(pendingDialog == dlg)
		{
			pendingDialog = null;
			return true;
		}
		return false;
	}

	@Override
	public void onCmdResult(CmdMessage cmd)
	{
		int iCmdId = cmd.cmdId;
		int iRet = cmd.status;
		
		if( pendingDialog != null )
		{
			// The wait dialog sees each reply first; the reply is still processed below whether or
			// not it was claimed.
			if(pendingDialog.handleCmd(cmd.cmdId, this))
				pendingDialog = null;
		}	
		
		if( iCmdId == 270)
		{
			// A nonzero status is reported as a timeout, and null data as a failure.
			if( iRet != 0 )
			{
				AppDialogs.showMessage(this, LangStrings.text("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}
			if( cmd.data == null )
			{
				AppDialogs.showMessage(this, LangStrings.text("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return;
			}
			bindReply = (GetSignUserBindReply )cmd.data;
			
			rebuildItems();
		}
		else if(iCmdId == 218 )
		{
			if( iRet != 0 )
			{
				AppDialogs.showMessage(this, LangStrings.text("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}
			if( cmd.data == null )
			{
				AppDialogs.showMessage(this, LangStrings.text("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return;
			}
			property = (MyProperty) cmd.data;
			
			// pay ids in list order: 3 = score, 2 = OB, 1 = IOB
			final int aPayIds[] = {3, 2, 1};
			ArrayList<String> strList = new ArrayList<String>();
			strList.add(LangStrings.format("%s%s", LangStrings.textHead("UTF8_USE_SCORE"), LangStrings.textTail("UTF8_CONSU")));
			strList.add(LangStrings.format("%s%s", LangStrings.textHead("UTF8_USE_OB"), LangStrings.textTail("UTF8_CONSU")));
			// The IOB entry is shown only with a positive IOB balance, while aPayIds keeps all
			// three ids, so list positions map straight to pay ids.
			if (property.iMyIob > 0)
				strList.add(LangStrings.format("%s%s", LangStrings.textHead("UTF8_USE_IOB"), LangStrings.textTail("UTF8_CONSU")));
			// The header combines the current balances with the score and OB cost taken from
			// bindReply.
			String strHeader = LangStrings.format("%s\n%s", CoinFormat.formatBalance(property.iMyScore, property.iMyOb, property.iMyIob),
					LangStrings.formatText("UTF8_FMT_CHG_SIGNA_BIND_USR_NEED_D_SCORE_OR_D_OVB", bindReply.iNeedScore, bindReply.iNeedOb));
			Bundle b = new Bundle();
			b.putString("strTitle", LangStrings.text("UTF8_BIND_SIGNA_USR"));
			b.putString("strHeader", strHeader);
			b.putInt("nSelect", -1);
			b.putStringArrayList("strContentList", strList);
			b.putIntArray("iValueList", aPayIds);
			ActivityUtil.startForResult(this, SingleCheckActivity.class, 102, b);
		}
		else if( iCmdId == 272 )
		{
			if( iRet != 0 )
			{
				AppDialogs.showMessage(this, LangStrings.text("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}
			// For 272, success also needs a non-negative cmd.result, not just a zero status.
			if( cmd.result < 0 )
			{
				AppDialogs.showMessage(this, LangStrings.text("UTF8_OPERATION_FAILS"));
				return;
			}
			AppDialogs.showMessage(this, LangStrings.text("UTF8_OPERATION_SUCCEEDS"));
			// Refetches bind info and clears the old reply; the list keeps the old detail until
			// the new 270 reply rebuilds it.
			JNIOmClient.SendGetSignUserBind();
			bindReply = null;
		}
	}
	public void rebuildItems()
	{
		items.clear();
		// The switch and spacer rows appear only when not restricted; the spacer's ctrlId -1 makes
		// onItemClick ignore it.
		if( AppConfig.restricted == false || AppDialogs.isUnrestricted() )
		{
			{
				ListItem item = new ListItem(LangStrings.text("UTF8_SAVE_ONE_KEY_PUB_SGIN"), 1);	
				item.rowType = 111;
				item.listener = this;
				item.checked = JNIOMapSrv.isSaveFastPubSign();
				items.add(item);
			}
			{
				ListItem item = new ListItem("", -1);
				items.add(item);
			}
		}
		{
			ListItem item = new ListItem(LangStrings.text("UTF8_SIGNA_BIND_USR"), 4);
			item.rowType = 112;	
			// The bound user id is shown only once a reply has arrived.
			if( bindReply != null )
				item.detail = LangStrings.format("%d", bindReply.idBindUser);
			
			items.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		Bundle bundle = ActivityUtil.getResultBundle(resultCode, data);
		// No bundle means there is no usable result, so nothing is done.
		if (null == bundle )
			return;
		
		if( requestCode == 102 )
		{
			int nSelect = bundle.getInt("nSelect");		
			final int aPayIds[] = bundle.getIntArray("iValueList");
			// nSelect indexes the returned id array; choosing the second entry gives nSelect 1 and
			// payId 2.
			int payId = aPayIds[nSelect];
			
			// The message starts as "not enough" and is cleared only when the balance covers the
			// cost; for example, payId 3 with iMyScore 50 and iNeedScore 40 clears it.
			String strMsg = LangStrings.formatText("UTF8_FMT_NOT_ENOUGH_S", JNIOCommon.GetOviCoinType(payId, -1));
			if( payId == 3 )
			{
				if( property.iMyScore >= bindReply.iNeedScore )
				{
					strMsg = null;
				}
			}
			else if (payId == 2 || payId == 1)
			{
				if (JNIODef.IS_DEF_OVB_ONLY())
				{
					// Here OB and IOB are pooled: iMyOb 30 plus iMyIob 20 meets an iNeedOb of 50.
					if ((property.iMyOb + property.iMyIob >= bindReply.iNeedOb))
						strMsg = null;
				}
				else
				{
					if (payId == 2)
					{
						if (property.iMyOb >= bindReply.iNeedOb)
							strMsg = null;
					}
					else if (payId == 1)
					{
						if (property.iMyIob >= bindReply.iNeedOb)
							strMsg = null;
					}
				}
			}
			
			if( strMsg != null )
			{
				AppDialogs.showMessage(this, strMsg);
				return;
			}
			JNIOmClient.SendSetSignUserBind(payId);
			// The wait dialog stays until the 272 reply arrives.
			pendingDialog = AppDialogs.showWaitDialog(this, 272, null, true);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if( parent == listView )
		{
			// Positions match indexes in items because the adapter shows that list directly.
			int iCtrlId = items.get(position).ctrlId;
			
			if( iCtrlId == -1 )
				return;
			
			switch( iCtrlId )
			{
			case 4:
				{
					if( AppDialogs.checkLogin(this, null, null) == false )
						return;
					
					if( bindReply == null )
					{
						AppDialogs.showMessage(this, LangStrings.text("UTF8_GETTING_INFO_FROM_SERVER_PLEASE_WAIT_DOT"));
						return;
					}
					
					// Binding again to the user who is already bound is refused.
					if( bindReply.idBindUser != 0 && bindReply.idBindUser == JNIOmClient.GetLoginUserId() )
					{
						AppDialogs.showMessage(this, LangStrings.format("%s%s", LangStrings.textHead("UTF8_SIGNA_BIND_USR"), LangStrings.textTail("UTF8_NO_CHG")));
						return;
					}
					
					String strTitle;
					// Zero cost for both score and OB picks the "bind" title; otherwise the
					// "change" title is used.
					if( bindReply.iNeedOb == 0 &&  bindReply.iNeedScore == 0)
					{
						strTitle = LangStrings.text("UTF8_BIND_SIGNA_USR");
					}
					else
					{
						strTitle = LangStrings.text("UTF8_CHG_SIGNA_BIND_USR");
					}
					
					String strMsg = LangStrings.formatText("UTF8_FMT_SURE_TO_S", strTitle);
					strMsg += LangStrings.format("[%s]?", LangStrings.text("UTF8_BIND_WITH_CUR_USR"));
					
					AppDialogs.showConfirm(
						this,
						null,
						strMsg,
						(dialog, which) -> bindSignaUser(dialog, which)
					);
				}
				break;
			}
		}
	}
	private void bindSignaUser(DialogInterface dialog, int which) {
		// bindReply can be cleared while the confirm dialog is open, for example by a 272 success,
		// so nothing is sent then.
		if( bindReply == null )
		{
			return;
		}
		else if( bindReply.iNeedOb == 0 &&  bindReply.iNeedScore == 0)
		{
			// A free bind is sent with pay id 3 and skips the payment choice.
			JNIOmClient.SendSetSignUserBind(3);
			pendingDialog = AppDialogs.showWaitDialog(this, 272, null, true);
		}
		else
		{
			// request own property first, the reply (218) offers the payment choice
			JNIOmClient.SendCmd(217);
			// Waits for the 218 reply, which opens the payment choice.
			pendingDialog = AppDialogs.showWaitDialog(this, 218, null, true);
		}
	}
	void refreshTitles()
	{
		// Sets the title and the close button's text from the language strings.
		ActivityUtil.setText(titleText, LangStrings.text("UTF8_SIGNA_SETTINGS"));
		ActivityUtil.setText(rightButton, LangStrings.text("UTF8_CLOSE"));
	}
}
