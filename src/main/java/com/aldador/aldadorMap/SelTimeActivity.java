/*
 * Lets the user pick a start date and an end date and returns them as the integer times t1 and t2.
 * launchForResult packs both times into the extras that onCreate reads back. Tapping either row
 * records in pickingEnd which one is being edited and opens a date picker seeded from that time.
 * onDatePicked turns the chosen day into a midnight time, and a choice that would put the start
 * after the end is rolled back with a message. OK returns the current pair.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.StringRes;

public class SelTimeActivity extends BaseActivity2 implements View.OnClickListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	TextView startLabel;
	TextView startValue;
	TextView endLabel;
	TextView endValue;
	LinearLayout startLayout;
	LinearLayout endLayout;
	int startTime = 0;
	int endTime = 0;
	/**
	 * 0 while the start row is being edited and 1 for the end row; set on each row tap and read
	 * when the picker reports back.
	 */
	int pickingEnd = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sel_time);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key reads as 0.
			startTime = bundle.getInt("t1");
			endTime = bundle.getInt("t2");
		}

		titleView = findViewById(R.id.textView_tTitle);
		leftButton = findViewById(R.id.btn_titleLeft);
		rightButton = findViewById(R.id.btn_titleRight);
		startLabel = findViewById(R.id.textView_stL);
		startValue = findViewById(R.id.textView_stR);
		endLabel = findViewById(R.id.textView_etL);
		endValue = findViewById(R.id.textView_etR);
		startLayout = findViewById(R.id.linearLayout_st);
		endLayout = findViewById(R.id.linearLayout_et);

		initTexts();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);

		refreshTimeLabels();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void initTexts() {
		ViewUtil.setText(titleView, StringRes.translate("选择时间"));
		ViewUtil.setText(rightButton, StringRes.translate("确定"));

		ViewUtil.setText(startLabel, StringRes.translate("起始时间"));
		ViewUtil.setText(endLabel, StringRes.translate("终止时间"));
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("t1", startTime);
			bundle.putInt("t2", endTime);
			ViewUtil.returnResult(this, bundle);
		} else if (v == startLayout || v == endLayout) {
			pickingEnd = 0;
			int t = startTime;
			if (v == endLayout) {
				pickingEnd = 1;
				t = endTime;
			}
			// If there is no date breakdown, no picker is shown.
			int dateInfo[] = JNIOCommon.GetTimeDateInfo(t);
			if (dateInfo == null)
				return;

			// Dates can be chosen from time 0 up to now, counted in seconds.
			oFun.showDatePicker(this, dateInfo, result -> onDatePicked(result), 0L, System.currentTimeMillis()/1000L);
		}
	}

	public static void launchForResult(Activity activity, int actId, int startTime, int endTime) {
		Bundle bundle = new Bundle();
		bundle.putInt("t1", startTime);
		bundle.putInt("t2", endTime);
		ViewUtil.startActivityForResult(activity, SelTimeActivity.class, actId, bundle);
	}

	private void onDatePicked(Object result) {
		DateEntity date = (DateEntity) result;
		int oldStart = startTime;
		int oldEnd = endTime;
		// Hours, minutes and seconds are set to zero, so each picked value is the start of that
		// day.
		int iTime = JNIOCommon.MakeDateTime(date.getYear(), date.getMonth(),
				date.getDay(), 0, 0, 0);

		if (pickingEnd == 0) {
			startTime = iTime;
		} else {
			endTime = iTime;
		}

		// 检测日期的有效性
		if (startTime > endTime) {
			// Equal dates are allowed. Only the field just changed differs from its old value, so
			// exactly that field is restored; e.g. old start 40, end 50, picking 100 as start
			// gives 100 > 50, so start goes back to 40. Nothing changed, so the labels are not
			// refreshed.
			if (oldStart < startTime)
				startTime = oldStart;
			if (oldEnd > endTime)
				endTime = oldEnd;
			oFun.showMessage(this, StringRes.translate("起始时间不能大于终止时间"));
		} else {
			refreshTimeLabels();
		}
	}

	void refreshTimeLabels() {
		ViewUtil.setText(startValue, TimeUtil.formatTime(startTime, "yyyy-mm-dd"));
		ViewUtil.setText(endValue, TimeUtil.formatTime(endTime, "yyyy-mm-dd"));
	}
}
