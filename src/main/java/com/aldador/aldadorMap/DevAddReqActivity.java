/*
 * Shows a pending device-binding request taken from the static reqBindDev and answers it through
 * JNIOmClient.SendDevAddReqReply. Agreeing sends true with the edited device name. Rejecting, the
 * title-bar back button and the system back key all send false, and every answer closes the
 * screen. onCreate closes at once when no request is set, and the id, type and info fields are
 * display only.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class DevAddReqActivity extends BaseActivity2 implements View.OnClickListener{
	/**
	 * Must be assigned before this activity starts, because onCreate and showReqInfo read it.
	 */
	public static VcReqBindDev reqBindDev;

	TitleBar bindDialog;
	TextView imeiLabel;
	TextView devNameLabel;
	TextView devTypeLabel;
	TextView reqInfoLabel;
	TextView reqInfoValue;
	EditText imeiEdit;
	EditText devNameEdit;
	EditText devTypeEdit;
	Button agreeButton;
	Button cancelButton;

	/**
	 * The device id is shown in decimal. The request time, formatted with the given pattern, and
	 * the request text are joined on two lines with a carriage return and line feed.
	 */
	private void showReqInfo(){
		ViewUtil.setText(imeiEdit, StringRes.format("%d", reqBindDev.idDev));
		ViewUtil.setText(devNameEdit, StringUtil.toText(reqBindDev.strDevName));
		ViewUtil.setText(devTypeEdit, JNIOCommon.GetOvUnitTypeTxt(reqBindDev.iDevType));

		String reqTime = TimeUtil.formatTime(reqBindDev.tmReq,"yyyy/mm/dd hh:mi:ss");
		String reqValue = StringUtil.toText(reqBindDev.strReq);
		ViewUtil.setText(reqInfoValue, StringRes.format("%s\r\n%s", reqTime,reqValue));
	}
	
	/**
	 * The cancel button, title-bar back and system back all come here, so each sends a rejection
	 * before closing.
	 */
	private void sendRejectAndFinish()
	{
		JNIOmClient.SendDevAddReqReply(false,null);
		finish();
	}
	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		if (ViewUtil.dispatchResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle extras = ViewUtil.getResultBundle(resultCode, data);
		if (extras == null)
			return;
	}
	@Override
	public void onBackPressed() {
		sendRejectAndFinish();
		return;
	}
	@Override
	public void onClick(View v) {
		if(v == bindDialog.backButton || v == cancelButton)
		{
			sendRejectAndFinish();
		}
		if(v == agreeButton)
		{
			String name = ViewUtil.getText(devNameEdit);
			// Only an empty name is refused, and it keeps the screen open. Whitespace-only names
			// pass.
			if(name.isEmpty())
			{
				oFun.showToast(this, StringRes.get("设备名称不能为空"));
				return;
			}
			// The name is sent as bytes from StringUtil.toBytes.
			JNIOmClient.SendDevAddReqReply(true,StringUtil.toBytes(name));
			finish();
		}
		return;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){ 
        super.onConfigurationChanged(newConfig); 
    } 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_add_req);

		// The layout is set before this check, so a missing request still inflates it before
		// finishing.
		if(reqBindDev == null)
		{
			finish();
			return;
		}

		bindDialog = new TitleBar(this);
		imeiLabel = findViewById(R.id.textView_imei);
		devNameLabel = findViewById(R.id.textView_dev_name);
		devTypeLabel = findViewById(R.id.textView_dev_type);
		reqInfoLabel = findViewById(R.id.textView_req_info);
		reqInfoValue = findViewById(R.id.text_req_info_value);
		imeiEdit = findViewById(R.id.edit_imei_value);
		devNameEdit = findViewById(R.id.edit_dev_name);
		devTypeEdit = findViewById(R.id.edit_dev_type);
		agreeButton = findViewById(R.id.btn_agreeBind);
		cancelButton = findViewById(R.id.btn_cancel);

		initLabels();

		// The device id, device type and request info cannot be edited; only the name field can.
		imeiEdit.setEnabled(false);
		devTypeEdit.setEnabled(false);
		reqInfoValue.setEnabled(false);

		bindDialog.init(this,false);
		agreeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		showReqInfo();
	}
	@Override
	protected  void onDestroy(){
		super.onDestroy();
	}

	void initLabels() {
		ViewUtil.setText(bindDialog.titleText, StringRes.get("请求绑定设备"));
		ViewUtil.setText(bindDialog.rightButton, StringRes.get("确定"));
		ViewUtil.setText(imeiLabel, StringRes.get("设备编号"));
		ViewUtil.setText(devNameLabel, StringRes.get("设备名称"));
		ViewUtil.setText(devTypeLabel, StringRes.get("设备类型"));
		ViewUtil.setText(reqInfoLabel, StringRes.get("请求信息"));
		
		ViewUtil.setText(agreeButton, StringRes.get("同意绑定"));
		ViewUtil.setText(cancelButton, StringRes.get("拒绝"));
	}
}
