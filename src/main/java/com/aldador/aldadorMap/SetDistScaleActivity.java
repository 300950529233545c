/*
 * Shows the incoming dDistscale in an edit field and, on confirm, returns the parsed text under
 * the same key; Back finishes without a result.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

/** Sets the distance scale (a model's detail ratio); takes and returns "dDistscale". */
public class SetDistScaleActivity extends BaseActivity2 implements View.OnClickListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	EditText scaleEdit;

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			Bundle b = new Bundle();
			// Parsed with JNIOCommon.atof, the counterpart of the hdtoa formatting used in
			// onCreate.
			b.putDouble("dDistscale", JNIOCommon.atof(ViewUtil.getText(scaleEdit)));
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_dist_scale);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		scaleEdit = (EditText) findViewById(R.id.edit_distScale);
		ViewUtil.setText(titleText, StringRes.get("模型精细度比例"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		// A missing extra is shown as 0.
		ViewUtil.setText(scaleEdit, JNIOCommon.hdtoa(getIntent().getDoubleExtra("dDistscale", 0)));
	}
}
