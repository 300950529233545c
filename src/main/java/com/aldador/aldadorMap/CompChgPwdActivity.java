/*
 * Changes the company login password: the old password is checked locally, the new one must be
 * non-empty and match its confirmation, and it is then hashed to 16 bytes and sent as command 717.
 * A callback for reply 718 is registered and a waiting dialog tied to 718 is shown. The callback
 * is unregistered by the reply, by that dialog being dismissed, or by onDestroy. A zero result
 * shows a success alert whose button finishes the screen with an OK result.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

public class CompChgPwdActivity extends BaseActivity implements View.OnClickListener, CmdCallbackListener, DialogDismissListener {
    TitleBar titleBar;
    TextView oldPwdLabel;
    TextView newPwdLabel;
    TextView confirmPwdLabel;
    EditText oldPwdEdit;
    EditText newPwdEdit;
    EditText confirmPwdEdit;

    ProgressHandle pendingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comp_chg_pwd);

        titleBar = new TitleBar(this);
        oldPwdLabel = (TextView) findViewById(R.id.textView_pwdOld);
        newPwdLabel = (TextView) findViewById(R.id.textView_pwdNew);
        confirmPwdLabel = (TextView) findViewById(R.id.textView_pwdChk);
        oldPwdEdit = (EditText) findViewById(R.id.edit_pwdOld);
        newPwdEdit = (EditText) findViewById(R.id.edit_pwdNew);
        confirmPwdEdit = (EditText) findViewById(R.id.edit_pwdChk);

        setupTexts();

        titleBar.bindListeners(this, true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the 718 callback in case the activity closes while a reply is still pending.
        OmCmdCallback.SetCompCmdCallback(718, false, 15, this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.backButton) {
            finish();
            return;
        }
        if (v != titleBar.okButton) return;

        // The old password is verified through JNIOmCompany.CheckLoginPwd before any of the
        // new-password checks run.
        if (!JNIOmCompany.CheckLoginPwd(DataUtil.strToBytes(ViewUtil.getText(oldPwdEdit)))) {
            oFun.showToast(this, StringRes.translate("旧密码错误"));
            return;
        }

        String newPwd = ViewUtil.getText(newPwdEdit);
        String confirmPwd = ViewUtil.getText(confirmPwdEdit);

        if (newPwd.isEmpty()) {
            oFun.showToast(this, StringRes.translate("密码不能为空"));
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            oFun.showToast(this, StringRes.translate("两次密码输入不一致"));
            return;
        }

        byte[] hashPwd = JNIOmShare.GetHashPwd(DataUtil.strToBytes(newPwd));
        // Anything other than a 16-byte hash is treated as an unknown error and nothing is sent.
        if (hashPwd == null || hashPwd.length != 16) {
            oFun.showToast(this, StringRes.translate("未知错误"));
            return;
        }

        // The reply callback is registered and the waiting dialog is shown for the same command
        // before the request is sent, so a quick reply is not lost.
        OmCmdCallback.SetCompCmdCallback(718, true, 15, this);
        pendingDialog = oFun.showWaitingDialog(this, StringRes.translate("正在等待网络请求结果"), 718, null, false);
        JNIOmCompany.SendCmdByte(717, 0, hashPwd);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onDialogDismiss(AlertDialog dialog) {
        // Dismissing the waiting dialog for 718 unregisters the callback, so a reply arriving
        // later is not handled.
        int type = DataUtil.castAs(dialog, ProgressHandle.class).iCmd;
        if (type == 718) {
            OmCmdCallback.SetCompCmdCallback(type, false, 0, this);
        }

        if (pendingDialog == dialog) {
            pendingDialog = null;
            // True marks the dismissed dialog as this screen's own pending dialog, which is then
            // forgotten.
            return true;
        }
        return false;
    }

    @Override
    public void onCmdCallback(CmdResult r) {
        // The waiting dialog is closed only when it matches the command that replied.
        if (pendingDialog != null && pendingDialog.closeFor(r.cmd, null)) {
            pendingDialog = null;
        }

        if (r.cmd == 718) {
            OmCmdCallback.SetCompCmdCallback(r.cmd, false, 0, this);
            // Any non-zero result is reported with the same server-timeout alert.
            if (r.result != 0) {
                oFun.showAlert(this, null, StringRes.translate("从服务器获取信息超时"));
            } else {
                oFun.showAlertThen(this, null, StringRes.translate("操作成功"),
                        (dialog, which) -> {
                            onSuccessOk(dialog, which);
                        });
            }
        }
    }

    void setupTexts() {
        ViewUtil.setText(titleBar.title, StringRes.translate("修改密码"));
        ViewUtil.setText(titleBar.okButton, StringRes.translate("确定"));
        ViewUtil.setText(oldPwdLabel, StringRes.translate("旧密码"));
        ViewUtil.setText(newPwdLabel, StringRes.translate("新密码"));
        ViewUtil.setText(confirmPwdLabel, StringRes.translate("密码确认"));
    }

    private void onSuccessOk(DialogInterface dialog, int which) {
        ViewUtil.finishWithOkResult(this);
    }

}
