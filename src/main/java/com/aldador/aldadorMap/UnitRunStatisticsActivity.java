/*
 * Collects the settings for a statistics query on one unit (statistic type, counting method, start
 * and end date and time, speed limit) and passes them to UnitRunResultActivity. onCreate takes the
 * unit from FndListTabActivity's static fields and finishes at once if either field is null.
 * Otherwise it builds the form, defaults the range to the last 24 hours, registers itself in
 * AppState and subscribes to command 62. Touching a date or time field opens a picker; setDate and
 * setTime store the picked values and call refreshFields to redraw them. OK validates the range
 * and either starts a history search through JNIOMapLib, with a wait dialog until command 62
 * arrives in onCommand, or opens the result screen directly.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldador.aldadorLib.CmdWaitDialog;
import com.aldador.aldadorLib.StrRes;

import java.util.ArrayList;
import java.util.Calendar;

public class UnitRunStatisticsActivity extends Activity 
implements Button.OnClickListener, android.view.View.OnTouchListener, AdapterView.OnItemSelectedListener,
CmdListener, DialogDismissListener
{
	TextView titleLabel;
	TextView startLabel;
	TextView endLabel;
	TextView countWayLabel;
	TextView countTypeLabel;
	TextView speedLimitLabel;
	EditText startDateEdit;
	EditText startTimeEdit;
	EditText endDateEdit;
	EditText endTimeEdit;
	Spinner countWaySpinner;
	Spinner countTypeSpinner;
	EditText speedLimitEdit;
	Button okButton;
	Button cancelButton;
	Button backButton;
	TableRow speedLimitRow;
	int startYear;
	/**
	 * Months here are zero-based, as Calendar gives them (0 = January), which is why refreshFields
	 * prints month + 1.
	 */
	int startMonth;
	int startDay;
	int startHour;
	int startMinute;
	int endYear;
	int endMonth;
	int endDay;
	int endHour;
	int endMinute;
	long unitId;
	UnitList unit = null;
	UnitExtData unitExt = null;
	/**
	 * countType and countWay are the spinner positions read when OK is pressed, not as the user
	 * changes the spinners.
	 */
	int countType;
	int countWay;
	/**
	 * Epoch seconds for the validated range, written by onClick just before openResultActivity
	 * reads them.
	 */
	int startTimeSeconds;
	int endTimeSeconds;
	int speedLimit;
	private DatePickerDialog.OnDateSetListener dateListener =
		new DateSetListener(this);
	private TimePickerDialog.OnTimeSetListener timeListener =
		new TimeSetListener(this);
	/**
	 * Wait dialog shown while a history search is pending; onDialogDismissed or onCommand sets it
	 * back to null.
	 */
	CmdWaitDialog pendingDialog = null;
	/**
	 * True when the picker just opened in onTouch edits the start fields, false when it edits the
	 * end fields.
	 */
	boolean pickingStart = false;

	
	/**
	 * Fills every label and button from StrRes keys, so it must run after the findViewById calls
	 * in onCreate.
	 */
	void refreshLabels()
	{
		titleLabel.setText(StrRes.get("UTF8_RUN_STATISTICS"));
		startLabel.setText(StrRes.get("UTF8_START_TIME"));
		endLabel.setText(StrRes.get("UTF8_END_TIME"));
		countWayLabel.setText(StrRes.get("UTF8_STATISTICAL_METHODS"));
		countTypeLabel.setText(StrRes.get("UTF8_STATISTICAL_TYPE"));
		speedLimitLabel.setText(StrRes.get("UTF8_SPEED_LIMIT"));
		backButton.setText(StrRes.get("UTF8_BACK"));
		cancelButton.setText(StrRes.get("UTF8_CANCEL"));
		okButton.setText(StrRes.get("UTF8_CONFIRM"));
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    // The do/while(false) lets a missing unit break out to finish() without loading the
	    // layout.
	    do {
	    	unit = FndListTabActivity.selectedUnit;
	    	unitExt = FndListTabActivity.curUnitExt;
	    	if (unit == null || unitExt == null) {
	    		break;
	    	}
	        setContentView(R.layout.unit_run_statistics);
	        unitId = unit.idUnit;
	        titleLabel = (TextView) findViewById(R.id.textView_title);
	        startLabel = (TextView) findViewById(R.id.textView_startTime);
	        endLabel = (TextView) findViewById(R.id.textView_endTime);
	        countWayLabel = (TextView) findViewById(R.id.textView_countWay);
	        countTypeLabel = (TextView) findViewById(R.id.textView_countType);
	        speedLimitLabel = (TextView) findViewById(R.id.textView_speedLimit);
	        startDateEdit = (EditText) findViewById(R.id.edit_startDate);
	        startTimeEdit = (EditText) findViewById(R.id.edit_startTime);
	        endDateEdit = (EditText) findViewById(R.id.edit_endDate);
	        endTimeEdit = (EditText) findViewById(R.id.edit_endTime);
	        countWaySpinner = (Spinner) findViewById(R.id.spinner_countWay);
	        countTypeSpinner = (Spinner) findViewById(R.id.spinner_countType);
	        speedLimitEdit = (EditText) findViewById(R.id.edit_speedLimit);
			speedLimitRow = (TableRow) findViewById(R.id.tableRow_speedLimit);
			okButton = (Button) findViewById(R.id.btn_ok);
			cancelButton = (Button) findViewById(R.id.btn_cancel);
			backButton = (Button) findViewById(R.id.btn_back);
			
			refreshLabels();
			
	        ArrayList<String> ary = new ArrayList<String>();
	        ArrayAdapter<String> adapter;
	        
	        // Item order fixes the positions: 0 run, 1 mileage, 2 stay, 3 speeding; only position
	        // 3 shows the speed limit row and uses speedLimitEdit.
	        ary.add(StrRes.get("UTF8_RUN_STATISTICS"));
	        ary.add(StrRes.get("UTF8_MILEAGE_STATISTICS"));
	        ary.add(StrRes.get("UTF8_STAY_STATISTICS"));
	        ary.add(StrRes.get("UTF8_SPEEDING_STATISTICS"));
	        adapter = new ArrayAdapter<String>(this, 
	        		android.R.layout.simple_spinner_item, ary);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        countTypeSpinner.setAdapter(adapter);
	        
	        ary = new ArrayList<String>();
	        // Position 0 keeps exact times; position 1 hides the time fields and widens the range
	        // to whole days in onClick.
	        ary.add(StrRes.get("UTF8_ACCORDING_TO_STAY_POINT"));
	        ary.add(StrRes.get("UTF8_SUMMARIZE_BY_DAY"));
	        adapter = new ArrayAdapter<String>(this, 
	        		android.R.layout.simple_spinner_item, ary);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        countWaySpinner.setAdapter(adapter);
	        
	        speedLimitEdit.setText("120");
	        
	        startDateEdit.setOnTouchListener(this);
	        startTimeEdit.setOnTouchListener(this);
	        endDateEdit.setOnTouchListener(this);
	        endTimeEdit.setOnTouchListener(this);
	        countWaySpinner.setOnItemSelectedListener(this);
	        countTypeSpinner.setOnItemSelectedListener(this);
	        // Starts hidden because the type spinner starts at position 0; onItemSelected shows it
	        // for position 3.
	        ViewUtil.setVisibility(speedLimitRow, View.GONE);
	        okButton.setOnClickListener(this);
	        cancelButton.setOnClickListener(this);
	        backButton.setOnClickListener(this);
	        
	        // default range: from this time yesterday until now
	        Calendar c = Calendar.getInstance();
	        // The end is set from the current time, then the calendar is moved back one day for
	        // the start; at 14:30 the range is yesterday 14:30 to today 14:30.
	        this.setCalendarValues(c, false);
	        c.add(Calendar.DAY_OF_MONTH, -1);
	        this.setCalendarValues(c, true);
	        this.refreshFields();
	        
	        // Publishes this instance through AppState; onDestroy clears it and unsubscribes from
	        // command 62 with the same arguments.
	        AppState.runStatActivity = this;
	        OmCmdCallback.SetCmdCallback(62, true, 0, this);
	        return;
	    } while (false);
	    
	    finish();
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
		}
	}

    /**
     * Packs the values that onClick stored into AppState.runCountParams, then starts the result
     * screen, so it only gives valid data after onClick has passed validation. Note the field
     * mapping: countType goes to trackType, countWay to statusFilter and speedLimit to mapType.
     */
    void openResultActivity()
    {
    	AppState.RunCountParams p = new AppState.RunCountParams();
    	p.unitId = unitId;
    	p.trackType = countType;
    	p.statusFilter = countWay;
    	p.mapType = speedLimit;
    	p.startTime = startTimeSeconds;
    	p.endTime = endTimeSeconds;
    	AppState.runCountParams = p;
    	AppState.runCountOwner = this;
    	ViewUtil.startActivity(this, UnitRunResultActivity.class, null);
    }

	@Override
    protected void onDestroy() 
    {
		AppState.runStatActivity = null;
		OmCmdCallback.SetCmdCallback(62, false, 0, this);
        super.onDestroy();
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Pickers open only on ACTION_DOWN; returning false lets the EditText still handle the
		// touch itself.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == startDateEdit || v == endDateEdit) {
				pickingStart = true;
				// The picker is built with the start values; for an end field it is switched to
				// the end values and pickingStart is reset to false before it is shown.
				DatePickerDialog dlg = new DatePickerDialog(this, 
						dateListener, startYear, startMonth, startDay);
				if (v == endDateEdit) {
					pickingStart = false;
					dlg.updateDate(endYear, endMonth, endDay);
				}
				dlg.show();
			}
			else
			if (v == startTimeEdit || v == endTimeEdit) {
				pickingStart = true;
				TimePickerDialog dlg = new TimePickerDialog(this,
					timeListener, startHour, startMinute, true);
				if (v == endTimeEdit) {
					pickingStart = false;
					dlg.updateTime(endHour, endMinute);
				}
				dlg.show();
			}
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) 
	{
		// Changing the method redraws the fields so the time edits hide or show; changing the type
		// toggles the speed limit row.
		if (parent == countWaySpinner) {
			refreshFields();
		}
		else
		if (parent == countTypeSpinner) {
			ViewUtil.setVisibility(speedLimitRow, 
					position == 3 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) 
	{
	}

	@Override
	public boolean onDialogDismissed(AlertDialog dlg) 
	{
		// Returns true only if the dismissed dialog is this activity's pending wait dialog, which
		// is then forgotten.
		boolean bFind = false;
		if (pendingDialog == dlg) {
			bFind = true;
			pendingDialog = null;
		}
		return bFind;
	}

	@Override
	public void onCommand(CmdMessage msg) 
    {
		int cmd = msg.cmd;
    	// Every command gives the wait dialog a chance to close itself; the reference is dropped
    	// only if it did.
    	if(pendingDialog != null && pendingDialog.closeOnCmd(cmd, null)) {
    		pendingDialog = null;
    	}
    	if (cmd == 62) {
    		openResultActivity();
    	}
	}

	void refreshFields()
	{
    	// Prints dates as yyyy-MM-dd with a one-based month (month field 0, day 5 prints "-01-05")
    	// and times as HH:mm. The time fields are hidden when the method is 1 (summarize by day).
    	int way = countWaySpinner.getSelectedItemPosition();
		startDateEdit.setText(StrRes.format(
				"%04d-%02d-%02d", startYear, startMonth + 1, startDay));
		startTimeEdit.setText(StrRes.format(
				"%02d:%02d", startHour, startMinute));
		endDateEdit.setText(StrRes.format(
				"%04d-%02d-%02d", endYear, endMonth + 1, endDay));
		endTimeEdit.setText(StrRes.format(
				"%02d:%02d", endHour, endMinute));
		
		ViewUtil.setVisibility(startTimeEdit,
				way == 1 ? View.GONE : View.VISIBLE);
		ViewUtil.setVisibility(endTimeEdit,
				way == 1 ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Copies year, zero-based month, day, 24-hour hour and minute into the start or the end group;
	 * seconds are not kept.
	 */
	void setCalendarValues(Calendar c, boolean bStart)
	{
		if (bStart) {
			startYear = c.get(Calendar.YEAR);
			startMonth = c.get(Calendar.MONTH);
			startDay = c.get(Calendar.DAY_OF_MONTH);
			startHour = c.get(Calendar.HOUR_OF_DAY);
			startMinute = c.get(Calendar.MINUTE);
		}
		else {
			endYear = c.get(Calendar.YEAR);
			endMonth = c.get(Calendar.MONTH);
			endDay = c.get(Calendar.DAY_OF_MONTH);
			endHour = c.get(Calendar.HOUR_OF_DAY);
			endMinute = c.get(Calendar.MINUTE);
		}
	}
	
	/**
	 * Stores a picked date into the start or end group, then redraws all four fields.
	 */
	public void setDate(int year, int month, int day, boolean bStart) 
	{
		if (bStart) {
			startYear = year;
			startMonth = month;
			startDay = day;
		}
		else {
			endYear = year;
			endMonth = month;
			endDay = day;
		}
		refreshFields();
	}

	public void setTime(int hour, int minute, boolean bStart) 
	{
		if (bStart) {
			startHour = hour;
			startMinute = minute;
		}
		else {
			endHour = hour;
			endMinute = minute;
		}
		refreshFields();
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v == okButton) {
			int startAt, endAt;
			String err = null;
			
			countType = countTypeSpinner.getSelectedItemPosition();
			countWay = countWaySpinner.getSelectedItemPosition();
        	// c.set with year, month, day, hour and minute leaves the seconds and milliseconds
        	// from getInstance in place, so both ends carry the same sub-minute offset.
        	Calendar c = Calendar.getInstance();
        	c.set(startYear, startMonth, startDay, startHour, startMinute);
        	// For the day summary the start snaps to 00:00 and the end to 23:59 of the chosen
        	// days; the same day on both gives 86340 seconds.
        	if (countWay != 0) {
        		c.set(startYear, startMonth, startDay, 0, 0);
        	}
        	// Milliseconds are divided down to whole epoch seconds and stored as int.
        	startAt = (int)(c.getTime().getTime() / 1000);
        	c.set(endYear, endMonth, endDay, endHour, endMinute);
        	if (countWay != 0) {
        		c.set(endYear, endMonth, endDay, 23, 59);
        	}
        	endAt = (int)(c.getTime().getTime() / 1000);
        	
        	do {
        		// The start must be strictly before the end, so equal times are rejected as well.
        		if (startAt >= endAt) {
        			err = StrRes.get("UTF8_START_TIME_CANNOT_BE_LATER_THAN_END_TIME");
        			break;
        		}
        		// 86400 * 365 = 31,536,000 seconds: a span of exactly 365 days passes, while 366
        		// days are rejected.
        		if (endAt - startAt > 86400 * 365) {
        			err = StrRes.get("UTF8_INQUIRY_RANGE_CANNOT_MORE_THAN_A_YEAR");
        			break;
        		}
        	} while (false);
        	
        	if (err != null) {
        		DialogUtil.showMessage(this, null, err);
        		return;
        	}
        	
        	startTimeSeconds = startAt;
        	endTimeSeconds = endAt;
        	// 120 is used unless the type is speeding (position 3); then non-integer text makes
        	// Integer.valueOf throw, a message is shown, and no search starts.
        	speedLimit = 120;
        	try {
	        	if (countType == 3) {
	        		speedLimit = Integer.valueOf(speedLimitEdit.getText().toString());
	        	}
        	} catch (Exception e) {
        		String s = StrRes.get("UTF8_PLEASE_ENTER_AN_INTEGER");
        		DialogUtil.showMessage(this, null, s);
        		return;
        	}
        	// A true result means a server request was sent: the wait dialog is tied to command
        	// 62, and onCommand opens the results once that command arrives. A false result opens
        	// the results at once.
        	if(JNIOMapLib.SrhUnitLlHistory(unitId, startAt, endAt, false)) {
        		pendingDialog = DialogUtil.showWaitDialog(this, 
        				StrRes.get("UTF8_GETTING_INFO_FROM_SERVER_PLEASE_WAIT_DOT"),
        				62, null, false);
        	}
        	else {
        		openResultActivity();
        	}
		}
		else if (v == cancelButton || v == backButton) {
			// Cancel and Back both just close the form.
			finish();
		}
	}	

}
