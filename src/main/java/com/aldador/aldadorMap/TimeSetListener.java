package com.aldador.aldadorMap;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/** The time picked goes to the start or end time of the statistics screen (pickingStart). */
public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final UnitRunStatisticsActivity act;

	public TimeSetListener(UnitRunStatisticsActivity act) {
		this.act = act;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		act.setTime(hour, minute, act.pickingStart);
	}
}
