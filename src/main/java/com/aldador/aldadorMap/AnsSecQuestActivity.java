/*
 * Asks two of the three stored security questions and sends the answers for checking. onCreate
 * reads FgPwdObj from the extras, picks a random start and calls onClick(changeQuestText) to fill
 * the question fields. The next button turns each answer into an id with GetIdByString, placed by
 * question position, saves the ids in pwdObj.idOldAns and sends SendVerifySecQuestion. The 0xF0
 * reply passes pwdObj on to SecQuestSetActivity or FgPwdBirthActivity, and other links cycle
 * questions, open the email step or open a web page.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

public class AnsSecQuestActivity extends BaseActivity2 implements View.OnClickListener, CmdCallbackListener, DialogDismissListener {
	TextView titleText;
	Button titleLeftBtn;
	Button titleRightBtn;
	TextView ansText;
	TextView quest1Text;
	TextView quest2Text;
	EditText quest1Edit;
	EditText quest2Edit;
	EditText ans1Edit;
	EditText ans2Edit;
	TextView changeQuestText;
	TextView forgotQuestText;
	TextView cancelAccountText;
	
	FgPwdObj pwdObj = null;
	/**
	 * Index 0..2 of the question in the first field; the second field shows (questIndex+1)%3.
	 */
	int questIndex = 0;
	ProgressHandle pendingReq = null;
	
	@Override
	public void onClick(View v) {
		 if (v == titleLeftBtn) {
			 finish();
		 } else if (pwdObj.bSetSec && v != changeQuestText) {
			if(oFun.checkOnline(this, null, null) == false) return;
		 }
		 
		 if (v == titleRightBtn) {
			if (pwdObj.bSetSec) {  
				if(oFun.checkOnline(this, null, null) == false) return;
			}
			// One slot per stored question. Example: questIndex 2 puts the first answer in slot 2
			// and the second in slot 0, and slot 1 stays 0.
			final long[] idNewAns = new long[3];
			
			EditText[] editAns = {ans1Edit, ans2Edit};
			EditText[] editQuest = {quest1Edit, quest2Edit};

			for (int i = 0; i < editAns.length; i++) {
				String str = ViewUtil.getText(editAns[i]);
				if (str.isEmpty()) {
					oFun.showMessage(this, null, StringRes.format("%s[%s]%s", StringRes.get("答案"), 
							ViewUtil.getText(editQuest[i]), StringRes.get("不能为空").toLowerCase()));
					return;
				}
				byte[] bt = StringUtil.stringToBytes(str);
				// A failed conversion aborts with no message.
				if (bt == null) return;
				
				idNewAns[(questIndex + i) % 3] = JNIOCommon.GetIdByString(bt);
			}
			pwdObj.idOldAns = idNewAns;
			byte[] btUserName = StringUtil.stringToBytes(pwdObj.strUserName);
			
			// The user name is left out when bSecOk is set; otherwise an empty name stops with a
			// generic error.
			if (pwdObj.bSecOk) {
				btUserName = null;
			}else if (StringUtil.strlen(btUserName) == 0) {
				oFun.showTip(this, StringRes.get("未知错误"));
				return;
			}

			pendingReq = oFun.showWaitDialog(this, 0xF0, null, true);	
			JNIOmClient.SendVerifySecQuestion(btUserName, idNewAns[0], idNewAns[1], idNewAns[2], 0);
		 } else if (v == changeQuestText) {
			 // Advances before filling. Example: questIndex 2 becomes 0, so the fields show
			 // questions 1 and 2.
			 questIndex = (questIndex + 1) % 3;
			 
			 byte[][] strQuestColl = new byte[][] {
					 pwdObj.userSecInfo.strQuestion1,
					 pwdObj.userSecInfo.strQuestion2,
					 pwdObj.userSecInfo.strQuestion3,
			 };
			 ViewUtil.setText(quest1Edit, StringUtil.bytesToString(strQuestColl[questIndex]));
			 ViewUtil.setText(quest2Edit, StringUtil.bytesToString(strQuestColl[(questIndex+1)%3]));
		 } else if (v == forgotQuestText) {
			 // Acts only in bSetSec mode; onCreate shows this link only when iEmailFlag is
			 // non-zero.
			 if (pwdObj.bSetSec == false) return;
			 ViewUtil.startActivity(this, AnsSecMailActivity.class, 
					 ViewUtil.makeBundle("FgPwdObj", pwdObj)
					);
			 finish();
		 } else if (v == cancelAccountText) {
			 // The page URL comes from the native client for the DelUser page id.
			 String strUrl = StringUtil.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.DelUser.ordinal()));
			 oFun.openUrl(this, strUrl);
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
		
		setContentView(R.layout.ans_sec_quest);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.log(this, "onCreate bundle == null");
			finish();
			return;
		}
		FgPwdObj o = StringUtil.getBundleObject(bundle, "FgPwdObj", FgPwdObj.class);
		if (o == null) {
			LogUtil.log(this, "onCreate fgPwdObj == null");
			finish();
			return;
		} else {
			pwdObj = o;
		}
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		ansText = (TextView) findViewById(R.id.textView_ansTxt);
		quest1Text = (TextView) findViewById(R.id.textView_quest1);
		quest2Text = (TextView) findViewById(R.id.textView_quest2);
		quest1Edit = (EditText) findViewById(R.id.edit_quest1);
		quest2Edit = (EditText) findViewById(R.id.edit_quest2);
		ans1Edit = (EditText) findViewById(R.id.edit_ans1);
		ans2Edit = (EditText) findViewById(R.id.edit_ans2);
		changeQuestText = (TextView) findViewById(R.id.textView_chgQuest);
		forgotQuestText = (TextView) findViewById(R.id.textView_forgotSecQuest);
		cancelAccountText = (TextView) findViewById(R.id.textView_cancelAccount);
		applyLocalizedTexts();
		
		ViewUtil.setVisibility(titleRightBtn, View.VISIBLE);
		
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		changeQuestText.setOnClickListener(this);
		forgotQuestText.setOnClickListener(this);
		cancelAccountText.setOnClickListener(this);
		
		String btTitle = StringRes.get("重设密码");
		if (pwdObj.bSetSec) {
			btTitle = StringRes.get("验证您的身份");
		}

		ViewUtil.setText(titleText, btTitle);
		
		int iGoneForgetQuest = View.GONE;
		if (pwdObj.userSecInfo.iEmailFlag != 0) {
			iGoneForgetQuest = View.VISIBLE;
		}

		ViewUtil.setVisibility(forgotQuestText, iGoneForgetQuest);
		// The question fields are display-only; cycling is the only thing that fills them.
		quest1Edit.setEnabled(false);
		quest2Edit.setEnabled(false);
		/* 随机显示问题 */
		questIndex = (int)(Math.random()*3.0);
		onClick(changeQuestText);
		
		ActivityHelper.setupActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		// Drops the reply listener for 0xF0.
		OmCmdCallback.SetCmdCallback(0xF0, false, 0, this);
		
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
	
	void applyLocalizedTexts()
	{
		String btNextText = StringRes.get("下一步");
		String btDescText = StringRes.get("请回答您的安全提示问题\n这些问题可以帮助我们确认您的身份");
		String btQuestionText = StringRes.get("安全提示问题");
		String btAnswerEditHint = StringRes.get("答案");
		String btChangeQuestText = StringRes.get("换个问题");
		String btForgetSecQuestionText = StringRes.get("忘记了安全提示问题");
		String btDelAccountText = StringRes.get("申请账户注销");
		
		ViewUtil.setText(titleRightBtn, btNextText);
		ViewUtil.setText(ansText, btDescText);
		
		ViewUtil.setText(quest1Text, btQuestionText);
		ans1Edit.setHint(btAnswerEditHint);
		ViewUtil.setText(quest2Text, btQuestionText);
		ans2Edit.setHint(btAnswerEditHint);
		ViewUtil.setText(changeQuestText, btChangeQuestText);
		ViewUtil.setText(forgotQuestText, btForgetSecQuestionText);
		ViewUtil.setText(cancelAccountText, btDelAccountText);
	}
	
	@Override
	public void onCmdReply(CmdEvent event) {
		int iCmd = event.cmd;
		int iErr = event.err;
		int hActErr = event.actErr;
		
		if (pendingReq != null && pendingReq.checkReply(iCmd, this)) pendingReq = null;

		if (iCmd == 0xF0) {
			if (!FgPwdObj.showSecReplyErrInfo(this, hActErr, iErr)) return;
			
			// In bSetSec mode marks iMethod 1 and goes to question setup, otherwise to the next
			// reset step; finishing means Back won't return here.
			if (pwdObj.bSetSec) {
				 pwdObj.iMethod = 1;
				 ViewUtil.startActivity(this, SecQuestSetActivity.class,
					ViewUtil.makeBundle("FgPwdObj", pwdObj)
				);
			} else {
				ViewUtil.startActivity(this, FgPwdBirthActivity.class,
						ViewUtil.makeBundle("FgPwdObj", pwdObj)
				);
			}
			
			finish();
		}
	}
	
}
