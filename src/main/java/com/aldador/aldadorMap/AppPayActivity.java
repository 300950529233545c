/*
 * Payment-method screen for a purchase order passed in through the intent extras. onCreate reads
 * the order, returning early if it is absent, builds a summary text, and waits for the user to
 * pick one of three methods. The pick is kept in payType, which drives both the check icons and
 * what submitPayOrder does: a JSON order request for the first two choices, a web page for the
 * third. onResume detects completion from the static BaseActivity.payState, optionally runs a VIP
 * status check, and then finishes the screen with an OK result.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import org.json.JSONObject;

public class AppPayActivity extends BaseActivity implements View.OnClickListener 
{
	TitleBar titleBar;
	TextView infoView, tipView;
	
	LinearLayout alipayLayout, wechatLayout, transferLayout;
	ImageView checkAlipay, checkWechat, checkTransfer;
	Button payButton;
	/**
	 * -1 means nothing is chosen yet, and updateCheckStates keeps the pay button disabled in that
	 * state.
	 */
	int payType = -1; //0=支付宝，1=微信，2=汇款
	
	VcBuyObFromAlipay payInfo = null; //支付信息
	long buyUserId = 0; //购买用户
	
	/**
	 * Returns false when the extras are missing, the serialized order is absent, or the buyer id
	 * reads as 0, which is getLong's default for a missing key. onCreate can then finish before
	 * touching any view.
	 */
	boolean initBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle)
		{
			LogUtil.logError( this, "InitBundleData bundle == null");
			return false;
		}
		
		payInfo = StringUtil.getSerializable(bundle, "oBuyObFromAlipay", VcBuyObFromAlipay.class);
		buyUserId = bundle.getLong("lBuyUser");
		if(null == payInfo || 0 == buyUserId){
			LogUtil.logError( this, "InitBundleData payinfo == null");
			return false;
		}
		
		return true;
	}
	
	void setTitles()
	{
		ViewUtil.setText(titleBar.titleView, StringRes.translate("支付订单"));//支付订单
		ViewUtil.setText(titleBar.rightButton, StringRes.translate("确定"));//确定
		ViewUtil.setText(payButton, StringRes.translate("确认支付"));//确认支付
	}
	
	/**
	 * Exactly one icon gets the checked drawable, matching payType; with payType -1 all three show
	 * as unchecked.
	 */
	void updateCheckStates()
	{
		payButton.setEnabled(payType != -1);
		checkAlipay.setBackgroundResource(payType == 0 ? R.drawable.circel_blue_checked : R.drawable.circel_gray_uncheck);
		checkWechat.setBackgroundResource(payType == 1 ? R.drawable.circel_blue_checked : R.drawable.circel_gray_uncheck);
		checkTransfer.setBackgroundResource(payType == 2 ? R.drawable.circel_blue_checked : R.drawable.circel_gray_uncheck);
	}
	
	void setControlsEnabled(boolean isEnabled)
	{
		alipayLayout.setEnabled(isEnabled);
		wechatLayout.setEnabled(isEnabled);
		transferLayout.setEnabled(isEnabled);
		payButton.setEnabled(isEnabled);
	}

	/**
	 * Called from onClick with the controls already disabled. The JSON carries paytype 4 for
	 * payType 0 and 3 otherwise, plus the order id; if building it throws, an alert is shown and
	 * nothing is sent.
	 */
	public void submitPayOrder()
	{
		String param = "";
		try {
			JSONObject obj = new JSONObject();		
			obj.put("paytype", payType == 0 ? 4 : 3);
			obj.put("orderid", payInfo.idOrder);
			
			param = obj.toString();
		
		} catch (Exception e) {
			oFun.showAlert(AppPayActivity.this, null, StringRes.translate("未知错误"));
			return;
		}
		// Choices 0 and 1 post to the same endpoint and differ only in the payType argument and
		// the paytype field. Choice 2 instead opens WebActivity on a page keyed by the order id.
		if(payType == 0) requestPayData(payType, "https://pay2.mapservice.example/api/cgi-php/getPayData.php", param); //支付宝
		else if(payType == 1) requestPayData(payType, "https://pay2.mapservice.example/api/cgi-php/getPayData.php", param); //微信
		else if(payType == 2) //汇款
		{
			Bundle bundle = new Bundle();
			bundle.putString(WebActivity.KEY_URL, "https://www.mapservice.example/m/duigong.php?orderid="+payInfo.idOrder);
			bundle.putBoolean(WebActivity.KEY_SHOW_TITLE_BAR, true);
			bundle.putBoolean(WebActivity.KEY_ALLOW_BACK, true);
			ViewUtil.startActivity(AppPayActivity.this, WebActivity.class, bundle);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// A non-negative return means the shared helper consumed the result; any other result
    	// closes this screen.
    	if (0 <= ViewUtil.handleActivityResult(this, requestCode, resultCode, intent))
        	return;
    	
    	finish();
    }
	
	private void onVipDialogConfirm(DialogInterface dialog, int which)
	{
		ViewUtil.finishWithOk(this);
	}
	
	/**
	 * For iOb below 10 it requests a fresh VIP status, otherwise it sends command 217. It returns
	 * a hint only when iOb is under 10 and the VIP level read right afterwards is still 0; null
	 * means no hint is needed.
	 */
	public String checkVipStatus()
	{
		if(payInfo.iOb < 10)
			JNIOmClient.GetMacServiceStatus();//重新获取VIP状态
		else
			JNIOmClient.SendCmd(217);

		return payInfo.iOb < 10 && JNIOMapSrv.GetVipLevel() == 0 ? StringRes.format("\n%s: %s",
				StringRes.translate("提示"),			
				StringRes.translate("若VIP信息没有发生变化, 请尝试重新登录用户")) : null;
	}
	
	/**
	 * When isRestart is true this screen finishes with OK; otherwise the given activity is
	 * finished, which may be a different one.
	 */
	@Override
	public void finishOrRestart(Activity activity, boolean isRestart)
	{
		if(isRestart)
		{
			ViewUtil.finishWithOk(this);
		}
		else
			activity.finish();
	}
	
	/**
	 * The alert and the enable change are queued through ThreadUtil.postToMain, so the view work
	 * is handed to the main thread whatever thread calls this.
	 */
	@Override
	public void postSetEnabled(final String info, final boolean isEnabled)
	{
		ThreadUtil.postToMain( new Runnable(){
			@Override
			public void run(){
				oFun.showAlert(AppPayActivity.this, null, info);
				setControlsEnabled(isEnabled);		
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// payState is static and shared. Values 2 and 3 both end this screen, and the state is
		// reset first so a later resume does not act on it again. Only 2 adds the VIP check, and
		// its hint dialog delays finishing until it is confirmed.
		int payPage = BaseActivity.payState;
		if(payPage == 2 || payPage == 3)
		{
			BaseActivity.payState = 0;
			
			if(payPage == 2) //需要检查VIP状态
			{
				String strErrIfVipNoChanged = checkVipStatus();
				
				if(null != strErrIfVipNoChanged)
				{
					DialogInterface.OnClickListener listener = (dialog, which)->onVipDialogConfirm(dialog, which);
					oFun.showAlertWithListener(this, null, strErrIfVipNoChanged, listener);
					return;
				}
			}
			
			ViewUtil.finishWithOk(this);
		}

	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Cleared on create so that a value left over from an earlier screen cannot finish this
		// one on its first resume.
		BaseActivity.payState = 0;
		
		if (!initBundleData())
		{
			finish();
			return;
		}
		
		setContentView(R.layout.app_pay);
		titleBar = new TitleBar(this);
		infoView = (TextView)findViewById(R.id.textView_info);
		tipView = (TextView)findViewById(R.id.textview_tip);
		
		alipayLayout = (LinearLayout)findViewById(R.id.linearLayout_alipay);
		wechatLayout = (LinearLayout)findViewById(R.id.linearLayout_wechat);
		transferLayout = (LinearLayout)findViewById(R.id.linearLayout_publicTransfer);
		
		checkAlipay = (ImageView)findViewById(R.id.imageView_alipayCheck);
		checkWechat = (ImageView)findViewById(R.id.imageView_wechatCheck);
		checkTransfer = (ImageView)findViewById(R.id.imageView_publicTransferCheck);
		payButton = (Button)findViewById(R.id.button_pay);

		setTitles();
		titleBar.setListener(this, false);
		
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		transferLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		
		String strInfo = StringRes.format("%s: %d", //订单号
				StringRes.translate("订单号"), payInfo.idOrder);
		strInfo += StringRes.format("\n%s", StringRes.replaceArgs( StringRes.translate("支付金额: %1元"), payInfo.iBuyYuan));
		
		String strDesc = "";
		if(payInfo.iOb < 10)
		{
			// Integer division by a 365-day year in seconds: 63072000 gives 2, and any term under
			// one year gives 0.
			int iYear = (int)payInfo.iBuyTime/(3600*24*365);//365天的秒数
			
			// iOb below 5 is labelled VIP and 5 through 9 SVIP; 10 and above is described as
			// buying iOb units instead.
			strDesc = StringRes.replaceArgs(//为用户[%1]购买%2的%3服务
					StringRes.translate("为用户[%1]购买%2的%3服务"),
					payInfo.idBuyForUser, 
					StringRes.replaceArgs(StringRes.translatePlural("%1年", iYear), iYear), payInfo.iOb < 5 ? "VIP" : "SVIP");
			
		}
		else
			strDesc = StringRes.replaceArgs(StringRes.translate("为用户[%1]购买%2奥维币"), payInfo.idBuyForUser, payInfo.iOb);

		strInfo += StringRes.format("\n%s: %s", //描述
			StringRes.translate("描述"), strDesc);

		ViewUtil.setText(infoView, strInfo);
		ViewUtil.setText(tipView, StringRes.translate("支付方式"));//支付方式
		
		updateCheckStates();
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == titleBar.leftButton)
		{
			finish();
		}
		else if(v == alipayLayout)
		{
			payType = 0;
			updateCheckStates();
		}
		else if(v == wechatLayout)
		{
			payType = 1;
			updateCheckStates();
		}
		else if(v == transferLayout)
		{
			payType = 2;
			updateCheckStates();
		}
		else if(v == payButton)
		{
			// Disabled before submitting so that a second tap cannot send the order twice.
			setControlsEnabled(false); //避免重复点击
			submitPayOrder();
		}
	}
	
}
