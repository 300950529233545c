package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.aldador.aldadorLib.StrUtil;

/**
 * Shows the text "strTxtInfo" under the title "sTitle"; with "bEditable" it can be edited (on one
 * line with "bSingleLine") and "确定" returns it under "strTxtInfo".
 */
public class TextInfoActivity extends BaseActivity2 implements View.OnClickListener {
	TitleBar titleBar;
	EditText infoEdit;
	/** The keys of the title and the text, in the extras and the result. */
	String keyTitle = "sTitle", keyText = "strTxtInfo";
	boolean editable;

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			finish();
		} else if (v == titleBar.confirmButton) {
			Bundle b = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
			b.putString(keyText, ViewUtil.getText(infoEdit));
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b == null) b = new Bundle();
		editable = b.getBoolean("bEditable", editable);
		setContentView(R.layout.text_info);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, editable);
		infoEdit = (EditText) findViewById(R.id.editText_info);
		ViewUtil.setText(titleBar.titleLabel, b.getString(keyTitle, ""));
		ViewUtil.setText(titleBar.confirmButton, StrUtil.localize("确定"));
		infoEdit.setSingleLine(b.getBoolean("bSingleLine"));
		ViewUtil.setText(infoEdit, b.getString(keyText, ""));
		ViewUtil.setEditable(infoEdit, editable);
	}
}
