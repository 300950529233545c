/*
 * Collects a username and password on a login screen titled for satellite maps and logs in with
 * them. Save packs both fields into a JSON object and runs LoginTask with it on a background
 * thread, with a wait dialog open until the task returns. initViews fills labels, hints and the
 * tip through LangStrings, so it needs titleBar and every view looked up first.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.DataProgressDlg;
import com.aldador.aldadorLib.LangStrings;
import com.aldador.aldadorLib.LoginInfo;
import com.aldador.aldadorLib.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GeovisSetActivity extends BaseActivity implements View.OnClickListener,  View.OnTouchListener, LoginInfo.OnLoginStateChanged{
	TitleBar titleBar;
	TextView usernameLabel;
	TextView passwordLabel;
	TextView tipText;
	EditText usernameEdit;
	EditText passwordEdit;
	
	Button saveButton;
	Button registerButton;
	
	@Override
	public void onClick(View v) {
		if( v == titleBar.leftButton )
		{
			finish();
		}else if( v	== saveButton	)
		{
			// Save sends the username and password to LoginTask in the background; wait dialog 57
			// closes right after LoginTask's answer is shown.
			try {
				// The JSON is built before the dialog opens, so a JSONException leaves no dialog
				// behind and only prints the stack trace.
				String request = new JSONObject().put("username", usernameEdit.getText().toString()).put("password", passwordEdit.getText().toString()).toString();
				DataProgressDlg dlg = AppDialogs.showWaitDialog( this, 57, true, null);
				ThreadUtil.runInBackground(() -> {
					// LoginTask is given the main activity rather than this screen, and runs to
					// the end on the background thread.
					new LoginTask(AppContext.mainActivity, request).run();
					// Dismissal is posted back to the UI thread because Android allows view
					// changes only there.
					ThreadUtil.runOnUi(() -> dlg.dismissMe(57, this));
				});
			} catch (JSONException e) {
				e.printStackTrace();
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
		UiHelper.Screen.init(this, false);
		setContentView(R.layout.geovis_set);
		usernameLabel= (TextView) findViewById(R.id.textView_username);
		passwordLabel= (TextView) findViewById(R.id.textView_password);
		tipText= (TextView) findViewById(R.id.textView_tip);
		usernameEdit= (EditText) findViewById(R.id.edit_username);
		passwordEdit= (EditText) findViewById(R.id.edit_password);
		LinearLayout linearlayout1= (LinearLayout) findViewById(R.id.linearlayout_password);
		LinearLayout linearlayout2= (LinearLayout) findViewById(R.id.linearlayout_username);
		saveButton = (Button) findViewById(R.id.btn_save);
		registerButton= (Button) findViewById(R.id.btn_register);
		titleBar = new TitleBar(this);
		// initViews must follow the view lookups and the TitleBar creation, since it writes into
		// those views.
		initViews();
		
		titleBar.setClickListener(this, false);
		saveButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches go to CoinFormat.handleTouch first; the default handling runs only when it
		// returns false.
		if (CoinFormat.handleTouch(this, event)) {
			
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	void initViews()
	{
		// The title is the getHead part of UTF8_GEOVIS_SATELLITE_MAP followed by
		// UTF8_LOGIN_SETTING.
		ActivityUtil.setText( titleBar.titleText, LangStrings.format("%s%s", 
				LangStrings.getHead("UTF8_GEOVIS_SATELLITE_MAP"), 
				LangStrings.get("UTF8_LOGIN_SETTING")
				));
		ActivityUtil.setText( titleBar.rightButton,  LangStrings.get("UTF8_REGISTER"));
		
		usernameEdit.setHint(LangStrings.get("UTF8_USERNAME"));
			
		passwordEdit.setHint(LangStrings.get("UTF8_PASSWORD"));
				
		// The tip and the register button label are passed to LangStrings.get as literal Chinese
		// text, not as UTF8_ keys.
		ActivityUtil.setText( tipText,  LangStrings.get(
				"星图地球影像图是由中科星图提供服务，星图地球提供全国亚米级影像图，包括部分区域0.5米高清地图。" +
						"访问前需前往中科星图官网注册账户，" +
						"注册成功后，在本页面输入用户名和密码即可访问。"
						));
		ActivityUtil.setText( usernameLabel,  LangStrings.get("UTF8_USERNAME"));
		ActivityUtil.setText( passwordLabel,  LangStrings.get("UTF8_PASSWORD"));
		ActivityUtil.setText( saveButton,  LangStrings.get("UTF8_LOGIN"));
		ActivityUtil.setText( registerButton,  LangStrings.get("前往注册"));
	}


	@Override
	public void onLoginStateChanged(LoginInfo loginfo) {
	}


	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
