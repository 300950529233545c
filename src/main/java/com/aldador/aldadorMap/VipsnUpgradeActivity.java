/*
 * Lets the user enter a serial number and either check it or apply it as a VIP upgrade. Both
 * buttons set upgradeMode (0 check, 1 upgrade) and call sendUpgrade(true), which strips spaces,
 * parses and validates the number locally, sends it, and disables the buttons. The 668 reply
 * arrives in onCmdResult. In upgrade mode, an ack of 0 for a valid record with status 0 opens a
 * yes/no choice; yes sends again with false. Every other reply shows a message and re-enables the
 * buttons.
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
import android.widget.TextView;

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

public class VipsnUpgradeActivity extends BaseActivity2 implements View.OnClickListener, CmdCallbackListener, DialogDismissListener {
    TitleBar titleBar;
    TextView snLabel;
    EditText snInput;
    Button checkButton;
    Button upgradeButton;
    /**
     * Read by onCmdResult to decide whether a positive check should lead to the upgrade
     * confirmation.
     */
    int upgradeMode;
    ProgressHandle pendingDialog = null;
    /**
     * Resends with bSendAck false; the buttons stay disabled until the next 668 reply re-enables
     * them. The map settings activity is told to update only if it exists.
     */
    private void onConfirmUpgrade(DialogInterface dialog, int which) {
        sendUpgrade(false);
        aldadorMapActivity map_settings = AppContext.MapSettings;
        if(map_settings != null)
            map_settings.updateStatus(false);
    }
    /**
     * The choice path returned before re-enabling the buttons, so declining must enable them here.
     */
    private void onCancelUpgrade(DialogInterface dialog, int which) {
        setButtonsEnabled(true);
    }

    void initViews() {
        ViewUtil.setText(titleBar.titleText, StringRes.translate("序列号升级"));
        ViewUtil.setText(titleBar.rightButton, StringRes.translate("确定"));
        ViewUtil.setText(snLabel, StringRes.translate("序列号"));
        ViewUtil.setText(upgradeButton, StringRes.translate("升级"));
        ViewUtil.setText(checkButton, StringRes.translate("查验"));
        snInput.setHint(StringRes.translate("请输入"));
    }
    /**
     * Spaces are removed before parsing, so "1234 5678" is parsed as "12345678". A nonzero local
     * check code shows an alert, and nothing is sent.
     */
    void sendUpgrade(boolean bSendAck) {
        String inputStr = snInput.getText().toString();
        inputStr = inputStr.replace(" ","");
        long idSn = JNIOCommon.hatoll(inputStr);
        int iErrCode = JNIOCommon.CheckUpgradeVipSnIsValid(idSn);
        if(iErrCode != 0){
            oFun.showAlert(this, null, StringUtil.decodeString(JNIOCommon.GetVipsnUpgradeErrString(iErrCode, null)));
            return;
        }
        JNIOmClient.SendVipsnUpgrade(idSn, bSendAck);
        // Disabled so no second request can start before the reply arrives.
        setButtonsEnabled(false);
    }
    void setButtonsEnabled(boolean bEnabled) {
        checkButton.setEnabled(bEnabled);
        upgradeButton.setEnabled(bEnabled);
    }
    @Override
    protected void	onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)
            return;

        ViewUtil.getResultBundle(resultCode, data);
    };
    @Override
    public void	onClick(View source) {
        if(source == titleBar.leftButton){
            finish();
        }else if(source == this.upgradeButton) {
            upgradeMode = 1;
            sendUpgrade(true);
        }else if(source == this.checkButton){
            upgradeMode = 0;
            sendUpgrade(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void	onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_sn_upgrade);
        titleBar = new TitleBar(this);
        snLabel = (TextView)findViewById(R.id.textView_sn);
        snInput = (EditText)findViewById(R.id.edit_sn);
        checkButton = (Button)findViewById(R.id.btn_check);
        upgradeButton = (Button)findViewById(R.id.btn_upgrade);
        checkButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        initViews();
        // Starts in check mode until a button sets the mode.
        upgradeMode = 0;
        titleBar.setClickListener(this, false);
        // Registered for the upgrade reply and removed again in onDestroy.
        OmCmdCallback.SetCmdCallback(668, true, 0, this);
    }
    @Override
    protected void	onDestroy(){
        OmCmdCallback.SetCmdCallback(668, false, 0, this);
        super.onDestroy();
    }
    @Override
    public boolean onDialogDismissed(AlertDialog dialog) {
        if (pendingDialog == dialog) {
            pendingDialog = null;
            return true;
        }
        return false;
    }
    @Override
    public void onCmdResult(CmdEvent event) {
        int cmd = event.cmd;
        int ack = event.ack;
        int err = event.err;
        int iArg1 = event.intArg;
        long idArg2 = event.longArg;

        StringRes.logCmd(cmd, ack, err, idArg2, iArg1);

        if(pendingDialog != null){
            if(pendingDialog.checkCmd(cmd, this))
                pendingDialog = null;
        }

        if(cmd == 668){
            // The record for the serial is looked up from the reply's long argument.
            VcVipSnRec rec = JNIOCommon.GetVipSnRec(idArg2);
            if(ack <= 0){
                String strMsg = StringUtil.decodeString(JNIOCommon.GetVipsnUpgradeErrString(ack, rec));
                // Only upgrade mode with ack 0 and a record that has a positive id and status 0
                // asks for confirmation. Everything else with ack <= 0 is shown as an error text
                // built from ack and the record.
                if(upgradeMode == 1 && ack == 0 && rec.idSn > 0 && rec.iStatus == 0) {
                    strMsg += "\r\n";
                    strMsg += StringRes.translate("确定要用此序列号升级吗？");
                    DialogInterface.OnClickListener positiveListener =  (dialog, which) -> {
                        onConfirmUpgrade(dialog, which);
                    };
                    DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
                        onCancelUpgrade(dialog, which);
                    };

                    String strTitle = StringRes.translate("温馨提示");
                    String strYes = StringRes.translate("是");
                    String strNo = StringRes.translate("否");
                    oFun.showChoice(this, strTitle, strMsg, positiveListener, strYes, negativeListener, strNo);
                    // Returning here skips setButtonsEnabled; the yes or no handler decides what
                    // happens next.
                    return;
                }else
                    oFun.showAlert(this, null, strMsg);
            }else{
                oFun.showMessage(this, StringRes.translate("升级成功"));
                JNIOmClient.GetMacServiceStatus();
            }
            setButtonsEnabled(true);
        }
    }
}
