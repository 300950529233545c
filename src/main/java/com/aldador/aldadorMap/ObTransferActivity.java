/*
 * Runs a transfer form for the ob and iob balances carried in a serialized MyProperty extra: it
 * checks the recipient, amount and password, then drives a two-step exchange with the native
 * client. onCreate registers callbacks 260 and 262 and sends command 261. The 262 reply fills in
 * the fee rates and enables the transfer button. Editing or picking a user ID starts a lookup
 * whose reply, under 18, fills in the recipient name that submission requires. Submitting calls
 * SendObTransfer with true as its last argument, and the 260 reply either asks for confirmation
 * and resends with false, reports success, or reports an error.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class ObTransferActivity extends BaseActivity2 implements View.OnClickListener, CmdCallbackListener,
        View.OnFocusChangeListener, TextWatcher {
    /**
     * Balances passed in by the caller; read when showing balances, when checking the amount and
     * when deciding whether the type picker opens.
     */
    MyProperty property = null;
    /**
     * Selected transfer type, compared against JNIODef.PROPERTY_TYPE_OB() and PROPERTY_TYPE_IOB();
     * onCreate sets it to the ob type before anything reads it.
     */
    int obType = 0;
    /**
     * Fee rates filled only by the 262 reply; this class only displays them and does not use them
     * in any calculation.
     */
    int normalRate = 0;
    int vipRate = 0;

    /**
     * Set by afterTextChanged and cleared at the start of searchUserById, so losing focus only
     * starts a lookup after an edit; a failed lookup reply sets it again so the next focus loss
     * retries.
     */
    boolean userIdChanged = false;

    Button titleLeftButton;
    Button titleRightButton;

    TextView titleText;
    TextView obLabel;
    TextView obValue;
    TextView iobLabel;
    TextView iobValue;
    TextView transferLabel;
    TextView obTypeLabel;
    TextView obTypeValue;
    TextView userIdLabel;
    EditText userIdEdit;
    TextView userNameLabel;
    TextView userNameValue;
    TextView amountLabel;
    EditText amountEdit;
    TextView pwdLabel;
    EditText pwdEdit;
    TextView commChargeLabel;
    TextView normalUserLabel;
    TextView normalUserValue;
    TextView vipUserLabel;
    TextView vipUserValue;
    TextView myPropertyLabel;

    LinearLayout obLayout;
    LinearLayout iobLayout;
    ImageView obTypeImage;
    LinearLayout obTypeLayout;

    Button selectFriendButton;

    /**
     * Each label text is passed through StringRes.translate before it is shown.
     */
    void initLabels() {
        ViewUtil.setText(titleText, StringRes.translate("奥维币转账"));
        ViewUtil.setText(titleRightButton, StringRes.translate("转账"));
        ViewUtil.setText(commChargeLabel, StringRes.translate("转账手续费"));
        ViewUtil.setText(normalUserLabel, StringRes.translate("普通用户"));
        ViewUtil.setText(vipUserLabel, StringRes.translate("VIP用户"));
        ViewUtil.setText(myPropertyLabel, StringRes.translate("我的财产"));

        ViewUtil.setText(obLabel, StringRes.translate("奥维币"));
        ViewUtil.setText(iobLabel, StringRes.translate("奥维币"));

        ViewUtil.setText(transferLabel, StringRes.translate("转账"));
        ViewUtil.setText(obTypeLabel, StringRes.translate("类型"));
        ViewUtil.setText(userIdLabel, StringRes.translate("用户ID"));
        ViewUtil.setText(userNameLabel, StringRes.translate("用户名"));
        ViewUtil.setText(amountLabel, StringRes.translate("数量"));
        ViewUtil.setText(pwdLabel, StringRes.translate("密码"));
    }

    /**
     * Refreshes the type row from obType; it must be called after every change to obType.
     */
    void updateObType() {
        ViewUtil.setText(obTypeValue, JNIOCommon.GetOviCoinType(obType, 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_transfer);

        // The activity cannot work without the caller's extras, so it closes immediately when
        // there are none.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtil.log(this.getClass().getSimpleName(), "ObTransfer onCreate bundle == null");
            finish();
            return;
        }
        // The key is matched exactly as spelled. Later lines read property without a null check,
        // so the extra must hold a MyProperty.
        property = (MyProperty) bundle.getSerializable("myProerty");

        // 获得界面控件
        titleText = (TextView) findViewById(R.id.textView_tTitle);
        titleLeftButton = (Button) findViewById(R.id.btn_titleLeft);
        titleRightButton = (Button) findViewById(R.id.btn_titleRight);

        commChargeLabel = (TextView) findViewById(R.id.textView_commCharge);
        normalUserLabel = (TextView) findViewById(R.id.textView_normalUserL);
        normalUserValue = (TextView) findViewById(R.id.textView_normalUserR);
        vipUserLabel = (TextView) findViewById(R.id.textView_vipUserL);
        vipUserValue = (TextView) findViewById(R.id.textView_vipUserR);
        myPropertyLabel = (TextView) findViewById(R.id.textView_myProperty);
        obLayout = (LinearLayout) findViewById(R.id.linearLayout_ob);
        iobLayout = (LinearLayout) findViewById(R.id.linearLayout_iob);
        obLabel = (TextView) findViewById(R.id.textView_obL);
        obValue = (TextView) findViewById(R.id.textView_obR);
        iobLabel = (TextView) findViewById(R.id.textView_iobL);
        iobValue = (TextView) findViewById(R.id.textView_iobR);

        transferLabel = (TextView) findViewById(R.id.textView_doTransfer);
        obTypeLayout = (LinearLayout) findViewById(R.id.linearLayout_obType);
        obTypeLabel = (TextView) findViewById(R.id.textView_obTypeL);
        obTypeValue = (TextView) findViewById(R.id.textView_obTypeR);
        obTypeImage = (ImageView) findViewById(R.id.imageView_obType);

        LinearLayout userIdLayout = (LinearLayout) findViewById(R.id.linearLayout_userID);
        userIdLabel = (TextView) findViewById(R.id.textView_userIDL);
        userIdEdit = (EditText) findViewById(R.id.edit_userIDR);
        selectFriendButton = (Button) findViewById(R.id.btn_selFnd);

        LinearLayout userNameLayout = (LinearLayout) findViewById(R.id.linearLayout_userID);
        userNameLabel = (TextView) findViewById(R.id.textView_userNameL);
        userNameValue = (TextView) findViewById(R.id.textView_userNameR);

        LinearLayout userIdLayout2 = (LinearLayout) findViewById(R.id.linearLayout_userID);
        userIdLabel = (TextView) findViewById(R.id.textView_userIDL);
        userIdEdit = (EditText) findViewById(R.id.edit_userIDR);

        LinearLayout numLayout = (LinearLayout) findViewById(R.id.linearLayout_num);
        amountLabel = (TextView) findViewById(R.id.textView_numL);
        amountEdit = (EditText) findViewById(R.id.edit_numR);

        LinearLayout pwdLayout = (LinearLayout) findViewById(R.id.linearLayout_pwd);
        pwdLabel = (TextView) findViewById(R.id.textView_pwdL);
        pwdEdit = (EditText) findViewById(R.id.edit_pwdR);

        // 初始化界面各个控件
        initLabels();

        ViewUtil.setVisibility(titleRightButton, View.VISIBLE);
        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        // Stays disabled until the 262 reply delivers the rates, so a transfer cannot be submitted
        // before the fees are known.
        titleRightButton.setEnabled(false);

        obTypeLayout.setClickable(true);
        obTypeLayout.setOnClickListener(this);
        userIdEdit.setOnFocusChangeListener(this);
        userIdEdit.addTextChangedListener(this);
        selectFriendButton.setOnClickListener(this);

        obType = JNIODef.PROPERTY_TYPE_OB();
        updateObType();
        ViewUtil.setText(obValue, StringRes.format("%d", property.iMyOb));
        ViewUtil.setText(iobValue, StringRes.format("%d", property.iMyIob));
        // With no iob balance, the iob row and the type arrow are hidden and the ob row gets the
        // single-row background; onClick also refuses to open the picker, so obType stays on ob.
        if (property.iMyIob == 0) {
            obLayout.setBackgroundResource(AppSettings.darkMode ? R.drawable.sr_img_table_bg_one_dark
                    : R.drawable.sr_img_table_bg_one);
            ViewUtil.setVisibility(iobLayout, View.GONE);
            ViewUtil.setVisibility(obTypeImage, View.GONE);
        }

        // Both callbacks are registered before 261 is sent, so a reply that arrives quickly is not
        // missed.
        OmCmdCallback.SetCmdCallback(260, true, 0, this);
        OmCmdCallback.SetCmdCallback(262, true, 0, this);
        JNIOmClient.SendCmd(261);

        ActivityHelper.prepare(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Callback 18 is also removed because searchUserById may have registered it; all three
        // registrations must be undone when the activity goes away.
        OmCmdCallback.SetCmdCallback(262, false, 0, this);
        OmCmdCallback.SetCmdCallback(18, false, 0, this);
        OmCmdCallback.SetCmdCallback(260, false, 0, this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A lookup runs only when the ID box loses focus after its text changed.
        if (v == userIdEdit && !hasFocus && userIdChanged) {
            searchUserById();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is attached only to the ID box; the identity check keeps any other editable
        // from setting the flag.
        if (s == userIdEdit.getText()) {
            userIdChanged = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Resolves the typed ID to a user name through the native client and clears the name shown
     * until the 18 reply arrives.
     */
    public void searchUserById() {
        userIdChanged = false;
        String strId = ViewUtil.getEditString(userIdEdit);
        byte[] bytes = StringUtil.toBytes(strId);
        // IDs shorter than 5 bytes are ignored without a message; for example "1234" returns here,
        // while "12a45" passes this check and then fails to parse.
        if (bytes == null || bytes.length < 5)
            return;

        long id = 0;
        try {
            id = Long.parseLong(strId);
        } catch (Exception e) {
            oFun.showMessage(this, StringRes.translate("无效的用户ID"));
            return;
        }
        // Numeric text such as "00000" parses to 0 and is dropped silently.
        if (id <= 0)
            return;

        // Clearing the old name ensures onClick's empty-name check blocks submission until this
        // lookup succeeds.
        ViewUtil.setText(userNameValue, "");

        OmCmdCallback.SetCmdCallback(18, true, 10, this);
        JNIOmClient.SendSrhFnd(bytes, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
        if (bundle == null)
            return;

        // Request codes match those passed in onClick: 1 is the type picker and 2 is the friend
        // selector.
        if (requestCode == 1) {
            int select = bundle.getInt("nSelect");
            // Index 0 is the first picker entry and maps to ob; any other index maps to iob,
            // matching nIndex in onClick.
            if (select == 0) {
                obType = JNIODef.PROPERTY_TYPE_OB();
            } else {
                obType = JNIODef.PROPERTY_TYPE_IOB();
            }
            updateObType();
        } else if (requestCode == 2) {
            long id = bundle.getLong("idUser");
            // An id of 0 means no usable selection, so the ID box is left as it was.
            if (id == 0)
                return;
            ViewUtil.setText(userIdEdit, StringRes.format("%d", id));
            // Looks the ID up at once instead of waiting for the box to lose focus.
            searchUserById();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftButton) {
            finish();
        } else if (!oFun.checkLogin(this, null, null)) {
            return;
        }

        if (v == titleRightButton) {
            // Only the two known types can be submitted.
            if (obType != JNIODef.PROPERTY_TYPE_IOB() && obType != JNIODef.PROPERTY_TYPE_OB())
                return;

            String strId = ViewUtil.getEditString(userIdEdit);
            String strNum = ViewUtil.getEditString(amountEdit);
            String strName = ViewUtil.getTextString(userNameValue);
            String strPwd = ViewUtil.getEditString(pwdEdit);

            long id = 0;
            try {
                id = Long.parseLong(strId);
                // Compares against the logged-in user's id to stop a transfer to oneself; a
                // non-numeric ID lands in the catch instead.
                if (id == JNIOmClient.GetUserInfo(false).id) {
                    oFun.showMessage(this, StringRes.translate("不能转账给自己"));
                    return;
                }
            } catch (Exception e) {
                oFun.showMessage(this, StringRes.translate("无效的用户ID"));
                return;
            }
            byte[] bId = StringUtil.toBytes(strId);
            // Applies the same 5-byte minimum as searchUserById, so an ID that was never looked up
            // cannot be sent.
            if (bId == null || bId.length < 5 || id == 0) {
                oFun.showMessage(this, StringRes.translate("无效的用户ID"));
                return;
            }

            int ob = 0;
            try {
                ob = JNIOCommon.atoi(strNum);
            } catch (Exception e) {
                oFun.showMessage(this, StringRes.translate("无效的数量"));
                return;
            }
            byte[] bNum = StringUtil.toBytes(strNum);
            if (bNum == null || bNum.length == 0 || ob <= 0) {
                oFun.showMessage(this, StringRes.translate("数量必须大于0"));
                return;
            }
            // Compares the amount with the balance of the selected type; for example, with iob
            // selected, iMyIob 50 and amount 60, the transfer is rejected here.
            if (ob > (obType == JNIODef.PROPERTY_TYPE_IOB() ? property.iMyIob : property.iMyOb)) {
                oFun.showMessage(this, StringRes.translate("奥维币不足"));
                return;
            }

            // The name comes only from a successful lookup, so an empty name means the recipient
            // was never resolved.
            byte[] bName = StringUtil.toBytes(strName);
            if (strName.isEmpty() || bName == null || bName.length == 0) {
                oFun.showMessage(this, StringRes.translate("用户名不能为空"));
                return;
            }
            if (strPwd.isEmpty()) {
                oFun.showMessage(this, StringRes.translate("密码不能为空"));
                return;
            }

            // The password is checked locally, so a wrong one never reaches the server.
            if (!JNIOMapLib.CheckLoginPwd(StringUtil.toBytes(strPwd))) {
                oFun.showMessage(this, StringRes.translate("密码错误"));
                return;
            }

            // The first request passes true. The button stays disabled until the 260 reply
            // re-enables it, which prevents duplicate submissions.
            JNIOmClient.SendObTransfer(id, bName, obType, ob, true);
            titleRightButton.setEnabled(false);
        } else if (v == obTypeLayout) {
            // The picker only makes sense when there is an iob balance to choose.
            if (property.iMyIob == 0)
                return;

            ArrayList<String> select = new ArrayList<String>();
            select.add(StringRes.translate("奥维币"));
            select.add(StringRes.translate("奥维币"));

            // Preselects the current type so the picker opens on it.
            int nIndex = obType == JNIODef.PROPERTY_TYPE_IOB() ? 1 : 0;
            SingleCheckActivity.start(this, 1, StringRes.translate("类型"), select, nIndex, 0);
        } else if (v == selectFriendButton) {
            Bundle b1 = new Bundle();
            b1.putInt("nFriendListUse", 3);
            ViewUtil.startForResult(this, FndSelectActivity.class, 2, b1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCmdResult(CmdEvent event) {
        int nID = event.cmd;
        int nVal = event.value;
        int nCode = event.err;
        long lVal = event.dataPtr;
        int iVal = event.dataLen;

        if (nID == 262) {
            // On failure the button stays disabled, because only a successful 262 reply enables
            // it.
            if (nCode != 0) {
                oFun.showAlertDialog(this, null, StringRes.translate("从服务器获取信息超时"));
                return;
            }
            titleRightButton.setEnabled(true);
            // low 16 bits: normal user rate, high 16 bits: VIP user rate, both in tenths of a percent
            normalRate = nVal & 0xFFFF;
            vipRate = ((nVal >> 16) & 0xFFFF);

            // For example, nVal 0x000A0005 gives normalRate 5 and vipRate 10, which are shown as
            // 0.5 and 1.0 percent.
            ViewUtil.setText(normalUserValue, StringRes.format("%f%%", normalRate / 10.0));
            ViewUtil.setText(vipUserValue, StringRes.format("%f%%", vipRate / 10.0));
        } else if (nID == 18) {
            if (nCode != 0) {
                // Re-arms the flag so the next focus loss on the ID box retries the lookup.
                userIdChanged = true;
            } else {
                if (nVal == 0) {
                    oFun.showMessage(this, StringRes.translate("用户ID不存在"));
                } else {
                    FndInfo[] fndInfo = JNIODeco.decodeFndInfoArray(lVal, iVal);
                    // The decoded list must hold exactly nVal entries; only the first entry is
                    // used to fill the ID and the name.
                    if (fndInfo == null || fndInfo.length != nVal) {
                        oFun.showMessage(this, StringRes.translate("数据不一致"));
                        return;
                    }
                    ViewUtil.setText(userIdEdit, StringRes.format("%d", fndInfo[0].iUserID));
                    ViewUtil.setText(userNameValue, StringUtil.fromBytes(fndInfo[0].strUserName));
                }
            }
        } else if (nID == 260) {
            // The button is enabled again before any check, so every reply, including errors,
            // allows another attempt.
            titleRightButton.setEnabled(true);
            if (nCode != 0) {
                oFun.showAlertDialog(this, null, StringRes.translate("从服务器获取信息超时"));
                return;
            }

            // These codes are handled before event.obj is read, so they do not depend on the
            // request being echoed back.
            if (nVal == CoordConst.ERR_USER_ID_MISMATCH) {
                oFun.showMessage(this, StringRes.translate("用户名ID不匹配"));
                return;
            } else if (nVal == CoordConst.ERR_DEVICE_NOT_BOUND) {
                oFun.showMessage(this, StringRes.translate("该用户设置了安全支付绑定,您当前设备不存绑定列表中,无法支付"));
                return;
            }

            Object obj = event.obj;
            if (obj == null) {
                oFun.showAlertDialog(this, null, StringRes.translate("从服务器获取信息失败"));
                return;
            }
            // The echoed request carries the recipient, type, amount and tax that the dialogs show
            // and that the confirmation resends.
            ObTransferReq req = (ObTransferReq) obj;

            if (!JNIOCommon.IsOviCoinType(req.iType)) {
                oFun.showMessage(this, StringRes.translate("未知错误"));
                return;
            }

            String strType = JNIOCommon.GetOviCoinType(req.iType, 1);
            // The total cost is amount plus tax; for example, ob 100 and nTax 2 give "102"
            // followed by the separator and the type name.
            String strValue = StringRes.format("%d%s%s", req.nTax + req.ob, StringRes.separator(), strType);
            String strCost = StringRes.format("%s: %d, %s: %d", StringRes.translate("转账"), req.ob, StringRes.translate("手续费"), req.nTax);
            String strValue1 = StringRes.replaceParam(StringRes.translate("此次操作共需%1"), strValue);

            String strUser = StringRes.format("%s: %s[%d]", StringRes.translate("转账对象"), StringUtil.fromBytes(req.strUser), req.idUser);

            // nVal 0 asks the user to confirm. Confirming resends the same recipient, type and
            // amount with false and disables the button, and the answer comes back again under
            // 260.
            if (nVal == 0) {
                oFun.showConfirmDialog(
                        this,
                        null,
                        StringRes.format("%s\n%s\n%s\n%s", strValue1, strCost, strUser,
                                StringRes.translate("确定要转账吗？")), (DialogInterface.OnClickListener) (dialog, which) -> {
                            titleRightButton.setEnabled(false);
                            JNIOmClient.SendObTransfer(req.idUser, req.strUser, req.iType, req.ob, false);
                        });
            } else if (nVal == 1) {
                // On success, command 217 is sent and the activity closes once the info dialog is
                // acknowledged.
                JNIOmClient.SendCmd(217);
                strValue1 = StringRes.replaceParam(StringRes.translate("此次操作共消耗%1"), strValue);
                oFun.showInfoDialog(
                        this,
                        null,
                        StringRes.format("%s\n%s\n%s\n%s", StringRes.translate("操作成功"), strValue1, strCost, strUser),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            finish();
                        });
            } else if (nVal == CoordConst.ERR_OB_NOT_ENOUGH || nVal == CoordConst.ERR_IOB_NOT_ENOUGH) {
                // Both shortage codes show the message together with the total and the cost
                // breakdown.
                String strErr = nVal == CoordConst.ERR_OB_NOT_ENOUGH ? StringRes.translate("奥维币不足") : StringRes.translate("奥维币不足");
                strErr += StringRes.format("\n%s\n%s", strValue1, strCost);
                oFun.showMessage(this, strErr);
            } else {
                // Any other result is shown with its numeric code.
                oFun.showMessage(this, StringRes.replaceParam(StringRes.translate("未知错误[%1]"), nVal));
            }
        }
    }
}
