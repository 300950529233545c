/*
 * Shows the user's score and coin balance, fetched from the server, and opens the transfer,
 * recharge, history and buy screens. onCreate binds the views, fills their translated labels,
 * registers this activity as the listener for command 218 and then sends command 217. onCmdMessage
 * handles the 218 reply: it stores the MyProperty, enables the transfer button and writes the
 * values. onClick reads the stored property for transfers, and onDestroy removes the listener set
 * in onCreate.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class MyPropertyActivity extends BaseActivity2 implements View.OnClickListener,
		CmdCallbackListener {
	TextView titleText, scoreText, scoreRText, ovobText, ovobRText, iobText;
	Button leftButton, rightButton, transferButton, rechargeButton, historyButton, buyButton;
	MyProperty property = null;

	@Override
	public void onClick(View v) {
		// The left button closes the screen. Every other button must first pass the login check,
		// and returns if it fails. After finish() control falls through, but leftButton matches
		// none of the branches below.
		if (v == leftButton) {
			finish();
		} else if(!oFun.checkLogin(this, null, null)) {
			return;
		}
		
		Bundle bundle;
		if (v == transferButton) {
			// property is set only once the 218 reply has arrived, so a tap before then does
			// nothing. The object is passed under the key "myProerty".
			if(property == null)return;
			
			bundle = new Bundle();
			bundle.putSerializable("myProerty", property);
			
			ViewUtil.startActivity(this, ObTransferActivity.class, bundle);
		} else if (v == rechargeButton) {
			ViewUtil.startActivity(this, ObRechargeActivity.class, null);
		} else if (v == historyButton) {
			ViewUtil.startActivity(this, ObHistoryActivity.class, null);
		} else if (v == buyButton) {
			if(!oFun.checkLogin(this, null, null)) {
				return;
			}
			bundle = new Bundle();
			
			bundle.putInt("iBuyType", 0);
			
			ViewUtil.openActivity(this, AppBuyActivity.class, bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_property);
		
		// 定位界面元素
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		
		scoreText = (TextView) findViewById(R.id.textView_scoreL);		
		scoreRText = (TextView) findViewById(R.id.textView_scoreR);
		ovobText = (TextView) findViewById(R.id.textView_ovobL);
		ovobRText = (TextView) findViewById(R.id.textView_ovobR);
		iobText = (TextView) findViewById(R.id.textView_iobL);
		TextView iobRText = (TextView) findViewById(R.id.textView_iobR);
		
		transferButton = (Button) findViewById(R.id.btn_transfer);
		rechargeButton = (Button) findViewById(R.id.btn_recharge);		
		historyButton = (Button) findViewById(R.id.btn_history);		
		buyButton = (Button) findViewById(R.id.btn_buyOb);
		
		setTexts();
		
		leftButton.setOnClickListener(this);
		
		transferButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		ViewUtil.setVisibility(rechargeButton, View.GONE);
		historyButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		ViewUtil.setVisibility(buyButton, AppSettings.hidePurchase?View.GONE:View.VISIBLE);
		
		// Starts disabled and is enabled in onCmdMessage once the property data has been received.
		transferButton.setEnabled(false);
		ViewUtil.setVisibility(transferButton, View.GONE);
        
        // The listener for reply 218 is registered before request 217 is sent, so it is in place
        // for the reply.
        OmCmdCallback.SetCmdCallback(218, true, 0, this);
    	JNIOmClient.SendCmd(217);
	}

	@Override
    protected void onDestroy() {
    	// Undoes the registration made in onCreate, passing false, so this activity stops being
    	// the listener for 218 once it is destroyed.
    	OmCmdCallback.SetCmdCallback(218, false, 0, this);
    	
        super.onDestroy();
    }
    
	void setTexts()
	{
		ViewUtil.setText(titleText, StringRes.translate("我的财产"));
		ViewUtil.setText(rightButton, StringRes.translate("确定"));
		
		ViewUtil.setText(scoreText, StringRes.translate("积分"));
		ViewUtil.setText(ovobText, StringRes.translate("奥维币"));		
		ViewUtil.setText(iobText, StringRes.translate("奥维币"));
		
		ViewUtil.setText(transferButton, StringRes.translate("奥维币转账"));
		ViewUtil.setText(rechargeButton, StringRes.translate("充值/验证"));		
		ViewUtil.setText(historyButton, StringRes.translate("账户明细"));		
		ViewUtil.setText(buyButton, StringRes.translate("购买奥维币"));
	}

	@Override
	public void onCmdMessage(CmdEvent event) {
		if (event.cmd == 218) {
			// A negative result or missing data shows an alert and leaves the fields and property
			// as they were, so transfer stays disabled if this was the first reply.
			if (event.result < 0 || event.data == null) {
				oFun.showAlert(this, null, StringRes
						.translate("从服务器获取信息失败"));
				return;
			}
			
			property = (MyProperty) event.data;
			
			transferButton.setEnabled(true);
			ViewUtil.setText(scoreRText, StringRes.format("%s", property.iMyScore));
			// The balance shown is the sum of both counts. For example, iMyOb 120 and iMyIob 30
			// display as 150.
			ViewUtil.setText(ovobRText, StringRes.format("%s", property.iMyOb + property.iMyIob));
		}
	}
}
