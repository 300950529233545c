/*
 * Runs a screen that either searches for a friend by name or ID or binds a location device by its
 * 15-digit IMEI; the "bAddLocationDevice" extra picks which layout is shown. A click validates the
 * input, disables the buttons and sends a native request. Replies arrive later through onCmdResult
 * for commands 18, 20 and 96, and each of those branches turns the buttons back on. The fndInfos
 * array is shared by three methods: the command 18 handler fills it, refreshFndInfo displays its
 * first entry, and addFriendAt reads the chosen entry. A QR scan, reached after the camera or
 * storage permission request, fills the IMEI field through onActivityResult.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.hms.ml.scan.HmsScan;
import com.aldador.aldadorLib.StringRes;

public class SrhFndActivity extends BaseActivity2 implements View.OnClickListener, CmdCallbackListener{
	
	/**
	 * Read from the intent in onCreate and never changed afterwards; true shows only the
	 * device-binding layout, false shows only the friend-search layout.
	 */
	boolean addLocationDevice = false;
	/**
	 * When nonzero, onCreate copies it into the name field and triggers a search, exactly as if
	 * the search button had been tapped.
	 */
	long qrSrhFndId = 0;
	
	TitleBar titleBar;
	EditText fndName;
	Button srhFndButton;
	LinearLayout fndInfoLayout;
	TextView fndInfoText;
	ImageView addFndImage;
	/**
	 * Holds the decoded entries of the last command 18 reply. It is null when nothing was found,
	 * when the reply failed or its count did not match, and while a new search is pending.
	 */
	FndInfo[] fndInfos = null;
	LinearLayout srhFndLayout, devLayout;
	TextView devTitle, fndTitle;
	
	EditText devImei;
	EditText devName;
	Button addDevButton, scanQrButton;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-negative return means the shared helper already consumed this result, so the
		// scanner branch below must not run.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		// 11234 is the request code handed to the scan helpers in onRequestPermissionsResult and
		// to openScanImage, so scanner results land here.
		if (requestCode == 11234 && resultCode == RESULT_OK) {
			if (data != null) {
				HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
				int type = data.getIntExtra("SCAN_RESULT_CODE", 0);
				// scanning from an image needs storage access first
				if(type == 2) {
					String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
					int ret = ContextCompat.checkSelfPermission(this, permissionArray[0]);
					// 0 is the granted status, so the image scanner opens again at once. Otherwise
					// the 23008 request is made, and its answer is handled in
					// onRequestPermissionsResult.
					if(ret == 0) {
						oFun.openScanImage(this, 11234);
						return;
					}
					ActivityCompat.requestPermissions(this, permissionArray, 23008);
				}
				if(obj == null)
					return;

				String str = obj.showResult;
				if(str == null)
					return;

				// an IMEI must consist of exactly 15 digits
				byte[] btarr = StringUtil.toBytes(str);
				boolean bIsAllNumber = JNIOMapLib.IsAllNumber(btarr);
				// For example, "86123456789012" fails on its length of 14, and "86123456789012A"
				// fails the all-digit check; either way the field is left unchanged and a message
				// box names the rejected text.
				if(str.length() != 15 || !bIsAllNumber) {
					String msg = StringRes.translate("无效的IMEI[%1]");
					msg = StringRes.formatIndexed( msg, str);
					oFun.showMessageBox(this, null, msg);
					return;
				}

				// Only the field is filled; binding still waits until the add-device button runs
				// its own range check.
				ViewUtil.setText(devImei, str);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srh_fnd);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
        	addLocationDevice = extras.getBoolean("bAddLocationDevice");
        	qrSrhFndId = extras.getLong("iQrSrhFndId");
        }

		titleBar = new TitleBar(this);
		fndName = findViewById(R.id.edit_fndName);
		srhFndButton = findViewById(R.id.btn_srhFnd);
		fndInfoLayout = findViewById(R.id.linearLayout_fndInfo);
		srhFndLayout = findViewById(R.id.linearLayout_srh_fnd);
		devLayout = findViewById(R.id.linearLayout_dev);
		fndInfoText = findViewById(R.id.textView_fndInfo);
		addFndImage = findViewById(R.id.imageView_addFnd);
		devTitle = findViewById(R.id.textView_devTitle);
		fndTitle = findViewById(R.id.textView_fndTitle);
		devImei = findViewById(R.id.edit_devImei);
		devName = findViewById(R.id.edit_devName);
		addDevButton = findViewById(R.id.btn_addDev);
		scanQrButton = findViewById(R.id.btn_scanQr);

		localizeViews();
		
		titleBar.setup(this, false);
		
		srhFndButton.setOnClickListener(this);
		addFndImage.setOnClickListener(this);
		
		addDevButton.setOnClickListener(this);
		scanQrButton.setOnClickListener(this);
		
		refreshFndInfo();
		
		// Registers for replies to commands 18, 20 and 96; onDestroy removes these same three
		// registrations.
		OmCmdCallback.SetCmdCallback(18, true, 0, this);
		OmCmdCallback.SetCmdCallback(20, true, 0, this);
		OmCmdCallback.SetCmdCallback(96, true, 0, this);

		ViewUtil.setVisibility(devLayout, addLocationDevice?View.VISIBLE:View.GONE);
		ViewUtil.setVisibility(srhFndLayout, addLocationDevice?View.GONE:View.VISIBLE);
		ViewUtil.setText(titleBar.titleText, StringRes.translate(addLocationDevice?"添加定位设备":"查找好友"));
		// Goes through the same validation as a manual tap. For example, an ID of 1234 becomes
		// "1234", which is 4 bytes, so it only produces the too-short toast.
		if(qrSrhFndId != 0){
			ViewUtil.setText(fndName, StringRes.format("%d", qrSrhFndId));
			srhFndButton.performClick();
		}
	}
	
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(18, false, 0, this);
		OmCmdCallback.SetCmdCallback(20, false, 0, this);
		OmCmdCallback.SetCmdCallback(96, false, 0, this);
		
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Any pending permission explanation dialog is closed before the result is routed.
		Dialog permissionDialog = AppContext.MapSettings.permissionDialog;
		if(permissionDialog != null)
			permissionDialog.dismiss();

		// 23007 comes from the camera request made by scanQrButton, and 23008 comes from the
		// storage request in onActivityResult; the last argument tells the helper which one it is.
		if(requestCode == 23007){
			oFun.handleScanPermissionResult(this, grantResults, 11234, true);
		}else if(requestCode == 23008){
			oFun.handleScanPermissionResult(this, grantResults, 11234, false);
		}
	}

	/**
	 * Keeps the user from sending a second request while one is pending; every reply branch in
	 * onCmdResult re-enables these controls.
	 */
	void setButtonsEnabled(boolean enabled)
	{
		ViewUtil.setEnabled(srhFndButton, enabled);
		ViewUtil.setEnabled(addDevButton, enabled);
		ViewUtil.setEnabled(scanQrButton, enabled);
		ViewUtil.setEnabled(addFndImage, enabled);
	}

	@Override
	public void onCmdResult(CmdEvent event) {
		
		int mCmdID = event.cmd;
		int eventType = event.error;
		int nResult0 = event.result;
		long u64Param0 = event.dataPtr;
		int iParam1 = event.dataCount;

		String str = null;
		if(mCmdID == 18) {
			// The old result is cleared up front, so an error or an empty reply also hides the
			// previous friend.
			fndInfos = null;
			if(eventType != 0){
				str = StringRes.translate("从服务器获取信息超时");
				oFun.showMessageBox(this, null, str);
			}else if(nResult0 == 0){
				str = StringRes.translate("没有找到用户");
				oFun.showToast(this, str);
			}else{
				fndInfos = JNIODeco.decodeFndInfoArray(u64Param0, iParam1);
				// The loop runs once and is left by break. The decoded array is kept only if its
				// length equals nResult0; for example, nResult0 = 2 with 1 decoded entry discards
				// the array and shows the inconsistency toast.
				do{
					if(fndInfos != null && fndInfos.length == nResult0 )
						break;
					
					fndInfos = null;
					str = StringRes.translate("数据不一致");
					oFun.showToast(this, str);
					break;
				}while(true);
			}
			
			// Runs in every branch, so the info panel is shown only when a consistent result
			// exists.
			refreshFndInfo();
			setButtonsEnabled(true);
		}else if( mCmdID == 20 ){
			if(eventType != 0){
				str = StringRes.translate("网络超时");
				oFun.showToast(this, str);
			}else if(nResult0==0){
				str = StringRes.translate("发送添加请求成功");
				oFun.showToast(this, str);
			}else if(nResult0==1){
				str = StringRes.translate("添加成功");
				oFun.showToast(this, str);
			}else if(nResult0 == -1){
				str = StringRes.translate("对方已经是你的好友");
				oFun.showToast(this, str);
			}else if(nResult0 == -2){
				str = StringRes.translate("不能添加自己为好友");
				oFun.showToast(this, str);
			}
						
			setButtonsEnabled(true);
		}else if( mCmdID == 96 ){
			// Every path inside the block sets str, so the message box after it always has text.
			setButtonsEnabled(true);
			do{
				if(eventType != 0){
					str = StringRes.translate("网络超时");
					break;
				}

				// Without a network error, any non-negative result counts as a successful binding
				// and reloads the device list.
				if(nResult0 >= 0) {
					JNIOmClient.SendGetMyUnit(); // 刷新设备列表
					str = StringRes.translate("绑定成功");
					break;
				}

				if (nResult0 == -1) {
					str = StringRes.translate("此设备已经被其他用户所绑定，请重新检查一下您的设备ID");
				} else if (nResult0 == -2) {
					str = StringRes.translate("您的账号绑定的设备数已超出限制");
					// The over-limit message gets a second sentence joined with a comma.
					str = StringRes.format( "%s, %s", str, StringRes.translate("如果扩展设备的绑定数量, 请下载PC版本后进行操作"));
				} else if (nResult0 == -3) {
					str = StringRes.translate("您输入的IMEI在我们的设备库中找不到，请检查IMEI号。");
				} else {
					str = StringRes.translate("未知错误[%1]");
					// Codes below -3 show the generic message with the number substituted, e.g. -5
					// fills %1 with -5.
					str = StringRes.formatIndexed( str, nResult0);
				}
			}while(false);
			oFun.showMessageBox(this, null, str);
		}
	}
	
	@Override
	public void onClick(View v) {
		if( v == titleBar.backButton ) {
			finish();
			return;
		}
		
		if( v == srhFndButton ) {
			// Checks run in this order: empty, too short, then invalid characters. The length test
			// counts the bytes from StringUtil.toBytes, not characters, and treats a null array as
			// length 0.
			String str = ViewUtil.getText(fndName);
			
			do{
				if(str.isEmpty()) {
					str = StringRes.translate("搜索内容不能为空");
					break;
				}
				
				byte[] btArr = StringUtil.toBytes(str);
				int btLen = btArr==null?0:btArr.length;
				if( btLen < 5) {
					str = StringRes.translate("搜索内容长度太短");
					break;					
				}
				
				boolean isInValid = JNIOMapLib.IsNameInvalid(btArr);
				if(isInValid) {
					str = StringRes.translate("含有不可用字符");
					break;
				}
				
				// The old entry is hidden before sending, so it cannot be added while the new
				// search is pending.
				fndInfos = null;
				refreshFndInfo();
				setButtonsEnabled( false );
				JNIOmClient.SendSrhFnd(btArr, false);
				return;
			}while(false);
			
			oFun.showToast(this, str);
			
			return;
		}
		
		if( v == addFndImage ) {
			// Always index 0, the only entry refreshFndInfo displays.
			addFriendAt(0);
			return;
		}
		
		if(v == addDevButton) {
			String tmpImei = ViewUtil.getText(devImei);
			String tmpName = ViewUtil.getText(devName);

			long devId = JNIOCommon.hatoll(tmpImei);
            // Accepts only values strictly between 10^14 and 10^15. For example, 123456789012345
            // passes, while 12345678901234 (14 digits) is rejected.
            if(devId <= 100000000000000L || devId >= 1000000000000000L){//小于15位的ID号都认为是无效的ID
				String str = StringRes.translate("无效的设备ID，设备ID必须为15位的数字");
				oFun.showMessageBox(this, null, str);
				return;
			}
			setButtonsEnabled(false);
			JNIOmClient.SendAddUnit(devId, tmpName);
			return;
		}
		
		if(v == scanQrButton){
			// Scanning goes on in onRequestPermissionsResult under request code 23007.
			ActivityCompat.requestPermissions(this,
					new String[] {Manifest.permission.CAMERA}, 23007);
			return;
		}
	}
	
	void localizeViews() {
		ViewUtil.setText(titleBar.titleText, StringRes.translate("查找好友"));
		ViewUtil.setText(fndTitle, StringRes.translate("添加好友"));
		fndName.setHint(StringRes.translate("输入用户名或者ID"));
		ViewUtil.setText(srhFndButton, StringRes.translate("查找好友"));
		ViewUtil.setText(devTitle, StringRes.translate("添加设备(说明：仅支持奥维OV系列的GPS定位设备。)"));
		devName.setHint(StringRes.translate("设备名称"));
		ViewUtil.setText(addDevButton, StringRes.translate("添加设备"));
		ViewUtil.setText(scanQrButton, StringRes.translate("扫描二维码"));
	}
	
	/**
	 * Only the first entry is shown. nSecFlag 0 means no verification, 1 means verification is
	 * required, and any other value means adding is forbidden, which matches the checks in
	 * addFriendAt.
	 */
	void refreshFndInfo() {
		int fndCount = StringUtil.arrayLength(fndInfos);
		int visibility = fndCount>0 ? View.VISIBLE : View.GONE;
		
		ViewUtil.setVisibility( fndInfoLayout, visibility );
		
		if( fndCount > 0 ) {
            String str = "";
            str += StringRes.format("ID: %d", fndInfos[0].iUserID );
            str += StringRes.format("\n%s: %s", StringRes.translate("用户名"), StringUtil.fromBytes(fndInfos[0].strUserName) );
            str += StringRes.format("\n%s: %s", StringRes.translate("昵称"), StringUtil.fromBytes(fndInfos[0].strNick) );
            String seconString = "";
            switch( fndInfos[0].nSecFlag )
            {
            case 0: seconString = StringRes.translate("不需要验证"); break;
            case 1: seconString = StringRes.translate("需要验证"); break;
            default: seconString = StringRes.translate("禁止"); break;
            }
            str += StringRes.format("\n%s: %s", StringRes.translate("验证"), seconString);
            ViewUtil.setText(fndInfoText, str);
		}
	}
	
	/**
	 * Rejects, in order, an index out of range, the logged-in user, a forbidden nSecFlag and a
	 * full friend list. For example, with a limit of 20 and 20 existing friends, the combined
	 * limit message box appears and no request is sent.
	 */
	public void addFriendAt( int index )
	{
		String str = null;
		int fndCount = StringUtil.arrayLength(fndInfos);
		do{
			if( index < 0 || index >= fndCount ) {
				str = StringRes.translate("未知错误");
				break;
			}
			
			FndInfo fndInfo = fndInfos[index];
			//cannot add oneself
			if( fndInfo.iUserID == JNIOmClient.GetLoginUserId() ) {
				str = StringRes.translate("不能添加自己为好友");
				break;
			}
			
			//security verify
			if(fndInfo.nSecFlag != 0 && fndInfo.nSecFlag != 1){
				str = StringRes.translate("对方不允许任何人添加为好友");
				break;
			}
			
			int iLimit = JNIOMapSrv.GetVipLevelLimit( 10000, -1 );
			int iExist = JNIOmClient.GetFndNum();
			if( iExist >= iLimit ) {
				String strLimit = StringRes.translatePlural("只能增加%1个好友", iLimit);
				strLimit = StringRes.formatIndexed( strLimit, iLimit );
				String strExist = StringRes.translatePlural("现已存在%1个", iExist);
				strExist = StringRes.formatIndexed( strExist, iExist );
				String strTip = StringRes.translate("您可以升级VIP级别以支持更多好友");
				str = StringRes.formatIndexed( "%1,%2,%3", strLimit, strExist, strTip );
				oFun.showMessageBox(this, null, str);
				return;
			}		
			
			// The lambda captures this fndInfo object, so the request still targets it even if
			// fndInfos is replaced before the dialog returns.
			if(fndInfo.nSecFlag == 1){
				String msgPromot = StringRes.translate("验证信息");
				String msgTips = StringRes.format("%s:", StringRes.translate("请输入"));
				InputDialog.show(this, msg -> addFriendAfterVerify(fndInfo, msg), msgPromot, msgTips, "", null, null, 0);
			}else{
				sendAddFriend(fndInfo, "");
			}
			return;
		}while(false);
		
		oFun.showToast(this, str);
	}

	private void addFriendAfterVerify(FndInfo fndInfo, String userInput) {
		sendAddFriend(fndInfo, userInput);
	}

    /**
     * Uses the nickname when it is non-empty and otherwise the user name. The buttons stay
     * disabled until a command reply re-enables them.
     */
    public void sendAddFriend( FndInfo fndInfo, String userInput ) {
    	byte[] btMsg = StringUtil.toBytes(userInput);
    	
    	byte[] strNick = null;
    	if( fndInfo.strNick != null && fndInfo.strNick.length > 0 )
    		strNick = fndInfo.strNick;
    	else
    		strNick = fndInfo.strUserName;
       	
    	setButtonsEnabled( false );
    	JNIOMapLib.AddFnd(fndInfo.iUserID, strNick, btMsg, fndInfo.nSecFlag, fndInfo.iiAuth);
    }
	
}
