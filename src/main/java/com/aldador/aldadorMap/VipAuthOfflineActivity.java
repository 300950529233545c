/*
 * Shows this device's machine code and registration code for copying, and takes an authorization
 * code, typed or scanned from a QR code, which the authorize button applies through
 * JNIOMapSrv.SetVipAuthInfoHexStr. BakOfflineVipAuthInfo is called with 1 in onCreate (a 0 result
 * shows the restore panel), with 2 from the restore button, and with 3 after each apply attempt.
 * Scanning needs camera permission, or storage permission when the scan result reports type 2.
 * Before asking, an explanation dialog is stored on AppContext.mainActivity, and
 * onRequestPermissionsResult dismisses it before passing the grants on.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.hms.ml.scan.HmsScan;
import com.aldador.aldadorLib.StringRes;

public class VipAuthOfflineActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code used both to start the scanner and to recognise its result in onActivityResult.
	 */
	private final int SCAN_QR_CODE_RESULT = 11234;
	//region 变量
	TextView titleText;
	Button titleLeftButton;
	Button titleRightButton;
	Button copyMacButton;
	Button copyRegButton;
	Button authManagerButton;
	Button manageButton;
	Button scanQrButton;
	TextView macCodeText;
	TextView regCodeText;
	TextView authCodeLabel;
	TextView stInfoText;
	TextView stBoxText;
	EditText macCodeEdit;
	EditText regCodeEdit;
	EditText authCodeEdit;

	LinearLayout restoreLayout;
	Button restoreButton;
	//endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Integer i = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (i >= 0) return;

		if (requestCode == SCAN_QR_CODE_RESULT) {
			if (resultCode == RESULT_OK && data != null) {
				HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
				//输入类型
				int type = data.getIntExtra("SCAN_RESULT_CODE", 0);
				// With storage permission already granted, the scanner starts again and this
				// result is dropped. Without it, permission is requested and the current result is
				// still parsed below.
				if (type == 2) {
					// 动态权限申请
					String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
					if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
						String title = StringRes.get("手机存储权限使用说明");
						String msg = StringRes.get("用于识别相册二维码");
						if (AppContext.mainActivity != null)
							AppContext.mainActivity.permissionDialog = oFun.showPermissionNote(this, title, msg);
						androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 23008);
					} else {
						oFun.startScanQr(this, SCAN_QR_CODE_RESULT);
						return;
					}
				}
				if (obj == null) return;
				String strResult = obj.showResult;
				if (strResult == null) return;
				// Only a result of exactly 344 characters is accepted. It is only placed in the
				// field; applying it still needs the authorize button.
				boolean bValid = (strResult.length() == 344);
				if (!bValid) {
					oFun.showToast(this, StringRes.get("无效的授权码"));
					return;
				}
				ViewUtil.setText(authCodeEdit, strResult);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftButton) {
			finish();
		} else if (view == manageButton) {
			// Applies whatever text is in the field. BakOfflineVipAuthInfo(3) runs whether or not
			// the apply succeeded, and a non-zero result is shown as its error text.
			String authStr = ViewUtil.getText(authCodeEdit);
			if (authStr.isEmpty()) {
				oFun.showToast(this, StringRes.get("授权码不能为空"));
				return;
			}
			int iRet = JNIOMapSrv.SetVipAuthInfoHexStr(DataUtil.strToBytes(authStr));
			JNIOMapSrv.BakOfflineVipAuthInfo(3);
			if (iRet == 0)
				oFun.showToast(this, StringRes.get("授权成功"));
			else
				oFun.showToast(this, JNIOCommon.GetMacVipAuthErrString(iRet));
		} else if (view == copyMacButton) {
			oFun.copyToClipboard(this, ViewUtil.getText(macCodeEdit), StringRes.get("操作成功"));
		} else if (view == copyRegButton) {
			oFun.copyToClipboard(this, ViewUtil.getText(regCodeEdit), StringRes.get("操作成功"));
		} else if (view == authManagerButton) {
			// A false access check returns without opening the manager.
			if (!oFun.checkAccess(this, null, null)) return;
			ViewUtil.start(this, VipAuthMgrActivity.class, null);
		} else if (view == scanQrButton) {
			// 动态申请相机权限
			boolean needRequest = false;
			String[] permissions = new String[]{Manifest.permission.CAMERA};
			if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
				needRequest = true;
			}
			if (needRequest) {
				String title = StringRes.get("相机权限使用说明");
				String msg = StringRes.get("用于扫描识别授权码二维码");
				if (AppContext.mainActivity != null)
					AppContext.mainActivity.permissionDialog = oFun.showPermissionNote(this, title, msg);
				androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 23007);
			} else {
				oFun.startScanQr(this, SCAN_QR_CODE_RESULT);
			}
		} else if (view == restoreButton) {
			// On success the restore panel is hidden; on failure it stays and the error text is
			// shown.
			int iRet = JNIOMapSrv.BakOfflineVipAuthInfo(2);
			if (iRet == 0) {
				ViewUtil.setVisibility(restoreLayout, View.GONE);
				oFun.showMessageDialog(this, null, StringRes.get("恢复离线授权成功"));
			} else {
				oFun.showMessageDialog(this, null, JNIOCommon.GetMacVipAuthErrString(iRet));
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
		setContentView(R.layout.vip_auth_offine);

		restoreLayout = findViewById(R.id.linearLayout_restore);
		titleText = findViewById(R.id.textView_tTitle);
		titleLeftButton = findViewById(R.id.btn_titleLeft);
		titleRightButton = findViewById(R.id.btn_titleRight);
		copyMacButton = findViewById(R.id.btn_copy_MacCode);
		copyRegButton = findViewById(R.id.btn_copy_RegCode);
		authManagerButton = findViewById(R.id.btn_auth_manager);
		manageButton = findViewById(R.id.btn_mgr);
		scanQrButton = findViewById(R.id.btn_scanQr);
		macCodeText = findViewById(R.id.textView_MacCode);
		regCodeText = findViewById(R.id.textView_RegCode);
		authCodeLabel = findViewById(R.id.textView_AuthCode);
		stInfoText = findViewById(R.id.textView_stInfo);
		stBoxText = findViewById(R.id.textView_st_box);
		macCodeEdit = findViewById(R.id.edit_MacCode);
		regCodeEdit = findViewById(R.id.edit_RegCode);
		authCodeEdit = findViewById(R.id.edit_AuthCode);
		restoreButton = findViewById(R.id.btn_restore);

		setupLabels();

		ViewUtil.setText(macCodeEdit, JNIOCommon.GetMacCodeText());

		// One-element array used as an out parameter: GetMeVipRegCode sets its first element, and
		// true shows the reinstall warning.
		boolean[] bNetCardBind = new boolean[1];
		String regCode = JNIOmCompany.GetMeVipRegCode(bNetCardBind);
		if (bNetCardBind[0]) {
			ViewUtil.setText(stInfoText, StringRes.get("注意：由于无法获取到本机网卡信息，机器码生成采用了操作系统信息，当重新安装系统时，机器码将发生变化，因此不建议对本机进行离线授权！"));
			ViewUtil.setVisibility(stInfoText, View.VISIBLE);
		} else
			ViewUtil.setVisibility(stInfoText, View.GONE);
		ViewUtil.setText(regCodeEdit, regCode);

		titleLeftButton.setOnClickListener(this);

		manageButton.setOnClickListener(this);
		scanQrButton.setOnClickListener(this);
		authManagerButton.setOnClickListener(this);
		copyMacButton.setOnClickListener(this);
		copyRegButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);

		//(iRet==0)时，还原是可用的
		int iRet = JNIOMapSrv.BakOfflineVipAuthInfo(1);
		ViewUtil.setVisibility(restoreLayout, (iRet==0)? View.VISIBLE:View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The note dialog is dismissed only while it is showing and the activity is not finishing;
		// any exception from it is ignored.
		if (AppContext.mainActivity.permissionDialog!=null) {
			try {
				if (!isFinishing() && AppContext.mainActivity.permissionDialog.isShowing())
					AppContext.mainActivity.permissionDialog.dismiss();
			}catch (Exception ignored) {}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Camera requests (23007) pass true and storage requests (23008) pass false; both restart
		// scanning with the same request code.
		if ( requestCode == 23007 ) {
			oFun.handleScanPermissionResult(this, grantResults, SCAN_QR_CODE_RESULT, true);
		} else if ( requestCode == 23008 ) {
			oFun.handleScanPermissionResult(this, grantResults, SCAN_QR_CODE_RESULT, false);
		}
	}

	/**
	 * The device-number label is set only when GetMacSn is positive; for 12 it reads the
	 * translated label, then ":12". Otherwise it is empty. The manager button follows
	 * oFun.isAuthManagerEnabled(), and the scan button is hidden when AppConfig.platformType is 2.
	 */
	void setupLabels() {
		String sTitle = StringRes.get("离线授权");
		String sMacSN = "";
		int iMacSN = JNIOMapSrv.GetMacSn();
		if (iMacSN>0) {
			String sNum = StringRes.format("%d", iMacSN);
			sMacSN = sMacSN.concat(StringRes.get("本机编号"));
			sMacSN = sMacSN.concat( ":");
			sMacSN = sMacSN.concat(sNum);
		}

		ViewUtil.setText(titleText, sTitle);
		ViewUtil.setText(titleRightButton, StringRes.get("本机"));

		ViewUtil.setText(manageButton, StringRes.get("授权"));
		ViewUtil.setText(authManagerButton, StringRes.get("授权管理"));
		ViewUtil.setText(copyMacButton, StringRes.get("复制"));
		ViewUtil.setText(copyRegButton, StringRes.get("复制"));

		ViewUtil.setText(authCodeLabel, StringRes.get("授权码"));
		ViewUtil.setText(macCodeText, StringRes.get("机器码"));
		ViewUtil.setText(regCodeText, StringRes.get("注册码"));
		ViewUtil.setText(stBoxText, sMacSN);
		ViewUtil.setText(scanQrButton, StringRes.get("扫描二维码"));
		if (oFun.isAuthManagerEnabled()) {
			ViewUtil.setVisibility(authManagerButton, View.VISIBLE);
		} else {
			ViewUtil.setVisibility(authManagerButton, View.GONE);
		}
		ViewUtil.setText(restoreButton, StringRes.get("恢复"));

		if (AppConfig.platformType == 2) {
			ViewUtil.setVisibility(scanQrButton, View.GONE);
		}
	}
}
