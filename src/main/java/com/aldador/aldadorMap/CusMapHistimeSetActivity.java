/*
 * Edits the history-imagery settings of a VcCustomMap passed in the launching intent under
 * "CusMap", and returns the edited object under the same key. onCreate reads the map and binds the
 * views, then CusMapToDialog copies the map's fields into this activity's fields, which drive the
 * buttons and edit boxes. The period button, the date pickers and the end checkbox change those
 * fields, and setInputsEnabled keeps the enabled state of every control consistent with the chosen
 * period and the checkbox. The confirm button validates the values and writes them back into the
 * map before finishing with the result bundle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.StringRes;

import java.util.Calendar;

public class CusMapHistimeSetActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	Button btnTimePeriod;
	Button btnStartTime;
	Button btnEndTime;
	TitleBar titleBar;
	TextView txtTimePeriod;
	TextView txtStartTime;
	TextView txtEndTime;
	TextView txtEndBefore;
	TextView txtMons;
	TextView txtDays;
	EditText editMons;
	EditText editDays;
	CheckBox checkSetEnd;
	/**
	 * Position in this array is the value stored in bHistoryTimeType; under index 0 the start, end
	 * and end-before controls are all disabled and onClick saves only the type.
	 */
	String[] periodNames = {
			StringRes.get("不定期"),
			StringRes.get("年"),
			StringRes.get("半年"),
			StringRes.get("季度"),
			StringRes.get("双月份"),
			StringRes.get("月份"),
			StringRes.get("半月份"),
			StringRes.get("周"),
			StringRes.get("天")
	};
	int nPeriodIdx = 0;
	/**
	 * Dates in seconds since the epoch, as compared with Calendar milliseconds divided by 1000 and
	 * used next to currentTimeMillis()/1000 in the pickers.
	 */
	long timeStart = 0, timeEnd = 0;
	int monEndBefore = 0, dayEndBefore = 0;
	VcCustomMap stMap = null;

	/**
	 * Returns false when the intent has no extras, so onCreate finishes before any view is
	 * touched; every later method dereferences stMap without a null check.
	 */
	boolean InitBundleData() {
		Bundle Data = getIntent().getExtras();
		if (Data == null) {
			LogUtil.log(this,"InitBundleData bundle == null");
			return false;
		}
		stMap = (VcCustomMap) Data.getSerializable("CusMap");
		return true;
	}

	void UpdateContent() {
		ViewUtil.setText(titleBar.titleText, StringRes.get("历史影像属性设置"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("确定"));
		ViewUtil.setText(txtTimePeriod, StringRes.get("时间周期"));
		ViewUtil.setText(txtStartTime, StringRes.get("起始时间"));
		ViewUtil.setText(txtEndTime, StringRes.get("终止时间"));
		ViewUtil.setText(txtEndBefore, StringRes.get("终止前置天数"));
		ViewUtil.setText(txtMons, StringRes.getInContext("复数","月"));
		ViewUtil.setText(txtDays, StringRes.getInContext("复数","日"));
		ViewUtil.setText(checkSetEnd, StringRes.get("不设置终止时间"));
	}

	// True when today minus the given months and days lies before the start time
	public boolean IsEndBeforeStart(int monEndBefore, int dayEndBefore, long timeStart) {
		// Starts from midnight of the current day in the default time zone and subtracts months
		// before days; Calendar clamps the day of month, so from a 31st one month back lands on
		// the 30th of a 30-day month before the days are taken off. With 1 month and 10 days, the
		// result is true when that instant in seconds is still smaller than timeStart.
		Calendar cStart = Calendar.getInstance();
		cStart.set(Calendar.HOUR_OF_DAY,0);
		cStart.set(Calendar.MINUTE,0);
		cStart.set(Calendar.SECOND,0);
		cStart.set(Calendar.MILLISECOND, 0);
		cStart.add(Calendar.MONTH, -monEndBefore);
		cStart.add(Calendar.DAY_OF_MONTH, -dayEndBefore);
		if (cStart.getTimeInMillis() / 1000 < timeStart) {
			return true;
		}
		return false;
	}

	/**
	 * Must run after the check listener is registered: setChecked here fires onCheckedChanged when
	 * the state changes, and that is how a map with no fixed end enables its offset inputs.
	 */
	void CusMapToDialog() {
		nPeriodIdx = stMap.bHistoryTimeType;
		boolean bEnd;
		if (nPeriodIdx != 0) {
			timeStart = stMap.dwHistoryStart;
			monEndBefore = stMap.bHistoryEndBeforeMons;
			dayEndBefore = stMap.bHistoryEndBeforeDays;
			// A stored end of 0 means the end is derived from the end-before offsets rather than
			// fixed, so the no-end box is checked.
			bEnd = stMap.dwHistoryEnd == 0 ? true : false;
			checkSetEnd.setChecked(bEnd);
		} else {
			// With no period, the start shown defaults to the day-begin value of the server time.
			timeStart = JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime());
			bEnd = false;
		}
		// The end falls back the same way, so the end button always has a date to show and to seed
		// its picker.
		if (stMap.dwHistoryEnd != 0) {
			timeEnd = stMap.dwHistoryEnd;
		} else {
			timeEnd = JNIOCommon.GetDayBeginTime(JNIOmClient.GetSrvTime());
		}
		// When the box stays unchecked no change event fires, so the unchecked layout is applied
		// directly.
		if (!bEnd) {
			setInputsEnabled(false);
		}
	}

	/**
	 * bChecked is the no-end checkbox state: checked enables the month and day offsets and
	 * disables the end date, unchecked does the reverse; period 0 overrides both and leaves only
	 * the period button active.
	 */
	void setInputsEnabled(boolean bChecked) {
		if (nPeriodIdx == 0) {
			ViewUtil.setEnabled(editMons, false);
			ViewUtil.setEnabled(editDays, false);
			ViewUtil.setEnabled(txtEndBefore, false);
			ViewUtil.setEnabled(txtMons, false);
			ViewUtil.setEnabled(txtDays, false);
			ViewUtil.setEnabled(btnStartTime, false);
			ViewUtil.setEnabled(txtStartTime, false);
			ViewUtil.setEnabled(btnEndTime, false);
			ViewUtil.setEnabled(txtEndTime, false);
			ViewUtil.setEnabled(checkSetEnd, false);
		} else {
			ViewUtil.setEnabled(btnStartTime, true);
			ViewUtil.setEnabled(txtStartTime, true);
			ViewUtil.setEnabled(checkSetEnd, true);
			ViewUtil.setEnabled(editMons, bChecked);
			ViewUtil.setEnabled(editDays, bChecked);
			ViewUtil.setEnabled(txtEndBefore, bChecked);
			ViewUtil.setEnabled(txtMons, bChecked);
			ViewUtil.setEnabled(txtDays, bChecked);
			ViewUtil.setEnabled(btnEndTime, !bChecked);
			ViewUtil.setEnabled(txtEndTime, !bChecked);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!InitBundleData()) {
			finish();
			return;
		}
		setContentView(R.layout.cus_map_his_set);
		titleBar = new TitleBar(this);

		txtTimePeriod = (TextView) findViewById(R.id.textView_time_period);
		txtStartTime = (TextView) findViewById(R.id.textView_start_time);
		txtEndTime = (TextView) findViewById(R.id.textView_end_time);
		txtEndBefore = (TextView) findViewById(R.id.textView_end_before);
		txtMons = (TextView) findViewById(R.id.textview_mons);
		txtDays = (TextView) findViewById(R.id.textview_days);
		editMons = (EditText) findViewById(R.id.edit_mons);
		editDays = (EditText) findViewById(R.id.edit_days);
		checkSetEnd = (CheckBox) findViewById(R.id.check_no_set_end);
		btnTimePeriod = (Button) findViewById(R.id.btn_time_period);
		btnStartTime = (Button) findViewById(R.id.btn_start_time);
		btnEndTime = (Button) findViewById(R.id.btn_end_time);

		UpdateContent();
		titleBar.setup(this, true);
		btnTimePeriod.setOnClickListener(this);
		btnStartTime.setOnClickListener(this);
		btnEndTime.setOnClickListener(this);
		checkSetEnd.setOnCheckedChangeListener(this);

		// Runs after the listeners are set (see CusMapToDialog) and before the texts below, which
		// read the fields it fills.
		CusMapToDialog();
		ViewUtil.setText(btnStartTime, TimeUtil.timestamp2str(timeStart, "yyyy-mm-dd"));
		ViewUtil.setText(btnEndTime, TimeUtil.timestamp2str(timeEnd, "yyyy-mm-dd"));
		ViewUtil.setText(btnTimePeriod, periodNames[nPeriodIdx]);
		// Zero offsets show as empty boxes rather than "0".
		ViewUtil.setText(editMons, monEndBefore > 0 ? StringRes.format("%d",monEndBefore) : "");
		ViewUtil.setText(editDays, dayEndBefore > 0 ? StringRes.format("%d",dayEndBefore) : "");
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == checkSetEnd) {
			setInputsEnabled(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			Bundle data = new Bundle();
			// With period 0 only the type is saved, and the map's existing start, end and offsets
			// stay as they were.
			stMap.bHistoryTimeType = nPeriodIdx;
			if (nPeriodIdx != 0) {
				stMap.dwHistoryStart = timeStart;
				int mon = JNIOCommon.atoi(ViewUtil.getText(editMons));
				int day = JNIOCommon.atoi(ViewUtil.getText(editDays));
				// Checked: store end 0 with the offsets, then reject months outside 0 to 12, days
				// outside 0 to 255, or offsets whose computed end precedes the start. Each
				// rejection returns without finishing, and the alert's callback focuses the
				// offending box.
				if (checkSetEnd.isChecked()) {
					stMap.dwHistoryEnd = 0;
					stMap.bHistoryEndBeforeMons = mon;
					stMap.bHistoryEndBeforeDays = day;
					if (mon > 12 || mon < 0) {
						oFun.showAlert(this,null,StringRes.get("终止前置月份需小于12个月"),(dialog, which) ->{
							oFun.focusEditText(this,editMons);
						});
						return;
					}
					if (day > 255 || day < 0) {
						oFun.showAlert(this,null,StringRes.get("输入的数值需在[0-255]之间"),(dialog, which) ->{
							oFun.focusEditText(this,editDays);
						});
						return;
					}
					if (IsEndBeforeStart(mon, day, timeStart)) {
						oFun.showMessage(this, null, StringRes.get("经过计算终止日期小于起始时间，请重新设置终止前置天数"));
						return;
					}
				} else {
					// Unchecked: a fixed end date earlier than the start is rejected.
					stMap.dwHistoryEnd = timeEnd;
					if (stMap.dwHistoryEnd < stMap.dwHistoryStart) {
						oFun.showMessage(this, null, StringRes.get("起始时间不能大于结束时间"));
						return;
					}
				}
			}
			data.putSerializable("CusMap", stMap);
			ViewUtil.finishWithBundle(this, data);
		} else if (v == btnTimePeriod) {
			// After a period is picked, the enable rules are applied again with the current
			// checkbox state, since moving to or from index 0 changes which controls are active.
			oFun.showSingleChoice(this, periodNames, StringRes.get("时间周期"), Gravity.CENTER, nPeriodIdx,
					(dialog, item) -> {
						nPeriodIdx = item;
						setInputsEnabled(checkSetEnd.isChecked());
						ViewUtil.setText(btnTimePeriod, periodNames[nPeriodIdx]);
						dialog.dismiss();
					}, null);
		}else if (v == btnStartTime) {
			// Shows no picker when the time can't be split into date fields; the picked day is
			// stored at 00:00:00, and the current time in seconds is passed as the last bound.
			int[] nStart = JNIOCommon.GetTimeDateInfo(timeStart);
			if (nStart == null) {
				return;
			}
			oFun.showDatePicker(this, nStart,(item) -> {
				DateEntity date = (DateEntity) item;
				timeStart = JNIOCommon.MakeDateTime(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
				ViewUtil.setText(btnStartTime, TimeUtil.timestamp2str(timeStart,"yyyy-mm-dd"));
			},0,System.currentTimeMillis()/1000);
		}else if (v == btnEndTime) {
			// Same flow as the start picker, writing timeEnd instead.
			int[] nEnd = JNIOCommon.GetTimeDateInfo(timeEnd);
			if (nEnd == null) {
				return;
			}
			oFun.showDatePicker(this, nEnd,(item) -> {
				DateEntity date = (DateEntity) item;
				timeEnd = JNIOCommon.MakeDateTime(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
				ViewUtil.setText(btnEndTime, TimeUtil.timestamp2str(timeEnd,"yyyy-mm-dd"));
			},0,System.currentTimeMillis()/1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means ViewUtil already consumed the result, so the bundle is read
		// only otherwise.
		int nErr = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (nErr >= 0) {
			return;
		}
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null) {
			return;
		}
		switch (requestCode) {
			case 1: {
				int index = bundle.getInt("nSelect");
				int[] bytes = bundle.getIntArray("iValueList");
				break;
			}
		}
	}
}
