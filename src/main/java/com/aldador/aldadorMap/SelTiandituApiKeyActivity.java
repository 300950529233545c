/*
 * Edits the Tianditu API key and stores it in the native map service. The edit box is filled with
 * the stored key and the key-type button is shown disabled. OK passes the encoded text to
 * SetTiandituApiKeyTxt; if that returns a negative value, a message is shown and the screen stays
 * open. On success, a nonzero iMapType from the caller is returned as the result before the screen
 * finishes, and with 0 it just finishes. A separate button opens the Tianditu website in
 * WebActivity.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class SelTiandituApiKeyActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	TextView titleView;
	TextView keyTypeLabel;
	TextView apiKeyLabel;
	Button backButton;
	Button okButton;
	Button webButton;
	EditText keyEdit;
	Button keyTypeButton;
	/**
	 * Passed in as iMapType; 0, which is also the default when the key is absent, means no result
	 * is returned.
	 */
	int mapType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sel_tianditu_api_key);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mapType = bundle.getInt("iMapType", 0);
		}

		titleView = findViewById(R.id.textView_title);
		backButton = findViewById(R.id.btn_back);
		okButton = findViewById(R.id.btn_rOK);
		webButton = findViewById(R.id.btn_tianditu_web);
		keyTypeLabel = findViewById(R.id.textView_tiandituKeyType);
		apiKeyLabel = findViewById(R.id.textView_tiandituApiKey);
		keyTypeButton = findViewById(R.id.btn_tiandituKeyType);
		keyEdit = findViewById(R.id.editText_tiandituApiKey);

		initTexts();

		ViewUtil.setVisibility(okButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		webButton.setOnClickListener(this);
		
		// Runs after initTexts, so the stored key replaces the prompt text that initTexts put into
		// the edit box.
		ViewUtil.setText(keyEdit, JNIOMapSrv.GetTiandituApiKeyTxt());

		ViewUtil.setEnabled(keyTypeButton, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == okButton) {
			String txt = ViewUtil.getText(keyEdit);

			// A negative return means the native side refused the key; nothing is returned and the
			// screen stays open.
			if (0 > JNIOMapSrv.SetTiandituApiKeyTxt(StringUtil.encode(txt), true)) {
				oFun.showMessage(this,
						StringRes.translate("天地图密钥是32个字符，请输入正确的密钥"));
				return;
			}

			if (0 != mapType) {
				Bundle bundle = new Bundle();
				bundle.putInt("iMapType", mapType);
				ViewUtil.returnResult(this, bundle);
			}
			finish();
		} else if (v == webButton) {
			Bundle bundle = new Bundle();
			// The site address comes from AppSettings and is passed with EXTRA_FLAG set to true.
			bundle.putString(WebActivity.EXTRA_URL, AppSettings.tiandituWebUrl);
			bundle.putBoolean(WebActivity.EXTRA_FLAG, true);
			ViewUtil.startActivity(this, WebActivity.class, bundle);

		}
	}

	void initTexts() {
		ViewUtil.setText(titleView, StringRes.translate("天地图API密钥设置"));
		ViewUtil.setText(okButton, StringRes.translate("确定"));
		ViewUtil.setText(webButton, StringRes.translate("天地图官网"));
		ViewUtil.setText(keyTypeLabel, StringRes.translate("天地图密钥类型"));
		ViewUtil.setText(apiKeyLabel, StringRes.translate("天地图API密钥"));
		ViewUtil.setText(keyEdit, StringRes.translate("请输入"));
		ViewUtil.setText(keyTypeButton, StringRes.translate("自己申请的密钥"));
	}

	/**
	 * Required by the listener interface; no view in this screen is given this listener.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
