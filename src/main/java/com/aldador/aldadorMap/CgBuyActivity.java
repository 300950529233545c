/*
 * Builds an order form for buying quarterly satellite imagery of a drawn region and submits the
 * order. onCreate fills area, payable area, cloud ratio and price from the native layer, registers
 * callback kind 23 for price replies, and starts a poller. The poller tracks the cloud-data
 * download and retries loading the quarter list until both are done. Price replies arrive in
 * onCmdCallback and are moved to the UI thread, where they set the discount. The OK button runs a
 * chain of checks, then checkAndSendOrder and sendOrder, which registers command 78. The result of
 * command 78 opens the order list and closes this screen, and onDestroy unregisters both
 * callbacks.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

public class CgBuyActivity extends BaseActivity2 implements View.OnClickListener, 
				CmdCallbackListener,CountdownTimer.Callback, DeviceEventListener 
{
	TitleBar titleBar;
	TextView nameLabel, quartersLabel, areaSizeLabel, payAreaSizeLabel, cloudScaleLabel;
	TextView payMoneyLabel, payDiscLabel, tipLabel;
	Button quartersButton, okButton;
	EditText nameEdit, areaEdit, payAreaEdit, cloudScaleEdit, payMoneyEdit, payDiscEdit;
	ImageView quartersImage;
	/**
	 * Parallel to mkNameList.iVerList; selectedQuarter indexes both and is -1 until a quarter is
	 * chosen or preselected.
	 */
	String quarterNames[];
	int selectedQuarter = -1;
	String cloudScaleText = "";
	VcCgQuarterBuyInfo buyInfo;
	/**
	 * After onCreate this is never null: invalid replies are replaced with a new object, and
	 * callers treat a zero fArea or fPay as "price not known yet".
	 */
	VcCgQuarterDiscount discount;
	boolean downloadDone = false, quartersLoaded = false;
	VcCgQuarterMkNameList mkNameList = null;
	/**
	 * Ticks arrive in onPoll, which ignores any other timer.
	 */
	CountdownTimer poller = new CountdownTimer(this);
	
	/**
	 * errCode <= 0 is an error, and -101 gets its own message. Otherwise non-null data is stored
	 * as the discount and the text is refreshed.
	 */
	private void onPriceResponse(int errCode, Object data)
	{
		if (errCode <= 0) {
			String errMsg = StringRes.formatArg(StringRes.localize("未知错误[%1]"), errCode);
			if (errCode == -101)
				errMsg = StringRes.localize("数据不一致");
			
			DialogUtil.showAlert(this, null, errMsg);
		} else if (data != null) {
			discount = (VcCgQuarterDiscount)data;
			updateDiscountText();
		}
	}
	/**
	 * Reached after the user accepts the -2 warning from the validity check, so it goes straight
	 * to sending.
	 */
	private void onContinueConfirm(String name,DialogInterface dialog, int which)
	{
		sendOrder(name);
	}
	/**
	 * which is the chosen index into quarterNames; the cloud ratio is then recomputed for that
	 * quarter's version id.
	 */
	private void onQuarterSelected(DialogInterface dialog, int which)
	{
		selectedQuarter = which;
		ViewUtil.setText(quartersButton, quarterNames[selectedQuarter]);
		updateCloudScaleText();
		dialog.dismiss();
	}
	/**
	 * Only re-issues the price query; the answer comes back through onCmdCallback kind 23.
	 */
	private static void onRetryPriceQuery(DialogInterface dialog, int which)
	{
		JNIOCommon.GetPrice();
	}
	/**
	 * Reached after the user accepts the small-area warning; the validity check still runs.
	 */
	private void onWarnContinue(String name,DialogInterface dialog,int which)
	{
		checkAndSendOrder(name);
		
	}
	/**
	 * Maps the selected index to its version id, asks the native layer for that version's buy
	 * info, and shows its cloud ratio as text. It does nothing until the list is loaded and a
	 * quarter is selected.
	 */
	private void updateCloudScaleText()
	{
		if (mkNameList == null || mkNameList.iVerList == null || mkNameList.iVerList.length <= 0 || selectedQuarter < 0)
			return;
		
		int verId = mkNameList.iVerList[selectedQuarter];
		VcCgQuarterBuyInfo info = JNIOCommon.GetPriceAndCloud(false, verId);
		
		cloudScaleText = StringUtil.fromUtf8(JNIOCommon.GetCgQuarterMapCloudScaleTxt(info.dCloudScale));
		ViewUtil.setText(cloudScaleEdit, StringRes.format("%s", cloudScaleText));		
	}
	
	/**
	 * A discount is shown only when both area and payment are nonzero, rounded to whole units by
	 * %.0f, e.g. 1234.6 shows as 1235.
	 */
	private void updateDiscountText()
	{
		boolean valid = false;
		String discountText = "";
		
		if (discount != null && discount.fArea != 0 && discount.fPay != 0) {
			discountText = StringRes.format("%.0f%s", discount.fPay, StringRes.localize("元"));
			valid = true;			
		}
		
		if (!valid)
			discount = new VcCgQuarterDiscount();
		
        ViewUtil.setText(payDiscEdit, discountText);
	}
	
	void initTexts() {
		ViewUtil.setText(titleBar.titleView, StringRes.localize("购买吉林一号季度卫星图"));
		ViewUtil.setText(titleBar.rightButton, StringRes.localize("确定"));
		ViewUtil.setText(okButton, StringRes.localize("创建订单"));
		ViewUtil.setText(nameLabel, StringRes.localize("名称"));
		ViewUtil.setHint(nameEdit, StringRes.localize("请输入"));
		ViewUtil.setHint(areaEdit, StringRes.localize("请输入"));
		ViewUtil.setText(quartersLabel, StringRes.localize("购买时间"));
		ViewUtil.setText(areaSizeLabel, StringRes.localize("绘制面积"));
		ViewUtil.setText(payAreaSizeLabel, StringRes.localize("修正面积"));
		ViewUtil.setText(cloudScaleLabel, StringRes.localize("含云量"));
		ViewUtil.setText(payMoneyLabel, StringRes.localize("金额"));
		ViewUtil.setText(payDiscLabel, StringRes.localize("折扣价"));
	}
	
	/**
	 * The native check returns a message and writes a status into iStat[0]. A status of -1 blocks
	 * with an alert, -2 asks for confirmation first, and any other value sends at once.
	 */
	void checkAndSendOrder(String name)
	{
		String strName;
		
		if (mkNameList == null || mkNameList.iVerList == null || mkNameList.iVerList.length == 0 || selectedQuarter == -1)
			return;
		
		int []iStat=new int[1];
		int verId = mkNameList.iVerList[selectedQuarter];
		strName=StringUtil.fromUtf8(JNIOCommon.CheckCgQuarterBuyIsValid(iStat, verId));
		if (iStat[0] == -1) {
			DialogUtil.showAlert(this, null, strName);		
			return;
		}
		if(iStat[0]==-2){
			DialogUtil.showConfirm(this, null, strName, (dialog, which) -> onContinueConfirm(name,dialog, which));
			return;
		}
		sendOrder(name);
	}
	
	/**
	 * Login is checked again because this is also reached from dialogs and onActivityResult.
	 * Command 78 is registered before the send so its result reaches onCmdResult, and an
	 * unfinished download's polling is stopped.
	 */
	void sendOrder(String name){
		if (!DialogUtil.checkLogin(this, null, null))
			return;

		if (mkNameList.iVerList.length == 0 || selectedQuarter < 0)
			return;

		OmCmdCallback.SetCmdCallback(78, true, 0, this);
		byte name_utf8[] = StringUtil.toUtf8(name);

		if (name_utf8 == null)
			return;

		if (!downloadDone) 
			poller.stop();

		int err = JNIOmClient.SendCgBuyOrder(name_utf8, mkNameList.iVerList[selectedQuarter]);
		if (err != 0)
			BitmapUtil.showSendError(this, StringRes.localize("名称"), err, name_utf8.length);
	}
	
	/**
	 * Returns false while the native list is missing or empty, so onPoll keeps retrying. On
	 * success it preselects the entry whose version matches the current history version, keeping
	 * the old selection if none matches, and enables OK.
	 */
	boolean loadQuarterList()
	{
		int selectedBuyId = JNIOMapSrv.GetCurrentHistoryMapVersion(67, false);
		
		mkNameList = JNIOCommon.GetCgQuarterMkNameList();
		if (mkNameList == null)
			return false;
		
		if(mkNameList.nList<=0)
			return false;

		quarterNames = new String[mkNameList.nList];
		for (int i = 0; i < mkNameList.nList; i++) {
			quarterNames[i] = StringUtil.fromUtf8(mkNameList.strName[i]);
			if (selectedBuyId == mkNameList.iVerList[i])
				selectedQuarter = i;
		}
		if(selectedQuarter >= 0){
			quartersButton.setText(quarterNames[selectedQuarter]);	
		}
		
		ViewUtil.setEnabled(okButton, true);
		
		return true;
	}
	
	@Override	
	public void onCmdCallback(int what, CmdEvent param)
	{
		Object data = param.data;
		int kind = param.kind, arg1 = param.arg1;
		
		if (kind == 23) {
			ThreadUtil.runOnUiThread(()->onPriceResponse(arg1, data));
		}
	}

	@Override
	public void onPoll(CountdownTimer ct0)
	{
		if (ct0 != poller)
			return;
		// rateDouble below 1 is the download fraction, e.g. 0.456 shows 45%. Once it reaches 1,
		// the price is queried if no valid discount has arrived yet.
		if (!downloadDone) {
			double rateDouble;
			int rate;
			rateDouble = JNIOCommon.CheckAndGetCgQuarterBuyMvt();
			if (rateDouble < 1) {
				rate = (int)(rateDouble * 100);
				ViewUtil.setText(tipLabel, StringRes.formatArg(StringRes.localize("正在下载含云量数据，已下载：%1%%，请稍后..."), rate));
			} else {				
				ViewUtil.setText(tipLabel, StringRes.localize("含云量数据下载完毕"));
				downloadDone = true;
				
				if (discount.fArea == 0 || discount.fPay == 0)
					JNIOCommon.GetPrice();
			}			
		}

		if (!quartersLoaded) {
			if (loadQuarterList())
				quartersLoaded = true;
		}
		// Polling ends only when both the download and the quarter list are done, and then the
		// cloud text is refreshed for the selection.
		if (downloadDone && quartersLoaded) {
			poller.stop();
			updateCloudScaleText();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
		if (bundle == null)
			return;

		if (requestCode == 21002) {
			String name = nameEdit.getText().toString();
			sendOrder(name);
		}
	}	
	
	@Override
	public void onClick(View arg0) {
		if (arg0 == titleBar.leftButton){
			finish();
		} else if (arg0 == quartersImage||arg0 == quartersButton) {
			if(quarterNames!=null && quarterNames.length != 0){
				DialogUtil.showSingleChoice(this, quarterNames, null, selectedQuarter, (dialog, which) -> onQuarterSelected(dialog, which));
			}
		}else if(arg0 == okButton){
			if (!DialogUtil.checkLogin(this, null, null)) 
				return;

			if (selectedQuarter < 0) {
				DialogUtil.showAlert(this, null, StringRes.localize("正在请求时间列表信息"));	
				return;
			}
			
			if (discount.fPay == 0 || discount.fArea == 0) {				
				DialogUtil.showAlertWithCallback(this, null,StringRes.localize("正在查询折扣信息"), (dialog, which) -> onRetryPriceQuery(dialog, which));
				return ;
			}

			String name = ViewUtil.getText(nameEdit);
			if (name.trim().isEmpty()) {
				DialogUtil.showAlert(this, null, StringRes.localize("请为此购买区域起个名称"));
				return;
			}
			
			int flag = JNIOMapSrv.IsMapShapeLlProtected(JNIODef.GROUP_OBJID_TMP_SHAPE_CG_ADJ_ORDER);
			if (flag < 0) {
				DialogUtil.showAlert(this, null, StringRes.localize("未知错误"));
				return;
			}
			// A protected shape whose corrected area is below 9 (compared against 8.999999 to
			// absorb float error) needs the user to confirm paying for the minimum area.
			if (flag > 0 && discount.fArea < 8.999999) {
				DialogUtil.showConfirm(this, null, 
						StringRes.localize("检测到你购买的行政区域修正后的面积不足9平方公里，但将会按9平方公里的价格进行支付，确认要继续吗？\r\n" +
								"提示：你可以尝试手动绘制区域进行购买！"), (dialog, which) -> onWarnContinue(name,dialog, which));
				return;
			}
			checkAndSendOrder(name);
		}
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_buy);

		titleBar = new TitleBar(this);
		nameLabel = (TextView)findViewById(R.id.textView_name);
		quartersLabel = (TextView)findViewById(R.id.textView_quarters);
		areaSizeLabel = (TextView)findViewById(R.id.textView_area_size);
		payAreaSizeLabel = (TextView)findViewById(R.id.textView_pay_area_size);
		cloudScaleLabel = (TextView)findViewById(R.id.textView_cloud_scale);
		payMoneyLabel = (TextView)findViewById(R.id.textView_pay_money);
		payDiscLabel = (TextView)findViewById(R.id.textView_pay_disc);
		tipLabel = (TextView)findViewById(R.id.textView_tip);
		
		quartersButton = (Button)findViewById(R.id.btn_quarters);
		okButton = (Button)findViewById(R.id.btn_rOk);
		
		nameEdit = (EditText)findViewById(R.id.edit_name);
		areaEdit = (EditText)findViewById(R.id.edit_area_size);
		payAreaEdit = (EditText)findViewById(R.id.edit_pay_area_size);
		cloudScaleEdit = (EditText)findViewById(R.id.edit_cloud_scale);
		payMoneyEdit = (EditText)findViewById(R.id.edit_pay_money);
		payDiscEdit = (EditText)findViewById(R.id.edit_pay_disc);
				
		quartersImage = (ImageView)findViewById(R.id.img_quarters);
		
		initTexts();
		ViewUtil.setReadOnly(areaEdit, true);
		ViewUtil.setReadOnly(payAreaEdit, true);
		ViewUtil.setReadOnly(cloudScaleEdit, true);
		ViewUtil.setReadOnly(payMoneyEdit, true);
		ViewUtil.setReadOnly(payDiscEdit, true);
		titleBar.init(this, false);
				
		quartersButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		ViewUtil.setEnabled(okButton, false);
		
		// Version 0 gives the initial buy info. The area, cloud and price fields are filled only
		// when a positive price comes back.
		buyInfo  = JNIOCommon.GetPriceAndCloud(false,0);
		if(buyInfo.dPayMoney >0) {
			double cloudScale = buyInfo.dCloudScale;
			
			ViewUtil.setText(areaEdit, StringRes.format("%.2f%s", buyInfo.dAreaSize, StringRes.localize("平方公里")));
			ViewUtil.setText(payAreaEdit, StringRes.format("%.2f%s", buyInfo.dPaySize, StringRes.localize("平方公里")));	
			cloudScaleText = StringUtil.fromUtf8(JNIOCommon.GetCgQuarterMapCloudScaleTxt(buyInfo.dCloudScale));
			ViewUtil.setText(cloudScaleEdit, StringRes.format("%s", cloudScaleText));	
			ViewUtil.setText(payMoneyEdit, StringRes.format("%.0f%s", buyInfo.dPayMoney, StringRes.localize("元")));										
		}
		
		OmCmdCallback.SetNoCmdCallback(23, true, this);
		
		quartersLoaded = loadQuarterList();
		// Assumed finished unless the rate is between 0 and 1. -4 and other negative rates only
		// show a size message and leave it finished, so polling then only waits for the quarter
		// list.
		downloadDone = true;
		double rateDouble;
		rateDouble = JNIOCommon.CheckAndGetCgQuarterBuyMvt();
		if (rateDouble < 1.0) {
			if(rateDouble == -4.0)
				ViewUtil.setText(tipLabel, StringRes.localize("修正后的面积须小于20000平方公里，不计算含云量"));
			else if(rateDouble < 0){
				ViewUtil.setText(tipLabel, StringRes.localize("面积太大，请缩小购买区域（修正后的面积须小于20000平方公里）"));
			} else {
				downloadDone = false;
			}
		}	
		// Started even if both are already done; the first tick then stops it and refreshes the
		// cloud text.
		poller.start(100, 500);
		
		VcMapShape name = JNIOMapSrv.GetObjMapShape(248,
				false, null, false);
		String nameinfo = "";
		
		if(name!=null)
			nameinfo = StringUtil.fromUtf8(name.strName);
		ViewUtil.setText(nameEdit, nameinfo);
		
		// Starts from an empty discount so the OK checks and onPoll can read fArea and fPay before
		// any reply.
		discount = new VcCgQuarterDiscount();
		updateDiscountText();
        // The price query is delayed 250 ms and made only when a positive price was found above;
        // replies come through callback kind 23.
        if(buyInfo.dPayMoney>0) {
        	Handler handler=new Handler();
    		handler.postDelayed(JNIOCommon::GetPrice,250);        	
        }

	}

	@Override
	protected void onDestroy() {
		poller.stop();
		OmCmdCallback.SetCmdCallback(78, false, 0, this);
		OmCmdCallback.SetNoCmdCallback(23, false, this);
		
		super.onDestroy();				
	}

	@Override
	public void onCmdResult(CmdEvent param) 
	{
		int cmd = param.cmd;
		
		int wParam = param.arg1;
		int lParam = param.arg2;
		int cmd_vars = param.arg3;
		long cmd_ptr = param.argLong;
		
		StringRes.log(cmd, wParam, lParam, cmd_ptr, cmd_vars);
		switch (cmd) {
		case 78:{
			ViewUtil.startActivity(this, CresdaOrderActivity.class, null);
			finish();
			break;
		}
		}
	}	
	
}
