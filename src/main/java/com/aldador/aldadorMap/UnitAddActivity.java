/*
 * Provides a form that adds a tracking device from its 15-digit ID, model, name and phone number.
 * onCreate registers for command callbacks 96 and 100 and sends command 99. A command 100 reply
 * fills the model spinner through showModelList; the save button validates the form, shows a
 * progress dialog and sends the add request, and a command 96 reply reaches onAddResult. On
 * success the user can send a setup text to the device's phone number, and either choice closes
 * the screen.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

public class UnitAddActivity extends BaseActivity2
	implements View.OnClickListener, DialogDismissListener, CmdCallbackListener
{
	TitleBar views;
	TextView infoText;
	TextView unitIdLabel;
	TextView unitTypeLabel;
	TextView unitNameLabel;
	TextView unitTelLabel;
	EditText unitIdEdit;
	Spinner unitTypeSpinner;
	EditText unitNameEdit;
	EditText unitTelEdit;
	/**
	 * Set while an add request is pending; cleared when that dialog is dismissed or reports
	 * handling an incoming command.
	 */
	ProgressHandle progressDialog = null;
	
	void initLabels()
	{
		ViewUtil.setText(views.titleText, StringRes.localize("添加定位设备"));
		ViewUtil.setText(views.rightButton, StringRes.localize("保存"));

		ViewUtil.setText(unitIdLabel, StringRes.localize("设备IMEI号"));
		ViewUtil.setText(unitTypeLabel, StringRes.localize("设备型号"));
		ViewUtil.setText(unitNameLabel, StringRes.localize("名称"));
		ViewUtil.setText(unitTelLabel, StringRes.localize("设备电话"));
		
		ViewUtil.setText(infoText, StringRes.localize("正在获取支持的车辆定位器的型号 ..."));
	}
	@Override
	public void onClick(View v) {
		if (v == views.rightButton) {
			String unitId = ViewUtil.getText(unitIdEdit);
			String unitName = ViewUtil.getText(unitNameEdit);
			String unitTel = ViewUtil.getText(unitTelEdit);
			
			long llId;
			try {
				llId = Long.parseLong(unitId);
			} catch (Exception e) {
				oFun.showAlert(this, null,
					StringRes.localize("无效的设备ID，设备ID必须为15位的数字"));
				return;
			}
			// With the parse above, this accepts exactly 15 characters with a value of at least
			// 10^14, which rules out a sign or a leading zero: 012345678901234 and +12345678901234
			// both parse below 10^14 and are rejected.
			if (unitId.length() != 15 || llId < 100000000000000L) {
				oFun.showAlert(this, null,
					StringRes.localize("无效的设备ID，设备ID必须为15位的数字"));
				return;
			}
			
			UnitAdd unitAdd = new UnitAdd();

			unitAdd.idUnit = llId;
			unitAdd.strUname = StringUtil.toBytes(unitName);
			unitAdd.strBindTel = StringUtil.toBytes(unitTel);
			
			// The phone number is optional and is checked only when non-empty.
			if (unitAdd.strBindTel != null && unitAdd.strBindTel.length > 0) {
				if (!JNIOMapLib.IsTelNumber(unitAdd.strBindTel)) {
					oFun.showMessage(this,
						StringRes.localize("手机号非法或者长度不对"));
					return;
				}
			}
			
			// The spinner position is sent as the model type; it is negative while the spinner
			// holds no models, such as before the model list arrives or when it came back empty.
			unitAdd.iType = unitTypeSpinner.getSelectedItemPosition();
			if (unitAdd.iType < 0) {
				oFun.showMessage(this,
					StringRes.localize("获取不到设备型号, 请检测网络是否可用"));
				return;
			}
			
			progressDialog = oFun.showProgress(this,
				StringRes.localize("正在提交数据到服务器，请稍候 ..."), 95, null, false);
			
			JNIOMapLib.SendAddUnitCmd(unitAdd);
		} else if (v == views.leftButton){
			finish();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_add);

		infoText = (TextView)findViewById(R.id.textView_info);
		unitIdLabel = (TextView)findViewById(R.id.textView_unitId);
		unitTypeLabel = (TextView)findViewById(R.id.textView_unitType);
		unitNameLabel = (TextView)findViewById(R.id.textView_unitName);
		unitTelLabel = (TextView)findViewById(R.id.textView_unitTel);
		unitIdEdit = (EditText)findViewById(R.id.edit_unitId);
		unitTypeSpinner = (Spinner)findViewById(R.id.spinner_unitType);
		unitNameEdit = (EditText)findViewById(R.id.edit_unitName);
		unitTelEdit = (EditText)findViewById(R.id.edit_unitTel);

		views = new TitleBar(this);
		initLabels();
		
		views.init(this, false);
		// Both callbacks are registered before command 99 is sent, and onDestroy removes the same
		// two ids.
		OmCmdCallback.SetCmdCallback(96, true, 0, this);
		OmCmdCallback.SetCmdCallback(100, true, 0, this);
		JNIOmClient.SendCmdByte(99, 0, null);
	}
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(96, false, 0, this);
		OmCmdCallback.SetCmdCallback(100, false, 0, this);
		
		super.onDestroy();
		
	}
	@Override
	public boolean onDialogDismissed(AlertDialog dialog) {
		if (progressDialog == dialog) {
			progressDialog = null;
			return true;
		}
		return false;
	}
	@Override
	public void onCmdReceived(CmdEvent event) {
		int cmdId = event.cmd;
		int cmdRet = event.arg;
		
		// The pending progress dialog sees the command first; once it reports handling it, the
		// reference is dropped, so onDialogDismissed no longer matches it.
		if (progressDialog != null && progressDialog.handleCmd(cmdId, null)) {
			progressDialog = null;
		}
		if (cmdId == 96) {
			onAddResult(cmdRet);
		} else if (cmdId == 100) {
			showModelList(StringUtil.fromBytes((byte[]) event.data));
		}
	}
	public void onAddResult(int iResult) {
		// A positive result counts as success; zero or a negative value shows the already-bound
		// alert instead.
		if (iResult > 0) {
			JNIOmClient.SendGetMyUnit();
	     		DialogInterface.OnClickListener onSetupConfirmed = (dialog, which) -> onSetupConfirmed(dialog, which);
	     		DialogInterface.OnClickListener onSetupCancelled = (dialog, which) -> onSetupCancelled(dialog, which);
	        	oFun.showOptionDialog(this,
	        		StringRes.localize("添加设备成功"),
	        		StringRes.localize("请发送以下内容到您的定位设备手机号上:[SERVER,666666,1, tracker.example,1618,0#],内容不包含括号[ ]其中666666是定位设备默认的密码\n是否现在发送？"),
	        		onSetupConfirmed, null, onSetupCancelled, null);
	    } else {
	         oFun.showAlert(this, null,
	        	StringRes.localize("此设备已经被其他用户所绑定，请重新检查一下您的设备ID"));
	    }
	}
	public void showModelList(String szList) {
		if (szList != null && !szList.isEmpty()) {
	    	 ViewUtil.setText(infoText,
	    		 StringRes.formatTemplate(
	    			 StringRes.localize("说明：目前版本仅支持添加车辆定位器%1系列的设备"),
	    			 szList));
	    	 // The list is one string separated by comma and space, so "A, B" gives spinner
	    	 // entries A and B at positions 0 and 1, which become iType on save; a null or empty
	    	 // string leaves the spinner unchanged.
	    	 String []subStrings = szList.split(", ");
	         ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subStrings);

	         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	         unitTypeSpinner.setAdapter(adapter);
	         unitTypeSpinner.setSelection(0);
		}
	}
	private void onSetupCancelled(DialogInterface dialog, int which) {
		finish();
	}
	/**
	 * Sends the setup text to the phone number currently in the form, then closes the screen.
	 */
	private void onSetupConfirmed(DialogInterface dialog, int which) {
		oFun.sendSms(this, ViewUtil.getText(unitTelEdit),
			"SERVER,666666, 1, tracker.example, 1618, 0#");
		
		finish();
	}
}
