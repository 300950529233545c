/*
 * Handles the forgot-password step that checks a birth date. onCreate takes an FgPwdObj from the
 * intent and sets the date shown to the server time. The date picker replaces it, and Next packs
 * the date, stores it in pwdObj and sends it with the user name and three stored answer ids.
 * Command 240's reply either shows an error and stays, or opens FgPwdResetActivity with the same
 * pwdObj and finishes. waitDialog is shared between the send, the reply handler and
 * onDialogDismiss.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

public class FgPwdBirthActivity extends BaseActivity2 implements View.OnClickListener, CmdCallbackListener, DialogDismissListener {
	FgPwdObj pwdObj = null;
	int birthDate;
	ProgressHandle waitDialog = null;
	TextView titleView;
	Button leftButton;
	Button rightButton;
	TextView birthView;
	LinearLayout birthLayout;
	TextView birthLabelView;
	
	/**
	 * Stores the picked day at midnight, with hour, minute and second all 0, and updates the label
	 * to match.
	 */
	private void onBirthPicked(Object selected) {
		DateEntity entity = (DateEntity)selected;
		birthDate = JNIOCommon.MakeDateTime(entity.getYear(), entity.getMonth(), entity.getDay(), 0, 0, 0);
		ViewUtil.setText(birthLabelView, TimeUtil.format(birthDate, "yyyy-mm-dd"));
	}
	
	void updateTexts() {
		ViewUtil.setText(titleView, StringRes.translate("验证出生日期"));
		ViewUtil.setText(rightButton, StringRes.translate("下一步"));
		ViewUtil.setText(birthView, StringRes.translate("验证出生日期"));
	}

	@Override
	public void onClick(View v) {
		if(v == leftButton)
			finish();	
		else if(v == rightButton) {
			// Expects idOldAns to hold at least three answer ids, because indexes 0 to 2 are sent.
			long[] lAnsID = pwdObj.idOldAns;
			int[] iDate = JNIOCommon.GetTimeDateInfo(birthDate);
			if (iDate == null)
				return;
			// date packed as yyyymmdd
			int iDateV = iDate[0] * 10000 + iDate[1] * 100 + iDate[2];
			
			byte[] b = StringUtil.toBytes(pwdObj.strUserName);
			if (StringUtil.length(b) == 0) {
				oFun.showMsg(this, StringRes.translate("未知错误"));
				return;
			}
			// Set before sending so that the reset screen receives the verified date inside
			// pwdObj.
			pwdObj.iNewBirth = iDateV;
			// The wait dialog is tied to command 240 and is cleared when that reply arrives. It
			// registers the 240 callback, so it is shown before the request is sent.
			waitDialog = oFun.showWait(this, 240, null, true);			
			JNIOmClient.SendVerifySecQuestion(b, lAnsID[0], lAnsID[1], lAnsID[2], iDateV);
		}
		else if (v == birthLayout) {
			int[] iDate = JNIOCommon.GetTimeDateInfo(birthDate);
			if (iDate == null)
				return;
			// The selectable range runs from 0 up to the current time in seconds, so dates in the
			// future cannot be picked.
			oFun.showDatePicker(this, iDate, (selected)->{
				FgPwdBirthActivity.this.onBirthPicked(selected);
			}, 0L, System.currentTimeMillis() / 1000);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	this.setContentView(R.layout.fg_pwd_birth);
    	
		// Unlike the other screen, the layout is set before the extras are checked. A missing
		// FgPwdObj still finishes the activity before any view is looked up.
		if (!initBundleData()) {
			finish();
			return;
		}
    	titleView = (TextView)findViewById(R.id.textView_tTitle);
    	leftButton = (Button)findViewById(R.id.btn_titleLeft);
    	rightButton = (Button)findViewById(R.id.btn_titleRight);
		birthView = (TextView) findViewById(R.id.textView_birth);
		birthLayout = (LinearLayout) findViewById(R.id.linearLayout_birth);
		birthLabelView = (TextView) findViewById(R.id.textView_birthL);
		
		updateTexts();
		
		ViewUtil.setVisibility(rightButton, View.VISIBLE);    	
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		birthLayout.setClickable(true);
		birthLayout.setOnClickListener(this);

		birthDate = JNIOmClient.GetSrvTime();
		ViewUtil.setText(birthLabelView, TimeUtil.format(birthDate, "yyyy-mm-dd"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Lets the wait dialog consume the reply first, and drops the reference when it reports that
	 * it handled the command. When showSecReplyErrInfo returns false, the user stays on this
	 * screen and can try again.
	 */
	@Override
	public void onResultReceived(CmdResult res) {
		int iCmd = res.cmd;
		int mErr = res.status;
		int lParam = res.param;
		
		if(waitDialog != null && waitDialog.handleCmd(iCmd, this)) {
			waitDialog = null;
		}
		switch (iCmd) {
		case 240:
			if (!FgPwdObj.showSecReplyErrInfo(this, lParam, mErr))
				return;
			ViewUtil.startActivity(this, FgPwdResetActivity.class, ViewUtil.newBundle("FgPwdObj", pwdObj));
			finish();
			break;
		}

	}
	
	/**
	 * Returns true only for the wait dialog. Clearing the field means a later reply does not try
	 * to dismiss it again.
	 */
	@Override
	public boolean onDialogDismiss(AlertDialog dlg) {
		if (waitDialog == dlg) {
			waitDialog = null;
			return true;
		}
		return false;
	}

	boolean initBundleData() {
		Bundle data = this.getIntent().getExtras();
		if (data == null) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		pwdObj = StringUtil.getSerializable(data, "FgPwdObj", FgPwdObj.class);
		if (pwdObj == null) {
			LogUtil.log(this, "InitBundleData fgPwdObj == null");
			return false;
		}
		return true;
	}
}
