/*
 * Settings screen that picks an account type and a charge mode for the imagery service and saves
 * them through `JNIOMapSrv`. Account index 0 saves at once. Index 1 first sends a token request on
 * the native session handle, and `loginPoller` then checks its progress until success, failure or
 * timeout. `sessionHandle` is created in `onCreate` and freed in `onDestroy`. Both timers call
 * `onPoll`, which tells them apart by identity. `statusPoller` refreshes the remaining-flow text
 * while charge mode 1 is active. The buy and area buttons may detour through `LoginActivity`, and
 * `onActivityResult` resumes the action using the request code.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import ui.StatusBarUtil;

public class CresdaSetActivity extends BaseActivity2 implements View.OnClickListener,View.OnTouchListener,CountdownTimer.Callback {

    TitleBar titleBar;

    int chargeMode = 0;   //0=按区域收费，1=按流量收费
    int accountType = 0;  //保存的账号类型（2 对应 accTypeIndex=1，其余对应 0）
    int accTypeIndex = 0; //0=奥维账户，1=四维地球账户（UI用）

    /**
     * Both arrays are indexed directly by `chargeMode` and `accTypeIndex`, so those fields must
     * stay 0 or 1. The strings are resolved once, when the activity object is constructed.
     */
    String[] chargeModeNames = {StringRes.get("按区域收费"), StringRes.get("按流量收费")};
    String[] accTypeNames = {StringRes.get("奥维账户"), StringRes.get("四维地球账户")};

    TextView chargeModeLabel;
    TextView accTypeLabel;
    Button chargeModeButton;
    Button accTypeButton;
    ImageView chargeModeIcon;
    ImageView accTypeIcon;

    //用户名/密码行（accTypeIndex != 0 时显示）
    LinearLayout usernameRow;
    EditText usernameEdit;
    LinearLayout passwordRow;
    EditText passwordEdit;
    TextView tipText;
    TextView usernameLabel;
    TextView passwordLabel;
    Button saveButton;

    //剩余流量状态行（accTypeIndex == 0 且 chargeMode != 0 时显示）
    TextView statusText;

    //计费模式行（accTypeIndex == 0 时显示）
    LinearLayout chargeModeRow;

    //购买流量按钮
    Button buyFlowButton;

    //查看区域按钮（默认隐藏）
    Button viewBoughtButton;
    Button viewDemoButton;

    //会话句柄（用于登录流程）
    long sessionHandle = 0;

    /**
     * Counts the login polls since the last save; `onPoll` gives up once it passes 50.
     */
    int loginAttempts = 0;

    /**
     * Both timers report to `onPoll` and pass themselves in, which is how the two branches there
     * are told apart.
     */
    CountdownTimer loginPoller = new CountdownTimer(this); //登录流程轮询
    CountdownTimer statusPoller = new CountdownTimer(this); //剩余流量轮询

    /**
     * Must run after the views are looked up and `titleBar` is built, because every target here is
     * a field filled in `onCreate`.
     */
    void setTexts() {
        ViewUtil.setText(titleBar.titleText, StringRes.get("四维地球日新图设置"));
        ViewUtil.setText(titleBar.rightButton, StringRes.get("注册"));

        ViewUtil.setText(chargeModeLabel, StringRes.get("计费模式"));
        ViewUtil.setText(accTypeLabel, StringRes.get("账号类型"));
        usernameEdit.setHint(StringRes.get("用户名"));
        passwordEdit.setHint(StringRes.get("密码"));
        ViewUtil.setText(tipText, StringRes.get("登录设置"));
        ViewUtil.setText(usernameLabel, StringRes.get("用户名"));
        ViewUtil.setText(passwordLabel, StringRes.get("密码"));
        ViewUtil.setText(statusText, StringRes.get("正在获取剩余流量"));
        ViewUtil.setText(saveButton, StringRes.get("保存"));
        ViewUtil.setText(buyFlowButton, StringRes.get("购买流量"));
        ViewUtil.setText(viewBoughtButton, StringRes.get("查看已购买区域"));
        ViewUtil.setText(viewDemoButton, StringRes.get("查看演示区域"));
    }

    @Override
    public void onClick(View aView) {
        if (aView == titleBar.backButton) {
            finish();

        } else if (aView == saveButton) {
            // This check runs before both branches, so even the save for index 0, which needs no
            // login, is refused when no native session object exists.
            if (sessionHandle == 0) {
                oFun.showMessage(this, StringRes.get("未知错误"));
                return;
            }
            String strUsername = ViewUtil.getText(usernameEdit);
            String strPassword = ViewUtil.getText(passwordEdit);

            // Index 0 stores account type 0 together with the current charge mode, reloads the map
            // and logs out any service user. It then closes with a result, and the entered
            // credentials are ignored.
            if (accTypeIndex == 0) {
                //奥维账户：直接保存设置，无需登录
				JNIOMapSrv.SetCresdaAccTypeAndMode(indexToAccType(accTypeIndex), chargeMode);
				//重新加载当前地图
				AppContext.mainActivity.reloadMap(AppContext.mainActivity.getMapType());
                JNIOmClient.LogoutCresdaUser();
                finishLogin();
                return;
            }


            //验证用户名
            if (strUsername.isEmpty()) {
                oFun.showMessage(this, StringRes.get("输入您的用户名"));
                return;
            }
            //验证密码
            if (strPassword.isEmpty()) {
                oFun.showMessage(this, StringRes.get("密码不能为空"));
                return;
            }

            //启动轮询获取token（正常登录流程）
            JNIOConvObj.CresdaMgrGetToken(sessionHandle, strUsername, strPassword, true);
            // Save stays disabled while the login is pending. `onPoll` enables it again on failure
            // or timeout; on success the screen closes.
            ViewUtil.setEnabled(saveButton, false);
            loginAttempts = 0;
            // Each poll increments `loginAttempts` after the limit check. Polls run while the
            // count is 0 to 50, so 51 progress checks happen and the 52nd poll reports the
            // timeout.
            loginPoller.start(100, 100);

        } else if (aView == buyFlowButton) {
            // The link is built before the login check. If a login is needed, the link is built
            // again in `onActivityResult` for request 24005.
            String url = StringUtil.toStr(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaFlow.ordinal()));
            //奥维账户未登录时需先登录
            if (accTypeIndex == 0 && !JNIOmClient.IsLoginExt(false)) {
                Bundle argExt = new Bundle();
                argExt.putBoolean("bBuyCresda", true);
                ViewUtil.openActivityForResult(CresdaSetActivity.this, LoginActivity.class, 24005, argExt);
                return;
            }
            Bundle argExt = new Bundle();
            argExt.putString(WebActivity.KEY_URL, url);
            argExt.putBoolean(WebActivity.KEY_FLAG, true);
            ViewUtil.openActivity(this, WebActivity.class, argExt);

        } else if (aView == accTypeButton || aView == accTypeIcon) {
            // The dialog preselects the current index, and a choice is applied in
            // `onAccTypeSelected`.
            oFun.showSingleChoice(this, accTypeNames, StringRes.get("账号类型"), Gravity.CENTER, accTypeIndex,
                    (di, which) -> onAccTypeSelected(di, which), null);

        } else if (aView == chargeModeButton || aView == chargeModeIcon) {
            oFun.showSingleChoice(this, chargeModeNames, StringRes.get("计费模式"), Gravity.CENTER, chargeMode,
                    (di, which) -> onChargeModeSelected(di, which), null);

        } else if (aView == viewBoughtButton || aView == viewDemoButton) {
            // Both area views first switch the main map to type 23 if it is not already showing
            // it.
            int chMap = AppContext.mainActivity.getMapType();
            if (chMap != 23) {
                AppContext.mainActivity.setMapType(23);
            }
            if (aView == viewDemoButton) {
                oFun.showCresdaArea(this, 1, true);
            } else {
                // When not logged in, login runs as request 1003. `onActivityResult` then shows
                // the purchased area once a result bundle comes back.
                if (!JNIOmClient.IsLoginExt(false)) {
                    Bundle argExt = new Bundle();
                    argExt.putBoolean("bLoginContinue", true);
                    ViewUtil.openActivityForResult(CresdaSetActivity.this, LoginActivity.class, 1003, argExt);
                } else {
                    showPurchasedArea();
                }
            }
        } else if (aView == statusText) {
            // If `checkAccess` fails, the screen stays where it is and the flow details are not
            // opened.
            if (!oFun.checkAccess(this, null, null)) return;
            //点击statusText查看流量详情
            ViewUtil.openActivity(CresdaSetActivity.this, CresdaFlowInfoActivity.class, null);
        }
    }

    @Override
    public boolean onTouch(@SuppressLint("ClickableViewAccessibility") View v, MotionEvent event) { return false; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // `TouchUtil` gets the event first; if it returns true, the event is consumed.
        if (TouchUtil.handleTouch(this, event)) return true;
        return super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarStyle(this, false);

        setContentView(R.layout.cresda_set);
        
        //查找控件
        usernameLabel = (TextView) findViewById(R.id.textView_username);
        passwordLabel = (TextView) findViewById(R.id.textView_password);
        tipText = (TextView) findViewById(R.id.textView_tip);
        statusText = (TextView) findViewById(R.id.textView_st_info);
        chargeModeIcon = (ImageView) findViewById(R.id.img_charge_mode);
        accTypeIcon = (ImageView) findViewById(R.id.img_acc_type);
        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        chargeModeLabel = (TextView) findViewById(R.id.textView_charge_mode);
        accTypeLabel = (TextView) findViewById(R.id.textView_acc_type);
        chargeModeButton = (Button) findViewById(R.id.btn_charge_mode);
        accTypeButton = (Button) findViewById(R.id.btn_acc_type);
        viewBoughtButton = (Button) findViewById(R.id.btn_view_buy_ed_area);
        viewDemoButton = (Button) findViewById(R.id.btn_view_demo_area);
        passwordRow = (LinearLayout) findViewById(R.id.linearlayout_password);
        usernameRow = (LinearLayout) findViewById(R.id.linearlayout_username);
        chargeModeRow = (LinearLayout) findViewById(R.id.linearLayout_charge_mode);
        saveButton = (Button) findViewById(R.id.btn_save);
        buyFlowButton = (Button) findViewById(R.id.btn_buy_flow);

        titleBar = new TitleBar(this);
        setTexts();

        titleBar.bindClickListener(this, false);
        saveButton.setOnClickListener(this);
        buyFlowButton.setOnClickListener(this);
        chargeModeButton.setOnClickListener(this);
        accTypeButton.setOnClickListener(this);
        chargeModeIcon.setOnClickListener(this);
        accTypeIcon.setOnClickListener(this);
        viewBoughtButton.setOnClickListener(this);
        viewDemoButton.setOnClickListener(this);
        statusText.setOnClickListener(this);

        //加载已保存用户名/密码
        VcCresdaUser user = JNIOMapSrv.DbGetCresdaUser();
        // A null result means no user is stored, and both fields stay empty.
        if (user != null) {
            ViewUtil.setText(usernameEdit, StringUtil.toStr(user.strUser));
            ViewUtil.setText(passwordEdit, StringUtil.toStr(user.strPwd));
        }

        //读取已保存的计费模式和账号类型
        chargeMode = JNIOMapSrv.GetCresdaChargeMode();
        // The saved charge mode is used directly as an array index just below, so the stored value
        // must be 0 or 1.
        accountType = JNIOMapSrv.GetCresdaAccountType();

        //加载默认账号类型
        accTypeIndex = accTypeToIndex(accountType);

        //设置按钮文字
        ViewUtil.setText(chargeModeButton, chargeModeNames[chargeMode]);
        // For example, a stored account type of 2 gives index 1 and shows the second account name;
        // any other value shows the first.
        ViewUtil.setText(accTypeButton, accTypeNames[accTypeIndex]);

        // Both area buttons start hidden.
        ViewUtil.setVisibility(viewDemoButton, View.GONE);
        ViewUtil.setVisibility(viewBoughtButton, View.GONE);

        //根据账号类型和计费模式决定 UI 可见性
        updateVisibility();
        //新建会话句柄
        sessionHandle = JNIOConvObj.CresdaMgrNewObj();
        //剩余流量轮询（500ms间隔）
        statusPoller.start(500, 500);
    }

    void finishLogin()
    {
        // Stopping the login timer first ensures no further login step runs in `onPoll` after the
        // result is sent.
        loginPoller.stop();
        ViewUtil.finishWithResult(CresdaSetActivity.this, null);
    }

    void updateVisibility()
    {
        // For index 0 the charge-mode row is shown. With mode 1 the buy button and status text
        // appear, and a flow-info request is sent to the server; this happens again each time this
        // method runs with mode 1.
        if (accTypeIndex == 0 )
        {
            //奥维账户：隐藏用户名/密码
            ViewUtil.setVisibility(usernameRow, View.GONE);
            ViewUtil.setVisibility(passwordRow, View.GONE);

            //显示计费模式行；按流量收费（chargeMode != 0）时显示购买流量按钮和状态
            ViewUtil.setVisibility(chargeModeRow, View.VISIBLE);
            ViewUtil.setVisibility(buyFlowButton,   chargeMode != 0 ? View.VISIBLE : View.GONE);
            ViewUtil.setVisibility(statusText,      chargeMode != 0 ? View.VISIBLE : View.GONE);
            if (chargeMode != 0) {
                JNIOCommon.ReqCreFlowInfoFromSrv();
            }
        }
        else
        {
            //四维地球账户：显示用户名/密码，隐藏计费模式行
            ViewUtil.setVisibility(passwordRow, View.VISIBLE);
            ViewUtil.setVisibility(usernameRow, View.VISIBLE);
            ViewUtil.setVisibility(chargeModeRow, View.GONE);
            ViewUtil.setVisibility(buyFlowButton, View.GONE);
            ViewUtil.setVisibility(statusText, View.GONE);
        }

    }

    /**
     * Only 2 maps to index 1; every other stored value, including unknown ones, falls back to
     * index 0.
     */
    public int accTypeToIndex(int accType)
    {
        if(accType==2)
        {
            return 1;
        }

        return 0;
    }

    /**
     * The reverse mapping: index 1 gives 2 and anything else gives 0. So 2 survives a round trip
     * (2→1→2), while 1 becomes 0 (1→0→0).
     */
    public int indexToAccType(int index)
    {
        if(index==1)
        {
            return 2;
        }

        return 0;
    }

    /**
     * `which` is the position in `accTypeNames`. The dialog is dismissed here by hand after the
     * choice is applied.
     */
    private void onAccTypeSelected(DialogInterface dlg, int which) {
        accTypeIndex = which;
        updateVisibility();
        ViewUtil.setText(accTypeButton, accTypeNames[accTypeIndex]);
        dlg.dismiss();
    }

    /**
     * Switching to mode 1 makes `updateVisibility` send a new flow-info request.
     */
    private void onChargeModeSelected(DialogInterface dlg, int which) {
        chargeMode = which;
        ViewUtil.setText(chargeModeButton, chargeModeNames[chargeMode]);
        updateVisibility();
        dlg.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Both timers are stopped before the handle is freed, so `onPoll` cannot use a freed
        // handle.
        loginPoller.stop();
        statusPoller.stop();
        if (sessionHandle != 0) {
            // The handle is stopped, then freed, then set to 0, which the zero checks in `onClick`
            // and `onPoll` rely on.
            JNIOConvObj.CresdaMgrStopCre(sessionHandle, true);
            JNIOConvObj.CresdaMgrFreeObj(sessionHandle);
            sessionHandle = 0;
        }
        // The flow-info connection is closed whatever the account type or charge mode.
        JNIOCommon.CloseCreFlow();
        super.onDestroy();
    }

    @Override
    public void onPoll(CountdownTimer poller) {
        //登录轮询
        if (poller == loginPoller) {
            if (sessionHandle == 0) return;
            if (loginAttempts > 50) {
                loginPoller.stop();
                ViewUtil.setEnabled(saveButton, true);
                oFun.showMessage(this, StringRes.get("登录超时"));
                return;
            }
            loginAttempts++;

            //检查登录步骤状态
            int step = JNIOConvObj.CresdaMgrGetGeRunStep(sessionHandle);
            // A negative step is treated as rejected credentials. Polling stops and Save is
            // enabled again so the user can retry.
            if (step < 0) {
                loginPoller.stop();
                ViewUtil.setEnabled(saveButton, true);
                oFun.showMessage(this, StringRes.get("用户名或密码错误"));
                return;
            }

            //检查是否已拿到Session（登录成功）
            String session = JNIOConvObj.CresdaMgrGetSession(sessionHandle);
            // A non-empty session means success: the type and mode are stored, the user is saved
            // from the handle, the map is reloaded and the screen closes. A null or empty session
            // keeps the polling going.
            if (session != null && !session.isEmpty()) {
                //登录成功：保存账号类型、计费模式和用户，然后退出
                JNIOMapSrv.SetCresdaAccTypeAndMode(indexToAccType(accTypeIndex), chargeMode);
                JNIOMapSrv.DbSetCresdaUser(false, sessionHandle);
				//重新加载当前地图
				AppContext.mainActivity.reloadMap(AppContext.mainActivity.getMapType());
                finishLogin();
            }
        }
        //剩余流量轮询
        if (poller == statusPoller) {
            // `indexToAccType` gives 0 only for index 0, so the text refreshes on each tick only
            // for index 0 with mode 1. This runs independently of any login in progress.
            if (indexToAccType(accTypeIndex) < 2 && chargeMode == 1) {
                String fStr = StringUtil.toStr(JNIOCommon.GetFlowInfo());
                ViewUtil.setText(statusText, fStr);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bd;
        super.onActivityResult(requestCode, resultCode, data);
        // Request 24002 opens the area purchase page only when a result bundle came back.
        if (requestCode == 24002) {
            bd = ViewUtil.getResultBundle(resultCode, data);
            if (null == bd) return;
            Bundle argsExt = new Bundle();
            String url = StringUtil.toStr(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaArea.ordinal()));
            argsExt.putString(WebActivity.KEY_URL, url);
            argsExt.putBoolean(WebActivity.KEY_FLAG, true);
            ViewUtil.openActivity(this, WebActivity.class, argsExt);
        }
        // Request 1003 also needs a result bundle. Requests 21002 and 24005 open their pages
        // whatever the result code, so even a cancelled login continues.
        if (requestCode == 1003)//前往查看已买区域
        {
            bd = ViewUtil.getResultBundle(resultCode, data);
            if (null == bd) return;
            showPurchasedArea();
        } else if (requestCode == 21002)
        {
            ViewUtil.openActivity(CresdaSetActivity.this, CresdaFlowInfoActivity.class, null); //跳转到查询日新流量页面
        } else if (requestCode == 24005) {
            // Request 24005 comes from the buy button's login detour, and the purchase link is
            // built again here.
            String url = StringUtil.toStr(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaFlow.ordinal()));

            Bundle argsExt = new Bundle();
            argsExt.putString(WebActivity.KEY_URL, url);
            argsExt.putBoolean(WebActivity.KEY_FLAG, true);
            ViewUtil.openActivity(this, WebActivity.class, argsExt);
        }
    }


    public void showPurchasedArea() {
        // A null result shows a message. Only a positive level leaves for the map and moves it to
        // the returned point at that level on the current map type; a level of 0 or less does
        // nothing more.
        VcLatLngLv vc = JNIOMapSrv.ShowCresdaPurchasedArea();
        if (null == vc) {
            oFun.showMessage(this, StringRes.get("没有已购买区域"));
            return;
        }
        if (vc.iLevel > 0) {
            ViewUtil.finishToMap(CresdaSetActivity.this, null);
            oFun.moveMapTo(vc.lng, vc.lat, vc.iLevel, AppContext.mainActivity.getMapType(), false, false);
        }
    }

}
