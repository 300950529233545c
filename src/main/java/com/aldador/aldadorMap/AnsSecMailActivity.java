/*
 * Runs the rescue-email step of the security flow. It reads an FgPwdObj from the launching intent,
 * shows the stored email state, and lets the user set an address, request an auth code or verify
 * one. Clicks send native requests through JNIOmClient and keep the wait dialog in pendingReq.
 * Replies come back through onCmdReply by command code; each one clears that dialog, reports
 * errors through FgPwdObj.showSecReplyErrInfo, then opens the next activity or redraws the view.
 * The flags bSetSec, bSetMail and bSecOk on pwdObj pick the title, the visible controls and the
 * request reason.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

import java.util.Arrays;

public class AnsSecMailActivity extends BaseActivity2 implements View.OnClickListener, CmdCallbackListener, DialogDismissListener, CountdownTimer.Callback {
	TextView titleText;
	Button titleLeftBtn;
	Button titleRightBtn;
	TextView emailAddrText;
	EditText emailAddrEdit;
	Button setMailBtn;
	Button getAuthBtn;
	TextView authText;
	EditText authEdit;
	Button verifyBtn;
	TextView changeAnsQuestText;
	
	LinearLayout toolbarLayout;
	Button toolLeftBtn;
	Button toolRightBtn;
	
	/**
	 * Flow state handed between activities in bundles; set only by initBundleData, then changed
	 * here and passed on to the next activity.
	 */
	FgPwdObj pwdObj = null;
	/**
	 * Optional text from the "strMsg" extra; may be null, and onCreate shows it once after the
	 * layout is built.
	 */
	String message = null;
	/**
	 * Seconds left before the auth-code button works again; set by startCountdown and lowered by
	 * tickCountdown.
	 */
	int countdown = 0;
	/**
	 * Handle of the wait dialog for the request in flight; cleared when a matching reply arrives
	 * or the dialog is dismissed.
	 */
	ProgressHandle pendingReq = null;
	CountdownTimer countdownTimer = new CountdownTimer();
	
	/**
	 * Both confirm handlers close the dialog and then end the activity.
	 */
	private void onSetupDoneDialogOk(android.content.DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}
	
	private void onSkipDialogOk(android.content.DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}
	
	/**
	 * Sets 60 seconds, disables the auth button and makes the address read-only, so the address
	 * the code went to can't be edited until the countdown ends; ticks arrive through onTick.
	 */
	public void startCountdown() {
		countdown = 60;
		ViewUtil.setEnabled(getAuthBtn, false);
		ViewUtil.setReadOnly(emailAddrEdit, true);
		countdownTimer.setCallback(this);
		countdownTimer.start(500L, 1000L);
	}
	
	/**
	 * Returns false when the extras or the FgPwdObj inside them are missing; onCreate then
	 * finishes before inflating any layout.
	 */
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		FgPwdObj o = StringUtil.getBundleObject(bundle, "FgPwdObj", FgPwdObj.class);
		if (o == null) {
			LogUtil.log(this, "InitBundleData fgPwdObj == null");
			return false;
		} else {
			pwdObj = o;
		}
		
		message = bundle.getString("strMsg");
		return true;
	}
	
	/**
	 * Needs the views looked up first; each label comes from StringRes, keyed by its Chinese text.
	 */
	void applyLocalizedTexts()
	{
		String btSkipText = StringRes.get("跳过");
		String btEmailAddrEditHint = StringRes.get("救援电子邮件地址");
		String btSetupText = StringRes.get("设置");
		String btGetAuthText = StringRes.get("获取授权码");
		String btPutAuthText = StringRes.get("输入授权码");
		String btAuthEditHint = StringRes.get("授权码");
		String btVerifyText = StringRes.get("验证");
		String btChangeAnsQuestText = StringRes.get("回答安全提示问题");
		String btSetSecQuestText = StringRes.get("设置安全问题");
		
		ViewUtil.setText(titleRightBtn, btSkipText);
		
		emailAddrEdit.setHint(btEmailAddrEditHint);
		ViewUtil.setText(setMailBtn, btSetupText);
		ViewUtil.setText(getAuthBtn, btGetAuthText);
		ViewUtil.setText(authText, btPutAuthText);
		authEdit.setHint(btAuthEditHint);
		ViewUtil.setText(verifyBtn, btVerifyText);
		ViewUtil.setText(changeAnsQuestText, btChangeAnsQuestText);
		ViewUtil.setText(toolLeftBtn, btSetSecQuestText);
	}
	
	/**
	 * The header gains the stored address and its state only in bSetSec mode with a non-empty
	 * stored email. An iEmailFlag of 0 reads as unverified, and the set button is relabelled as
	 * modify. In bSetSec mode bSetMail true shows the set button and false shows the link to the
	 * questions; outside bSetSec both stay hidden. Runs again after each 0xEE reply.
	 */
	void refreshEmailInfo() {
		String btVerifyStateText = null;
		String btEmailText = StringRes.get("验证救援电子邮件地址");
		String btSetupText = StringRes.get("设置");
		int iGoneSetMail = View.GONE;
		int iGoneChangeAnsQuest = View.GONE;
		if (pwdObj.bSetSec) {
			if (StringUtil.strlen(pwdObj.userSecInfo.strEmail) > 0) {
				/* 已经有邮箱地址了 */
				btSetupText = StringRes.get("修改");
				btVerifyStateText = StringRes.get(pwdObj.userSecInfo.iEmailFlag == 0?"未验证":"已验证");
				btEmailText = btEmailText + StringRes.format("\n[%s(%s)]", 
						StringUtil.bytesToString(pwdObj.userSecInfo.strEmail), btVerifyStateText);
			}
		}
		
		ViewUtil.setText(emailAddrText, btEmailText);
		ViewUtil.setText(setMailBtn, btSetupText);
		if (pwdObj.bSetSec) {
			if (pwdObj.bSetMail == false) {
				iGoneChangeAnsQuest = View.VISIBLE;
			} else {
				iGoneSetMail = View.VISIBLE;
			}
		}
		ViewUtil.setVisibility(setMailBtn, iGoneSetMail);
		ViewUtil.setVisibility(changeAnsQuestText, iGoneChangeAnsQuest);
	}
	
	/**
	 * Example: after startCountdown the first tick leaves 59, so the button shows its label
	 * followed by "59s". At 0 the timer stops, the button and the address field are enabled again,
	 * and the plain label returns.
	 */
	public void tickCountdown()
	{
		countdown--;
		String btGetEmailAuthText = StringRes.get("获取授权码");
		
		if (countdown <= 0) {
			countdownTimer.stop();
			ViewUtil.setEnabled(getAuthBtn, true);
			ViewUtil.setReadOnly(emailAddrEdit, false);
		} else {
			btGetEmailAuthText = btGetEmailAuthText + StringRes.format("%ds", countdown);
		}
		ViewUtil.setText(getAuthBtn, btGetEmailAuthText);
	}
		
	@Override
	public void onTick(CountdownTimer e) {
		tickCountdown();
	}
	

	@Override
	public void onClick(View v) {
		 // The online check runs only in bSetSec mode and never for the back button.
		 if (v == titleLeftBtn) {
			 finish();
		 } else if (pwdObj.bSetSec) {
			 if (oFun.checkOnline(this, null, null) == false) return;
		 }
		 
		 if (v == titleRightBtn) {
			 oFun.showConfirmDialog(this, null, StringRes.get("您确定要跳过设置救援电子邮件吗？"), 
					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onSkipDialogOk(dialog, which);
							}
			});
			 
		 } else if (v == toolLeftBtn) {
			 ViewUtil.startActivity(this, SecQuestSetActivity.class, 
					 ViewUtil.makeBundle("FgPwdObj", pwdObj)
					);
			 finish();
		 } else if (v == changeAnsQuestText) {
			 if (pwdObj.bSetSec == false) return;
			 ViewUtil.startActivity(this, AnsSecQuestActivity.class, 
					 ViewUtil.makeBundle("FgPwdObj", pwdObj)
					);
			 finish();
		 } else if (v == getAuthBtn || v == verifyBtn || v == setMailBtn) {
			final String btEmptyText = StringRes.get("未知错误");
			 String strEmailAddr = ViewUtil.getText(emailAddrEdit);
			 if (strEmailAddr.isEmpty()) {
				oFun.showMessage(this, null, StringRes.get("救援电子邮件地址不能为空"));
				return;
			 }
			 byte[] btEmailAddr = StringUtil.stringToBytes(strEmailAddr);
			 
			 if (JNIOCommon.IsEmailAddr(btEmailAddr) == false) {
				oFun.showMessage(this, null, StringRes.get("请输入一个有效的救援电子邮件地址"));
				return;
			 }
			 // The user name is sent only outside bSetSec mode, where an empty name aborts with a
			 // generic error; in bSetSec mode it is null.
			 byte[] btUserName = StringUtil.stringToBytes(pwdObj.strUserName);
			 if (pwdObj.bSetSec) {
				 btUserName = null;
			 }else if (StringUtil.strlen(btUserName) == 0) {
				 oFun.showTip(this, btEmptyText);
				 return;
			 }
			 // Reason is 1 in bSetSec with bSetMail, 3 in bSetSec without bSetMail, and 2 outside
			 // bSetSec. In the bSetMail case an address equal to the stored, already verified one
			 // is refused.
			 int iReqReason = 0;
			 if (pwdObj.bSetSec) {
				if (pwdObj.bSetMail) {
					if (pwdObj.userSecInfo.iEmailFlag != 0 && Arrays.equals(btEmailAddr, pwdObj.userSecInfo.strEmail)) {
						oFun.showMessage(this, null, StringRes.get("救援电子邮件地址未变"));
						return;
					}
					iReqReason = 1;
				} else {
					iReqReason = 3;
				}
			 } else {
				iReqReason = 2;
			 }
			 
			 if (v == setMailBtn) {
				 // Any address equal to the stored one is refused here, verified or not; the
				 // request carries the three stored answer ids.
				 if (Arrays.equals(btEmailAddr, pwdObj.userSecInfo.strEmail)) {
					oFun.showMessage(this, null, StringRes.get("救援电子邮件地址未变"));
					return;
				}
				JNIOmClient.SendSetUserSecEmail(pwdObj.idOldAns[0], pwdObj.idOldAns[1], pwdObj.idOldAns[2], btEmailAddr);
				// The code passed with the wait dialog matches the reply code that onCmdReply
				// handles for this request.
				pendingReq = oFun.showWaitDialog(this, 0xF4, null, true);	
			 } else  if (v == getAuthBtn) {
				JNIOmClient.SendReqEmailVerify(btUserName, btEmailAddr, iReqReason);
				pendingReq = oFun.showWaitDialog(this, 0xFC, null, true);		 
			} else {
				 // The code text is parsed by hatoi64. The code and the address are kept on pwdObj
				 // so later activities receive them.
				 String str = ViewUtil.getText(authEdit);
				 if (str.isEmpty()) {
					oFun.showMessage(this, null, StringRes.get("授权码不能为空"));
					return;
				 }
				 byte[] bt = StringUtil.stringToBytes(str);
				 if (StringUtil.strlen(bt) == 0) {
					oFun.showMessage(this, null, btEmptyText);
					return;
				 }
				final long iAuthCode = JNIOCommon.hatoi64(bt);
				pwdObj.iAuthCode = iAuthCode;
				pwdObj.strMail = strEmailAddr;
				// bSetSec with bSetMail sends the address-verify request (reply 0xF8); every other
				// case sends the general verify with its reason (reply 0xFE).
				if (pwdObj.bSetSec && pwdObj.bSetMail) {
					JNIOmClient.SendEmailVerifyAddress(btUserName, btEmailAddr, iAuthCode);
					pendingReq = oFun.showWaitDialog(this, 0xF8, null, true);
				} else {
					JNIOmClient.SendEmailVerify(btUserName, btEmailAddr, iReqReason, iAuthCode);
					pendingReq = oFun.showWaitDialog(this, 0xFE, null, true);
				}
	 		 }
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
		// Checked before setContentView, so a missing object finishes the activity without
		// inflating the layout.
		if (!initBundleData()) {finish(); return;}
		setContentView(R.layout.ans_sec_mail);
		
		// Copied and cleared so the message is shown only once, after the views exist.
		final String tmpMessage = message;
		message =null;
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		emailAddrText = (TextView) findViewById(R.id.textView_emailAddr);
		emailAddrEdit = (EditText) findViewById(R.id.edit_emailAddr);
		setMailBtn = (Button) findViewById(R.id.btn_setMail);
		getAuthBtn = (Button) findViewById(R.id.btn_getAuth);
		authText = (TextView) findViewById(R.id.textView_auth);
		authEdit = (EditText) findViewById(R.id.edit_auth);
		verifyBtn = (Button) findViewById(R.id.btn_verity);
		changeAnsQuestText = (TextView) findViewById(R.id.textView_chgAnsQuest);
		
		toolbarLayout = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		toolLeftBtn = (Button) findViewById(R.id.btn_toolLeft);
		toolRightBtn = (Button) findViewById(R.id.btn_toolRight);
		applyLocalizedTexts();
		
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		setMailBtn.setOnClickListener(this);
		getAuthBtn.setOnClickListener(this);
		verifyBtn.setOnClickListener(this);
		changeAnsQuestText.setOnClickListener(this);
		
		// The toolbar stays hidden unless bSetMail mode has bSecOk; bSetMail without bSecOk shows
		// the skip button instead.
		ViewUtil.setVisibility(toolbarLayout, View.GONE);
		toolLeftBtn.setOnClickListener(this);
		toolRightBtn.setOnClickListener(this);
		
		String btTitle = null;
		
		if (pwdObj.bSetSec) {
			if (pwdObj.bSetMail)  {
				/* 设置邮箱地址 */
				btTitle = StringRes.get("设置救援电子邮件");
				if (pwdObj.bSecOk) {
					ViewUtil.setVisibility(toolbarLayout, View.VISIBLE);
				} else {
					ViewUtil.setVisibility(titleRightBtn, View.VISIBLE);
				}
			}  else  {
				/* 验证邮箱地址 */
				btTitle = StringRes.get("验证您的身份");
			}
		} else {
			btTitle = StringRes.get("电子邮件验证");
		}
		
		ViewUtil.setText(titleText, btTitle);
		
		refreshEmailInfo();
		
		// Only 0xEE replies are registered here; they carry fresh security info that redraws the
		// email header.
		OmCmdCallback.SetCmdCallback(0xEE, true, 0, this);
		
		if(tmpMessage != null)
		{
			oFun.showMessage(this, null, tmpMessage);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters each reply code this activity handles and stops the timer so no tick touches
		// destroyed views.
		OmCmdCallback.SetCmdCallback(0xFC, false, 0, this);
		OmCmdCallback.SetCmdCallback(0xFE, false, 0, this);
		OmCmdCallback.SetCmdCallback(0xF8, false, 0, this);
		OmCmdCallback.SetCmdCallback(0xF4, false, 0, this);
		OmCmdCallback.SetCmdCallback(0xEE, false, 0, this);
		
		countdownTimer.stop();
		
	    super.onDestroy();
	}
	
	@Override
	public boolean onDialogDismissed(AlertDialog dlg) {
		// Returns true and forgets the handle only when the dismissed dialog is the pending one.
		if (pendingReq == dlg) {
			pendingReq = null;
		} else 
			return false;
		return true;
	}
	
	@Override
	public void onCmdReply(CmdEvent event) {
		int iCmd = event.cmd;
		int iErr = event.err;
		int hActErr = event.actErr;
		
		// Cleared when the pending handle's checkReply accepts this reply code.
		if (pendingReq != null && pendingReq.checkReply(iCmd, this)) pendingReq = null;

		// On success, reports the mail as sent and starts the 60-second lock.
		if (iCmd == 0xFC) {
			if (FgPwdObj.showSecReplyErrInfo(this, hActErr, iErr)) {
				oFun.showMessage(this, null, StringRes.get("电子邮件已经发出"));
				startCountdown();
			}
		} else if (iCmd == 0xFE || iCmd == 0xF8) {
			if (!FgPwdObj.showSecReplyErrInfo(this, hActErr, iErr)) return;
			// In bSetSec mode the flow switches to question setup with iMethod 0 and bSetSec
			// cleared; otherwise it goes on to the password reset. Either way this screen ends.
			if (iCmd == 0xFE) {
				if (pwdObj.bSetSec) {
					pwdObj.iMethod = 0;
					pwdObj.bSetSec = false;
					
					ViewUtil.startActivity(this, SecQuestSetActivity.class,
						ViewUtil.makeBundle("FgPwdObj", pwdObj)
					);
				} else {
					ViewUtil.startActivity(this, FgPwdResetActivity.class,
							ViewUtil.makeBundle("FgPwdObj", pwdObj)
					);
				}
				finish();
			} else {
				// Without bSecOk, a dialog whose OK ends the activity; with it, security info is
				// fetched again so the 0xEE reply redraws the header.
				if (pwdObj.bSecOk == false) {
					String btFinish = StringRes.get("完成设置");
					String btActionOk = StringRes.get("操作成功");
					
					oFun.showMessageWithAction(this, null, StringRes.format("%s\n%s", btActionOk, btFinish), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AnsSecMailActivity.this.onSetupDoneDialogOk(dialog, which);
							}
				});
				} else {
					JNIOmClient.SendGetUserSecInfo(null, pwdObj.idOldAns[0], pwdObj.idOldAns[1], pwdObj.idOldAns[2]);
					oFun.showTip(this, StringRes.get("操作成功"));
				}
			}
		} else if (iCmd == 0xF4) {
			if (!FgPwdObj.showSecReplyErrInfo(this, hActErr, iErr)) return;
			oFun.showMessage(this, null, StringRes.get("电子邮件已经发出"));
			
			JNIOmClient.SendGetUserSecInfo(null, pwdObj.idOldAns[0], pwdObj.idOldAns[1], pwdObj.idOldAns[2]);
			startCountdown();
		} else if (iCmd == 0xEE) {
			// Replies with an action error or no data are ignored; otherwise the stored info is
			// replaced and the header redrawn.
			if (hActErr != 0) return;
			GetUserSecInfo xSecInfo = (GetUserSecInfo)event.data;
			if (xSecInfo == null) return;
			pwdObj.userSecInfo = xSecInfo;
			refreshEmailInfo();
		}
	}
	
}
