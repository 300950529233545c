/*
 * Shows and edits the signed-in user's account settings: nickname, password, friend-add
 * verification, position sharing, publish visibility, user name and bound phone number. The screen
 * also links to property, account security, track collection, history location, QR code and the
 * personal-information web pages. onCreate fills the views from the native client's user record
 * and copies three flag values into fields. The choice-list callbacks change those fields, and the
 * Save button sends them in one call. Replies come back through onCmdResult from the command
 * callbacks registered at the end of onCreate and removed in onDestroy: the save reply either
 * closes the screen or reports a wrong old password, and the user-name reply reports the rename
 * outcome.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

public class UserInfoSettingActivity extends BaseActivity2 implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, CmdCallbackListener, DialogDismissListener{

	TitleBar titleBar;
	TextView idText, nickText, oldPwdText, newPwdText, pwdConfirmText, authSetLabel, positionShareLabel, pubSetLabel
			, personalInfoText, personalInfoThirdPartyText, userNameLabel, bindTelLabel, bindTelText;
	EditText userNameEdit;
	Button authSetButton, positionShareButton, selectFriendButton, pubSetButton, modifyNameButton, bindTelButton;
	ImageButton pubSignButton, pubTrackButton, signBlockButton, hisLocButton, propertyButton
				, accountSecButton, staCollectButton, qrCodeButton;
	TextView pubSignText, pubTrackText, signBlockText, hisLocText, propertyText
				, accountSecText, staCollectText, qrCodeText;
	Button logoutButton;
	UserInfo userInfo;
	EditText idEdit, nickEdit;
	CheckBox modifyPwdCheck;
	EditText pwdOldEdit, pwdNewEdit, pwdConfirmEdit;
	RelativeLayout pubSetLayout, pwdOldLayout, pwdNewLayout, pwdConfirmLayout; 

	private final static int REQUEST_BIND_TEL=1001;
	
	/**
	 * Writes every localized label and button caption. It dereferences titleBar and the views
	 * found in onCreate, so it must run only after they are assigned. It also hides the three
	 * buttons for published signatures, published tracks and signed blocks, even though onCreate
	 * still gives them click listeners.
	 */
	void refreshLabels() { //刷新文字显示
		ViewUtil.setText(titleBar.rightButton, StringRes.localize("保存"));
		ViewUtil.setText(titleBar.titleText, StringRes.localize("我的账户"));
		ViewUtil.setText(idText, "ID");
		ViewUtil.setText(nickText, StringRes.localize("昵称"));
		ViewUtil.setText(userNameLabel, StringRes.localize("用户名"));
		ViewUtil.setText(modifyNameButton, StringRes.localize("修改"));
		ViewUtil.setText(bindTelLabel, StringRes.localize("手机号"));
		ViewUtil.setText(bindTelButton, StringRes.localize("绑定"));
		ViewUtil.setText(oldPwdText, StringRes.localize("旧密码"));
		ViewUtil.setText(newPwdText, StringRes.localize("新密码"));
		ViewUtil.setText(pwdConfirmText, StringRes.localize("密码确认"));
		ViewUtil.setText(authSetLabel, StringRes.localize("验证设置"));
		ViewUtil.setText(positionShareLabel, StringRes.localize("位置分享"));
		ViewUtil.setText(pubSetLabel, StringRes.localize("发布设置"));
		ViewUtil.setText(personalInfoText, StringRes.localize("《已收集个人信息清单》"));
		ViewUtil.setText(personalInfoThirdPartyText, StringRes.localize("《与第三方共享个人信息清单》"));
		ViewUtil.setText(modifyPwdCheck, StringRes.localize("修改密码"));
		ViewUtil.setText(propertyText, StringRes.localize("我的财产"));
		ViewUtil.setText(accountSecText, StringRes.localize("账户安全"));
		ViewUtil.setText(staCollectText, StringRes.localize("位置采集设置"));
		ViewUtil.setText(qrCodeText, StringRes.localize("二维码"));
		ViewUtil.setText(pubSignText, StringRes.localize("查看我发布的签名"));
		ViewUtil.setText(pubTrackText, StringRes.localize("查看我发布的轨迹"));
		ViewUtil.setText(signBlockText, StringRes.localize("查看我签名过的地块"));
		ViewUtil.setText(hisLocText, StringRes.localize("查看我的历史位置"));
		ViewUtil.setText(logoutButton, StringRes.localize("退出登录"));
		ViewUtil.setVisibility(pubSignButton, View.GONE);
		ViewUtil.setVisibility(pubTrackButton, View.GONE);
		ViewUtil.setVisibility(signBlockButton, View.GONE);
	}
	
	/**
	 * Reads the bound phone from the native client and uses it both as the displayed number and as
	 * the bound/unbound test. An empty string counts as not bound, so the button reads "bind"; any
	 * other text makes it read "unbind". The same button opens the bind screen in both states.
	 */
	void refreshBindTel() {
		String strBindTel = StringUtil.fromBytes(JNIOmClient.GetUserBindTel().strTel);
		ViewUtil.setText(bindTelText, strBindTel);
		boolean bIsBind = !strBindTel.isEmpty();
		ViewUtil.setText(bindTelButton, StringRes.localize(bIsBind ? "解绑":"绑定"));
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the shared helper consumed the result. Only negative values
		// go on to the bind-phone check below.
		int iRet = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if(iRet >= 0) return;
		
		if(requestCode == REQUEST_BIND_TEL) {
			// The bind screen is started with REQUEST_BIND_TEL, so on return the phone text and
			// button caption are re-read from the native client whatever the result code was.
			refreshBindTel();
		}
	}
	//checkBox选项监听
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == this.modifyPwdCheck){
			// The three password rows stay hidden until the box is checked. onClick reads the
			// password fields only while it is checked, so hiding the rows also drops their
			// contents from the save.
			ViewUtil.setVisibility(this.pwdOldLayout, isChecked ? View.VISIBLE : View.GONE);
			ViewUtil.setVisibility(this.pwdNewLayout, isChecked ? View.VISIBLE : View.GONE);
			ViewUtil.setVisibility(this.pwdConfirmLayout, isChecked ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		String strPwdOld, strPwdNew, strPwdConfirm;
		// The back button finishes the activity and then falls through the chain below without
		// matching any branch. Every other view first passes the operation-blocked check.
		if(v == this.titleBar.backButton){
			this.finish();
		}else{
			if(oFun.isOperationBlocked(this))
				return;
		}
		if(v == this.titleBar.rightButton) { //完成设置
			// Both arrays stay null when the password box is unchecked, so the save call carries
			// no password change.
			byte[] byPwdOld = null, byPwdNew = null;
			if(this.modifyPwdCheck.isChecked()) {
				strPwdOld = ViewUtil.getText(this.pwdOldEdit);
				strPwdNew = ViewUtil.getText(this.pwdNewEdit);
				strPwdConfirm = ViewUtil.getText(this.pwdConfirmEdit);
				// Only the new password is checked locally; an empty old password is sent as is.
				// Example: new "abc" with confirm "abd" shows the mismatch toast and sends
				// nothing.
				if(strPwdNew.isEmpty()) {
					oFun.showToast(this, StringRes.localize("密码不能为空"));
					return;
				}
				if(!strPwdNew.equals(strPwdConfirm)) {
					oFun.showToast(this, StringRes.localize("两次密码输入不一致"));
					return;
				}
				byPwdOld = StringUtil.toBytes(strPwdOld);
				byPwdNew = StringUtil.toBytes(strPwdNew);
			}
			// The nickname, the three flag fields and the optional passwords go out in one native
			// call. The reply arrives as command 36 in onCmdResult.
			JNIOMapLib.SetUserCfg(StringUtil.toBytes(ViewUtil.getText(this.nickEdit)), null
					, byPwdNew, authFlag, positionShareFlag, pubFlag, byPwdOld);
			// Save stays disabled until command 36 answers, so repeated taps cannot send another
			// request. It is enabled again only on the wrong-old-password path; on success the
			// screen closes.
			this.titleBar.rightButton.setEnabled(false);
		} else if(v == this.selectFriendButton) { //打开位置分享指定好友选择
			Bundle bundle = new Bundle();
			// The value 2 passed to the friend picker matches positionShareFlag 2, "share to
			// specified friends", the only state in which this button is visible.
			bundle.putInt("nFriendListUse", 2);
			ViewUtil.startActivity(this, FndSelectActivity.class, bundle);
		} else if(v == this.propertyButton) {//打开我的财产页面
			ViewUtil.startActivity(this, MyPropertyActivity.class, null);
		} else if(v == this.accountSecButton) {//打开账户安全页面
			String strUrl = StringUtil.fromBytes(JNIOmClient.GetPageWebLink(oFun.PageId.AccountSecurity.ordinal())); 

			Bundle bundle = new Bundle();
			bundle.putString(WebActivity.KEY_URL, strUrl);
			bundle.putBoolean(WebActivity.KEY_FLAG, true);
			ViewUtil.startActivity(this, WebActivity.class, bundle);
		}else if(v == this.bindTelButton) {
			// Company-manager accounts get a message instead of the bind screen, so they cannot
			// reach the unbind flow from here.
			if(JNIOmClient.IsCompanyManagerUser()) {
				oFun.showMessage(this, null, StringRes.localize("您的账户是企业服务平台的管理员，不能解绑手机号！"));
				return;
			}
			ViewUtil.startActivityForResult(this, UserTelBindActivity.class, REQUEST_BIND_TEL, null);
		} else if(v == this.modifyNameButton) {//修改用户名
			// The text entered in the dialog is handed to checkUserName, which validates it before
			// any request is sent.
			InputDialog.show(this, this::checkUserName, StringRes.localize("修改用户名"),  StringRes.localize("请输入新用户名"), null, null, null, 0);
		}else if(v == this.logoutButton) {//退出登录
			// MapSettings may be null, in which case the logout step is skipped, but the screen
			// still finishes with a result.
			if(AppContext.MapSettings != null) {
				AppContext.MapSettings.logout(true);
			}
			ViewUtil.finishWithResult(this, null);
		}else if(v == this.staCollectButton) {//位置采集设置
			// checkVip returns false for non-VIP users after showing the given message, and the
			// screen is not opened.
			if(!oFun.checkVip(this, StringRes.localize("只有VIP用户才支持该操作")))
				return;
			ViewUtil.launchActivity(this, UserTrackSetActivity.class, null);
		}else if(v == this.hisLocButton) {//查看历史位置
			// The VIP message is the feature explanation and the VIP-only note, separated by a
			// newline.
			String strMsg = StringRes.format("%s\n%s"
					, StringRes.localize("当您在账户设置中开启了位置采集后，使用此功能将可查看关联设备的历史位置。")
					, StringRes.localize("只有VIP用户才支持该操作"));
			if(!oFun.checkVip(this, strMsg))
				return;
			SrhSrvGpsTrackActivity.launch(this, 0L, 0L);
		}else if(v == this.authSetButton){
			// The current flag value marks the selected row, and the chosen index comes back
			// through onAuthOptionSelected.
			oFun.showChoiceListWithGravity(this, authOptions, StringRes.localize("验证设置"), 17, authFlag
					, this::onAuthOptionSelected, null);
		}else if(v == this.pubSetButton){
			oFun.showChoiceList(this, pubOptions, StringRes.localize("发布设置"), pubFlag, this::onPubOptionSelected);
		}else if(v == this.positionShareButton){
			oFun.showChoiceListWithGravity(this, positionShareOptions, StringRes.localize("位置分享"), 17, positionShareFlag
					, this::onPositionShareOptionSelected, null);
		}else if(v == this.qrCodeButton){
			if(this.userInfo == null)
				return;
			// An empty array means no image was produced, and the message about the data being too
			// large is shown instead.
			byte[] bQR = JNIOCommon.CreateMyQRcodeLogoImage(this.userInfo.id);
			if(bQR.length == 0){
				oFun.showMessage(this, null, StringRes.localize("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
				return;
			}
			//打开二维码图片页面
			VcMemData oMemData = JNIOCommon.ByteArrayToMemData(bQR);
			// The image is named after the user name plus ".png", so user "abc" gives "abc.png".
			oMemData.sData = StringRes.format("%s%s", StringUtil.fromBytes(this.userInfo.strUser), ".png");
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMemData", oMemData);
			bundle.putBoolean("qr", true);
			ViewUtil.startActivity(this, ShowImgActivity.class, bundle);
		} else if(v == this.personalInfoText || v == this.personalInfoThirdPartyText) {
			if(oFun.isOperationBlocked(this))
				return;
			Bundle bundle = new Bundle();
			// Both texts open WebActivity with the same flag; only the page id used to fetch the
			// link differs.
			if(v == this.personalInfoText) 
				bundle.putString(WebActivity.KEY_URL, StringUtil.fromBytes(JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoList.ordinal())));
			else
				bundle.putString(WebActivity.KEY_URL, StringUtil.fromBytes(JNIOmClient.GetPageWebLink(oFun.PageId.PersionInfoShareList.ordinal())));
		
			bundle.putBoolean(WebActivity.KEY_FLAG, true);
			ViewUtil.startActivity(this, WebActivity.class, bundle);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view lookup below must finish before refreshLabels, and TitleBar must be built
		// before it, because refreshLabels writes to them directly.
		this.setContentView(R.layout.user_into_setting);
		LogUtil.debug(this, " function onCreate");
		this.idText = findViewById(R.id.textView_id);
		this.nickText = findViewById(R.id.textView_nick);
		this.oldPwdText = findViewById(R.id.textView_pwdOld);
		this.newPwdText = findViewById(R.id.textView_pwdNew);
		this.pwdConfirmText = findViewById(R.id.textView_pwdChk);
		this.authSetLabel = findViewById(R.id.textView_userAuthSet);
		this.positionShareLabel = findViewById(R.id.textView_posiShare);
		this.pubSetLabel = findViewById(R.id.textView_pubSet);
		this.personalInfoText=findViewById(R.id.textView_personal_information);
		this.personalInfoThirdPartyText=findViewById(R.id.textView_personal_information_third_party);
		this.idEdit = findViewById(R.id.edit_id);
		this.nickEdit = findViewById(R.id.edit_nick);
		this.userNameLabel = findViewById(R.id.textView_name);
		this.userNameEdit = findViewById(R.id.edit_userName);
		this.modifyNameButton = findViewById(R.id.btn_modifyName);
		this.bindTelLabel = findViewById(R.id.textView_bindTel);
		this.bindTelText = findViewById(R.id.edit_bindTel);
		this.bindTelButton = findViewById(R.id.btn_bindTel);
		this.modifyPwdCheck = findViewById(R.id.check_modifyPwd);
		this.pwdOldEdit = findViewById(R.id.edit_pwdOld);
		this.pwdNewEdit = findViewById(R.id.edit_pwdNew);
		this.pwdConfirmEdit = findViewById(R.id.edit_pwdChk);
		this.pubSetLayout = findViewById(R.id.relativelayout_pubSet);
		this.pwdOldLayout = findViewById(R.id.relativeLayout_pwdOld);
		this.pwdNewLayout = findViewById(R.id.relativeLayout_pwdNew);
		this.pwdConfirmLayout = findViewById(R.id.relativeLayout_pwdChk);
		this.selectFriendButton = findViewById(R.id.btn_selFnd);
		this.pubSignText=findViewById(R.id.txt_myPubSign);
		this.pubTrackText=findViewById(R.id.txt_myPubTrack);
		this.signBlockText=findViewById(R.id.txt_mySignBlock);
		this.hisLocText=findViewById(R.id.txt_myHisLoc);
		this.propertyText=findViewById(R.id.txt_myProperty);
		this.accountSecText=findViewById(R.id.txt_accountSec);
		this.staCollectText=findViewById(R.id.txt_staCollectSet);
		this.qrCodeText = findViewById(R.id.txt_qr_code);
		this.authSetButton = findViewById(R.id.btn_userAuthSet);
		this.positionShareButton = findViewById(R.id.btn_userPositionShare);
		this.pubSetButton = findViewById(R.id.btn_pubSet);
		this.propertyButton=findViewById(R.id.btn_myProperty);
		this.accountSecButton=findViewById(R.id.btn_accountSec);
		this.staCollectButton=findViewById(R.id.btn_staCollectSet);
		this.pubSignButton=findViewById(R.id.btn_myPubSign);
		this.pubTrackButton=findViewById(R.id.btn_myPubTrack);
		this.signBlockButton=findViewById(R.id.btn_mySignBlock);
		this.hisLocButton=findViewById(R.id.btn_myHisLoc);
		this.logoutButton=findViewById(R.id.btn_logout);
		this.qrCodeButton = findViewById(R.id.btn_qr_code);
		this.titleBar = new TitleBar(this);
		
		refreshLabels();
		
		this.titleBar.setListener(this, true);
		ViewUtil.setVisibility(this.pubSetLayout, View.GONE);
		ViewUtil.setVisibility(this.pwdOldLayout, View.GONE);
		ViewUtil.setVisibility(this.pwdNewLayout, View.GONE);
		ViewUtil.setVisibility(this.pwdConfirmLayout, View.GONE);
		// A null user record finishes the screen before any listener or command callback is
		// registered.
		this.userInfo = JNIOmClient.GetUserInfo(false);
		if(this.userInfo == null){
			this.finish();
			return;
		}
		ViewUtil.setText(this.idEdit, StringRes.format( "%s", this.userInfo.id));
		ViewUtil.setText(this.userNameEdit, StringUtil.fromBytes(this.userInfo.strUser));
		ViewUtil.setText(this.nickEdit, StringUtil.fromBytes(this.userInfo.strNick));
		refreshBindTel();
		// Each flag indexes a three-entry label array, so it must be 0, 1 or 2 or the lookup
		// throws. The same index order is what the choice callbacks store and what the save call
		// sends.
		this.authFlag =this.userInfo.iSecFlag;
		ViewUtil.setText(this.authSetButton, this.authOptions[this.authFlag]);
		// Only the low two bits of the station flag are used. For example, iStaFlag 6 (binary 110)
		// gives 2, so the label is "share to specified friends" and the friend picker button is
		// shown.
		this.positionShareFlag =this.userInfo.iStaFlag&3;
		ViewUtil.setText(this.positionShareButton, this.positionShareOptions[this.positionShareFlag]);
		this.pubFlag =this.userInfo.iPubFlag;
		ViewUtil.setText(this.pubSetButton, this.pubOptions[this.pubFlag]);
		//初始化界面的显示
		ViewUtil.setVisibility(this.selectFriendButton, (this.positionShareFlag == 2) ? View.VISIBLE : View.GONE);
		this.modifyPwdCheck.setOnCheckedChangeListener(this);
		this.modifyNameButton.setOnClickListener(this);
		this.bindTelButton.setOnClickListener(this);
		this.selectFriendButton.setOnClickListener(this);
		this.propertyButton.setOnClickListener(this);
		this.accountSecButton.setOnClickListener(this);
		this.staCollectButton.setOnClickListener(this);
		this.pubSignButton.setOnClickListener(this);
		this.pubTrackButton.setOnClickListener(this);
		this.signBlockButton.setOnClickListener(this);
		this.hisLocButton.setOnClickListener(this);
		this.logoutButton.setOnClickListener(this);
		this.authSetButton.setOnClickListener(this);
		this.pubSetButton.setOnClickListener(this);
		this.positionShareButton.setOnClickListener(this);
		this.qrCodeButton.setOnClickListener(this);
		this.personalInfoText.setOnClickListener(this);
		this.personalInfoThirdPartyText.setOnClickListener(this);
		// A null name asks whether the account may rename at all. If not, the modify button is
		// hidden for the life of the screen.
		if(!JNIOmClient.IsUserNameCanChange(null))
			ViewUtil.setVisibility(this.modifyNameButton, View.GONE);
		long uiLoginId=JNIOmClient.GetLoginUserId();
		// A login id of 0 skips the native lookup. When the lookup is true, the signed-block
		// caption is replaced with its "close viewing" wording.
		if(uiLoginId != 0L && JNIOMapSrv.IsFndGoArea(uiLoginId))
		{
			ViewUtil.setText(this.signBlockText,StringRes.localize("关闭查看签名过的地块"));
		}
		// The save reply (36) and rename reply (448) reach onCmdResult only after these
		// registrations. onDestroy removes them together with 238.
		OmCmdCallback.SetCmdCallback(448, true, 0, this);
		OmCmdCallback.SetCmdCallback(36, true, 0, this);
	}
 
	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallback(238, false, 0, this);
		OmCmdCallback.SetCmdCallback(448, false, 0, this);
		OmCmdCallback.SetCmdCallback(36, false, 0, this);
		super.onDestroy();
	}

	/**
	 * The arrays are built when the activity object is constructed, before onCreate, using the
	 * language active at that moment. An entry's position is its flag value.
	 */
	final String[] authOptions={StringRes.localize("允许任何人添加"),StringRes.localize("添加时需要验证"),StringRes.localize("不允许添加为好友")};
	int authFlag=0;
	final String[] pubOptions={StringRes.localize("公开用户名ID"),StringRes.localize("只对好友公开"),StringRes.localize("匿名发布")};
	int pubFlag=0;
	final String[] positionShareOptions={StringRes.localize("关闭位置分享"),StringRes.localize("分享给所有好友"),StringRes.localize("分享给指定好友")};
	int positionShareFlag=0;

	private ProgressHandle pendingRequest = null;

	@Override
	public boolean onDialogDismissed(AlertDialog dialog) {
		// Returns true only when the dismissed dialog is the stored pending request, clearing it
		// so onCmdResult no longer checks it.
		if(pendingRequest == dialog){
			pendingRequest = null;
			return true;
		}
		return false;
	}

	private void checkUserName(String name) {
		// A true answer for the typed name shows the "cannot start with T plus digits" message and
		// stops the check.
		if(JNIOmClient.IsUserNameCanChange(name)){
			oFun.showMessage(this, null, StringRes.localize("新修改的用户名不能以T+数字打头"));
			return;
		}
		byte[] byName = StringUtil.toBytes(name);
		// Length is counted in bytes of the converted name, not in characters, and both bounds are
		// inclusive.
		int nUserNameLen = byName.length;
		int nMinNameLen = JNIODef.MIN_LEN_USER_NAME;
		int nMaxNameLen = JNIODef.MAX_LEN_USER_NAME;
		if(nUserNameLen < nMinNameLen || nUserNameLen > nMaxNameLen) {
			//提示：用户名至少%1个字符，最多%2个字符，当前为%3个字符
			String tip1 = StringRes.formatIndexed(StringRes.localizePlural("用户名至少%1个字符，", nMinNameLen), nMinNameLen);
			String tip2 = StringRes.formatIndexed(StringRes.localizePlural("最多%1个字符，", nMaxNameLen), nMaxNameLen);
			String tip3 = StringRes.formatIndexed(StringRes.localizePlural("当前为%1个字符。", nUserNameLen), nUserNameLen);
			oFun.showMessage(this, null, StringRes.formatIndexed("%1%2%3", tip1, tip2, tip3));
			return;
		}
		// These checks run in order, and the first one that fails shows its message and stops.
		// Only a name that passes all of them reaches the confirm dialog.
		if(JNIOMapLib.IsAllNumber(byName)) {
			oFun.showMessage(this, null, StringRes.localize("用户名不能全部是数字"));
			return;
		}
		String strInvlidChar = JNIOMapLib.IsRegNameInvalid(byName);
		if(strInvlidChar != null) {
			strInvlidChar = StringRes.format("%s%s", StringRes.localize("用户名不能含有非法字符"), strInvlidChar);
			oFun.showMessage(this, null, strInvlidChar);
			return;
		}
		strInvlidChar = StringRes.formatIndexed(StringRes.localize("您只有一次修改用户名的机会，是否确定要将用户名修改为[%1]？"), name);
		// The confirm text warns that the rename can be done only once. The rename request is sent
		// only from the dialog's positive callback.
		oFun.showConfirm(this, null, strInvlidChar, (d, w)-> changeUserName(name, d ,w));
	}

	private void changeUserName(String name, DialogInterface dialog, int which){
		// The button stays disabled until the 448 reply re-enables it, so a second rename cannot
		// be sent while one is in flight.
		ViewUtil.setEnabled(modifyNameButton, false);
		JNIOmClient.SendChangeUserName(name);
	}

	private void onAuthOptionSelected(DialogInterface dialog, int which){
		// The picked row index becomes the flag directly and is only sent to the server on the
		// next Save.
		this.authFlag = which;
		ViewUtil.setText(authSetButton, authOptions[authFlag]);
		dialog.dismiss();
	}

	private void onPubOptionSelected(DialogInterface dialog, int which){
		this.pubFlag = which;
		ViewUtil.setText(pubSetButton, pubOptions[pubFlag]);
		dialog.dismiss();
	}

	private void onPositionShareOptionSelected(DialogInterface dialog, int which){
		this.positionShareFlag = which;
		// Index 2 is the specified-friends option and the only one that shows the friend picker;
		// any other choice hides it.
		ViewUtil.setVisibility(selectFriendButton,(positionShareFlag == 2) ? View.VISIBLE : View.GONE);
		ViewUtil.setText(positionShareButton, positionShareOptions[positionShareFlag]);
		dialog.dismiss();
	}

	@Override
	public void onCmdResult(CmdEvent event) {
		int iCMD = event.cmd;
		int ret = event.ret;
		int result = event.result;
		
		// A pending request that recognizes this command is cleared before the command itself is
		// handled.
		if(pendingRequest != null && pendingRequest.checkCmdDone(iCMD, this)){
			pendingRequest = null;
		}

		switch(iCMD){
			case 448: { //修改用户名结果
				ViewUtil.setEnabled(modifyNameButton, true);
				String strMsg;
				// A positive ret hides the modify button for good. Zero is a plain failure, and a
				// negative value means the name is already taken.
				if(ret > 0){
					ViewUtil.setVisibility(modifyNameButton, View.GONE);
					strMsg = StringRes.localize("操作成功");
				}else if(ret == 0)
					strMsg = StringRes.localize("操作失败");
				else
					strMsg = StringRes.localize("该用户名已被使用");
				oFun.showToast(this, strMsg);
				break;
			}
			case 36: //保存账户设置结果
				// A negative ret is reported as a wrong old password, and Save is re-enabled for
				// another try. Any other ret closes the screen.
				if(ret < 0) {
					oFun.showMessage(this, null, StringRes.localize("旧密码错误"));
					this.titleBar.rightButton.setEnabled(true);
				}else {
					this.finish();
				}
				break;
			case 238: //从服务器获取安全信息
			{
				// A non-zero result is reported as a timeout and a null payload as a failure; both
				// return without opening any screen.
				if(result != 0){
					oFun.showMessage(this, null, StringRes.localize("从服务器获取信息超时"));
					return;
				}
				Object oInfo = event.obj;
				if(oInfo == null){
					oFun.showMessage(this, null, StringRes.localize("从服务器获取信息失败"));
					return;
				}
				GetUserSecInfo secInfo = (GetUserSecInfo)oInfo;
				FgPwdObj fgObj = new FgPwdObj();
				fgObj.bSetSec = true;
				fgObj.userSecInfo = secInfo;
				fgObj.iMethod = 1;
				// A zero bSetSecQuestion sends the user to set up security questions. Otherwise
				// bSecOk is set and the answer-question screen opens with the same object.
				if(secInfo.bSetSecQuestion == 0){
					//未设置问题跳转到设置问题
					ViewUtil.startActivity(this, SecQuestSetActivity.class, ViewUtil.makeBundle("FgPwdObj", fgObj));
				}else{
					//已设置问题,跳转到回答问题
					fgObj.bSecOk = true;
					ViewUtil.startActivity(this, AnsSecQuestActivity.class, ViewUtil.makeBundle("FgPwdObj", fgObj));
				}
				break;
			}
		}
	}

}
