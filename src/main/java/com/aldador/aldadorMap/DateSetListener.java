package com.aldador.aldadorMap;

import android.widget.DatePicker;
import android.app.DatePickerDialog;

/** The date picked goes to the start or end date of the statistics screen (pickingStart). */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final UnitRunStatisticsActivity act;

	public DateSetListener(UnitRunStatisticsActivity act) {
		this.act = act;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		act.setDate(year, month, day, act.pickingStart);
	}
}
