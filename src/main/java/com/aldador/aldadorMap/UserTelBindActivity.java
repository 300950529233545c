/*
 * Binds or unbinds the current user's phone number in two round trips. The first asks the server
 * to send a verification code, and its reply is command 444. The second submits the number with a
 * six-digit code, and its reply is command 446. isBound comes from the stored bind record and sets
 * the title, whether the phone field is locked, and the mode sent with the code request. A
 * one-second timer refreshes the code button while countdown holds the request's start time. When
 * opened from login, the screen also shows a notice and a logout button.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.regex.Pattern;

public class UserTelBindActivity extends BaseActivity2 implements View.OnClickListener, CountdownTimer.Callback,
        CmdCallbackListener {

    EditText phoneEdit;
    EditText verifyCodeEdit;
    Button verifyCodeButton;
    Button logoutButton;
	LinearLayout infoLayout;
	LinearLayout logoutLayout;
	TextView infoText;

    TitleBar titleBar;
    boolean fromLogin;
    boolean isBound = false;

    CountdownTimer countdownTimer = new CountdownTimer(this);
    int countdown; // htime() when the countdown started

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Turns a start time into the button state and returns the value for the caller to store.
     * Started at 100 with now 115, span is 15, so the button shows a 45-second wait and stays
     * disabled. With now 160, span is 60, so countdown resets to 0 and the button is enabled with
     * its normal label. A negative span also resets it.
     */
    static int updateCountdown(int countdown, Button button) {
        String text = null;
        if (countdown != 0) {
            int now = JNIOCommon.htime();
            int span = now - countdown;
            if (span < 0 || span >= 60) {
                countdown = 0;
            } else {
                span = 60 - span;
                // translateCount picks the wording for this count, and fillArg then puts the
                // number into the %1 slot.
                String another = StringRes.translateCount("等待%1秒", span);
                text = StringRes.fillArg(another, span);
            }
        }
        ViewUtil.setText(button,countdown == 0 ? StringRes.translate("获取验证码") : text);
        ViewUtil.setEnabled(button,countdown == 0);
        return countdown;
    }

    @Override
    public void onTimerTick(CountdownTimer timer) {
        // Skipping the idle state matters: updateCountdown with 0 would re-enable the button while
        // a code request is still waiting for its 444 reply.
        if (countdown != 0) {
            refreshCountdown();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.backButton) {
            finish();
            return;
        } else if (view == titleBar.okButton) {
            String tel = ViewUtil.getText(phoneEdit);
            String sn = ViewUtil.getText(verifyCodeEdit);

            byte[] telByte = StringUtil.stringToBytes(tel);
            // Numbers shorter than five bytes or rejected by the native check stop here with a
            // tip.
            if (telByte.length < 5 || !JNIOMapLib.IsTelNumber(telByte)) {
                oFun.showTip(this, StringRes.translate("手机号非法或者长度不对"));
                return;
            }
            Pattern p = Pattern.compile("\\d{6}"); // 验证码必须是6位数字
            boolean match = p.matcher(sn).matches();
            // The code is parsed before the format check, but it is only sent after that check
            // passes.
            int vlInput = JNIOCommon.batoi(StringUtil.stringToBytes(sn));

            if (!match) {
                oFun.showTip(this, StringRes.translate("验证码必须是6位数字"));
                return;
            }

            // 提交验证码
            ViewUtil.setEnabled(titleBar.okButton,false);
            // The OK button stays disabled until the 446 reply handler re-enables it, which blocks
            // double submits.
            JNIOmClient.SendUserBindTelSn(tel, vlInput, null, null);
        } else if (view == this.verifyCodeButton) {
            if (!oFun.isNetworkAvailable(this)) {
                oFun.showMessage(this, null, StringRes.translate("网络异常,请检查网络是否正常"));
                return;
            }
            String tel = ViewUtil.getText(phoneEdit);
            byte[] telByte = StringUtil.stringToBytes(tel);
            if (telByte.length < 5 || !JNIOMapLib.IsTelNumber(telByte)) {
                oFun.showTip(this, StringRes.translate("手机号非法或者长度不对"));
                return;
            }
            ViewUtil.setEnabled(this.verifyCodeButton,false);
            // Mode 2 is sent when a number is already bound and 1 otherwise.
            JNIOmClient.SendUserBindTel(tel, this.isBound ? 2 : 1, 0L);

            // If the client is still not connected 150 ms later, no 444 reply will re-enable the
            // button, so checkNetworkLater does it.
            new Handler().postDelayed(this::checkNetworkLater, 150);
        } else if (view == this.logoutButton) {
	        // Logs out through the main activity when one exists, and closes this screen either
	        // way.
	        aldadorMapActivity mainActivity = AppContext.mainActivity;
	        if (null != mainActivity) {
		        mainActivity.logout(true);
	        }
	        this.finish();
        }
    }

    /**
     * Closing the success dialog ends the activity with a null result.
     */
    private void onBindDialogOk(DialogInterface dialog, int which) {
        ViewUtil.finishWithResult(this,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_tel_bind);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, fromLogin stays false and the login notice and logout row stay hidden.
        if (bundle != null) {
        	this.fromLogin = bundle.getBoolean("login");
        }
        titleBar = new TitleBar(UserTelBindActivity.this);
        this.verifyCodeButton = (Button) this.findViewById(R.id.btn_verifyCode);
        this.infoLayout = (LinearLayout) this.findViewById(R.id.linearLayout_info);
	    this.logoutLayout = (LinearLayout) this.findViewById(R.id.linearLayout_Logout);
	    this.logoutButton =(Button) this.findViewById(R.id.btn_Logout);
        this.infoText = (TextView) this.findViewById(R.id.textView_info);

        this.phoneEdit = (EditText) this.findViewById(R.id.edit_tel);
        this.verifyCodeEdit = (EditText) this.findViewById(R.id.edit_sn);

        initTexts();

        if (this.fromLogin) {
	        this.logoutLayout.setVisibility(View.VISIBLE);
        	this.infoLayout.setVisibility(View.VISIBLE);
    		ViewUtil.setText(this.infoText,StringRes.translate("应中国法律要求，使用互联网服务需进行账号实名。为保障奥维账号的正常使用，请尽快完成手机号验证，感谢您的理解和支持。"));
        }

        titleBar.setup(this, true);

        this.verifyCodeButton.setOnClickListener(this);
	    this.logoutButton.setOnClickListener(this);
        // The bind record may be null, and only a non-empty stored number counts as bound.
        final VcUserBindTel bindTel = JNIOmClient.GetUserBindTel();
        if (bindTel != null) {
            ViewUtil.setText(phoneEdit,StringUtil.bytesToString(bindTel.strTel));
            if (bindTel.strTel.length > 0) {
                isBound = true;
            }
        }

        // Replaces the placeholder title set in initTexts once the bound state is known.
        ViewUtil.setText(titleBar.titleText,StringRes.translate(isBound ? "解绑" : "绑定"));
        if (isBound) {
            // the bound phone number can't be changed
            ViewUtil.setEnabled(this.phoneEdit,false);
        }

        // Its ticks call onTimerTick, which keeps the countdown label current.
        countdownTimer.start(1000L, 1000L);

        // 444: verification code request reply, 446: bind result
        OmCmdCallback.SetCmdCallback(444, true, 0, this);
        OmCmdCallback.SetCmdCallback(446, true, 0, this);
    }

    @Override
    protected void onDestroy() {
        // Both registrations are removed and the timer is stopped, so no reply or tick reaches the
        // destroyed activity.
        OmCmdCallback.SetCmdCallback(444, false, 0, this);
        OmCmdCallback.SetCmdCallback(446, false, 0, this);

        countdownTimer.stop();
        super.onDestroy();
    }

    private void checkNetworkLater() {
        if (!JNIOmClient.IsConnect()) {
            oFun.showMessage(this, null, StringRes.translate("网络异常,请检查网络是否正常"));
            ViewUtil.setEnabled(this.verifyCodeButton,true);
        }
    }

    void initTexts() {
        ViewUtil.setText(titleBar.titleText,StringRes.translate("标题"));
        ViewUtil.setText(titleBar.okButton,StringRes.translate("确定"));
        phoneEdit.setHint(StringRes.translate("手机号"));
        verifyCodeEdit.setHint(StringRes.translate("验证码"));
        ViewUtil.setText(this.verifyCodeButton,(StringRes.translate("获取验证码")));
        ViewUtil.setText(this.logoutButton,StringRes.translate("退出登录"));
    }

    void refreshCountdown() {
        countdown = updateCountdown(countdown, verifyCodeButton);
    }

    @Override
    public void onCmdResult(CmdEvent event) {
        int cmdId = event.cmd;
        int lVal = event.result;
        if (cmdId == 444) {
            String text;
            boolean succ;
            if (0 == lVal) {
                text = StringRes.translate("服务器已将验证码发到您的手机上，请收到后输入验证码验证（若1分钟内未收到可再次申请验证码）");
                succ = true;
            } else {
                text = JNIOMultiLang.GetReqTelSnText(lVal);
                succ = false;
            }
            oFun.showMessage(this, null,text);

            // A success, or result -4, starts the 60-second wait from the current htime(); any
            // other failure re-enables the button at once.
            if (succ || -4 == lVal) {
                countdown = JNIOCommon.htime();
                refreshCountdown();
            } else {
                ViewUtil.setEnabled(this.verifyCodeButton,true);
            }
        } else if (cmdId == 446) {
            // The OK button is re-enabled whatever the result, so the user can retry.
            ViewUtil.setEnabled(titleBar.okButton,true);
            if (0 == lVal) {
                // Stores the decoded number with !isBound, which is true after a bind and false
                // after an unbind, then confirms in a dialog whose OK button closes the screen.
                JNIOmClient.SetUserBindTel(JNIODeco.decodetagUserBindTelReqTel(event.dataPtr, event.dataLen, lVal), !isBound);
                String text = isBound ? "解除绑定成功" : "绑定成功";
				oFun.showMessageWithButton(this, null,StringRes.translate(text),(dialog, which) -> onBindDialogOk(dialog, which),StringRes.translate("确定"));
            } else {
                oFun.showTip(this,JNIOMultiLang.GetBindTelText(lVal));
            }
        }
    }

}
