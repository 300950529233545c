/*
 * Final step of password reset. It reads a FgPwdObj from the intent, takes the new password twice,
 * and sends the reset request that pwdObj.iMethod selects: 0 email, 1 security question, 2 phone
 * with an SMS code. Phone mode also requests codes, listens for command 444, and runs a one-second
 * CountdownTimer that refreshes the code button through remainSeconds. Each reset request keeps
 * its progress dialog in pendingRequest. onCmdReply clears it, reports the result, and on success
 * shows an alert whose button finishes the activity. Every handler reads pwdObj, so onCreate
 * finishes early when initBundleData fails.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

import java.util.regex.Pattern;

public class FgPwdResetActivity extends BaseActivity2 
	implements android.view.View.OnClickListener,CmdCallbackListener,DialogDismissListener,CountdownTimer.Callback
{
	TextView titleText;
    Button titleLeftButton;
    Button titleRightButton;
    EditText newPwdEdit;
    EditText confirmPwdEdit;
    EditText snEdit;
    Button verifyCodeButton;
    
    /**
     * Countdown value passed to UserTelBindActivity.updateCountdown, which returns the next value.
     * While it is 0, onTick skips the update.
     */
    int remainSeconds;
    
    FgPwdObj pwdObj=null;
    /**
     * Created with this activity as callback. It is started only in phone mode but stopped in
     * onDestroy in every mode.
     */
    CountdownTimer countdownTimer = new CountdownTimer(this);
    /**
     * Progress dialog of the reset request in flight, or null.
     */
    ProgressHandle pendingRequest=null;

	/** 邮件或安全问题方式重置成功后提示框的回调：关闭提示框并结束 Activity。 */
	private void onResetDoneConfirm(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// Both success paths call BitmapUtil.onPasswordReset before finishing.
		BitmapUtil.onPasswordReset();
		finish();
	}

	/** 手机验证方式重置成功后提示框的回调：关闭提示框并结束 Activity。 */
	private void onResetDoneDismiss(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		BitmapUtil.onPasswordReset();
		finish();
	}

	
	void updateCountdownText()
	{
		remainSeconds = UserTelBindActivity.updateCountdown( remainSeconds, verifyCodeButton );
	}
	
    boolean initBundleData()
    {
    	Bundle bundle = getIntent().getExtras();
    	
    	if ( bundle==null )
    	{
    		LogUtil.error( this, "InitBundleData bundle == null" );
    		return false;
    	}
    	
    	// Expects the FgPwdObj built by the previous screen under the key FgPwdObj. A missing
    	// bundle or object logs an error and returns false, so onCreate finishes.
    	pwdObj = StringUtil.getSerializable( bundle, "FgPwdObj", FgPwdObj.class );
    	if ( pwdObj == null )
    	{
    		LogUtil.error( this, "InitBundleData fgPwdObj == null" );
    		return false;
    	}
    	return true;
    }
    
	void setTexts()
	{
		ViewUtil.setText( titleText, StringRes.localize("重设密码") );
		ViewUtil.setText( titleRightButton, StringRes.localize("确定") );
		ViewUtil.setText( verifyCodeButton, StringRes.localize("获取验证码") );
		newPwdEdit.setHint( StringRes.localize("新密码") );
		confirmPwdEdit.setHint( StringRes.localize("确认密码") );
		snEdit.setHint( StringRes.localize("验证码") );
	}
	
	@Override
	public void onTick( CountdownTimer timer )
	{
		// Nothing is refreshed until a countdown has been started from a 444 reply.
		if ( remainSeconds == 0 )
		{
			return;
		}
		updateCountdownText();
	}

	@Override
	public void onClick(View v) 
	{
		if ( v == titleLeftButton )
		{
			finish();
		}
		else if ( v == titleRightButton )
		{
			String strPwd1 = ViewUtil.getText(newPwdEdit);
			String strPwd2 = ViewUtil.getText(confirmPwdEdit);
			// The match check runs first, so two empty fields pass it and are caught by the empty
			// check next.
			if ( strPwd1.compareTo(strPwd2) != 0 )
			{
				oFun.showTip( this, StringRes.localize("两次密码输入不一致") );
				return;
			}
			if ( strPwd1.isEmpty() )
			{
				oFun.showTip( this, StringRes.localize("密码不能为空") );
				return;
			}
			if ( pwdObj.iMethod == 2 )
			{
				String strTel = pwdObj.strTel;
				String strSn = ViewUtil.getText(snEdit);
				byte []bTel = StringUtil.toBytes( strTel );
				if ( bTel.length<5 || !JNIOMapLib.IsTelNumber(bTel) )
				{
					oFun.showTip( this, StringRes.localize("手机号非法或者长度不对") );
					return;
				}
				// The code must be exactly six digits. For example, 012345 passes, while 12345 or
				// 12a456 fail.
				Pattern pattern = Pattern.compile( "\\d{6}" );
				java.util.regex.Matcher matcher;
				matcher = pattern.matcher(strSn);
				int iSN = JNIOCommon.batoi( StringUtil.toBytes( strSn ) );
				if ( !matcher.matches() )
				{
					oFun.showTip( this, StringRes.localize("验证码必须是6位数字") );
					return;
				}
				// Number, code and new password go in one request, whose reply is command 446.
				JNIOmClient.SendUserBindTelSn(strTel, iSN, strPwd1, null);
				pendingRequest = oFun.showProgress( this, 446, null, true );
			}
			else
			{
				byte[] bPwd1 = StringUtil.toBytes( strPwd1 );
				byte[] bMail = StringUtil.toBytes( pwdObj.strMail );
				byte[] bName = StringUtil.toBytes( pwdObj.strUserName );
				// Non-phone modes need non-empty password and user name bytes. Email mode also
				// needs the mail address, otherwise a generic error tip is shown.
				if ( StringUtil.byteStrLen(bPwd1) == 0
						|| StringUtil.byteStrLen(bName) == 0 )
				{
					oFun.showTip( this, StringRes.localize("未知错误") );
					return;
				}
				if ( pwdObj.iMethod == 0 && StringUtil.byteStrLen(bMail) == 0 )
				{
					oFun.showTip( this, StringRes.localize("未知错误") );
					return;
				}
				if ( pwdObj.iMethod == 0 )
				{
					// iAuthCode comes from the email step that built pwdObj.
					JNIOmClient.SendEmailVerifyResetPwd(bName, bMail, pwdObj.iAuthCode, bPwd1);
					pendingRequest = oFun.showProgress( this, 248, null, true );
				}
				else if ( pwdObj.iMethod == 1 )
				{
					long[] idOldAns = pwdObj.idOldAns;
					int iNewBirth= pwdObj.iNewBirth;
					// idOldAns must hold at least three answer IDs. These and iNewBirth all come
					// from the previous screen.
					JNIOmClient.SendResetPwdBySecQuestion(bName, idOldAns[0], idOldAns[1], idOldAns[2], iNewBirth, bPwd1);
					pendingRequest = oFun.showProgress( this, 246, null, true );
				}
			}
		}
		else if ( v == verifyCodeButton )
		{
			String strTel = pwdObj.strTel;
			byte []bTel = StringUtil.toBytes( strTel );
			if ( bTel.length<5 || !JNIOMapLib.IsTelNumber(bTel) )
			{
				oFun.showTip( this, StringRes.localize("手机号非法或者长度不对") );
				return;
			}
			// The button stays disabled until reply 444 decides whether it is re-enabled or the
			// countdown starts.
			ViewUtil.setEnabled( verifyCodeButton, false );
			JNIOmClient.SendUserBindTel(strTel,4,pwdObj.idUser);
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
        
        if ( !initBundleData() )
        {
        	finish();
        	return ;
        }
        
		setContentView( R.layout.fg_pwd_reset );
		titleText = (TextView)findViewById(R.id.textView_tTitle);
		titleLeftButton = (Button)findViewById(R.id.btn_titleLeft);
		titleRightButton = (Button)findViewById(R.id.btn_titleRight);
		newPwdEdit = (EditText)findViewById(R.id.edit_pwd1);
		confirmPwdEdit = (EditText)findViewById(R.id.edit_pwd2);
		snEdit = (EditText)findViewById(R.id.edit_sn);
		verifyCodeButton = (Button)findViewById(R.id.btn_verifyCode);
		
		setTexts();
		ViewUtil.setVisibility( titleRightButton, 0 );

		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		
		// Only phone mode listens for 444 and runs the timer. Other modes hide the code field and
		// its button.
		if ( pwdObj.iMethod == 2 )
		{
			OmCmdCallback.SetCmdCallback( 444, true, 0, this );//注册回调处理
			countdownTimer.start( 1000, 1000 );
		}
		else
		{
			ViewUtil.setVisibility( snEdit, View.GONE );
			ViewUtil.setVisibility( verifyCodeButton, View.GONE );
		}
    }
    
	@Override
	protected void onDestroy()
	{
		// Unregisters and stops the timer in every mode, even when phone mode never registered.
		OmCmdCallback.SetCmdCallback( 444, false, 0, this );//注销回调处理
		countdownTimer.stop();
		super.onDestroy();
	}

	@Override
	public boolean onDialogDismissed( AlertDialog dialog )
	{
		if ( pendingRequest == dialog )
		{
			pendingRequest = null;
			// Returns true only when the dismissed dialog is the pending progress dialog.
			return true;
		}
		return false;
	}

	@Override
	public void onCmdReply( CmdEvent evt )
	{
		int ulCmd = evt.cmd;
		int nLvl = evt.param;
		int ulResult = evt.ret;

		if ( pendingRequest != null && pendingRequest.matchReply( ulCmd, this ) )
			pendingRequest = null;

		if ( ulCmd == 248
				|| ulCmd == 246 )
		{
			String strText = "";

			// On false the method stops, and only a true result leads to the success alert.
			if ( !FgPwdObj.showSecReplyErrInfo(this, ulResult, nLvl) )
				return ;

			strText = StringRes.localize("密码重置成功");
			oFun.showAlertThen( this, null, strText, (dialog,which) -> onResetDoneConfirm(dialog,which));
		}
		else if ( ulCmd == 444 )
		{
			boolean bOk = false;
			String strText;
			if ( nLvl == 0 )
			{
				strText = StringRes.localize("服务器已将验证码发到您的手机上，请收到后输入验证码验证（若1分钟内未收到可再次申请验证码）");
				bOk = true;
			}
			else
			{
				strText = JNIOMultiLang.GetReqTelSnText( nLvl );
			}
			oFun.showAlert( this, null, strText );

			// Success (nLvl 0) and -4 both start the countdown from JNIOCommon.htime(). Any other
			// failure re-enables the button so a new code can be requested.
			if ( !bOk && nLvl != -4 )
				ViewUtil.setEnabled( verifyCodeButton, true );
			else
			{
				remainSeconds= JNIOCommon.htime();
				updateCountdownText();
			}
		}
		else if ( ulCmd == 446 )
		{
			String strText;
			if( nLvl == 0 )
			{
				strText = StringRes.localize("密码重置成功");
				oFun.showAlertThen( this, null, strText, (dialog,which) -> onResetDoneDismiss(dialog,which));
				return ;
			}
			else
			{
				strText = JNIOMultiLang.GetBindTelText( nLvl );
			}
			oFun.showTip( this, strText );
		}
	}
}
