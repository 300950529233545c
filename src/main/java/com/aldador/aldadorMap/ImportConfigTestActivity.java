/*
 * Shows a debug setting screen whose checkbox mirrors the native import-object mode: onCreate
 * reads GetIImportObj and checks the box when it is 1, and OK writes 1 or 0 back through
 * SetIImportObj before returning an OK result. Back finishes without writing, so changes to the
 * box that were not confirmed are dropped.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class ImportConfigTestActivity extends BaseActivity2 implements View.OnClickListener {
	TitleBar titleBar; // 标题栏

	TextView infoView;
	CheckBox importCheckBox;

	int importMode = 0;

	@Override
	public void onClick(View v) {
		if( v == titleBar.btnBack ) { // 返回
			this.finish();
			return;
		}else if( v == titleBar.btnOk ) { // 确定
			JNIOCommon.SetIImportObj(importCheckBox.isChecked() ? 1 : 0);
			ViewUtil.returnOk(this);
			return;

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.import_config_test);
		titleBar = new TitleBar(this);
		infoView = (TextView) findViewById(R.id.textView_info);
		importCheckBox = (CheckBox) findViewById(R.id.check_openImportConfig);
		initViews();
		titleBar.setClickListener(this, true);

		importMode = JNIOCommon.GetIImportObj();
		// Any stored value other than 1 leaves the box unchecked.
		importCheckBox.setChecked(importMode == 1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void initViews() {
		String msgString = StringRes.format("%s[%s]", StringRes.get("调试配置"), StringRes.get("退出程序失效"));
		ViewUtil.setText(titleBar.titleText, msgString);
		ViewUtil.setText(titleBar.btnOk, StringRes.get("确定"));

		// These texts are set directly rather than looked up through StringRes.get, unlike the
		// title texts.
		ViewUtil.setText(infoView, "警告:调试配置仅用于恢复数据或特殊用途，可能损坏正常的数据，建议您使用前先备份现有数据");
		infoView.setTextColor(Color.RED);
		ViewUtil.setText(importCheckBox, "开启导入对象容差模式");
	}
}
