/*
 * Runs the sign-in screen. It takes a user name and password, a phone number and six-digit code,
 * or a scanned QR code, and passes each to the native login calls. The asynchronous replies come
 * back through onCmdResult, keyed by command number. onCreate wires the views, loads saved
 * accounts into a dropdown and registers this activity for the commands it waits on; onDestroy
 * releases them and hands command 14 back to the main activity. Buttons and timers start requests,
 * a WaitDialog covers the pending one, and the reply handler closes it, updates the form or
 * finishes with a result bundle. Flags such as phoneLoginMode, bindPending and codeFromList carry
 * state from a request to its reply.
 */
package com.aldador.aldadorMap;

import ui.ActivitySetup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.AppState;
import com.aldador.aldadorLib.MenuBuilder;
import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.WaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own click, touch, checkbox, item, timer and command listener, so each of those
 * methods compares its source view, timer or command number to tell callers apart.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, RepeatTimer.TimerListener, CmdResultListener, ChatUpdateListener, AdapterView.OnItemClickListener {
    TextView titleText;
    TextView passwordLabel;
    TextView userNameLabel;
    TextView phoneLabel;
    TextView codeLabel;
    StatusBarToolbar toolbar;
    TextView registerLink;
    TextView errorText;
    RadioGroup loginTypeGroup;
    RadioButton userNameRadio;
    RadioButton phoneRadio;
    EditText userNameInput;
    EditText passwordInput;
    EditText phoneInput;
    EditText codeInput;
    CheckBox rememberCheck;
    CheckBox autoLoginCheck;
    CheckBox offlineCheck;
    Button loginButton;
    Button getCodeButton;
    TextView forgotPwdLink;
    TextView copyrightText;
    LinearLayout phoneRow;
    LinearLayout userNameRow;
    LinearLayout qrLayout;
    ImageView qrImage;
    TextView qrHint;
    RelativeLayout dropdownParent;
    ListView accountList;
    LinearLayout accountDropdown;
    LinearLayout bindPanel;
    ImageView thirdPartyButton;

    /**
     * Request code for the register screen. registerLink and the unregistered-phone prompt also
     * start it with 1, so their results reach the loginStep branch of onActivityResult.
     */
    public final int loginStep = 1;

    /**
     * True while the phone-and-code form is shown. It picks the Login path in onClick and decides
     * which field a chosen account ID goes into.
     */
    boolean phoneLoginMode = false;
    /**
     * Set when an account is picked from the command 26 menu, so the phone-number check in onClick
     * is skipped for the ID placed in the phone field; the next command 14 reply clears it.
     */
    boolean codeFromList = false;
    /**
     * Time of the last code request as returned by JNIOCommon.htime(), or 0 when no countdown
     * runs; updateCodeButton turns it back to 0 once 60 seconds have passed.
     */
    int codeCountdown = 0;
    /**
     * Tells the command 14 success branch to fetch security info and wait on 238 instead of
     * finishing. It is set only when the register screen returns bSetSecure.
     */
    boolean needSecInfo = false;
    boolean passwordVisible = false;

    /**
     * Raw list of saved user names shown in the dropdown. The same list object is handed to
     * AccountAdapter, so reloadUsers refilling it changes the adapter's data in place, index for
     * index with localUsers.
     */
    ArrayList accountNames = new ArrayList();
    LoginActivity.AccountAdapter accountAdapter = null;

    /**
     * Saved accounts from the native database, in dropdown order; null when the database call
     * returns none.
     */
    LocalUser[] localUsers;
    /**
     * loginContinue, qrLoginUrl, the two search IDs and openUrl come from the launching intent.
     * When any of them is set, they are passed back in the result bundle after a successful login.
     */
    boolean loginContinue = false;
    String prefillUser = null;
    String prefillPassword = null;
    boolean prefillRemember = false;
    boolean prefillAutoLogin = false;
    /**
     * Records whether the last QR code request was sent; while false, the QR timer keeps
     * re-sending the request instead of asking for status.
     */
    boolean qrPolling = false;
    /**
     * Set when a status reply reports the QR code has lapsed; a tap on the image then requests a
     * fresh code.
     */
    boolean qrExpired = false;
    String qrLoginUrl;
    long qrSearchFriendId = 0;
    long qrSearchGroupId = 0;
    String openUrl;
    /**
     * True while the password field holds a stored password. The eye icon is then removed so the
     * stored text cannot be revealed, and clearing the field brings the icon back.
     */
    boolean hasSavedPassword = false;
    boolean isHkVersion = false;
    private ThirdPartyAuth thirdPartyAuth;
    /**
     * Token from the third-party sign-in, kept until a login reply arrives so it can be bound to
     * the account when bindPending is set.
     */
    byte[] thirdPartyToken = null;
    /**
     * Set when the user agrees to bind the third-party token to a new or existing account. It is
     * cleared after the bind, when the register screen returns no result, or when registration is
     * opened by hand.
     */
    boolean bindPending = false;
    boolean saveUserFlag = true;
    boolean saveTokenFlag = true;
    boolean offlineMode;
    boolean pendingLogin = false;
    /**
     * Marks that Login was pressed on this screen, which lets a successful reply store the account
     * through DbAddUser.
     */
    boolean loginClicked = false;
    /**
     * Wait dialog for the request in flight; onCmdResult and onDialogClose drop the reference once
     * it closes.
     */
    WaitDialog progressDialog = null;

    /**
     * Both timers call back into onTimer, which tells them apart by identity: codeTimer drives the
     * code-button countdown and qrTimer polls QR login status.
     */
    RepeatTimer codeTimer = new RepeatTimer(this);
    RepeatTimer qrTimer = new RepeatTimer(this);

    /**
     * Sets up the screen in a fixed order: privacy gate, intent extras, environment, views and
     * listeners, then either a prefilled login or the saved-account list, and last the command
     * callbacks this activity handles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While the bShowPrivacy setting is true (its default when unset), the activity only opens
        // PermPrivacyActivity and finishes. The return keeps the rest of setup from running.
        if (AppConfig.getBoolean(this, "bShowPrivacy", true)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("bPermFirstShow", true);
            ViewUtil.startNewActivity(this, PermPrivacyActivity.class, bundle);
            finish();
            return;
        }

        // Extras are read before anything else, since the prefill and result-bundle fields decide
        // how setup ends.
        readIntentExtras();

        // initEnvironment is skipped when qrLoginOnly is set.
        if (!AppConfig.qrLoginOnly)
            DialogHelper.initEnvironment(this);
        ActivitySetup.apply(this, false);

        setTitle(StrUtil.translate("用户登录"));
        setContentView(LayoutRes.activityLogin);

        titleText = (TextView) this.findViewById(ResourceIds.titleText);
        passwordLabel = (TextView) this.findViewById(ResourceIds.passwordLabel);
        userNameLabel = (TextView) this.findViewById(ResourceIds.userNameLabel);
        phoneLabel = (TextView) this.findViewById(ResourceIds.phoneLabel);
        codeLabel = (TextView) this.findViewById(ResourceIds.codeLabel);
        toolbar = (StatusBarToolbar) this.findViewById(ResourceIds.toolbar);
        registerLink = (TextView) this.findViewById(ResourceIds.registerLink);
        errorText = (TextView) this.findViewById(ResourceIds.errorText);
        loginTypeGroup = (RadioGroup) this.findViewById(ResourceIds.loginTypeGroup);
        userNameRadio = (RadioButton) this.findViewById(ResourceIds.userNameRadio);
        phoneRadio = (RadioButton) this.findViewById(ResourceIds.phoneRadio);
        userNameInput = (EditText) this.findViewById(ResourceIds.userNameInput);
        passwordInput = (EditText) this.findViewById(ResourceIds.passwordInput);
        codeInput = (EditText) this.findViewById(ResourceIds.codeInput);
        phoneInput = (EditText) this.findViewById(ResourceIds.phoneInput);
        rememberCheck = (CheckBox) this.findViewById(ResourceIds.rememberCheck);
        autoLoginCheck = (CheckBox) this.findViewById(ResourceIds.autoLoginCheck);
        offlineCheck = (CheckBox) this.findViewById(ResourceIds.offlineCheck);
        loginButton = (Button) this.findViewById(ResourceIds.loginButton);
        forgotPwdLink = (TextView) this.findViewById(ResourceIds.forgotPwdLink);
        copyrightText = (TextView) this.findViewById(ResourceIds.copyrightText);
        getCodeButton = (Button) this.findViewById(ResourceIds.getCodeButton);
        phoneRow = (LinearLayout) this.findViewById(ResourceIds.phoneRow);
        userNameRow = (LinearLayout) this.findViewById(ResourceIds.userNameRow);
        qrLayout = (LinearLayout) this.findViewById(ResourceIds.qrLayout);
        bindPanel = (LinearLayout) this.findViewById(ResourceIds.bindPanel);
        thirdPartyButton = (ImageView) this.findViewById(ResourceIds.thirdPartyButton);
        accountList = (ListView) this.findViewById(ResourceIds.accountList);
        accountDropdown = (LinearLayout) this.findViewById(ResourceIds.accountDropdown);
        qrImage = (ImageView) this.findViewById(ResourceIds.qrImage);
        qrImage.setOnClickListener(this);
        qrHint = (TextView) this.findViewById(ResourceIds.qrHint);
        dropdownParent = (RelativeLayout) this.findViewById(ResourceIds.dropdownParent);

        if (isHkVersion) {
            thirdPartyButton.setBackgroundResource(AppConfig.darkTheme ? DrawableIds.thirdPartyIconDark : DrawableIds.thirdPartyIcon);
        }

        setLabels();

        // The login-type radios and the bind panel are exclusive: isHkVersion shows one and hides
        // the other.
        ViewUtil.setVisibility(loginTypeGroup, isHkVersion ? View.GONE : View.VISIBLE);
        ViewUtil.setVisibility(bindPanel, isHkVersion ? View.VISIBLE : View.GONE);

        if (isHkVersion) {
            thirdPartyAuth = new OvAuthHelper(this);
        }

        // Send, Done or an Enter key-down in the password or code field acts as pressing Login.
        // Returning true consumes every editor action, so the keyboard's default action does not
        // also run.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                loginButton.performClick();
            }
            return true;
        });
        codeInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                loginButton.performClick();
            }
            return true;
        });
        // Enter in the user name field logs in only when a password is already present. Otherwise
        // it just closes the dropdown and returns false so the default editor action still runs.
        // Each close restores the closed field background, which was switched to the open style
        // when the dropdown appeared.
        userNameInput.setOnEditorActionListener((v, actionId, event) -> {
            if (!passwordInput.getText().toString().isEmpty()) {
                if (ViewUtil.isVisible(accountDropdown)) {
                    accountDropdown.setVisibility(View.GONE);
                    userNameInput.setBackgroundResource(
                            DialogHelper.isDarkMode(this) ? DrawableIds.inputBgDark : DrawableIds.inputBg);
                }
                loginButton.performClick();
                return true;
            }
            if (ViewUtil.isVisible(accountDropdown)) {
                accountDropdown.setVisibility(View.GONE);
                userNameInput.setBackgroundResource(
                        DialogHelper.isDarkMode(this) ? DrawableIds.inputBgDark : DrawableIds.inputBg);
            }
            return false;
        });
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 用户开始输入时收起下拉列表
                if (ViewUtil.isVisible(accountDropdown)) {
                    accountDropdown.setVisibility(View.GONE);
                    userNameInput.setBackgroundResource(
                            DialogHelper.isDarkMode(LoginActivity.this) ? DrawableIds.inputBgDark : DrawableIds.inputBg);
                }
            }
        });

        registerLink.setOnClickListener(this);
        rememberCheck.setOnCheckedChangeListener(this);
        autoLoginCheck.setOnCheckedChangeListener(this);
        loginButton.setOnClickListener(this);
        thirdPartyButton.setOnClickListener(this);
        forgotPwdLink.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        userNameInput.setOnTouchListener(this);
        passwordInput.setOnTouchListener(this);
        toolbar.setNavigationOnClickListener(v -> LoginActivity.this.finish());

        // qrLoginOnly replaces both forms with the QR panel; otherwise the QR views are hidden and
        // the radio group switches between the user-name and phone forms.
        if (AppConfig.qrLoginOnly) {
            setQrMode(true);
        } else {
            ViewUtil.setVisibility(qrHint, View.GONE);
            ViewUtil.setVisibility(qrLayout, View.GONE);
            // Each switch also points errorText at the error label of the visible form, so later
            // error messages land under the right inputs.
            loginTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
                ViewUtil.setVisibility(errorText, View.GONE);
                if (checkedId == ResourceIds.userNameRadio) {
                    errorText = (TextView) LoginActivity.this.findViewById(ResourceIds.errorText);
                    ViewUtil.setVisibility(phoneRow, View.GONE);
                    ViewUtil.setVisibility(userNameRow, View.VISIBLE);
                } else if (checkedId == ResourceIds.phoneRadio) {
                    errorText = (TextView) LoginActivity.this.findViewById(ResourceIds.phoneErrorText);
                    ViewUtil.setVisibility(phoneRow, View.VISIBLE);
                    ViewUtil.setVisibility(userNameRow, View.GONE);
                    // 手机模式时收起账号下拉列表
                    accountDropdown.setVisibility(View.GONE);
                    userNameInput.setBackgroundResource(
                            DialogHelper.isDarkMode(this) ? DrawableIds.inputBgDark : DrawableIds.inputBg);
                }
                // phoneLoginMode is flipped rather than read from checkedId, so it matches the
                // checked radio only while each change moves between the two radios. Each switch
                // into phone mode restarts codeTimer with (1000, 1000).
                boolean newPhoneMode = !phoneLoginMode;
                phoneLoginMode = newPhoneMode;
                setPhoneMode(newPhoneMode);
                if (phoneLoginMode)
                    codeTimer.start(1000L, 1000L);
            });
        }

        // When the launching intent supplies both a user name and a password, they are filled in
        // and Login is pressed at once. The return skips loading the saved-account list and the
        // command registrations that follow.
        if (prefillUser != null && prefillPassword != null) {
            ViewUtil.setText(userNameInput, prefillUser);
            ViewUtil.setText(passwordInput, prefillPassword);
            rememberCheck.setChecked(prefillRemember);
            autoLoginCheck.setChecked(prefillAutoLogin);
            onClick(loginButton);
            return;
        }

        // reloadUsers(true) fills the form from the first saved account before the adapter is
        // built over accountNames, and the list is then sized to fit all its rows.
        this.reloadUsers(true);
        accountAdapter = new AccountAdapter(this, accountNames);
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(this);
        this.fitListHeight(accountList);
        // hasSavedPassword is taken from whatever that fill put in the field, and the watcher is
        // attached afterwards, so only later edits can clear it.
        hasSavedPassword = !ViewUtil.getText(passwordInput).isEmpty();
        updatePasswordIcon(hasSavedPassword);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error label. Emptying a stored password restores the eye icon
                // so a newly typed password can be shown.
                ViewUtil.setVisibility(errorText, View.GONE);
                if (hasSavedPassword && passwordInput.getText().toString().isEmpty()) {
                    hasSavedPassword = false;
                    updatePasswordIcon(false);
                }
            }
        });

        // Command 682 carries the third-party auth reply, so it is registered only under
        // isHkVersion, the same flag that shows the third-party button.
        if (isHkVersion) {
            OmCmdCallback.SetCmdCallback(682, true, 0, LoginActivity.this);
        }

        // Command 14 is taken over from the main activity for as long as this screen lives;
        // onDestroy gives it back in reverse.
        OmCmdCallback.SetCmdCallback(444, true, 0, LoginActivity.this);
        OmCmdCallback.SetCmdCallback(14, false, 0, AppContext.mainActivity);
        OmCmdCallback.SetCmdCallback(14, true, 0, LoginActivity.this);
        OmCmdCallback.SetCmdCallback(26, true, 0, LoginActivity.this);
        OmCmdCallback.SetCmdCallback(654, true, 0, LoginActivity.this);
    }

    /**
     * Undoes the registrations from onCreate, also releases 238, which the security-info step
     * waits on, and stops both timers.
     */
    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(238, false, 0, LoginActivity.this);
        OmCmdCallback.SetCmdCallback(14, false, 0, LoginActivity.this);
        OmCmdCallback.SetCmdCallback(14, true, 0, AppContext.mainActivity);
        OmCmdCallback.SetCmdCallback(444, false, 0, LoginActivity.this);
        OmCmdCallback.SetCmdCallback(26, false, 0, LoginActivity.this);
        OmCmdCallback.SetCmdCallback(654, false, 0, LoginActivity.this);
        if (isHkVersion) {
            OmCmdCallback.SetCmdCallback(682, false, 0, LoginActivity.this);
        }
        if (codeTimer != null)
            codeTimer.stop();
        if (qrTimer != null)
            qrTimer.stop();
        super.onDestroy();
    }

    //region OnClick
    @Override
    public void onClick(View v) {
        // Each branch handles one clicked view and returns. onCreate, onActivityResult and the
        // account menu also reach this method with loginButton to log in without a tap.
        if (v == registerLink) {
            // Opening registration by hand cancels a pending third-party bind and drops its token.
            if (isHkVersion && bindPending) {
                bindPending = false;
                thirdPartyToken = null;
            }
            ViewUtil.startActivityForResult(this, RegisterActivity.class, 1, null);
            return;
        }

        if (v == loginButton) {
            // Recorded before validation, so even a rejected attempt counts as user-started for
            // DbAddUser on a later success.
            loginClicked = true;
            if (phoneLoginMode) {
                String phone = ViewUtil.getText(phoneInput);
                String code = ViewUtil.getText(codeInput);
                // With an empty phone or code field nothing is sent, and the method falls through
                // to its end without feedback.
                if (!phone.isEmpty() && !code.isEmpty()) {
                    byte[] phoneBytes = StringUtil.toBytes(phone);
                    // The phone check needs at least 5 bytes and an IsTelNumber pass, unless the
                    // number is an account ID picked from the command 26 menu.
                    if ((phoneBytes.length < 5 || !JNIOMapLib.IsTelNumber(phoneBytes)) && !codeFromList) {
                        DialogHelper.showToast(this, StrUtil.translate("手机号非法或者长度不对"));
                        return;
                    }
                    // The code must be exactly six digits. It is then parsed and reformatted with
                    // %d, so a code such as 012345 is sent as 12345.
                    Pattern pat = Pattern.compile("\\d{6}");
                    boolean hasCode = pat.matcher(code).matches();
                    int codeVal = JNIOCommon.batoi(StringUtil.toBytes(code));
                    if (!hasCode) {
                        DialogHelper.showToast(this, StrUtil.translate("验证码必须是6位数字"));
                        return;
                    }
                    byte[] codeBytes = StringUtil.toBytes(StrUtil.format("%d", codeVal));
                    if (codeBytes == null)
                        return;
                    // Re-registers for command 14 with 15 in place of 0 while this attempt is
                    // pending; onDialogClose sets it back to 0 when the wait dialog for 14 closes.
                    OmCmdCallback.SetCmdCallback(14, true, 15, LoginActivity.this);
                    // The last Login argument is 2 here, 0 for user name and password, and 1 for a
                    // QR token. The wait dialog is tied to command 14, so onCmdResult closes it
                    // when the reply comes.
                    JNIOMapLib.Login(phoneBytes, codeBytes, true, 2);
                    progressDialog = DialogHelper.showWaitDialog(this, StrUtil.translate("正在登录，请稍候 ..."), 14, null, false);
                    return;
                }
            } else {
                String user = ViewUtil.getText(userNameInput);
                // 密码连续输错后锁定 1800 秒
                if (AppConfig.pwdLockTime != 0 && JNIOCommon.htime() < AppConfig.pwdLockTime + 1800) {
                    // Only the user name that triggered the lock is refused. With pwdLockTime
                    // 1000, a login for that name before htime 2800 shows the retry time
                    // pwdLockTime + 1800, while any other name clears the lock and carries on.
                    if ((AppConfig.pwdLockUser).equals(user)) {
                        DialogHelper.showMessage(this, null, StrUtil.format("%s\n%s",
                                StrUtil.replaceArg(StrUtil.translateNum("密码连续错误超过%1次", 5L), 5),
                                StrUtil.replaceArg(StrUtil.translate("请%1后重试"), TimeUtil.formatTime(AppConfig.pwdLockTime + 1800, "yyyy-mm-dd hh:mi:ss"))));
                        return;
                    }
                    BitmapCache.resetPwdLock();
                }
                // If a session is already logged in, the screen simply closes.
                if (JNIOmClient.IsLogin()) {
                    this.finish();
                    return;
                }
                String password = ViewUtil.getText(passwordInput);
                // A blank or whitespace-only user name is rejected with a dialog, and an empty
                // password with a toast, before any byte conversion.
                if (user.isEmpty() || user.trim().isEmpty()) {
                    DialogHelper.showMessage(this, null, StrUtil.translate("请输入ID, 用户名或者手机号"));
                    return;
                }
                if (password.isEmpty()) {
                    DialogHelper.showToast(this, StrUtil.translate("请输入密码"));
                    return;
                }
                byte[] strUser = StringUtil.toBytes(user);
                byte[] strPwd = StringUtil.toBytes(password);
                if (strUser == null || strPwd == null)
                    return;
                if (strUser.length == 0)
                    return;
                // Offline login calls ChangeUser directly instead of Login, so no command 14 reply
                // follows. On success the account is saved, and if a follow-up target came with
                // the intent the screen finishes with it; otherwise it stays open with no wait
                // dialog.
                offlineMode = offlineCheck.isChecked();
                if (offlineMode) {
                    if (JNIOMapSrv.ChangeUser(strUser, strPwd, true, false)) {
                        JNIOMapLib.DbAddUser(saveUserFlag, saveTokenFlag, offlineMode, 0);
                        // The command 14 success path forwards the same five extras. loginContinue
                        // is cleared so it is sent only once.
                        if (qrLoginUrl != null || loginContinue || qrSearchFriendId != 0 || openUrl != null || qrSearchGroupId != 0) {
                            Bundle bundle = new Bundle();
                            if (qrLoginUrl != null) bundle.putString("strQrLoginUrl", qrLoginUrl);
                            if (qrSearchFriendId != 0) bundle.putLong("iQrSrhFndId", qrSearchFriendId);
                            if (qrSearchGroupId != 0) bundle.putLong("iQrSrhQunId", qrSearchGroupId);
                            if (openUrl != null) bundle.putString("strOpenUrl", openUrl);
                            if (loginContinue) bundle.putBoolean("bLoginContinue", true);
                            loginContinue = false;
                            ViewUtil.finishWithResult(this, bundle);
                        }
                    }
                } else {
                    // Online login waits for the command 14 reply under the same temporary
                    // registration as the phone path.
                    OmCmdCallback.SetCmdCallback(14, true, 15, LoginActivity.this);
                    JNIOMapLib.Login(strUser, strPwd, true, 0);
                }
                if (offlineMode)
                    return;
                progressDialog = DialogHelper.showWaitDialog(this, StrUtil.translate("正在登录，请稍候 ..."), 14, null, false);
                return;
            }
        } else if (v == forgotPwdLink) {
            ViewUtil.startActivity(this, FgPwdMethodActivity.class, null);
            return;
        } else if (v == getCodeButton) {
            // A code request first needs the network and a valid phone number. requestPhoneCode
            // repeats the number check and disables the button.
            if (!DialogHelper.isNetworkAvailable(this)) {
                DialogHelper.showMessage(this, null, StrUtil.translate("网络异常,请检查网络是否正常"));
                return;
            }

            byte[] phoneBytes = StringUtil.toBytes(ViewUtil.getText(phoneInput));
            if (phoneBytes.length < 5 || !JNIOMapLib.IsTelNumber(phoneBytes)) {
                DialogHelper.showToast(this, StrUtil.translate("手机号非法或者长度不对"));
                return;
            }
            requestPhoneCode();
            codeInput.requestFocus();
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
            // 150 ms later, if the client still has no connection, the error is shown and the
            // button re-enabled so the user can try again.
            new Handler().postDelayed(() -> {
                if (!JNIOmClient.IsConnect()) {
                    DialogHelper.showMessage(LoginActivity.this, null, StrUtil.translate("网络异常,请检查网络是否正常"));
                    ViewUtil.setEnabled(getCodeButton, true);
                }
            }, 150);
            return;
        } else if (v == qrImage) {
            // A tap on the QR image only acts after the code has lapsed; it then requests a new
            // code and restarts polling.
            if (qrExpired) {
                qrExpired = false;
                setQrMode(true);
            }
            return;
        } else if (v == thirdPartyButton) {
            startThirdPartyLogin();
            return;
        }
    }

    /**
     * Keeps auto-login implying remember-password: unchecking remember clears auto-login, and
     * checking auto-login checks remember. The setChecked calls re-enter this method, but the
     * condition is then already met, so it stops there.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { // implements OnCheckedChangeListener
        if (buttonView == rememberCheck) {
            if (!isChecked && autoLoginCheck.isChecked()) {
                autoLoginCheck.setChecked(false);
            }
        } else if (buttonView == autoLoginCheck) {
            if (isChecked && !rememberCheck.isChecked()) {
                rememberCheck.setChecked(true);
            }
        }
    }
    //endregion

    private void startThirdPartyLogin() {
        // The wait dialog is tied to command 682, and onCmdResult closes it when the third-party
        // auth reply arrives. The token itself comes back through onActivityResult with request
        // code 1001.
        progressDialog = DialogHelper.showWaitDialog(this, StrUtil.translate("正在登录，请稍候 ..."), 682, null, false);
        startActivityForResult(thirdPartyAuth.getAuthIntent(), 1001);
    }

    /**
     * BitmapCache.handleTouchEvent sees screen touches first; the default handling runs only when
     * it returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (BitmapCache.handleTouchEvent(this, event)) return true;
        return super.onTouchEvent(event);
    }

    /**
     * Handles taps on the right-hand icon of the user name and password fields. Only ACTION_DOWN
     * on a field that has an icon counts, and the hit area starts paddingRight plus the icon width
     * in from the right edge: for a 600 px field with 20 px padding and a 48 px icon, x must
     * exceed 532.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != userNameInput && v != passwordInput) {
            return false;
        }
        EditText input = (EditText) v;
        Drawable rightDrawable = input.getCompoundDrawables()[2];
        if (rightDrawable == null) return false;
        if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
        if (event.getX() > v.getWidth() - v.getPaddingRight() - rightDrawable.getIntrinsicWidth()) {
            if (v == userNameInput) {
                // With saved accounts, the icon toggles the dropdown and consumes the touch; with
                // none, it falls through and the field handles the tap normally.
                if (!accountNames.isEmpty()) {
                    if (ViewUtil.isVisible(accountDropdown)) {
                        accountDropdown.setVisibility(View.GONE);
                        userNameInput.setBackgroundResource(
                                DialogHelper.isDarkMode(this) ? DrawableIds.inputBgDark : DrawableIds.inputBg);
                    } else {
                        userNameInput.setBackgroundResource(
                                DialogHelper.isDarkMode(this) ? DrawableIds.inputBgOpenDark : DrawableIds.inputBgOpen);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        // The dropdown is placed under the user name field by fixed offsets: 259
                        // dp, or 179 dp under isHkVersion, plus 42 dp when the error label is
                        // showing, with 31 dp side margins.
                        lp.topMargin = StringUtil.dpToPx(this,
                                ViewUtil.isVisible(errorText) ? (isHkVersion ? 221 : 301) : (isHkVersion ? 179 : 259));
                        lp.leftMargin = StringUtil.dpToPx(this, 31.0F);
                        lp.rightMargin = StringUtil.dpToPx(this, 31.0F);
                        dropdownParent.setLayoutParams(lp);
                        accountDropdown.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            } else if (v == passwordInput) {
                // The password icon flips between masked and visible input and swaps the icon to
                // match. False is returned so the field still receives the touch.
                passwordVisible = !passwordVisible;
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | (passwordVisible
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                Drawable icon;
                if (passwordVisible) {
                    icon = ContextCompat.getDrawable(this, DialogHelper.isDarkMode(this) ? DrawableIds.pwdShownDark : DrawableIds.pwdShown);
                } else {
                    icon = getResources().getDrawable(DialogHelper.isDarkMode(this) ? DrawableIds.pwdHiddenDark : DrawableIds.pwdHidden);
                }
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    passwordInput.setCompoundDrawables(null, null, icon, null);
                }
            }
        }
        return false;
    }

    /**
     * Picking a saved account fills the form from the entry at the same index in localUsers, then
     * closes the dropdown and restores the closed field background.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // implements AdapterView.OnItemClickListener
        if (parent == accountList) {
            fillFromUser(position);
            accountDropdown.setVisibility(View.GONE);
            userNameInput.setBackgroundResource(
                    DialogHelper.isDarkMode(this) ? DrawableIds.inputBgDark : DrawableIds.inputBg);
        }
    }

    /**
     * Row adapter for the saved-account dropdown. items is the activity's accountNames list, so
     * its positions line up with localUsers.
     */
    class AccountAdapter extends ArrayAdapter {
        LayoutInflater inflater;
        int itemLayout = LayoutRes.accountItem;
        List items;

        public AccountAdapter(Context context, List objects) {
            super(context, LayoutRes.accountItem, objects);
            inflater = LayoutInflater.from(context);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered. The delete listener is set
            // again on each bind so it captures the current position.
            if (convertView == null)
                convertView = inflater.inflate(itemLayout, null);
            LinearLayout row = (LinearLayout) convertView.findViewById(ResourceIds.accountItemRow);
            TextView nameText = (TextView) convertView.findViewById(ResourceIds.accountItemName);
            ImageView deleteBtn = (ImageView) convertView.findViewById(ResourceIds.accountItemDelete);
            ViewUtil.setText(nameText, (String) items.get(position));
            deleteBtn.setOnClickListener(v -> {
                // Position is checked against localUsers, which reloadUsers may have replaced
                // since the row was bound.
                if (position < 0 || position >= localUsers.length)
                    return;
                String username = StringUtil.fromBytes(localUsers[position].strUser);
                String deleteMsg = StrUtil.replaceArg(StrUtil.translate("确定要删除用户[%1]登录痕迹吗？"), username);
                DialogInterface.OnClickListener deleteHandler = (d, w) -> {
                    // Deleting the only account leaves the list empty, so the field background
                    // returns to its closed style.
                    if (localUsers.length == 1) {
                        userNameInput.setBackgroundResource(
                                DialogHelper.isDarkMode(LoginActivity.this) ? DrawableIds.inputBgDark : DrawableIds.inputBg);
                    }
                    JNIOMapSrv.DbDelUser(username);
                    // If the deleted account is the one in the form, its name, password and both
                    // checkboxes are cleared. Then the list is reloaded without refilling the
                    // form, and the adapter is told its shared list changed.
                    if (ViewUtil.getText(userNameInput).equals(username)) {
                        ViewUtil.setText(userNameInput, "");
                        ViewUtil.setText(passwordInput, "");
                        autoLoginCheck.setChecked(false);
                        rememberCheck.setChecked(false);
                    }
                    reloadUsers(false);
                    accountAdapter.notifyDataSetChanged();
                };
                DialogHelper.showConfirm(LoginActivity.this, null, deleteMsg, deleteHandler);
            });
            int bgRes = getItemBackground(items, position);
            row.setBackgroundResource(bgRes);
            return convertView;
        }
    }

    /**
     * Sets a list's height to show every row without scrolling. Each row is built and measured
     * unconstrained, then the dividers between rows are added, so 3 rows of 48 px with a 1 px
     * divider give 146 px.
     */
    public void fitListHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Picks row backgrounds so only the final row uses the last-row shape. With 3 items, positions
     * 0 and 1 get the middle style and position 2 the last style; a single item gets the last
     * style.
     */
    public int getItemBackground(List items, int position) {
        int count = items.size();
        if (count == 1)
            return DialogHelper.isDarkMode(this) ? DrawableIds.itemBgLastDark : DrawableIds.itemBgLast;
        if (position < count - 1)
            return DialogHelper.isDarkMode(this) ? DrawableIds.itemBgMidDark : DrawableIds.itemBgMid;
        if (position == count - 1)
            return DialogHelper.isDarkMode(this) ? DrawableIds.itemBgLastDark : DrawableIds.itemBgLast;
        return DialogHelper.isDarkMode(this) ? DrawableIds.itemBgLastDark : DrawableIds.itemBgLast;
    }

    /**
     * A touch-down while the dropdown is open is first checked against it and then dispatched as
     * usual, so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ViewUtil.isVisible(accountDropdown) && ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideDropdownOnTouch(accountDropdown, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the dropdown for a touch outside it and restores the closed field background.
     */
    private void hideDropdownOnTouch(View v, MotionEvent e) {
        int[] loc = {0, 0};
        v.getLocationInWindow(loc);
        Drawable rightDrawable = userNameInput.getCompoundDrawables()[2];
        // A touch whose x lies in the icon strip of the user name field is skipped. This leaves
        // onTouch to toggle the dropdown, so it is not closed here and reopened there.
        if (!(e.getX() > userNameInput.getWidth() - userNameInput.getPaddingRight() - rightDrawable.getIntrinsicWidth())) {
            int left = loc[0];
            int top = loc[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            // Otherwise a touch outside the dropdown's window-relative bounds hides it.
            if (e.getX() < left || e.getX() > right || e.getY() < top || e.getY() > bottom) {
                if (ViewUtil.isVisible(v)) {
                    v.setVisibility(View.GONE);
                    userNameInput.setBackgroundResource(
                            DialogHelper.isDarkMode(this) ? DrawableIds.inputBgDark : DrawableIds.inputBg);
                }
            }
        }
    }

    /**
     * Refreshes the code button from the request time codeTs and returns the value to keep. Within
     * 60 s it shows the seconds left and stays disabled; otherwise it returns 0 and shows the
     * enabled get-code label. A request sent at 100 and checked at 115 gives diff 15 and 45 s
     * left; at 160 diff is 60 and the countdown ends.
     */
    static int updateCodeButton(int codeTs, TextView btn) {
        String label = null;
        if (codeTs != 0) {
            int diff = JNIOCommon.htime() - codeTs;
            // A negative diff, as when the clock goes back, also ends the countdown.
            if (diff >= 0 && diff < 60) {
                int remaining = 60 - diff;
                label = StrUtil.replaceArg(StrUtil.translateNum("等待%1秒", remaining), remaining);
            } else {
                codeTs = 0;
            }
        }
        ViewUtil.setText(btn, codeTs == 0 ? StrUtil.translate("获取验证码") : label);
        ViewUtil.setEnabled(btn, codeTs == 0);
        return codeTs;
    }

    /**
     * Stores the result, so the countdown stops itself once updateCodeButton returns 0.
     */
    void tickCodeCountdown() {
        codeCountdown = updateCodeButton(codeCountdown, getCodeButton);
    }

    /**
     * Phone mode shows the code button and the phone and code inputs, and hides the password field
     * and forgot-password link; user-name mode does the reverse.
     */
    void setPhoneMode(boolean isPhoneMode) {
        ViewUtil.setVisibility(getCodeButton, isPhoneMode ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibility(codeInput, isPhoneMode ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibility(phoneInput, isPhoneMode ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibility(forgotPwdLink, isPhoneMode ? View.GONE : View.VISIBLE);
        ViewUtil.setVisibility(passwordInput, isPhoneMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the login-type radios, user name row, Login button and register link in both cases.
     * With showQr it resets the code countdown, shows the QR panel, sends the first code request
     * and starts qrTimer; otherwise it only stops qrTimer.
     */
    void setQrMode(boolean showQr) {
        ViewUtil.setVisibility(loginTypeGroup, View.GONE);
        ViewUtil.setVisibility(userNameRow, View.GONE);
        ViewUtil.setVisibility(loginButton, View.GONE);
        ViewUtil.setVisibility(registerLink, View.GONE);
        if (showQr) {
            codeCountdown = 0;
            ViewUtil.setVisibility(qrLayout, View.VISIBLE);
            qrPolling = JNIOmClient.SendQrLoginCodeReq();
            ViewUtil.setText(qrHint, StrUtil.translate("正在获取二维码"));
            qrTimer.start(1000L, 1000L);
        } else {
            qrTimer.stop();
        }
    }

    /**
     * codeTimer ticks act only while a countdown runs. qrTimer ticks ask for scan status once a
     * code request has gone out, or retry the request if it has not.
     */
    @Override
    public void onTimer(RepeatTimer timer) {
        if (timer == codeTimer) {
            if (codeCountdown != 0) {
                tickCodeCountdown();
            }
        } else if (timer == qrTimer) {
            if (qrPolling) {
                JNIOmClient.SendQrLoginCodeGetStatus();
            } else {
                qrPolling = JNIOmClient.SendQrLoginCodeReq();
            }
        }
    }

    /**
     * When a wait dialog for command 14 closes, the temporary registration made before Login is
     * set back to 0. progressDialog is cleared if it was this dialog.
     */
    @Override
    public boolean onDialogClose(AlertDialog dlg) {
        WaitDialog progress = StringUtil.castTo(dlg, WaitDialog.class);
        int cmd = progress.iCmd;
        if (cmd == 14) {
            OmCmdCallback.SetCmdCallback(cmd, true, 0, LoginActivity.this);
        }
        if (dlg == progressDialog) {
            progressDialog = null;
        }
        return false;
    }

    /**
     * Handles three kinds of return. Request 1001 brings the third-party sign-in result, and
     * request loginStep brings the register screen's result. Anything without a result bundle just
     * ends, cancelling a pending bind when it came from the register screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseBundle extra = ViewUtil.getResultBundle(resultCode, data);

        // The token is read from the auth result and sent for verification, and the reply comes
        // back as command 682. Any exception is only printed.
        if (requestCode == 1001) {
            try {
                String token = thirdPartyAuth.getToken(data);
                thirdPartyToken = StringUtil.toBytes(token);
                JNIOmClient.Login3rdAccountAuth(thirdPartyToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (extra == null) {
            if (requestCode == loginStep) {
                bindPending = false;
                thirdPartyToken = null;
            }
            return;
        }

        // The register screen returns the new credentials. They are filled into both forms, and
        // the radio for the current mode is checked again.
        if (requestCode == loginStep) {
            String user = extra.getString("strUserName", "");
            String pass = extra.getString("strPassword", "");
            String phone = extra.getString("strPhoneNumber", "");
            boolean setSec = extra.getBoolean("bSetSecure");
            ViewUtil.setText(userNameInput, user);
            ViewUtil.setText(passwordInput, pass);
            ViewUtil.setText(phoneInput, phone);
            needSecInfo = false;

            if (!isHkVersion) {
                int checkId = phoneLoginMode ? phoneRadio.getId() : userNameRadio.getId();
                loginTypeGroup.check(checkId);
            }

            // When the new account needs security setup or a bind is pending, Login is pressed
            // straight away. With bSetSecure, the success reply then fetches security info instead
            // of closing.
            if (setSec || bindPending) {
                aldadorMapActivity.secureLoginFlag = true;
                if (setSec)
                    needSecInfo = true;
                onClick(loginButton);
            }
        }
    }

    /**
     * Reads the saved accounts (DbGetUserList is passed 100) and rebuilds accountNames in the same
     * order. With autoLogin, the first account is also copied into the form.
     */
    void reloadUsers(boolean autoLogin) {
        localUsers = JNIOMapLib.DbGetUserList(100);
        if (autoLogin && localUsers != null && localUsers.length > 0) {
            fillFromUser(0);
        }
        accountNames.clear();
        if (localUsers != null) {
            for (LocalUser u : localUsers) {
                accountNames.add(StringUtil.fromBytes(u.strUser));
            }
        }
    }

    /**
     * Copies saved account pos into the form and returns true, or returns false when localUsers is
     * null or pos is greater than its length. Remember is checked when a password is stored or
     * auto-login is on. The password field gets the stored text only for non-token logins, so a
     * token account shows an empty field with the eye icon.
     */
    public boolean fillFromUser(int pos) {
        if (localUsers == null || pos > localUsers.length)
            return false;
        autoLoginCheck.setChecked(localUsers[pos].bAutoLogin != 0);
        rememberCheck.setChecked((localUsers[pos].strPwd != null && localUsers[pos].strPwd.length > 0)
                || autoLoginCheck.isChecked());
        offlineCheck.setChecked(localUsers[pos].bOffline != 0);
        if (localUsers[pos].strUser != null) {
            ViewUtil.setText(userNameInput, StringUtil.fromBytes(localUsers[pos].strUser));
        }
        String pwd = (localUsers[pos].strPwd != null && localUsers[pos].bTokenLogin == 0)
                ? StringUtil.fromBytes(localUsers[pos].strPwd) : "";
        ViewUtil.setText(passwordInput, pwd);
        hasSavedPassword = !pwd.isEmpty();
        updatePasswordIcon(hasSavedPassword);
        return true;
    }

    /**
     * A stored password gets masked input with no icon and resets passwordVisible. Otherwise the
     * field is masked with the hidden-eye icon, whose bounds must be set because
     * setCompoundDrawables does not size drawables.
     */
    private void updatePasswordIcon(boolean isSaved) {
        if (isSaved) {
            passwordVisible = false;
            passwordInput.setCompoundDrawables(null, null, null, null);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return;
        }
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Drawable icon = getResources().getDrawable(DialogHelper.isDarkMode(this) ? DrawableIds.pwdHiddenDark : DrawableIds.pwdHidden);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        passwordInput.setCompoundDrawables(null, null, icon, null);
    }

    /**
     * Sends the code request only for a number of at least 5 bytes that IsTelNumber accepts. The
     * button is disabled and greyed until the command 444 reply re-enables it or starts the
     * countdown.
     */
    void requestPhoneCode() {
        String phone = ViewUtil.getText(phoneInput);
        byte[] phoneBytes = StringUtil.toBytes(phone);
        if (phoneBytes.length >= 5 && JNIOMapLib.IsTelNumber(phoneBytes)) {
            ViewUtil.setEnabled(getCodeButton, false);
            getCodeButton.setTextColor(0xffc0c0c0);
            JNIOmClient.SendReqUserBindTelLoginSn(phone);
            return;
        }
        DialogHelper.showToast(this, StrUtil.translate("手机号非法或者长度不对"));
    }

    /**
     * Single entry for command replies. Whatever the command, an open wait dialog tied to it is
     * closed first; each block below then handles one command by showing a message or starting the
     * next step.
     */
    @Override
    public void onCmdResult(CmdResult res) {
        int cmd = res.cmd;
        int result = res.status;
        int errCode = res.errCode;
        int pckLen = res.pckLen;
        long pckAddr = res.pckAddr;

        if (progressDialog != null) {
            if (progressDialog.closeIfCmd(cmd, null))
                progressDialog = null;
        }

        // Command 682 answers the third-party token check. Negative errCode values -1, -2 and any
        // other below -3 show a message, while -3 instead offers to register or log in so the
        // token can be bound.
        if (cmd == 682) {
            if (errCode < 0) {
                String errMsg;
                if (errCode == -1) {
                    errMsg = StrUtil.translate("未知错误");
                } else if (errCode == -2) {
                    errMsg = StrUtil.translate("第三方服务器认证失败");
                } else if (errCode == -3) {
                    // Register opens the register screen with the token and loginStep, so its
                    // result can log in and bind. Login keeps the current form and hides the bind
                    // panel, and the next successful login binds the token.
                    DialogInterface.OnClickListener bindHandler = (d, w) -> {
                        bindPending = true;
                        Bundle b = new Bundle();
                        b.putString("strToken", StringUtil.fromBytes(thirdPartyToken));
                        ViewUtil.startActivityForResult(LoginActivity.this, RegisterActivity.class, loginStep, b);
                    };
                    DialogInterface.OnClickListener loginHandler = (d, w) -> {
                        bindPending = true;
                        ViewUtil.setVisibility(bindPanel, View.GONE);
                    };
                    DialogHelper.showChoiceDialog(this, null, StrUtil.translate("未找到绑定的用户,是否注册或登录量子地图账号进行绑定？"), bindHandler, StrUtil.translate("注册"), loginHandler, StrUtil.translate("登录"));
                    return;
                } else {
                    errMsg = StrUtil.translate("存在多个关联账号");
                }
                DialogHelper.showMessage(this, null, errMsg);
            } else {
                // A non-negative errCode decodes the reply and still shows the unknown-error
                // message.
                JNIODeco.decodeLogin3rdAuthReply(pckAddr, pckLen);
                DialogHelper.showMessage(this, null, StrUtil.translate("未知错误"));
            }
        }

        // Command 26 lists several accounts to choose from. The pending login registration and
        // wait dialog are dropped, and a menu of ID and name is shown.
        if (cmd == 26) {
            OmCmdCallback.SetCmdCallback(14, false, 0, LoginActivity.this);
            if (progressDialog != null)
                progressDialog.dismiss();
            VcCompSelect[] selects = JNIODeco.decodeCompSelectArray(pckAddr, pckLen);
            MenuBuilder menu = new MenuBuilder();
            for (VcCompSelect sel : selects) {
                String idStr = Long.toString(sel.idUser);
                // Choosing an entry puts its numeric ID into the active form, sets codeFromList to
                // skip the phone check, and presses Login again.
                menu.addItem(StrUtil.format("%s  %s", idStr, StringUtil.fromBytes(sel.strComp)), () -> {
                    codeFromList = true;
                    if (phoneLoginMode) {
                        ViewUtil.setText(phoneInput, idStr);
                    } else {
                        ViewUtil.setText(userNameInput, idStr);
                    }
                    loginButton.performClick();
                });
            }
            DialogUtil.showMenu(this, StrUtil.translate("请选择要登录的账号"), menu);
            return;
        }

        // Command 654 carries QR login progress, and iOptFlag selects the kind of reply.
        if (cmd == 654) {
            VcUserTokenOpt opt = JNIODeco.decodeUserTokenOpt(pckAddr, pckLen);
            int[] dm = DialogHelper.getScreenSize(this);

            // Flag 101 delivers a new code. It is drawn at 40% of the shorter screen side, 432 px
            // on a 1080 by 1920 screen, and the scan hint replaces the loading text.
            if (opt.iOptFlag == 101) {
                if (opt.idRnd > 0) {
                    byte[] imgData = JNIOCommon.CreateQrLoginImage(pckAddr, (int) (Math.min(dm[0], dm[1]) * 0.4));
                    if (imgData != null) {
                        Bitmap bmp = StringUtil.decodeBitmap(imgData, null);
                        if (bmp == null)
                            return;
                        AppState.adjustBitmap(this, bmp);
                        qrImage.setImageBitmap(bmp);
                        ViewUtil.setText(qrHint, StrUtil.translate("请用奥维互动地图手机版扫一扫二维码安全登录"));
                    }
                }
            }

            // Flag 102 is a status reply. A tmValid of 0 redraws the image at 30% of the screen
            // width with the expired hint, sets qrExpired and stops polling so a tap can restart
            // it.
            if (opt.iOptFlag == 102) {
                if (opt.idRnd > 0) {
                    if (opt.tmValid == 0) {
                        byte[] imgData = JNIOCommon.CreateQrLoginImage(0, (int) (dm[0] * 0.3));
                        if (imgData != null) {
                            Bitmap bmp = StringUtil.decodeBitmap(imgData, null);
                            if (bmp == null)
                                return;
                            AppState.adjustBitmap(this, bmp);
                            qrImage.setImageBitmap(bmp);
                            ViewUtil.setText(qrHint, StrUtil.translate("二维码失效，请点击刷新"));
                        }
                        qrExpired = true;
                        qrTimer.stop();
                    } else if (opt.idUser > 0) {
                        if (opt.iType > 0) {
                            qrTimer.stop();
                            JNIOMapLib.Login(opt.strUser, opt.strToken, true, 1);
                            progressDialog = DialogHelper.showWaitDialog(this, StrUtil.translate("正在登录，请稍候 ..."), 14, null, false);
                            qrImage.setEnabled(false);
                        } else {
                            ViewUtil.setText(qrHint, StrUtil.translate("扫描成功，请在手机上点击确认"));
                        }
                    }
                }
            }
        }

        // Command 444 answers the code request and is handled only while the activity is active.
        // errCode 0 reports the code sent, other codes use the library's text, and -5 replaces the
        // message with an offer to register that number.
        if (cmd == 444 && DialogHelper.isActive(this)) {
            String msg;
            boolean success = false;
            if (errCode == 0) {
                msg = StrUtil.translate("服务器已将验证码发到您的手机上，请收到后输入验证码验证（若1分钟内未收到可再次申请验证码）");
                success = true;
            } else {
                msg = JNIOMultiLang.GetReqTelSnText(errCode);
            }
            if (errCode != -5)
                DialogHelper.showMessage(this, null, msg);

            // Every failure except -4 re-enables the button in its normal blue; success and -4
            // start the 60 s countdown from now.
            if (!success && errCode != -4) {
                if (errCode == -5) {
                    DialogInterface.OnClickListener yesHandler = (d, w) -> {
                        Bundle b = new Bundle();
                        b.putString("strPhoneNumber", ViewUtil.getText(phoneInput));
                        ViewUtil.startActivityForResult(LoginActivity.this, RegisterActivity.class, 1, b);
                    };
                    DialogHelper.showQuestionDialog(this, null, StrUtil.translate("该手机号码未注册奥维账号，是否前往注册？"), yesHandler, StrUtil.translate("是"), null, StrUtil.translate("否"));
                }
                ViewUtil.setEnabled(getCodeButton, true);
                getCodeButton.setTextColor(0xff087bfd);
            } else {
                codeCountdown = JNIOCommon.htime();
                tickCodeCountdown();
            }
        }

        // Command 238 brings the security info, and a non-zero status or missing object reports
        // failure. Otherwise the forgot-password flow opens at question setup, or at answering
        // when a question exists, and this screen finishes OK.
        if (cmd == 238) {
            if (result != 0) {
                DialogHelper.showMessage(this, null, StrUtil.translate("从服务器获取信息超时"));
                return;
            }
            Object obj = res.obj;
            if (obj == null) {
                DialogHelper.showMessage(this, null, StrUtil.translate("从服务器获取信息失败"));
                return;
            }
            GetUserSecInfo secInfo = StringUtil.castTo(obj, GetUserSecInfo.class);
            FgPwdObj fgPwd = new FgPwdObj();
            fgPwd.bSetSec = true;
            fgPwd.userSecInfo = secInfo;
            fgPwd.iMethod = 1;
            if (secInfo.bSetSecQuestion == 0) {
                ViewUtil.startActivity(this, SecQuestSetActivity.class, ViewUtil.bundleOf("FgPwdObj", fgPwd));
            } else {
                fgPwd.bSecOk = true;
                ViewUtil.startActivity(this, AnsSecQuestActivity.class, ViewUtil.bundleOf("FgPwdObj", fgPwd));
            }
            ViewUtil.finishOk(this);
            return;
        }

        // Command 14 is the login reply: a non-zero status is a timeout, a negative errCode a
        // refusal and a positive one a success. The main activity's login state is refreshed at
        // the end. The timeout and version paths refresh it before their own returns, and the
        // password-lock return skips it.
        if (cmd == 14) {
            // codeFromList only covers the attempt it started, so it is cleared on any reply.
            codeFromList = false;
            if (result != 0) {
                String msg = StrUtil.translate("登录超时");
                VcHttpAgent agent = new VcHttpAgent();
                JNIOMapSrv.GetHttpAgent(agent);
                // Bit 2 of the proxy agent flag adds a hint to check the proxy.
                if ((agent.iAgentFlag & 2) != 0)
                    msg = msg + StrUtil.format("\n%s", StrUtil.translate("检测到你配置了代理, 请确认代理服务器是否可以正常使用"));
                DialogHelper.showMessage(this, null, msg);
                if (AppContext.mainActivity != null) {
                    AppContext.mainActivity.updateLoginState(false);
                    if (AppConfig.runAfterLogin)
                        AppContext.mainActivity.handleCommand(707);
                }
                return;
            }

            boolean isVersionTooLow = errCode == -2011;
            if (errCode < 0) {
                DialogInterface.OnClickListener updateHandler = (d, w) -> {
                    AppContext.mainActivity.openUpgrade();
                };
                // Version too low (-2011) offers an upgrade through the main activity and returns
                // without the usual error; with no main activity it returns silently.
                if (isVersionTooLow) {
                    if (AppContext.mainActivity == null)
                        return;
                    DialogHelper.showAlert(this, null, StrUtil.translate("程序版本太低, 需要升级到新版本才能使用"), updateHandler, null);
                    if (AppContext.mainActivity != null) {
                        AppContext.mainActivity.updateLoginState(false);
                        if (AppConfig.runAfterLogin)
                            AppContext.mainActivity.handleCommand(707);
                    }
                    return;
                }

                // Errors selected by IS_ERR_LOGIN_NEED_OUT also log out and clear the current user
                // before the message is chosen.
                boolean needLogout = JNIODef.IS_ERR_LOGIN_NEED_OUT(errCode);
                String loginErr = JNIOMultiLang.GetLoginErrTxt(errCode);
                if (needLogout) {
                    JNIOMapLib.Logout();
                    JNIOMapSrv.ChangeUser(null, null, false, false);
                }
                // Wrong-password replies are counted by comparing the translated text. The fifth
                // one records the time and user name that onClick later checks, and shows the
                // 30-minute lock message instead of the inline error.
                if (loginErr.equals(StrUtil.translate("用户名或密码错误"))) {
                    ++AppConfig.pwdErrorCount;
                    if (AppConfig.pwdErrorCount >= 5) {
                        AppConfig.pwdLockTime = JNIOCommon.htime();
                        AppConfig.pwdLockUser = ViewUtil.getText(userNameInput);
                        DialogHelper.showMessage(this, null, StrUtil.format("%s,%s",
                                StrUtil.replaceArg(StrUtil.translateNum("密码连续错误超过%1次", 5L), 5), StrUtil.replaceArg(StrUtil.translate("请%1后重试"), StrUtil.translate("30分钟"))));
                        return;
                    }
                }

                // User-name mode shows a fixed wrong-password text inline; phone mode shows the
                // library's message for errCode.
                if (!phoneLoginMode) {
                    ViewUtil.setVisibility(errorText, View.VISIBLE);
                    ViewUtil.setText(errorText, StrUtil.translate("用户名或密码错误"));
                } else {
                    ViewUtil.setVisibility(errorText, View.VISIBLE);
                    ViewUtil.setText(errorText, loginErr);
                }
            } else {
                // A positive errCode is success; errCode 0 does nothing here beyond the final
                // state refresh.
                if (errCode > 0) {
                    // A pending bind sends the third-party token for the now logged-in account;
                    // either way the token is then dropped.
                    if (bindPending && thirdPartyToken != null) {
                        JNIOmClient.Bind3rdAccountAuth(thirdPartyToken);
                        bindPending = false;
                        thirdPartyToken = null;
                    } else if (thirdPartyToken != null) {
                        thirdPartyToken = null;
                    }
                    BitmapCache.resetPwdLock();
                    if (AppContext.mainActivity.mapView != null) {
                        AppContext.mainActivity.mapView.onUserLogin();
                    }
                    // The account is stored only for user-started, QR-only or pending logins.
                    // Phone, QR-only and pending logins pass token type 2; user name logins pass
                    // 0.
                    if (loginClicked || AppConfig.qrLoginOnly || pendingLogin) {
                        int tokenType = phoneLoginMode || AppConfig.qrLoginOnly || pendingLogin ? 2 : 0;
                        JNIOMapLib.DbAddUser(saveUserFlag, saveTokenFlag, offlineMode, tokenType);
                        if (pendingLogin)
                            pendingLogin = false;
                    }
                    // needSecInfo sends the security-info request and waits on 238 with the
                    // activity still open. Otherwise the intent's follow-up targets are returned,
                    // or the screen just finishes OK.
                    if (needSecInfo) {
                        aldadorMapActivity.secureLoginFlag = true;
                        JNIOmClient.SendGetUserSecInfo(null, 0L, 0L, 0L);
                        progressDialog = DialogHelper.showCmdWaitDialog(this, 238, null, true);
                    } else if (loginContinue || qrLoginUrl != null || openUrl != null
                            || qrSearchFriendId != 0 || qrSearchGroupId != 0) {
                        Bundle bundle = new Bundle();
                        if (qrLoginUrl != null)
                            bundle.putString("strQrLoginUrl", qrLoginUrl);
                        if (qrSearchFriendId != 0)
                            bundle.putLong("iQrSrhFndId", qrSearchFriendId);
                        if (qrSearchGroupId != 0)
                            bundle.putLong("iQrSrhQunId", qrSearchGroupId);
                        if (openUrl != null)
                            bundle.putString("strOpenUrl", openUrl);
                        if (loginContinue)
                            bundle.putBoolean("bLoginContinue", true);
                        loginContinue = false;
                        ViewUtil.finishWithResult(this, bundle);
                    } else {
                        ViewUtil.finishOk(this);
                    }
                }
            }
            if (AppContext.mainActivity != null) {
                AppContext.mainActivity.updateLoginState(false);
                if (AppConfig.runAfterLogin)
                    AppContext.mainActivity.handleCommand(707);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //region readIntentExtras / setLabels
    void readIntentExtras() {
        // Extras nf, pf, rf and af prefill the form for an immediate login; the others are carried
        // through to the result bundle. Missing long extras read as 0, which the result code
        // treats as absent.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            loginContinue = extras.getBoolean("bLoginContinue", false);
            prefillUser = extras.getString("nf");
            prefillPassword = extras.getString("pf");
            prefillRemember = extras.getBoolean("rf", false);
            prefillAutoLogin = extras.getBoolean("af", false);
            qrLoginUrl = extras.getString("strQrLoginUrl");
            qrSearchFriendId = extras.getLong("iQrSrhFndId");
            qrSearchGroupId = extras.getLong("iQrSrhQunId");
            openUrl = extras.getString("strOpenUrl");
        }
    }

    void setLabels() {
        ViewUtil.setText(titleText, StrUtil.translate("用户登录"));
        ViewUtil.setText(passwordLabel, StrUtil.translate("密码"));
        ViewUtil.setText(userNameLabel, StrUtil.translate("用户名"));
        ViewUtil.setText(registerLink, StrUtil.translate("注册"));
        ViewUtil.setText(getCodeButton, StrUtil.translate("获取验证码"));
        ViewUtil.setText(forgotPwdLink, StrUtil.translate("忘记了密码"));
        ViewUtil.setText(copyrightText, isHkVersion
                ? "Copyright © Harbor Charts Inc."
                : "Copyright © Northwind Maps Corp. ");
        ViewUtil.setText(phoneRadio, StrUtil.translate("手机号登录"));
        ViewUtil.setText(userNameRadio, StrUtil.translate("用户名登录"));
        ViewUtil.setText(loginButton, StrUtil.translate("登录"));
        ViewUtil.setText(autoLoginCheck, StrUtil.translate("自动登录"));
        ViewUtil.setText(rememberCheck, StrUtil.translate("记住密码"));

        ViewUtil.setText(phoneLabel, StrUtil.translate("手机号"));
        ViewUtil.setHint(phoneInput, StrUtil.translate("请输入手机号"));
        ViewUtil.setText(codeLabel, StrUtil.translate("验证码"));
        ViewUtil.setHint(codeInput, StrUtil.translate("请输入验证码"));
        ViewUtil.setHint(passwordInput, StrUtil.translate("密码"));
        ViewUtil.setHint(userNameInput, StrUtil.format("ID(%s,%s)", StrUtil.translate("用户名"), StrUtil.translate("电话")));
    }
    //endregion
}
