/*
 * Screen for recharging a prepaid coin card by serial number and password, either for the
 * signed-in user or for another user ID, or for checking a serial without recharging. The chosen
 * operationType controls which rows are visible and which mode goes to JNIOmClient.RechargeObCard.
 * When another user's ID is entered, a friend search (command 18) runs when the ID field loses
 * focus after an edit, or when a friend is picked. Its reply fills the read-only name field and
 * sets userNameLoaded, which the recharge button requires. Recharge and verify replies arrive as
 * command 168 in onCmdCallback, which re-enables the buttons and shows the outcome.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;

public class ObRechargeActivity extends BaseActivity2
        implements View.OnClickListener, CmdCallbackListener, View.OnFocusChangeListener, TextWatcher {
    @Override
    public void afterTextChanged(Editable s) {
        // Compares by identity with etUserId's current Editable. Any edit marks the ID for a new
        // lookup and drops the loaded name, so the recharge button refuses to proceed until a
        // fresh search reply arrives.
        if (s == etUserId.getText()) {
            userIdChanged = true;
            userNameLoaded = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return from ViewUtil.handleActivityResult ends handling here; only
        // negative returns reach the request-code checks below.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        // refreshVisibility re-reads JNIOmClient.IsLogin(), so btnSelFnd can appear or disappear
        // after this result.
        if (resultCode == Activity.RESULT_OK && requestCode == 21002) {
            refreshVisibility();
            return;
        }
        Bundle b = ViewUtil.getResultExtras(resultCode, data);
        if (b == null)
            return;
        // Request code 2 is the friend picker started from btnSelFnd. An idUser of 0 means no user
        // came back, so the field is left untouched.
        do {
            if (requestCode == 2) {
                long idUser = b.getLong("idUser");
                if (idUser == 0)
                    return;
                // setText fires afterTextChanged, which sets userIdChanged. queryUserById then
                // clears both flags and starts the lookup at once, without waiting for the field
                // to lose focus.
                ViewUtil.setText(etUserId, StringRes.format("%d", idUser));
                queryUserById();
                break;
            }
        } while (false);
    }

    void setLabels() {
        ViewUtil.setText(tvTitle, StringRes.translate("奥维币充值与验证"));
        ViewUtil.setText(btnTitleRight, StringRes.translate("购买奥维币"));
        ViewUtil.setText(tvType, StringRes.translate("操作类型"));
        ViewUtil.setText(tvSn, StringRes.translate("序列号"));
        ViewUtil.setText(tvPwd, StringRes.translate("密码"));
        ViewUtil.setText(tvUserId, StringRes.translate("用户ID"));
        ViewUtil.setText(tvUserName, StringRes.translate("用户名"));
    }

    void refreshVisibility() {
        // Mode 0 (self) shows the password row and hides the ID and name rows. Mode 1 (other user)
        // shows all three. Mode 2 (verify) hides all three. Only mode 2 switches the right button
        // to the verify label.
        int showAsLogin = operationType == 2 ? View.GONE : View.VISIBLE;
        ViewUtil.setVisibility(layoutPwd, showAsLogin);
        showAsLogin = operationType == 1 ? View.VISIBLE : View.GONE;
        ViewUtil.setVisibility(layoutUserId, showAsLogin);
        ViewUtil.setVisibility(layoutUserName, showAsLogin);
        showAsLogin = JNIOmClient.IsLogin() ? View.VISIBLE : View.GONE;
        ViewUtil.setVisibility(btnSelFnd, showAsLogin);
        String strText = StringRes.translate("充值");
        if (operationType == 2) {
            strText = StringRes.translate("验证");
        }
        ViewUtil.setText(btnTitleRight, strText);
    }

    void setActionsEnabled(boolean enabled) {
        // Disabled while a RechargeObCard request is outstanding; the command 168 reply turns them
        // back on.
        btnTitleRight.setEnabled(enabled);
        btnType.setEnabled(enabled);
    }

    /**
     * userIdChanged is set by edits and by a failed search, and cleared when a query starts.
     * userNameLoaded is set only by a successful search reply and is required before recharging
     * for another user.
     */
    boolean userIdChanged = false;
    boolean userNameLoaded = false;

    /**
     * Both flags are cleared before the length check. For example, "1234" (4 bytes) is silently
     * skipped and will not be retried on the next focus loss until the text is edited again.
     * "12a45" reaches the parse and shows the invalid-ID message, and "00000" parses to 0 and
     * returns without querying.
     */
    public void queryUserById() {
        userIdChanged = false;
        userNameLoaded = false;
        String userIdText = ViewUtil.getText(etUserId);
        byte[] text = StringUtil.toBytes(userIdText);
        if (text == null || text.length < 5)
            return;
        long v = 0;
        try {
            v = Long.parseLong(userIdText);
        } catch (Exception e) {
            DialogUtil.showMessage(this, StringRes.translate("无效的用户ID"));
            return;
        }
        if (v <= 0)
            return;
        // Clears the name from any earlier lookup so a stale name is never shown beside the new
        // ID.
        ViewUtil.setText(etUserName, "");
        // Registers this activity for command 18 replies before the search is sent, so the reply
        // reaches onCmdCallback.
        OmCmdCallback.SetCmdCallback(18, true, 10, this);
        JNIOmClient.SendSrhFnd(text, false);
    }

    @Override
    public void onClick(View v) {
        // The back button calls finish(), but control still falls through the chain below without
        // matching anything. Every other button must first pass DialogUtil.canProceed; break
        // leaves the do-while.
        do {
            if (v == btnTitleLeft) {
                finish();
            } else {
                if (!DialogUtil.canProceed(this, null, null))
                    break;
            }
            if (v == btnSelFnd) {
                Bundle b = new Bundle();
                b.putInt("nFriendListUse", 3);
                ViewUtil.startActivityForResult(this, FndSelectActivity.class,
                        2, b);
            } else if (v == btnTitleRight) {
                // Checks run in this order: serial not blank, password exactly 8 bytes unless
                // verifying, per-mode user checks, then serial parse. iMode 0 means recharge and 1
                // means verify.
                byte[] pw = StringUtil.toBytes(ViewUtil.getText(etPwd));
                final String strCardSn = ViewUtil.getText(etSn);
                final long idUser;
                if (strCardSn.trim().length() == 0) {
                    DialogUtil.showMessage(this,
                            StringRes.format("%s,%s",
                                    StringRes.translate("序列号"),
                                    StringRes.translate("不能为空")));
                    return;
                }
                final int iMode;
                if (operationType != 2) {
                    if (StringUtil.byteLength(pw) != 8) {
                        DialogUtil.showMessage(this, StringRes.translate("密码长度必须为8位"));
                        return;
                    }
                    iMode = 0;
                } else {
                    iMode = 1;
                }
                if (operationType == 0) { // 为自己充值
                    if (!DialogUtil.canProceed(this, null, null))
                        break;
                    // idUser 0 stands for the signed-in user; the verify branch below also sends
                    // 0.
                    idUser = 0;
                } else if (operationType == 1) { // 为他人充值
                    byte[] userId = StringUtil.toBytes(ViewUtil.getText(etUserId));
                    if (StringUtil.byteLength(userId) < 5) {
                        DialogUtil.showMessage(this, StringRes.translate("无效的用户ID"));
                        return;
                    }
                    // The ID is converted with JNIOCommon.hatoi64 here, while queryUserById uses
                    // Long.parseLong. The name check below only passes after a lookup for the
                    // current text, because every edit clears userNameLoaded.
                    idUser = JNIOCommon.hatoi64(userId);
                    if (idUser <= 0) {
                        DialogUtil.showMessage(this, StringRes.translate("用户ID必须大于0"));
                        return;
                    }
                    if (userNameLoaded == false) {
                        DialogUtil.showMessage(this, StringRes.translate("正在获取用户名"));
                        return;
                    }
                } else {
                    idUser = 0;
                }
                final long sn;
                try {
                    // The serial is parsed only after the mode checks. For example, a non-numeric
                    // serial with a 7-byte password reports the password error first.
                    sn = Long.parseLong(strCardSn.trim());
                } catch (Exception e) {
                    DialogUtil.showMessage(this, StringRes.translate("您所提供的卡号无效"));
                    return;
                }
                // Recharge waits for confirmation. For another user the prompt gains
                // "(name[12345])", built from the fetched name and the ID.
                if (iMode == 0) {
                    String strText = StringRes.translate("您确定要为自己充值吗？");
                    if (idUser != 0) {
                        strText = StringRes.translate("您确定要代他人充值吗？");
                    }
                    if (idUser != 0)
                        strText += StringRes.format("(%s[%d])", ViewUtil.getText(etUserName), idUser);

                    DialogUtil.showConfirm(this, null, strText,
                            (DialogInterface dialog, int which) ->
                                    rechargeObCard(sn, idUser, pw, iMode, dialog, which)
                    );
                } else {
                    // cardSn is set only on the verify path, which is the only reply branch (iMode
                    // 1) that prints it.
                    cardSn = strCardSn.trim();
                    JNIOmClient.RechargeObCard(sn, idUser, pw, iMode);
                    setActionsEnabled(false);
                }
            } else if (v == btnType) {
                // The dialog preselects the current operationType, and the chosen index maps
                // directly onto operationTypes.
                final android.content.DialogInterface.OnClickListener oclDlg
                        = (DialogInterface dialog, int which) -> onOperationTypeChosen(dialog, which);
                DialogUtil.showSingleChoice(this,
                        operationTypes, StringRes.translate("操作类型"), operationType, oclDlg);
            }
        } while (false);
    }

    /**
     * The index order is significant: 0 self, 1 other user, 2 verify. Every mode check in this
     * class compares these numbers.
     */
    final String[] operationTypes = new String[]{
            StringRes.translate("为自己充值"),
            StringRes.translate("代他人充值"),
            StringRes.translate("验证序列号"),
    };
    int operationType = 0;

    private void onOperationTypeChosen(DialogInterface dialog, int which) {
        // which is the index picked in the single-choice dialog, so it is always within
        // operationTypes.
        operationType = which;
        ViewUtil.setText(btnType, operationTypes[which]);
        refreshVisibility();
        dialog.dismiss();
    }

    private void rechargeObCard(
            long iSN, long iUserID, byte[] bPwd, int iMode,
            DialogInterface dialog, int which) {
        // Runs only from the confirmation's positive button. The buttons stay disabled until the
        // command 168 reply arrives.
        JNIOmClient.RechargeObCard(iSN, iUserID, bPwd, iMode);
        setActionsEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_recharge);
        tvTitle = (TextView) findViewById(R.id.textView_tTitle);
        btnTitleLeft = (Button) findViewById(R.id.btn_titleLeft);
        btnTitleRight = (Button) findViewById(R.id.btn_titleRight);

        tvType = (TextView) findViewById(R.id.textView_type);
        btnType = (Button) findViewById(R.id.btn_type);

        tvSn = (TextView) findViewById(R.id.textView_sn);
        etSn = (EditText) findViewById(R.id.edit_sn);

        layoutPwd = (RelativeLayout) findViewById(R.id.relativeLayout_pwd);
        tvPwd = (TextView) findViewById(R.id.textView_pwd);
        etPwd = (EditText) findViewById(R.id.edit_pwd);

        layoutUserId = (RelativeLayout) findViewById(R.id.relativeLayout_userID);
        tvUserId = (TextView) findViewById(R.id.textView_userID);
        etUserId = (EditText) findViewById(R.id.edit_userID);
        btnSelFnd = (Button) findViewById(R.id.btn_selFnd);

        layoutUserName = (RelativeLayout) findViewById(R.id.relativeLayout_userName);
        tvUserName = (TextView) findViewById(R.id.textView_userName);
        etUserName = (EditText) findViewById(R.id.edit_userName);
        setLabels();
        ViewUtil.setVisibility(btnTitleRight, View.VISIBLE);
        btnTitleLeft.setOnClickListener(this);
        btnTitleRight.setOnClickListener(this);
        btnType.setOnClickListener(this);
        // Labels the type button for the initial mode 0, matching the visibility set by
        // refreshVisibility below.
        ViewUtil.setText(btnType, operationTypes[operationType]);
        // Read-only; only the command 18 reply writes the name.
        etUserName.setEnabled(false);
        etUserId.setOnFocusChangeListener(this);
        etUserId.addTextChangedListener(this);
        btnSelFnd.setOnClickListener(this);
        refreshVisibility();
        // Command 168 stays registered for the activity's whole life, while command 18 is
        // registered only when a lookup starts. onDestroy removes both.
        OmCmdCallback.SetCmdCallback(168, true, 0, this);
        ActivityHelper.onCreated(this);
    }

    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(168, false, 0, this);
        OmCmdCallback.SetCmdCallback(18, false, 0, this);
        super.onDestroy();
    }

    TextView tvTitle, tvType, tvSn, tvPwd, tvUserId, tvUserName;
    Button btnTitleLeft, btnTitleRight;
    Button btnType, btnSelFnd;
    EditText etSn, etPwd, etUserId, etUserName;
    RelativeLayout layoutPwd, layoutUserId, layoutUserName;
    String cardSn = null;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        do {
            if (v == etUserId) {
                if (hasFocus)
                    break;
                if (userIdChanged == false)
                    break;
                queryUserById();
            }
        } while (false);
    }

    @Override
    public void onCmdCallback(CmdEvent event) {
        int cmd = event.cmd;
        int result = event.result, status = event.status;
        // For command 18, dataPtr and dataSize are passed to JNIODeco.decodeFndInfoArray to decode
        // the matching users.
        long idCmdEvt = event.dataPtr;
        int size = event.dataSize;

        do {
            // 168: recharge/verify reply, 18: friend search reply
            if (cmd == 168) {
                // Re-enabled before any check, so a timeout or an empty reply cannot leave the
                // buttons stuck disabled.
                setActionsEnabled(true);
                if (status != 0) {
                    DialogUtil.showAlert(this, null, StringRes.translate("从服务器获取信息超时"));
                    return;
                }
                if (event.obj == null) {
                    DialogUtil.showAlert(this, null, StringRes.translate("从服务器获取信息失败"));
                    return;
                }
                final RechargeObReq res = (RechargeObReq) event.obj;
                final String strPtt;
                // Result 0 is success, and the reply's own iMode picks the message. Recharge shows
                // the coin count. Verify shows cardSn, the expiry formatted from iETime and the
                // count. Any other iMode breaks out without a message.
                if (result == 0) {
                    int ob = res.iOb;
                    if (res.iMode == 0) {
                        strPtt = StringRes.translate("充值成功")
                                + StringRes.format("\n%s: %d", StringRes.translate("奥维币数量"), ob);
                    } else if (res.iMode == 1) {
                        String eTime = DateUtils.formatTime(res.iETime, "yyyy-mm-dd hh:mi");
                        strPtt = StringRes.formatIndexed(StringRes.translate("卡[%1]有效\n有效期至: %2\n奥维币数量为: %3"), cardSn, eTime, ob);
                    } else {
                        break;
                    }
                    DialogUtil.showMessage(this, strPtt);
                } else if (result < 0) {
                    // Codes -1 to -4 map to invalid card, expired card, wrong password and unknown
                    // user ID. Any other negative code is shown as an unknown error with its
                    // number.
                    if (result == -1) {
                        strPtt = StringRes.translate("您所提供的卡号无效");
                        DialogUtil.showMessage(this, strPtt);
                    } else if (result == -2) {
                        strPtt = StringRes.translate("您所提供的卡号已过期");
                        DialogUtil.showMessage(this, strPtt);
                    } else if (result == -3) {
                        DialogUtil.showAlert(this, null,
                                StringRes.translate("您所提供的卡号与密码不匹配"));
                    } else if (result == -4) {
                        DialogUtil.showMessage(this, StringRes.translate("用户ID不存在"));
                    } else {
                        strPtt = StringRes.formatIndexed(StringRes.translate("未知错误[%1]"), result);
                        DialogUtil.showMessage(this, strPtt);
                    }
                } else {
                    // a positive result is the time the card was already used
                    String eTime = DateUtils.formatTime(result, "yyyy-mm-dd hh:mi");
                    strPtt = StringRes.formatIndexed(StringRes.translate("您所提供的卡号已于%1被充值"), eTime);
                    DialogUtil.showMessage(this, strPtt);
                }
            } else if (cmd == 18) {
                // A non-zero status sets userIdChanged so the next focus loss retries. result
                // counts the matching users, and 0 means none. The decoded array must have exactly
                // result entries, and the first entry fills both fields.
                do {
                    if (status != 0) {
                        userIdChanged = true;
                        break;
                    }
                    if (result == 0) {
                        DialogUtil.showMessage(this, StringRes.translate("用户ID不存在"));
                        break;
                    }
                    FndInfo[] arrFnd = JNIODeco.decodeFndInfoArray(idCmdEvt, size);
                    if (arrFnd == null || arrFnd.length != result) {
                        DialogUtil.showMessage(this, StringRes.translate("数据不一致"));
                        break;
                    }
                    // Writing etUserId fires afterTextChanged, which clears userNameLoaded and
                    // sets userIdChanged. userNameLoaded must therefore be set after both setText
                    // calls, and the field will be queried again on its next focus loss.
                    ViewUtil.setText(etUserId, StringRes.format("%d", arrFnd[0].iUserID));
                    ViewUtil.setText(etUserName, StringUtil.fromBytes(arrFnd[0].strUserName));
                    userNameLoaded = true;
                } while (false);
            }
        } while (false);
    }
}
