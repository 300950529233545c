/*
 * Collects an angle, an interval and a count for copying a track with an offset, and returns them
 * to the caller. Confirm validates the three values. Valid input finishes the activity with them
 * in the result bundle; invalid input shows a message and keeps the screen open. The title bar and
 * its buttons come from TitleBar, and the labels are set in initTexts.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class MapTrackDirOffsetActivity extends BaseActivity2 implements View.OnClickListener {
	TitleBar views;
	TextView angleLabel;
	TextView tipLabel;
	TextView intervalLabel;
	TextView countLabel;
	EditText angleInput;
	EditText intervalInput;
	EditText countInput;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// No request of this screen's own is handled beyond the shared helper.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null)
			return;

	}

	@Override
	public void onClick(View v) {
		if (v == views.leftButton) {
			finish();
		} else if (v == views.rightButton) {
			// The fields are read only on confirm; parsing goes through the native atof/atoi
			// helpers.
			double fAngle = JNIOCommon.atof(ViewUtil.getText(angleInput));
			double fInterv = JNIOCommon.atof(ViewUtil.getText(intervalInput));
			int dataCount = JNIOCommon.atoi(ViewUtil.getText(countInput));
			int minValue = 0;
			int maxValue = 360;
			// The single-pass loop lets each failed check break to the end, leaving the activity
			// open for correction.
			do {
				// Both bounds are inclusive: 360 passes, while 360.5 or -1 is rejected.
				if (fAngle < minValue || fAngle > maxValue) {
					String msg = StringRes.formatArgs(StringRes.translate("角度范围必须在(%1 - %2)之间"), minValue, maxValue);
					oFun.showAlert(this, null, msg);
					break;
				}
				if (fInterv <= 0 || dataCount <= 0) {
					// When both values are invalid, only the interval message is shown.
					String msg = StringRes.translate(fInterv <= 0 ? "间隔必须大于0" : "数量必须大于0");
					oFun.showMessage(this, msg);
					break;
				}

				Bundle bundle = new Bundle();
				// The count goes under the key spelled iVaue_data1; a reader must use that exact
				// spelling.
				bundle.putInt("iVaue_data1", dataCount);
				bundle.putDouble("fAngle", fAngle);
				bundle.putDouble("fInterv", fInterv);
				ViewUtil.finishWithResult(this, bundle);
				return;

			} while (false);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails only when there are no extras at all; the activity then closes at once.
		if (!readArgs()) {
			finish();
			return;
		}
		setContentView(R.layout.map_track_dir_off_set);
		// TitleBar must exist before initTexts, which writes into its title and right button.
		views = new TitleBar(this);

		angleLabel = (TextView) findViewById(R.id.textView_angle);
		tipLabel = (TextView) findViewById(R.id.textView_tip);
		intervalLabel = (TextView) findViewById(R.id.textView_inter);
		countLabel = (TextView) findViewById(R.id.textView_num);
		angleInput = (EditText) findViewById(R.id.edit_angle);
		intervalInput = (EditText) findViewById(R.id.edit_inter);
		countInput = (EditText) findViewById(R.id.edit_num);
		initTexts();

		views.init(this, true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	boolean readArgs() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		int ret;
		for (;;) {
			if (bundle == null) {
				LogUtil.logError(this, "InitBundleData bundle == null");
				return false;
			}
			ret = bundle.getInt("idObj");
			break;
		}
		return true;
	}

	void initTexts() {
		String title = StringRes.translate("复制偏移轨迹");
		ViewUtil.setText(views.titleText, title);
		ViewUtil.setText(views.rightButton, StringRes.translate("确定"));

		String angle = StringRes.translate("角度");
		// Unit suffixes are appended to the labels: degrees for the angle and metres for the
		// interval.
		angle = StringRes.format("%s[\u00B0]", angle);
		ViewUtil.setText(angleLabel, angle);
		String distance = StringRes.translate("间隔");
		distance = StringRes.format("%s[m]", distance);
		ViewUtil.setText(intervalLabel, distance);
		ViewUtil.setText(tipLabel, StringRes.translate("水平向右逆时针方向"));
		String number = StringRes.translate("数量");
		ViewUtil.setText(countLabel, number);

		// All three inputs share the same hint.
		String inputTip = StringRes.translate("请输入");
		ViewUtil.setHint(angleInput, inputTip);
		ViewUtil.setHint(intervalInput, inputTip);
		ViewUtil.setHint(countInput, inputTip);
	}

}
