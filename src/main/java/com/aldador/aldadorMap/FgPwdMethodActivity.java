/*
 * Lets the user choose a password-recovery method (email, security question or phone), checks the
 * entered name, ID or phone number, and sends the matching lookup request through JNIOmClient.
 * onCreate registers callbacks for commands 238 and 18, and onDestroy removes them. onClick sends
 * the request and keeps its progress dialog in pendingRequest, which onCmdReply or
 * onDialogDismissed clear. verifyMethod drives the hints, the input checks and the branch taken in
 * onCmdReply. If the method is changed between sending and the reply, the reply is handled under
 * the new method.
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

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

public class FgPwdMethodActivity extends BaseActivity2
		implements android.view.View.OnClickListener,CmdCallbackListener,DialogDismissListener
{
	TextView titleText;
	Button titleLeftButton;
	Button titleRightButton;
	TextView enterNameText;
	EditText userNameEdit;
	TextView methodText;
	Button methodButton;
	
	/**
	 * The array index is verifyMethod: 0 email, 1 security question, 2 phone. refreshHints,
	 * onClick and onCmdReply all branch on these same indices.
	 */
	String []verifyMethods=new String[] { StringRes.localize("电子邮件验证"), StringRes.localize("回答安全提示问题"), StringRes.localize("手机验证") };
	/**
	 * Starts at 2, so the screen opens in phone mode. refreshHints in onCreate replaces the user
	 * name hints that initViews sets.
	 */
	int verifyMethod=2;

	/**
	 * Progress dialog of the request in flight, or null when none is outstanding.
	 */
	ProgressHandle pendingRequest=null;

	/**
	 * 验证方式选择对话框的回调：更新 verifyMethod 并刷新提示 UI。
	 */
	private void onMethodChosen(DialogInterface dialog, int which)
	{
		// which is the index picked in verifyMethods, so it maps straight onto the 0/1/2 method
		// codes.
		verifyMethod = which;
		refreshHints();
		dialog.dismiss();
	}

	/** 根据选定的 verifyMethod 刷新提示文字与输入框 hint。 */
	private void refreshHints()
	{
		if ( verifyMethod == 0 )
		{
			ViewUtil.setText( enterNameText, StringRes.localize("输入您的用户名/ID") );
			userNameEdit.setHint( StringRes.format("%s/ID", StringRes.localize("用户名")) );
		}
		else if ( verifyMethod == 2 )
		{
			ViewUtil.setText( enterNameText, StringRes.localize("请输入手机号") );
			userNameEdit.setHint( StringRes.localize("手机号") );
		}
		else if ( verifyMethod == 1 )
		{
			ViewUtil.setText( enterNameText, StringRes.localize("输入您的用户名") );
			userNameEdit.setHint( StringRes.localize("用户名") );
		}
		// The method button always shows the name of the current method.
		ViewUtil.setText( methodButton, verifyMethods[verifyMethod] );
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
			String strName;
			strName = ViewUtil.getText(userNameEdit);
			// Empty input is rejected before any request. In phone mode the message names the
			// phone number instead of the user name.
			if ( strName.isEmpty() )
			{
				String strError = StringRes.localize("用户名不能为空");
				if ( verifyMethod == 2 )
					strError = StringRes.localize("手机号不能为空");
				oFun.showTip( this, strError );
				return;
			}
			if ( verifyMethod == 0 )
			{
				byte[] bName = StringUtil.toBytes(strName);
				// Email mode needs at least 5 bytes. A null conversion counts as length 0 and is
				// rejected here.
				if ( (bName!=null?bName.length:0) < 5 )
				{
					oFun.showTip( this, StringRes.format("%s/ID%s", StringRes.localize("用户名"),StringRes.localize("太短")) );
					return ;
				}
				if ( JNIOMapLib.IsNameInvalid(bName) )
				{
					oFun.showTip( this, StringRes.localize("含有不可用字符") );
					return ;
				}
				// Email mode sends the search with false and opens no progress dialog. Its reply
				// is handled under command 18 with verifyMethod 0.
				JNIOmClient.SendSrhFnd(bName, false);
			}
			else if ( verifyMethod == 1 )
			{
				byte[] bName = StringUtil.toBytes(strName);
				if ( bName == null )
					return;
				
				// The reply comes back as command 238 and carries a GetUserSecInfo object.
				JNIOmClient.SendGetUserSecInfo(bName, 0, 0, 0);
				pendingRequest = oFun.showProgress( this, 238, null, true );
			}
			else if ( verifyMethod == 2 )
			{
				byte[] bName = StringUtil.toBytes(strName);
				if ( bName.length<5 || !JNIOMapLib.IsTelNumber(bName) )
				{
					oFun.showAlert( this, null, StringRes.localize("手机号非法或者长度不对") );
					return;
				}
				// Phone mode searches by number (flag true) and waits on command 18 behind a
				// progress dialog.
				JNIOmClient.SendSrhFnd(bName, true);
				pendingRequest = oFun.showProgress( this, 18, null, true );
			}
		}
		else if ( v == methodButton )
		{
			DialogInterface.OnClickListener OkDo = (dialog,which) -> onMethodChosen(dialog,which);
			// The current method is preselected. Picking an item runs onMethodChosen, which also
			// closes the dialog.
			oFun.showSingleChoice( this, verifyMethods, StringRes.localize("验证方法"), 17, verifyMethod, OkDo, null);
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
		setContentView( R.layout.fg_pwd_method );
		titleText = (TextView)findViewById(R.id.textView_tTitle);
		titleLeftButton = (Button)findViewById(R.id.btn_titleLeft);
		titleRightButton = (Button)findViewById(R.id.btn_titleRight);
		enterNameText = (TextView)findViewById(R.id.textView_enterName);
		userNameEdit = (EditText)findViewById(R.id.edit_userName);
		methodText = (TextView)findViewById(R.id.textView_method);
		methodButton = (Button)findViewById(R.id.btn_method);
		initViews();  
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		methodButton.setOnClickListener(this);
		refreshHints();
		JNIOmClient.ReConnect();
		// Both registrations must be undone in onDestroy with the same codes and the flag false.
		OmCmdCallback.SetCmdCallback( 238, true, 0, this );//注册回调处理
		OmCmdCallback.SetCmdCallback( 18, true, 0, this );//注册回调处理
    }
    
	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallback( 238, false, 0, this );//注销回调处理
		OmCmdCallback.SetCmdCallback( 18, false, 0, this );//注销回调处理
		super.onDestroy();
	}

	@Override
	public boolean onDialogDismissed( AlertDialog dialog )
	{
		// Forgets the handle when its dialog closes, so a later reply does not match it. Always
		// returns false.
		if ( pendingRequest == dialog )
			pendingRequest = null;
		return false;
	}

	@Override
	public void onCmdReply( CmdEvent evt )
	{
		int ulCmd = evt.cmd;
		int nLvl = evt.param;
		int ulRet = evt.ret;
		long offset = evt.dataAddr;
		int bytes = evt.dataLen;

		// A reply that matches the pending handle clears it before the command-specific handling.
		if ( pendingRequest != null && pendingRequest.matchReply( ulCmd, this ) )
			pendingRequest = null;

		if ( ulCmd == 238 )
		{
			if( ulRet != 0 )
			{
				oFun.showAlert( this, null, StringRes.localize("从服务器获取信息超时") );
				return;
			}

			Object obj = evt.obj;
			if ( obj == null )
			{
				oFun.showAlert( this, null, StringRes.localize("从服务器获取信息失败") );
				return;
			}
			
			GetUserSecInfo userSecInfo;
			userSecInfo = (GetUserSecInfo)obj;
			// A value of 0 means no question is set, so this method cannot continue.
			if ( userSecInfo.bSetSecQuestion == 0 )
			{
				String strError = StringRes.localize("该用户未设置安全提示问题");
				strError += StringRes.format(",%s",StringRes.localize("无法通过该方式重置密码"));
				oFun.showAlert( this, null, strError );
				return;
			}
			// The name is read again from the edit box when the reply arrives, so any edits made
			// while waiting are what gets passed on.
			String strName = ViewUtil.getText(userNameEdit);
			FgPwdObj fgPwdObj = new FgPwdObj();
			fgPwdObj.strUserName = strName;
			fgPwdObj.iMethod = 1;
			fgPwdObj.userSecInfo = userSecInfo;
			Bundle bundle = ViewUtil.makeBundle( "FgPwdObj", fgPwdObj );
			ViewUtil.startActivity( this, AnsSecQuestActivity.class, bundle );
			finish();
		}
		else if ( ulCmd == 18 )
		{
			if ( ulRet != 0 )
			{
				oFun.showAlert( this, null, StringRes.localize("从服务器获取信息超时") );
				return;
			}
			
			// nLvl is the match count that the decoded array must equal. Zero or a negative value
			// means no user was found.
			if ( nLvl <= 0 )
			{
				String strError = StringRes.localize("用户名不存在");
				if ( verifyMethod == 2 )
					strError = StringRes.localize("用户不存在");
				oFun.showTip( this, strError );
				return;
			}
			FndInfo[] fndInfos;
			fndInfos = JNIODeco.decodeFndInfoArray( offset, bytes );
			// For example, nLvl 1 with one decoded entry passes. A null decode or a count mismatch
			// shows a tip and stops.
			if ( fndInfos == null || fndInfos.length != nLvl )
			{
				oFun.showTip( this, StringRes.localize("数据不一致") );
				return;
			}
			
			if ( verifyMethod == 0 )
			{
				// Only the first match is used, and its stored user name replaces what was typed.
				byte []bName = fndInfos[0].strUserName;
				FgPwdObj fgPwdObj = new FgPwdObj();
				fgPwdObj.strUserName = StringUtil.fromBytes(bName);
				fgPwdObj.iMethod = 0;
				Bundle bundle = ViewUtil.makeBundle( "FgPwdObj", fgPwdObj );
				ViewUtil.startActivity( this, AnsSecMailActivity.class, bundle );
				finish();
			}
			else if ( verifyMethod == 2 )
			{
				FgPwdObj fgPwdObj = new FgPwdObj();
				// Phone mode passes the matched user's ID and number to the reset screen with
				// iMethod 2.
				fgPwdObj.idUser = fndInfos[0].iUserID;
				fgPwdObj.strTel = StringUtil.fromBytes(fndInfos[0].strTel);
				fgPwdObj.iMethod = 2;
				Bundle bundle = ViewUtil.makeBundle( "FgPwdObj", fgPwdObj );
				ViewUtil.startActivity( this, FgPwdResetActivity.class, bundle );
				finish();
			}
		}
	}

    /**
     * onCreate calls refreshHints afterwards, which replaces this prompt and hint for the current
     * method. Visibility 0 is View.VISIBLE.
     */
    void initViews()
    {
		ViewUtil.setText( titleText, StringRes.localize("重设密码") );
		ViewUtil.setText( titleRightButton, StringRes.localize("确定") );
		ViewUtil.setText( enterNameText, StringRes.localize("输入您的用户名/ID") );
		userNameEdit.setHint( StringRes.format("%s/ID", StringRes.localize("用户名")) );
		ViewUtil.setText( methodText, StringRes.localize("验证方法") );
		ViewUtil.setVisibility( titleRightButton, 0 );
    }
}
