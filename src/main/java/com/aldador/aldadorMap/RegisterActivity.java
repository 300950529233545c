/*
 * Runs a phone-number registration screen: the user fills in name, phone, password twice and an
 * SMS code, and the result is returned to the caller as a bundle. Button and focus handlers send
 * requests through JNIOmClient, and the replies come back asynchronously in onCommandResult, keyed
 * by command number after registration with OmCmdCallback. The OK button starts a chain:
 * word-filter check (652), then local validation in doFinalRegister, then either a name
 * availability query (16) or the bind request (446), whose success finishes the activity. A
 * one-second CountdownTimer drives the verify-code button countdown while codeReqTicks is nonzero.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

import java.util.regex.Pattern;

import ui.StatusBarUtil;

/**
 * Being a CmdCallbackListener, this activity receives every server reply it registers for in
 * onCommandResult, so registrations must be removed in onDestroy.
 */
public class RegisterActivity extends BaseActivity2
		implements
			View.OnClickListener,
			View.OnFocusChangeListener,
			DialogDismissListener,
			CmdCallbackListener, CountdownTimer.Callback {

	TextView titleLabel;
	TextView requiredHintLabel;
	TextView phoneLabel;
	TextView usernameLabel;
	TextView usernameHintLabel;
	TextView passwordLabel;
	TextView passwordCheckLabel;
	TextView verifyCodeLabel;
	Toolbar toolbar;
	EditText usernameEdit;
	EditText phoneEdit;
	EditText passwordEdit;
	EditText passwordCheckEdit;
	EditText verifyCodeEdit;
	Button verifyCodeButton;
	Button okButton;
	CheckBox agreeCheckBox;
	TextView privacyLink;
	TextView agreementLink;

	/**
	 * Snapshots of the form taken during validation and reply handling; RegisterNextPage returns
	 * these copies, not the live edit texts.
	 */
	String strPhoneNumber = "", strUserName = "", strPassword = "";
	/**
	 * Name suggested by the availability reply; null means no suggestion, and it is reset before
	 * each new availability query.
	 */
	String strNameEx = null;
	/**
	 * Parsed from the code field in doFinalRegister and sent again when a command-16 reply
	 * continues straight to the bind request.
	 */
	int reqVerCode;
	/**
	 * Countdown state for the verify-code button; zero means no countdown is running, so
	 * onTimerTick does nothing.
	 */
	int codeReqTicks;
	{
		// looked up once at construction; the result is not used
		StringRes.translate("使用手机号注册");
	}
	/**
	 * Tracks whether the name field has focus; the OK path uses it to decide whether an
	 * availability query must run before binding.
	 */
	boolean bUserNameIsFocus;
	/**
	 * Any nonzero value makes sendRegTel return at once.
	 */
	int regTelBusy = 0;
	CountdownTimer timer = new CountdownTimer(this);
	/**
	 * UserTelBindActivity.updateCountdown redraws the button and returns the next tick value,
	 * which is stored back so the countdown can advance or end.
	 */
	void updateCodeTime() {
		codeReqTicks = UserTelBindActivity.updateCountdown(codeReqTicks, verifyCodeButton);
	}
	void readIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			strPhoneNumber = bundle.getString("strPhoneNumber", "");
		}
	}
	void initStringRes() {
		ViewUtil.setText(titleLabel, StringRes.translate("注册"));
		ViewUtil.setText(requiredHintLabel, StringRes.translate("均为必填项"));
		ViewUtil.setText(phoneLabel, StringRes.translate("手机号"));
		ViewUtil.setText(usernameLabel, StringRes.translate("用户名"));
		ViewUtil.setText(usernameHintLabel, StringRes.translate("长度为5-30个字符"));
		ViewUtil.setText(passwordLabel, StringRes.translate("密码"));
		ViewUtil.setText(passwordCheckLabel, StringRes.translate("密码确认"));
		ViewUtil.setText(verifyCodeLabel, StringRes.translate("验证码"));
		usernameEdit.setHint(StringRes.format("%s*", StringRes.translate("用户名")));
		phoneEdit.setHint(StringRes.format("%s*", StringRes.translate("手机号")));
		passwordEdit.setHint(StringRes.format("%s*", StringRes.translate("密码")));
		passwordCheckEdit.setHint(StringRes.format("%s*", StringRes.translate("密码确认")));
		verifyCodeEdit.setHint(StringRes.translate("验证码"));

		ViewUtil.setText(privacyLink, StringRes.format("《%s》", StringRes.translate("隐私政策")));
		ViewUtil.setText(agreementLink, StringRes.format("《%s》", StringRes.translate("用户服务协议")));
		ViewUtil.setText(agreeCheckBox, StringRes.translate("我已阅读并接受"));
		ViewUtil.setText(verifyCodeButton, StringRes.translate("获取验证码"));

		ViewUtil.setText(okButton, StringRes.translate("完成"));
	}
	/**
	 * Skips the query when the name is null or its byte length from StringUtil.toBytes is outside
	 * the allowed range; otherwise clears the old suggestion and asks the server, whose reply
	 * arrives as command 16.
	 */
	void checkUserNameConflict() {
		byte [] abName = StringUtil.toBytes(ViewUtil.getText(usernameEdit));
		if (abName == null) {
			return;
		}
		int nLen = abName.length;
		int nMinLen = JNIODef.MIN_LEN_USER_NAME;
		int nMaxLen = JNIODef.MAX_LEN_USER_NAME;
		if (nLen < nMinLen
				|| nLen > nMaxLen) {
			return;
		}
		strNameEx = null;
		// The listener is registered before sending so the reply cannot arrive unhandled.
		OmCmdCallback.SetCmdCallback(16, true, 15, this);
		JNIOmClient.SendCmdByte(15, 0, abName);
	}
	
	/**
	 * Returns the collected form values plus whether security setup should follow, and ends the
	 * activity through ViewUtil.finishWithResult.
	 */
	void RegisterNextPage(boolean bSecure) {
		Bundle bundle = new Bundle();
		bundle.putString("strUserName", strUserName);
		bundle.putString("strPhoneNumber", strPhoneNumber);
		bundle.putString("strPassword", strPassword);
		bundle.putBoolean("bSetSecure", bSecure);
		ViewUtil.finishWithResult(this,bundle);
	}
	private void onSetSecureNowClick(DialogInterface dialog,int which)
	{
		RegisterNextPage(true);
	}
	private void onSetSecureLaterClick(DialogInterface dialog,int which)
	{
		RegisterNextPage(false);
	}
	private void onUseSuggestedNameClick(String newText, DialogInterface dialog,int which)
	{
		ViewUtil.setText(usernameEdit, newText);
	}
	/**
	 * Builds the T-prefixed name only for a stored number of at least 5 bytes that IsTelNumber
	 * accepts; for example, an accepted stored number 12345 becomes T12345, otherwise the field is
	 * left unchanged.
	 */
	private void onUsePhoneAsNameClick(DialogInterface dialog,int which)
	{
		if (!strPhoneNumber.isEmpty())
		{
			byte []abPhone = StringUtil.toBytes(strPhoneNumber);
			if (abPhone.length >= 5 && JNIOMapLib.IsTelNumber(abPhone))
			{
				ViewUtil.setText(usernameEdit, StringRes.format("T%s", strPhoneNumber));
			}
		}
	}
	/**
	 * Runs 150 ms after a code request; if the client is still not connected it alerts and
	 * re-enables the button that sendRegTel disabled, so the user can retry.
	 */
	private void OnReqVerCodeTimeout()
	{
		if( !JNIOmClient.IsConnect() ){
			oFun.showAlert(this, null, StringRes.translate("网络异常,请检查网络是否正常"));
			ViewUtil.setEnabled(verifyCodeButton, true);
		}
	}
	/**
	 * Warns only when both fields are non-empty and differ, so leaving a field blank never raises
	 * the tip.
	 */
	private void checkPasswordsMatch()
	{
		String password = ViewUtil.getText(passwordEdit);
		String passwordCheck = ViewUtil.getText(passwordCheckEdit);
		if(0 != password.length() && 0 != passwordCheck.length() && !passwordCheck.equals(password))
		{
			oFun.showTip(this, StringRes.translate("两次密码输入不一致"));
		}
	}
	private void checkPasswordsMatch2()
	{
		String password = ViewUtil.getText(passwordEdit);
		String passwordCheck = ViewUtil.getText(passwordCheckEdit);
		if(0 != password.length() && 0 != passwordCheck.length() && !password.equals(passwordCheck))
		{
			oFun.showTip(this, StringRes.translate("两次密码输入不一致"));
		}
	}
	private void toolbar_click(View v)
	{
		finish();
	}
	void initToolbarAndListeners() {
		// Each password field re-checks the match when it loses focus, giving early feedback
		// before doFinalRegister checks the same rule again.
		passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				checkPasswordsMatch();
			}
		});
		passwordCheckEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				checkPasswordsMatch2();
			}
		});
		toolbar.setNavigationOnClickListener((View v)->{
			toolbar_click(v);
		});
		// The name field uses this class's onFocusChange, which validates the name and starts an
		// availability query.
		usernameEdit.setOnFocusChangeListener(this);
		verifyCodeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		privacyLink.setOnClickListener(this);
		agreementLink.setOnClickListener(this);
	}
	/**
	 * A phone number passed in the intent pre-fills the phone field; readIntent must therefore run
	 * first.
	 */
	void applyPhoneNumberAndRegHint() {
		if (!strPhoneNumber.isEmpty()) {
			ViewUtil.setText(phoneEdit, strPhoneNumber);
		}
		if (JNIOCommon.GetGIntL() == 1) {
			regTelBusy = 0;
		}
		// Ticks every second after a one-second delay; onDestroy cancels it.
		timer.start(1000L, 1000L);
	}
	/**
	 * Only the word-filter (652) and code-request (444) replies are registered up front; 16 and
	 * 446 are registered just before their requests are sent.
	 */
	void registerCallbacks() {
		OmCmdCallback.SetCmdCallback(652, true, 0, this);
		OmCmdCallback.SetCmdCallback(444, true, 0, this);
	}
	/**
	 * Removes every command listener this activity may have added, including the ones added on
	 * demand, so no reply reaches a destroyed activity.
	 */
	private void unregisterCallbacks() {
		OmCmdCallback.SetCmdCallback(652, false, 0, this);
		OmCmdCallback.SetCmdCallback(16, false, 0, this);
		OmCmdCallback.SetCmdCallback(12, false, 0, this);
		OmCmdCallback.SetCmdCallback(444, false, 0, this);
		OmCmdCallback.SetCmdCallback(446, false, 0, this);
	}
	/**
	 * The views must be looked up before initStringRes and the listener setup, because both use
	 * the view fields directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.applyStatusBar(this, false);
		setTitle(StringRes.translate("注册"));
		setContentView(R.layout.register);
		readIntent();
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		usernameEdit = (EditText)findViewById(R.id.edit_username);
		phoneEdit = (EditText)findViewById(R.id.edit_PhoneNumber);
		verifyCodeEdit = (EditText)findViewById(R.id.edit_VerCode);
		passwordEdit = (EditText)findViewById(R.id.edit_password);
		passwordCheckEdit = (EditText)findViewById(R.id.edit_passwordCheck);
		verifyCodeButton = (Button)findViewById(R.id.btn_verifyCode);
		okButton = (Button)findViewById(R.id.btn_ok);
		agreeCheckBox = (CheckBox)findViewById(R.id.check_editMode);
		titleLabel = (TextView)findViewById(R.id.text_register);
		requiredHintLabel = (TextView)findViewById(R.id.text_register_tip);
		phoneLabel = (TextView)findViewById(R.id.text_phone);
		usernameLabel = (TextView)findViewById(R.id.text_username);
		usernameHintLabel = (TextView)findViewById(R.id.text_username_tip);
		passwordLabel = (TextView)findViewById(R.id.textView_password);
		passwordCheckLabel = (TextView)findViewById(R.id.textView_password2);
		verifyCodeLabel = (TextView)findViewById(R.id.text_sn);
		privacyLink = (TextView)findViewById(R.id.textView_pri);
		agreementLink = (TextView)findViewById(R.id.textView_user_srv);
		initStringRes();
		initToolbarAndListeners();
		applyPhoneNumberAndRegHint();
		registerCallbacks();
	}
	
	/**
	 * Listeners and the timer are stopped before the base class tears down, so no callback or tick
	 * arrives afterwards.
	 */
	@Override
	protected void onDestroy() {	
		unregisterCallbacks();
		timer.cancel();
		super.onDestroy();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	
	private void onInvalidNameDialogClick(DialogInterface dialog,int which)
	{
		oFun.focusEdit(this, usernameEdit);
	}
	private void onAllDigitsNameDialogClick(DialogInterface dialog,int which)
	{
		oFun.focusEdit(this, usernameEdit);
	}
	/**
	 * On losing focus the name is checked in order for invalid characters, for being all digits,
	 * then for length; each failure shows a dialog that returns focus to the field and stops
	 * before the availability query.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == usernameEdit) {
			if(!hasFocus) {
				String strName = ViewUtil.getText(usernameEdit);
				byte[] abName = StringUtil.toBytes(strName);
				if (abName == null) {
					return;
				}
				String strInvaid = JNIOMapLib.IsRegNameInvalid(abName);
				if (strInvaid != null)
				{
					oFun.showAlertWithButton(this, null, StringRes.format("%s%s", StringRes.translate("用户名不能含有非法字符"), strInvaid), (dialog, which)->{
						onInvalidNameDialogClick(dialog, which);
					}, StringRes.translate("确定"));
					return;
				}
				if (!strName.isEmpty() && JNIOMapLib.IsAllNumber(abName)) {
					oFun.showAlertWithButton(this, null, StringRes.translate("用户名不能全部是数字"), (dialog, which)->{
						onAllDigitsNameDialogClick(dialog, which);
					}, StringRes.translate("确定"));
					return;
				}
				int nLen = abName.length;
				int nMinLen = JNIODef.MIN_LEN_USER_NAME;
				int nMaxLen = JNIODef.MAX_LEN_USER_NAME;
				if (nLen < nMinLen
						|| nLen > nMaxLen) {
					return;
				}
				strNameEx = null;
				OmCmdCallback.SetCmdCallback(16, true, 15, this);
				JNIOmClient.SendCmdByte(15, 0, abName);
			}
			// Updated after the checks, so the flag reflects the new focus state by the time a
			// later reply or OK click reads it.
			bUserNameIsFocus = hasFocus;
		}
	}
	/**
	 * Guards in order: busy flag, network availability, then the phone must be at least 5 bytes
	 * and pass IsTelNumber; only then is the code requested, with the server reply arriving as
	 * command 444.
	 */
	void sendRegTel() {
		if(regTelBusy != 0){
			return;
		}
		if (!oFun.isNetworkAvailable(this)) {
			oFun.showAlert(this, null, StringRes.translate("网络异常,请检查网络是否正常"));
			return;
		}
		String strPhoneNum = ViewUtil.getText(phoneEdit);

		byte[] abPhone = StringUtil.toBytes(strPhoneNum);
		if (abPhone.length < 5 || !JNIOMapLib.IsTelNumber(abPhone)) {
			oFun.showTip(this, StringRes.translate("手机号非法或者长度不对"));
			return;
		}
		// Disabled to stop repeated requests; it is re-enabled by the 444 reply or by the 150 ms
		// connection check.
		ViewUtil.setEnabled(verifyCodeButton, false);
		JNIOmClient.SendUserBindTel(strPhoneNum, 3, 0L);
		// A Handler created on the UI thread posts the connection check back to that same thread.
		Handler handler = new Handler();
		handler.postDelayed(()->{
			OnReqVerCodeTimeout();
		}, 150L);
	}
	/**
	 * The page enum's ordinal selects which web link the client returns, and that link is opened.
	 */
	void OpenAgrUrl(oFun.PageId page) {
		String strLink;
		strLink = StringUtil.fromBytes(JNIOmClient.GetPageWebLink(page.ordinal()));
		oFun.openUrl(this, strLink);
	}
	/**
	 * OK does not register directly: it normalizes and stores the name, then sends a word-filter
	 * check whose 652 reply calls doFinalRegister.
	 */
	@Override
	public void onClick(View v) {
		if (v == okButton) {
			String strName = ViewUtil.getText(usernameEdit);
			strName = oFun.normalizeText(strName);
			strUserName = strName;
			byte[] abName = StringUtil.toBytes(strName);
			if (abName == null) {
				return;
			}
			JNIOmClient.SendWordFilterCheck(abName);
		}
		else if (v == verifyCodeButton) {
			sendRegTel();
		}
		else if (v == privacyLink) {
			OpenAgrUrl(oFun.PageId.Privacy);
		}
		else if (v == agreementLink) {
			OpenAgrUrl(oFun.PageId.Agreement);
		}
	}
	
	@Override
    public void onTimerTick(CountdownTimer timer) {
        if (codeReqTicks != 0) {
            updateCodeTime();
        }
    }
	/**
	 * Offers the server's suggestion: the first button puts the suggested name into the field, the
	 * second swaps in the T-prefixed phone number.
	 */
	void showContinueRegDialog(String strName) {
		String strMsg = StringRes.format("%s。\n%s",
				StringRes.formatArgs(StringRes.translate("用户名[%1]已被占用, 建议改用[%2]"), strUserName, strName),
				StringRes.formatArgs(StringRes.translate("若使用[%1],注册时将使用(T+手机号码)作为用户名"), strUserName));
		DialogInterface.OnClickListener revertCb = (dialog, which) -> {
			onUseSuggestedNameClick(strName, dialog, which);
		};
		oFun.showConfirm(this, null, strMsg, revertCb, StringRes.translate("是"), (dialog, which) -> {
			onUsePhoneAsNameClick(dialog, which);
		}, StringRes.translate("否"));
	}

	void launchSetSecureDialog() {
		oFun.showConfirm(this, null, StringRes.translate("恭喜您, 已注册成功, 您要现在设置账户安全信息吗？"), (dialog, which) -> {
			onSetSecureNowClick(dialog, which);
		}, null, (dialog, which) -> {
			onSetSecureLaterClick(dialog, which);
		}, null);
	}
	/**
	 * Clearing reqDialog lets a later step show a new progress dialog; returning true accepts the
	 * dismissal.
	 */
	@Override
    public boolean onProgressDialogDismissed(AlertDialog dialog) {
        if (reqDialog == dialog) {
            reqDialog = null;
        }
        return true;
    }
	
	ProgressHandle reqDialog = null;
	/**
	 * The progress dialog gets the first look at every reply; if it reports the reply as its own,
	 * the reference is dropped before the command-specific handling below.
	 */
	@Override
	public void onCommandResult(CmdEvent event) {
		int nCmd = event.cmd;
		int error = event.netError;
		int nRes = event.result;

		if (reqDialog != null && reqDialog.handleResult(nCmd, this)) {
			reqDialog = null;
		}
		switch (nCmd) {
		case 444: { // verification code request result
			boolean bKeepCountdown = false;
			String strMsg;
			if (nRes == 0) {
				strMsg = StringRes.translate("服务器已将验证码发到您的手机上，请收到后输入验证码验证（若1分钟内未收到可再次申请验证码）");
				bKeepCountdown = true;
			} else {
				strMsg = JNIOMultiLang.GetReqTelSnText(nRes);
			}
			oFun.showAlert(this, null, strMsg);
			// A successful reply or a result of -4 starts the countdown from JNIOCommon.htime();
			// any other failure re-enables the button at once.
			if (!bKeepCountdown && nRes != -4) {
				ViewUtil.setEnabled(verifyCodeButton, true);
			} else {
				codeReqTicks = JNIOCommon.htime();
				updateCodeTime();
			}
		} break;
		case 652: { // word filter result for the user name
			if (nRes == 0) {
				doFinalRegister();
			} else {
				oFun.showTip(this, error != 0? StringRes.translate("网络超时"):StringRes.translate("用户名含有敏感词不合规"));
			}
		} break;
		case 16: { // user name availability result
			if (error != 0) {
				oFun.showTip(this, StringRes.translate("网络超时"));
				break;
			}			
			String strName = StringUtil.fromBytes((byte[])event.data);
			if (strName == null
				|| strName.isEmpty()
				|| nRes != 0) {
				// Empty name or nonzero result: the reply is ignored unless the name field still
				// has focus, and a result of 1 in that state continues straight to the bind
				// request with the values saved by doFinalRegister.
				if (!bUserNameIsFocus) {
					break;
				}
				if (nRes == 1) {
					// username is focus
					JNIOmClient.SendUserBindTelSn(strPhoneNumber, reqVerCode, strPassword, strUserName);
					OmCmdCallback.SetCmdCallback(446, true, 15, this);
					// Only one progress dialog is shown even if several replies lead here.
					if (reqDialog == null) {
						reqDialog = oFun.showProgress(this, StringRes.translate("正在注册，请稍候 ..."), 446, null, true);
					}
				}
				break;
			}
			// A suggested name came back, so the current field values are saved and the user is
			// asked whether to take the suggestion.
			strNameEx = strName;
			strUserName = ViewUtil.getText(usernameEdit);
			strPhoneNumber = ViewUtil.getText(phoneEdit);
			showContinueRegDialog(strName);
		} break;
		case 12: { // register result
			if (error != 0) {
				oFun.showTip(this, StringRes.translate("注册超时"));
				break;
			}
			// A negative result means the name is taken; the message adds the suggestion from the
			// last availability reply when one was stored.
			if (nRes < 0) {
				String strFmt;
				strFmt = StringRes.translate("该用户名已被使用");
				oFun.showAlert(this, null, strNameEx != null ? (strFmt.concat(", ") + StringRes.formatArgs(StringRes.translate("推荐您使用'%1'"), strNameEx)) : strFmt);
				break;
			}
			launchSetSecureDialog();
			
		} break;
		case 446: { // phone binding with verification code result
			if (nRes == 0) {
				oFun.showAlertThen(this, null, StringRes.translate("注册成功"), (dialog, which)->{
					onRegisterSuccessClick(dialog, which);
				});
			} else {
				oFun.showTip(this, JNIOMultiLang.GetBindTelText(nRes));
			}
		} break;
		}
	}
	private void onRegisterSuccessClick(DialogInterface dialog,int which)
	{
		RegisterNextPage(false);
	}

	/**
	 * Runs after the word filter accepts the name; checks in order the agreement box, the phone,
	 * then (only if the name byte length is in range) all-digit name, invalid characters, empty
	 * password, password match and a six-digit code, stopping at the first failure with a tip.
	 */
	void doFinalRegister() {
		if (!agreeCheckBox.isChecked()) {
			oFun.showTip(this, StringRes.translate("请先同意服务条款"));
			return;
		}
		strUserName = ViewUtil.getText(usernameEdit);
		strPhoneNumber = ViewUtil.getText(phoneEdit);
		strPassword = ViewUtil.getText(passwordEdit);
		String strCPw = ViewUtil.getText(passwordCheckEdit);
		String strCode1 = ViewUtil.getText(verifyCodeEdit);

		byte[] abName = StringUtil.toBytes(strUserName);
		byte[] abPhone = StringUtil.toBytes(strPhoneNumber);
		byte[] abPass = StringUtil.toBytes(strPassword);
		byte[] abCode = StringUtil.toBytes(strCode1);
		// Conversion failure for name or password aborts silently.
		if (abName == null || abPass == null)
			return;
		int nNameLen = abName.length;
		int nPhoneLen = abPhone.length;
		int nMinLen = JNIODef.MIN_LEN_USER_NAME;
		int nMaxLen = JNIODef.MAX_LEN_USER_NAME;
		if (nPhoneLen < 5 || !JNIOMapLib.IsTelNumber(abPhone)) {
			oFun.showTip(this, StringRes.translate("手机号非法或者长度不对"));
			return;
		}
		if (nNameLen >= nMinLen
				&& nNameLen <= nMaxLen)
		{
			if (JNIOMapLib.IsAllNumber(abName))
			{
				oFun.showTip(this, StringRes.translate("用户名不能全部是数字"));
				return;
			}
			String strInvaid = JNIOMapLib.IsRegNameInvalid(abName);
			if (strInvaid != null)
			{
				oFun.showTip(this, StringRes.format("%s%s", StringRes.translate("用户名不能含有非法字符"), strInvaid));
				return;
			}
			if (strPassword.isEmpty()) {
				oFun.showTip(this, StringRes.translate("密码不能为空"));
				return;
			}
			if (!strPassword.equals(strCPw)) {
				oFun.showTip(this, StringRes.translate("两次密码输入不一致"));
				return;
			}
			// matches() needs the whole string to be six digits: 123456 passes, 12345 and 1234567
			// fail.
			boolean isNum = Pattern.compile("\\d{6}").matcher(strCode1).matches();
			reqVerCode = JNIOCommon.batoi(abCode);
			if (!isNum) {
				oFun.showTip(this, StringRes.translate("验证码必须是6位数字"));
				return;
			}
			// If the name field still has focus its blur check never ran, so an availability query
			// (command 16) runs instead and its reply decides whether binding proceeds.
			if (bUserNameIsFocus) {
				checkUserNameConflict();
				return;
			}
			// The 446 listener is added right after the request is sent, and the progress dialog
			// is tied to command 446 so the reply can close it.
			JNIOmClient.SendUserBindTelSn(strPhoneNumber, reqVerCode, strPassword, strUserName);
			OmCmdCallback.SetCmdCallback(446, true, 15, this);
			reqDialog = oFun.showProgress(this, StringRes.translate("正在注册，请稍候 ..."), 446, null, true);
			return;
		}
		// Reached only when the name length is out of range; for a 3-byte name the tip lists the
		// minimum, the maximum and the current length 3, each with its plural form.
		String toShow = StringRes.formatArgs("%1,%2,%3",
				StringRes.formatArgs(StringRes.pluralForm("用户名至少%1个字符", nMinLen), nMinLen),
				StringRes.formatArgs(StringRes.pluralForm("最多%1个字符", nMaxLen), nMaxLen),
				StringRes.formatArgs(StringRes.pluralForm("当前为%1个字符", nNameLen), nNameLen));
		oFun.showTip(RegisterActivity.this, toShow);
	}
}
