package com.aldador.aldadorMap;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/** Puts the date picked in UnitAlertCountActivity's dialog into its start or end field. */
public class DateSetHandler implements DatePickerDialog.OnDateSetListener {
	final UnitAlertCountActivity act;

	public DateSetHandler(UnitAlertCountActivity act) {
		this.act = act;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		act.setDateValues(year, month, day, act.pickingStart);
	}
}
