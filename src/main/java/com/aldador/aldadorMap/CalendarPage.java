/*
 * Builds the calendar tab from its layout. The year spinner's position i stands for
 * CalendarActivity.minYear + i, and the month position for month index 0 to 11. Both spinners and
 * the month view are first set to today, and only then are the listeners attached. Any later
 * spinner choice redraws the month from both selections. A swipe turns the month through a single
 * running month index.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Calendar;

/** The calendar tab: a month view with year/month pickers and a today button; a sideways swipe turns the month. */
public class CalendarPage implements TabInfoProvider, AdapterView.OnItemSelectedListener {
	public final View view;
	final Spinner yearSpinner, monthSpinner;
	final CalendarView calendarView;
	float downX;

	public CalendarPage(Activity act) {
		view = act.getLayoutInflater().inflate(R.layout.calendar, null);
		yearSpinner = view.findViewById(R.id.spinner_calendarYear);
		monthSpinner = view.findViewById(R.id.spinner_calendarMonth);
		calendarView = view.findViewById(R.id.view_calendar);
		Button today = view.findViewById(R.id.btn_returnToday);
		today.setText(StringRes.get("今天"));
		// One entry per year from minYear to maxYear inclusive, so a year maps to position year -
		// minYear.
		String[] years = new String[CalendarActivity.maxYear - CalendarActivity.minYear + 1];
		for (int i = 0; i < years.length; i++) years[i] = String.valueOf(CalendarActivity.minYear + i);
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) months[i] = StringRes.format("%02d", i + 1);
		yearSpinner.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_spinner_dropdown_item, years));
		monthSpinner.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_spinner_dropdown_item, months));
		goToday();
		yearSpinner.setOnItemSelectedListener(this);
		monthSpinner.setOnItemSelectedListener(this);
		today.setOnClickListener(v -> goToday());
	}
	void goToday() {
		Calendar c = Calendar.getInstance();
		show(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		calendarView.selectDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}
	void show(int year, int month) {
		// A year outside the spinner's range is ignored, and the view stays on the month already
		// shown.
		if (year < CalendarActivity.minYear || year > CalendarActivity.maxYear) return;
		yearSpinner.setSelection(year - CalendarActivity.minYear);
		monthSpinner.setSelection(month - 1);
		calendarView.showMonth(year, month);
	}
	/** A sideways swipe over 100 pixels shows the next or previous month; true when it used the touch. */
	public boolean handleTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) downX = ev.getX();
		// The distance is measured from the last ACTION_DOWN. A lift under 100 pixels away is left
		// for other handlers.
		if (ev.getAction() != MotionEvent.ACTION_UP || Math.abs(ev.getX() - downX) < 100) return false;
		// The running month index is year position * 12 + month position. A swipe to the left
		// moves forward one month. For example, year position 2 in December (11) gives 2*12+11+1 =
		// 36, which becomes minYear+3 and month 1.
		int m = yearSpinner.getSelectedItemPosition() * 12 + monthSpinner.getSelectedItemPosition() + (ev.getX() < downX ? 1 : -1);
		// Going back from January of minYear uses the touch but changes nothing; going past
		// maxYear is dropped by show.
		if (m < 0) return true;
		show(CalendarActivity.minYear + m / 12, m % 12 + 1);
		return true;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		calendarView.showMonth(CalendarActivity.minYear + yearSpinner.getSelectedItemPosition(), monthSpinner.getSelectedItemPosition() + 1);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	@Override
	public OvTabInfo getOvTabInfo() {
		return new OvTabInfo(StringRes.get("万年历"), null, null);
	}
}
