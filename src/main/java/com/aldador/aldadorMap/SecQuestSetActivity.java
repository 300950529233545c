/*
 * Lets a user choose three security questions with answers and a birth date, then sends them
 * through the native client, either with an email code or with the previous answer ids, as
 * pwdObj.iMethod selects. onCreate reads the FgPwdObj extra, binds the views, asks for the
 * question list and the user's security info, and registers for their replies; onCmdReply fills
 * the list. onClick runs a two-step flow kept in step: step 0 checks the entries and hashes the
 * answers, step 1 shows the questions shuffled and asks for the answers again before confirmBtn
 * submits. The submit reply closes this screen, resets it, or opens AnsSecMailActivity.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ActivityHelper;

import java.util.ArrayList;

public class SecQuestSetActivity extends BaseActivity2 implements View.OnClickListener, OnCmdCallbackListener, DialogDismissListener {
    
	/**
	 * Carries the request state between screens; it must be non-null, because onCreate finishes
	 * the activity before touching any view when the extra is missing.
	 */
	FgPwdObj pwdObj = null;
	TextView titleText;
	Button leftBtn;
	Button rightBtn;
    LinearLayout toolbarLayout;
	Button mailRescueBtn;
	Button confirmBtn;
	TextView cancelAccountText;
	
	TextView setQuestTxt;
	TextView quest1Label;
	TextView quest2Label;
	TextView quest3Label;
	Button selQuestBtn1;
	Button selQuestBtn2;
	Button selQuestBtn3;
	LinearLayout selQuestLayout1;
	LinearLayout selQuestLayout2;
	LinearLayout selQuestLayout3;
	
	EditText answer1;
	EditText answer2;
	EditText answer3;
	EditText quest1Edit;
	EditText quest2Edit;
	EditText quest3Edit;
	TextView birthText;
	LinearLayout birthLayout;
	TextView birthLabel;
	
	/**
	 * Question texts from command 250, with the custom-question entry always appended last; empty
	 * until that reply arrives.
	 */
	ArrayList<String> questions = new ArrayList<String>();
	
	/**
	 * 0 while the user edits the questions, 1 while the user re-enters the answers to confirm
	 * them.
	 */
	int step = 0;
	/**
	 * answerIds holds the hashes of the step-0 answers, and answers (despite its name) holds the
	 * three question texts in the order the user entered them.
	 */
	long[] answerIds = new long[3];
	String [] answers = new String[3];
	/**
	 * Which entered question is shown in each field during step 1.
	 */
	int [] questionOrder = new int[3];
	/**
	 * Birth date as a time value; it starts at server time, so it fails the one-year check in
	 * onClick until a date is picked.
	 */
	long birthTime;
	
	ProgressHandle progressDialog = null;
	
	private void closeAfterDismiss(DialogInterface dialog, int whichButton) 
	{
		dialog.dismiss(); 
		finish();
	}
	
	/**
	 * Callback from the date picker: stores the picked date at midnight and shows it in
	 * birthLabel.
	 */
	private void onBirthDateSet(Object param)
	{
		DateEntity entity = (DateEntity)param;
		birthTime = JNIOCommon.MakeDateLongTime(entity.getYear(), entity.getMonth(), entity.getDay(), 0, 0, 0);
		ViewUtil.setText(birthLabel, TimeUtil.formatTime(birthTime,  "yyyy-mm-dd"));
	}
	
	/**
	 * Returns false when there are no extras or no "FgPwdObj" entry, which makes onCreate finish
	 * at once.
	 */
	boolean initBundleData()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
        	LogUtil.log(this, "InitBundleData bundle == null");
        	return false;
        }
		this.pwdObj = StringUtil.getBundleSerializable(bundle, "FgPwdObj", FgPwdObj.class);
		if(this.pwdObj == null)
        {
        	LogUtil.log(this, "InitBundleData fgPwdObj == null");
        	return false;
        }
		return true;
    } 
	
	void initTexts() {
		String strTmp;
		
		ViewUtil.setText(titleText, StringRes.translate("设置安全问题"));
		ViewUtil.setText(rightBtn, StringRes.translate("确定"));
		
		ViewUtil.setText(quest1Label, StringRes.translate("安全提示问题"));
		strTmp = StringRes.translate("问题");
		quest1Edit.setHint(StringRes.format("%s1", strTmp));
		strTmp = StringRes.translate("答案");
		answer1.setHint(strTmp);
		
		ViewUtil.setText(quest2Label, StringRes.translate("安全提示问题"));
		strTmp = StringRes.translate("问题");
		quest2Edit.setHint(StringRes.format("%s2", strTmp));
		strTmp = StringRes.translate("答案");
		answer2.setHint(strTmp);
		
		ViewUtil.setText(quest3Label, StringRes.translate("安全提示问题"));
		strTmp = StringRes.translate("问题");
		quest3Edit.setHint(StringRes.format("%s3", strTmp));
		strTmp = StringRes.translate("答案");
		answer3.setHint(strTmp);
		
		ViewUtil.setText(birthText, StringRes.format("%s\n%s", 
				StringRes.translate("出生日期"),
				StringRes.translate("此信息连同您的安全提示问题，将在您忘记密码或需要重置密码时帮助我们确认您的身份")));

		ViewUtil.setText(confirmBtn, StringRes.translate("确定"));
		ViewUtil.setText(cancelAccountText, StringRes.translate("申请账户注销"));
		ViewUtil.setText(mailRescueBtn, StringRes.translate("设置救援电子邮件"));
	}
	
	/**
	 * Switches the views between the two steps: step 1 hides the birth row and the question
	 * pickers, shows confirmBtn, locks the question fields, turns the right title button into a
	 * back button and clears the answers so they must be typed again.
	 */
	void refreshQuestionViews() {
		String strTipNext;
		String strTip = StringRes.format("%s, %s\n%s",
				StringRes.translate("在下面选择三个安全提示问题"),
				StringRes.translate("您也可以自定义安全提示问题"),
				StringRes.translate("当您忘记密码时，这些问题可以帮助我们确认您的身份"));
		strTipNext = StringRes.translate("下一步");
		LinearLayout layout;
		
		mailRescueBtn.setEnabled(true);
		int visible = View.VISIBLE;
		int answerVisible = View.GONE;
		if (step == 1) {
			mailRescueBtn.setEnabled(false);
			visible = View.GONE;
			answerVisible = View.VISIBLE;
			strTipNext = StringRes.translate("上一步");
			ViewUtil.setText(answer1, "");
			ViewUtil.setText(answer2, "");
			ViewUtil.setText(answer3, "");
		}
		ViewUtil.setVisibility(birthText, visible);
		ViewUtil.setVisibility(birthLayout, visible);
		ViewUtil.setVisibility(confirmBtn, answerVisible);
		ViewUtil.setText(setQuestTxt, strTip);
		ViewUtil.setText(rightBtn, strTipNext);
		
		EditText[] questions = new EditText[]{quest1Edit, quest2Edit, quest3Edit};
		LinearLayout[] questionSelects = new LinearLayout[]{selQuestLayout1, selQuestLayout2, selQuestLayout3};
		for (int i = 0; i < 3; i++) {
			EditText text = questions[i];
			text.setEnabled(step == 0);
			layout = questionSelects[i];
			ViewUtil.setVisibility(layout, visible);
		}
	}
	
	//Activity销毁时会发送消息到Activity，可以在onActivityResult得到之前Activity的信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result already handled by ViewUtil returns 0 or more and stops here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle bundle;
		bundle = ViewUtil.getResultExtras(resultCode, data);
		if (bundle == null) return;
		
		int nSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");
		
		String tmp;
   		switch(requestCode)
   		{
   		// Request code 1 comes from the picker opened in onClick; iData picks one of the three
   		// question fields, matching the field index passed to SingleCheckActivity.start.
   		case 1:
			EditText [] questions = new EditText[]{quest1Edit, quest2Edit, quest3Edit};
			EditText question = questions[iData];
			// The last list entry is the custom-question item, so choosing it empties the field
			// and focuses it for typing instead of copying a text.
			if (nSelect == this.questions.size() - 1) {
				//自定义安全提示问题
				tmp = "";
				ViewUtil.setText(question, tmp);
				question.requestFocus();
			} else {
				tmp = this.questions.get(nSelect);
				ViewUtil.setText(question, tmp);
			}
   			break;
   		}
	}

	@Override
	public void onClick(View v) {
		// After finish() no other branch matches leftBtn, so it reaches the final else return;
		// every other view must first pass oFun.checkCanSend.
		if (v == leftBtn) {
			finish();
		} else if (!oFun.checkCanSend(this, null, null)) return;
		
		String strTmp = "";
		if (v == rightBtn) {
			EditText [] questions = new EditText[]{quest1Edit, quest2Edit, quest3Edit};
			EditText [] answers = new EditText[]{answer1, answer2, answer3};
			// Step 0 checks each row in order and stops at the first problem: question not empty
			// and 3 to 80 UTF-8 bytes, answer not empty and at least 3 bytes, question different
			// from every earlier one.
			if (step == 0) {
				for (int i = 0; i < 3; i++) {
					EditText question = questions[i];
					EditText answer = answers[i];
					this.answers[i] = ViewUtil.getText(question);
					if (this.answers[i].isEmpty()) {
						strTmp = StringRes.format("%s(%d)%s", StringRes.translate("安全提示问题"), i + 1, StringRes.toSuffix(StringRes.translate("不能为空")));
						oFun.showMessage(this, strTmp);
						return;
					}
					//限定长度, 3〜80个字节
					byte [] tmpBytes = StringUtil.toUtf8Bytes(this.answers[i]);
					int nLen = StringUtil.byteLength(tmpBytes);
					if (nLen < 3) {
						strTmp = StringRes.format("%s(%d)%s", StringRes.translate("安全提示问题"), i + 1, StringRes.toSuffix(StringRes.translate("太短")));
						oFun.showMessage(this, strTmp);
						return;
					}
					if (nLen > 80) {
						strTmp = StringRes.format("%s(%d)%s", StringRes.translate("安全提示问题"), i + 1, StringRes.toSuffix(StringRes.translate("太长")));
						oFun.showMessage(this, strTmp);
						return;
					}
					String strAnswer = ViewUtil.getText(answer);
					if (strAnswer.isEmpty()) {
						strTmp = StringRes.format("%s(%d)%s", StringRes.translate("答案"), i + 1, StringRes.toSuffix(StringRes.translate("不能为空")));
						oFun.showMessage(this, strTmp);
						return;
					}
					
					//限定最小长度, 3个字节
					tmpBytes = StringUtil.toUtf8Bytes(strAnswer);
					if (StringUtil.byteLength(tmpBytes) < 3) {
						oFun.showMessage(this, StringRes.format("%s(%d)%s", StringRes.translate("答案"), i + 1, StringRes.toSuffix(StringRes.translate("太短"))));
						return;
					}
					// Only the hash of the answer is kept; step 1 checks the re-typed answers
					// against these hashes.
					answerIds[i] = JNIOCommon.GetIdByString(tmpBytes);
					
					//不要重复
					for (int j  = 0; j < i; j++) {
						if (this.answers[i].compareTo(ViewUtil.getText(questions[j])) == 0) {
							oFun.showMessage(this, StringRes.format("%s(%d, %d)%s", StringRes.translate("安全提示问题"), j + 1, i + 1, StringRes.toSuffix(StringRes.translate("不能重复"))));
							return;
						}
					}
				}
				//选择生日
				long nowTime = JNIOmClient.GetSrvTime();
				// One year in seconds (31,536,000), so the birth date must lie at least a year
				// before the server time.
				long minTime = 365*24*60*60; //1年
				if (nowTime - birthTime < minTime) {
					oFun.showMessage(this, StringRes.translate("请选择正确的出生日期"));
					return;
				}
				//取随机顺序
				int i = ActivityHelper.randomInt(2);
				i += 1; questionOrder[0] = i;
				int i2 = ActivityHelper.randomInt(2);
				i2 += 1; questionOrder[1] = (i + i2) % 3;
				i2 = i2 == 1 ? 2 : 1; questionOrder[2] = (i + i2) % 3;
				
				//以上正确
				step = 1;
				//按随机顺序显示问题
				ViewUtil.setText(questions[0], this.answers[questionOrder[0]]);
				ViewUtil.setText(questions[1], this.answers[questionOrder[1]]);
				ViewUtil.setText(questions[2], this.answers[questionOrder[2]]);
			} else {
				// Going back restores the questions in the order entered, because step 1 overwrote
				// the fields with the shuffled order.
				step = 0;
				for (int i = 0; i < 3; i++) {
					ViewUtil.setText(questions[i], this.answers[i]);
				}
			}
			refreshQuestionViews();
		} else if (v == confirmBtn) {
			// Field i shows question questionOrder[i], so its re-typed answer is checked against
			// answerIds[questionOrder[i]]; one mismatch stops the submit.
			if (step != 1) return;
			byte[][] answerBytes = new byte[3][];
			EditText[] answers = new EditText[]{answer1, answer2, answer3};
			for (int i = 0; i < 3; i++) {
				byte [] bytes = StringUtil.toUtf8Bytes(ViewUtil.getText(answers[i]));
				long id = JNIOCommon.GetIdByString(bytes);
				if (id != answerIds[questionOrder[i]]) {
					oFun.showMessage(this, StringRes.translate("回答不对, 请重新设置"));
					return;
				}
				// The request uses the question texts and hashes in the order entered, not the
				// shuffled order on screen.
				bytes = StringUtil.toUtf8Bytes(this.answers[i]);
				answerBytes[i] = bytes;
				if (bytes == null) return;
			}
			
			int[] iYMD = JNIOCommon.GetTimeDateInfo(birthTime);
			if (iYMD == null) return;
			// Packs the date as a decimal YYYYMMDD, for example 1990-05-07 becomes 19900507;
			// onCreate unpacks the same format.
			int iBirth = iYMD[0] * 10000 + iYMD[1] * 100 + iYMD[2];
			byte[] bMail = StringUtil.toBytes(pwdObj.strMail);
			// The email-code method can't be sent without a mail address.
			if (pwdObj.iMethod == 0) {
				if (0 == StringUtil.byteLength(bMail)) {
					oFun.showMessage(this, StringRes.translate("未知错误"));
					return;
				}
			}
			
			// Kept so that a success reply for 242 can adopt these hashes as the old answer ids.
			pwdObj.idNewAns = answerIds.clone();
			pwdObj.iNewBirth = iBirth;
			// Method 0 authenticates with the mail and pwdObj.iAuthCode, method 1 with the old
			// answer ids; each opens a progress dialog tied to its command number (248 or 242),
			// which onCmdReply dismisses.
			if (pwdObj.iMethod == 0) { //SetSecQuesgionByEmailCode
				JNIOmClient.SendEmailVerifyResetSecQuesgion(null, bMail, pwdObj.iAuthCode, 
						answerBytes[0], answerBytes[1], answerBytes[2], 
						answerIds[0], answerIds[1], answerIds[2], iBirth);
        		progressDialog = oFun.showProgress(this, 248, null, true);
			} else if (pwdObj.iMethod == 1) { //SetUserSecQuestion
				JNIOmClient.SendSetUserSecQuestion(pwdObj.idOldAns[0], pwdObj.idOldAns[1], pwdObj.idOldAns[2],
						answerBytes[0], answerBytes[1], answerBytes[2], 
						answerIds[0], answerIds[1], answerIds[2], iBirth);
				progressDialog = oFun.showProgress(this, 242, null, true);
			}
		} else if (v == mailRescueBtn) {
			Bundle bundle = ViewUtil.makeBundle("FgPwdObj", pwdObj);
			ViewUtil.startActivity(this, AnsSecMailActivity.class, bundle);
			finish();
		} else if (v == birthLayout) {
			int[] iYMD = JNIOCommon.GetTimeDateInfo(birthTime);
			if (iYMD == null) return;
			
			// The upper bound of the picker is the current device time in seconds.
			oFun.showDatePicker(this, iYMD, obj -> onBirthDateSet(obj), -2209017943L, System.currentTimeMillis()/1000);
		} else if (v == selQuestBtn1 || v == selQuestBtn2 || v == selQuestBtn3 || v == selQuestLayout1 || v == selQuestLayout2 || v == selQuestLayout3) {
			// Until the 250 reply fills the list there is nothing to pick, so a waiting message is
			// shown instead.
			if (questions.size() == 0) {
				oFun.showMessage(SecQuestSetActivity.this, StringRes.translate("正在获取安全提示问题"));
				return;
			}
			EditText [] questions = new EditText[]{quest1Edit, quest2Edit, quest3Edit};
			int nSelect = 0;
			if (v == selQuestBtn2 || v == selQuestLayout2) {
				nSelect = 1;
			} else if (v == selQuestBtn3 || v == selQuestLayout3) {
				nSelect = 2;
			}
			String strText = ViewUtil.getText(questions[nSelect]);
			// Preselects the field's current text in the picker; indexOf gives -1 for a custom
			// text.
			int nCheck = this.questions.indexOf(strText);
			SingleCheckActivity.start(this, 1, StringRes.translate("安全提示问题"), this.questions, nCheck, nSelect);
		} else if (v == cancelAccountText) {
			// Opens the web page the native client returns for the user-deletion page id.
			strTmp = StringUtil.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.DelUser.ordinal()));
			oFun.openWebLink(this, strTmp);
		} else return;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!initBundleData())
		{	//没有初始化数据，直接结束Activity
			finish();
	        return;
		}
		
		// The views are looked up only after the bundle check, so an early finish leaves every
		// view field null.
		setContentView(R.layout.sec_quest_set);
		
		pwdObj.bSetMail = true;
		titleText = (TextView)findViewById(R.id.textView_tTitle);
		leftBtn = (Button)findViewById(R.id.btn_titleLeft);
		rightBtn = (Button)findViewById(R.id.btn_titleRight);
		setQuestTxt = (TextView)findViewById(R.id.textView_setQuestTxt);
		
		quest1Label = (TextView)findViewById(R.id.textView_quest1);
		quest2Label = (TextView)findViewById(R.id.textView_quest2);
		quest3Label = (TextView)findViewById(R.id.textView_quest3);
		
		quest1Edit = (EditText)findViewById(R.id.edit_quest1);
		quest2Edit = (EditText)findViewById(R.id.edit_quest2);
		quest3Edit = (EditText)findViewById(R.id.edit_quest3);
		
		answer1 = (EditText)findViewById(R.id.edit_ans1);
		answer2 = (EditText)findViewById(R.id.edit_ans2);
		answer3 = (EditText)findViewById(R.id.edit_ans3);
		
		selQuestBtn1 = (Button)findViewById(R.id.btn_selQuest1);
		selQuestBtn2 = (Button)findViewById(R.id.btn_selQuest2);
		selQuestBtn3 = (Button)findViewById(R.id.btn_selQuest3);
		selQuestLayout1 = (LinearLayout)findViewById(R.id.linearLayout_btn_selQuest1);
		selQuestLayout2 = (LinearLayout)findViewById(R.id.linearLayout_btn_selQuest2);
		selQuestLayout3 = (LinearLayout)findViewById(R.id.linearLayout_btn_selQuest3);
		
		birthText = (TextView)findViewById(R.id.textView_birth);
		birthLayout = (LinearLayout)findViewById(R.id.linearLayout_birth);
		birthLabel = (TextView)findViewById(R.id.textView_birthL);
		
		confirmBtn = (Button)findViewById(R.id.btn_confirm);
		
		toolbarLayout = (LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		mailRescueBtn = (Button)findViewById(R.id.btn_toolLeft);
		Button disableBtn = (Button)findViewById(R.id.btn_toolRight);
		cancelAccountText = (TextView)findViewById(R.id.textView_cancelAccount);
		initTexts();
		
		ViewUtil.setVisibility(rightBtn, View.VISIBLE);
		
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		
		selQuestBtn1.setOnClickListener(this);
		selQuestLayout1.setOnClickListener(this);
		selQuestBtn2.setOnClickListener(this);
		selQuestLayout2.setOnClickListener(this);
		selQuestBtn3.setOnClickListener(this);
		selQuestLayout3.setOnClickListener(this);
		
		birthLayout.setClickable(true);
		birthLayout.setOnClickListener(this);
		
		confirmBtn.setOnClickListener(this);
		
		ViewUtil.setVisibility(toolbarLayout, View.GONE);
		mailRescueBtn.setOnClickListener(this);
		cancelAccountText.setOnClickListener(this);
		
		// The toolbar with the rescue-mail button appears only when both pwdObj.bSetSec and
		// pwdObj.bSecOk are set.
		if (pwdObj.bSetSec && pwdObj.bSecOk) {
			ViewUtil.setVisibility(toolbarLayout, View.VISIBLE);
		}
		
		// Unpacks the stored YYYYMMDD value, for example 19900507 gives 1990, 5 and 7.
		if (pwdObj.userSecInfo.iBirthDay != 0) {
			int[] iYMDTmp = new int[3];
			iYMDTmp[0] = (pwdObj.userSecInfo.iBirthDay / 10000) % 10000;
			iYMDTmp[1] = (pwdObj.userSecInfo.iBirthDay / 100) % 100;
			iYMDTmp[2] = pwdObj.userSecInfo.iBirthDay % 100;
			birthTime = JNIOCommon.MakeDateLongTime(iYMDTmp[0], iYMDTmp[1], iYMDTmp[2], 0, 0, 0);
		} else {
			birthTime = JNIOmClient.GetSrvTime();
		}
		ViewUtil.setText(birthLabel, TimeUtil.formatTime(birthTime,  "yyyy-mm-dd"));
		
		if (pwdObj.userSecInfo.bSetSecQuestion != 0) {
			ViewUtil.setText(quest1Edit, StringUtil.bytesToString(pwdObj.userSecInfo.strQuestion1));
			ViewUtil.setText(quest2Edit, StringUtil.bytesToString(pwdObj.userSecInfo.strQuestion2));
			ViewUtil.setText(quest3Edit, StringUtil.bytesToString(pwdObj.userSecInfo.strQuestion3));
			if (pwdObj.iMethod == 1) { //SetUserSecQuestion
				ViewUtil.setText(answer1, "");
				ViewUtil.setText(answer2, "");
				ViewUtil.setText(answer3, "");
			}
		}
		
		// Fetching the security info needs the old answer ids, so it is sent only when
		// pwdObj.bSecOk is set; its reply arrives as command 238.
		if (pwdObj.bSecOk) {
			JNIOmClient.SendGetUserSecInfo(null, pwdObj.idOldAns[0], pwdObj.idOldAns[1], pwdObj.idOldAns[2]);
		}

		// The callbacks for 238 and 250 are registered before the requests are sent; onDestroy
		// unregisters these and also 248 and 242.
		OmCmdCallback.SetCmdCallback(238, true, 0, this);
		OmCmdCallback.SetCmdCallback(250, true, 0, this);
		
		JNIOmClient.SendGetSecQuestionList();
		
		step = 0;
		refreshQuestionViews();
	}
	
	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallback(250, false, 0, this);
		OmCmdCallback.SetCmdCallback(248, false, 0, this);
		OmCmdCallback.SetCmdCallback(242, false, 0, this);
		OmCmdCallback.SetCmdCallback(238, false, 0, this);
		super.onDestroy();
	}

	@Override
	public boolean onAlertDialogDismissed(AlertDialog tAlertDialogHandle) {
		// Clears the reference when our progress dialog closes, so onCmdReply doesn't dismiss it a
		// second time.
		if (progressDialog == tAlertDialogHandle) {
			progressDialog = null;
			return true;
		}
		return false;
	}

	@Override
	public void onCmdReply(CmdEvent evt) {
		int cmd = evt.cmd;
		int iData = evt.iData;
		int reply = evt.reply;
		byte[] bytes_data;
		
		// Any reply whose command matches the open progress dialog closes it before the reply is
		// handled.
		if (progressDialog != null && progressDialog.dismissIfCmd(cmd, this)) {
			progressDialog = null;
		}
		switch(cmd) {
		case 250: //安全提示问题列表
			{
				questions.clear();
				if (evt.data == null) return;
				int i,nLen, nStart;
				String strTmp;
				nStart = 0;
				bytes_data = (byte[])evt.data;
				for (i = 0; i < iData; i++) {
					nLen = bytes_data[nStart];
					strTmp = StringUtil.bytesToStringRange(bytes_data, nStart+1, nLen);
					nStart += nLen + 1;
					questions.add(strTmp);
				}
				strTmp = StringRes.translate("自定义安全提示问题");
				questions.add(strTmp);
				// With no questions saved yet, three list entries are preset by stepping forward
				// from a random start with wraparound; for example, with 10 entries, a start of 8
				// and steps of 3 and 5 choose entries 8, 1 and 6.
				if (pwdObj.userSecInfo.bSetSecQuestion == 0) {
					i = ActivityHelper.randomInt(iData);
					ViewUtil.setText(quest1Edit, questions.get(i));
					nStart = ActivityHelper.randomInt((iData - 1) / 2) + 1;
					i += nStart; ViewUtil.setText(quest2Edit, questions.get(i % iData));
					nStart = ActivityHelper.randomInt(iData - 1 - nStart) + 1;
					i += nStart; ViewUtil.setText(quest3Edit, questions.get(i % iData));
				}
			}
			break;
		case 238: //用户安全信息
			if(reply != 0)return;
			if (evt.data == null) return;
			// Only replaces the stored info; the fields filled in onCreate keep their values.
			pwdObj.userSecInfo = (GetUserSecInfo)evt.data;
			break;
        case 248:
        case 242:
        	{
	        	// showSecReplyErrInfo handles failed replies, and a false result stops here.
	        	if (!FgPwdObj.showSecReplyErrInfo(this, reply, evt.err))
	        		return;
	        	if (cmd == 248) {
					oFun.showAlert(this, null, StringRes.translate("完成设置"), (dialog, which) -> {
						closeAfterDismiss(dialog, which);
					});
	        	} else {
	        		// After a change by old answers, the new hashes become the old ones, so a
	        		// further change from this screen authenticates with them.
	        		pwdObj.idOldAns = pwdObj.idNewAns.clone();
	        		// With bSecOk the screen returns to step 0 with the saved questions; otherwise
	        		// it moves on to AnsSecMailActivity with a success message.
	        		if (pwdObj.bSecOk) {
	        			step = 0;
	        			EditText[] questions = new EditText[]{quest1Edit, quest2Edit, quest3Edit};
	        			EditText[] answers = new EditText[]{answer1, answer2, answer3};
	        			for (int i = 0; i < 3; i++) {
	        				ViewUtil.setText(questions[i], this.answers[i]);
	        				ViewUtil.setText(answers[i], "");
	        			}
	        			refreshQuestionViews();
	        			oFun.showMessage(this, StringRes.translate("操作成功"));
	        		} else {
	        			Bundle bundle = ViewUtil.makeBundle("FgPwdObj", pwdObj);
        				bundle.putString("strMsg", StringRes.translate("操作成功"));
	        			ViewUtil.startActivity(this, AnsSecMailActivity.class, bundle);
	        			finish();
	        		}
	        	}
        	}
    		break;
		}
	}
}
