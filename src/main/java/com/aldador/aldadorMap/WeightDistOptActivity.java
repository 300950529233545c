/*
 * Edits where a track's added distance starts and which way it runs. It takes the point count and
 * current values from the intent extras. Once the start passes a range check, it returns both as a
 * RESULT_OK bundle.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aldador.aldadorLib.StringRes;

/**
 * Sets the weight distance options of a track of "iNmtp" points: the point the added distance
 * starts at ("iAddDistStart", 0 the first) and its direction ("bAddDistDire", 1 towards the first
 * point). "确定" returns both.
 */
public class WeightDistOptActivity extends BaseActivity2 implements View.OnClickListener {
	TitleBar titleBar;
	EditText startEdit;
	CheckBox direCheck;

	int nMtp;

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			// Finishes without setResult, so the caller gets RESULT_CANCELED and keeps its old
			// values.
			finish();
		} else if (v == titleBar.confirmButton) {
			int start;
			try {
				// The field is one-based and the result zero-based, so typing 3 gives 2. Empty or
				// non-numeric text becomes -1 and fails the check.
				start = Integer.parseInt(ViewUtil.getText(startEdit).trim()) - 1;
			} catch (NumberFormatException e) {
				start = -1;
			}
			// With nMtp 10, typed values 1 to 10 pass; a missing point count leaves nMtp 0, so
			// every value is rejected.
			if (start < 0 || start >= nMtp) {
				oFun.showMessage(this, StringRes.formatIndexed(StringRes.get("范围必须在(%1 - %2)之间"), 1, nMtp));
				return;
			}
			Bundle b = new Bundle();
			b.putInt("iAddDistStart", start);
			b.putInt("bAddDistDire", direCheck.isChecked() ? 1 : 0);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b == null) b = new Bundle();
		nMtp = b.getInt("iNmtp");
		setContentView(R.layout.weight_dist_opt);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, true);
		startEdit = (EditText) findViewById(R.id.edit_distStart);
		direCheck = (CheckBox) findViewById(R.id.check_distDire);
		ViewUtil.setText(titleBar.titleLabel, StringRes.get("加权距离"));
		ViewUtil.setText(titleBar.confirmButton, StringRes.get("确定"));
		ViewUtil.setHint(startEdit, StringRes.get("起始点"));
		ViewUtil.setText(direCheck, StringRes.get("反向"));
		ViewUtil.setText(startEdit, StringRes.format("%d", b.getInt("iAddDistStart") + 1));
		direCheck.setChecked(b.getInt("bAddDistDire") != 0);
	}
}
