/*
 * Queries stored alarm records for one unit, or for all units, over a chosen day range. onCreate
 * takes the current unit from FndListTabActivity's static fields and finishes at once if it or its
 * extension data is missing. It then fills a spinner whose first entry, with id 0, means all
 * devices. Touching either date field opens a date picker whose DateSetHandler gets this activity.
 * onClick turns the range into seconds, rejects an empty or reversed range, and passes any records
 * to UnitAlertMsgActivity through its static pendingAlerts field before starting it.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.aldadorLib.Lang;

import java.util.Calendar;

public class UnitAlertCountActivity extends Activity 
	implements View.OnClickListener, View.OnTouchListener
{
	TextView textTitle, textUnitName, textStartTime, textEndTime;
	Button btnOk, btnCancel, btnBack;
	EditText startDateEdit;
	EditText endDateEdit;
	Spinner spinnerUnit;
	long unitId;
	/**
	 * Parallel to unitNames: slot 0 is id 0 for all devices, and slot i+1 is the unit at list
	 * position i.
	 */
	long[] unitIds = null;
	/**
	 * Seconds since the epoch, as set in onClick, not milliseconds.
	 */
	int startMillis, endMillis;
	/**
	 * Months are zero-based as in Calendar; refreshDateTexts adds 1 for display.
	 */
	int startYear, startMonth, startDay;
	int endYear, endMonth, endDay;
	String [] unitNames = null;
	UnitList selUnit = null;
	UnitExtData extData = null;
    private DatePickerDialog.OnDateSetListener dateListener = new DateSetHandler(this);
    /**
     * Records which field opened the picker: true for the start date, false for the end date.
     */
    boolean pickingStart = false;
    
    void setLabels()
    {    	
    	textTitle.setText(Lang.get("UTF8_ALARM_STATISTICS"));
    	textUnitName.setText(Lang.get("UTF8_DEVICE_NAME"));
    	textStartTime.setText(Lang.get("UTF8_START_TIME"));
    	textEndTime.setText(Lang.getLabel("UTF8_END_TIME"));
    	
    	btnBack.setText(Lang.get("UTF8_BACK"));
    	btnCancel.setText(Lang.get("UTF8_CANCEL"));
    	btnOk.setText(Lang.get("UTF8_INQUIRY"));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.unit_alert_count);
        
        selUnit = FndListTabActivity.selectedUnit;
        extData = FndListTabActivity.curUnitExt;
		// extData is not used further here, but a missing value still closes the screen.
		if( null == selUnit || null == extData ){
			finish();
			return;
		}

	    unitId = selUnit.idUnit;
		textTitle = (TextView) findViewById(R.id.textView_title);
		textUnitName = (TextView) findViewById(R.id.textView_unitName);
		textStartTime = (TextView) findViewById(R.id.textView_startTime);
		textEndTime = (TextView) findViewById(R.id.textView_endTime);

		startDateEdit = (EditText) findViewById(R.id.edit_startDate);
		endDateEdit = (EditText) findViewById(R.id.edit_endDate);
		
		spinnerUnit = (Spinner) findViewById(R.id.spinner_unit);
		
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnBack = (Button) findViewById(R.id.btn_back);

		setLabels();
		
		startDateEdit.setOnTouchListener(this);
		endDateEdit.setOnTouchListener(this);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
        // get the current date
        final Calendar c = Calendar.getInstance();
        // End defaults to today and start to one day earlier; setDateFromCalendar does not update
        // the fields, hence the refresh afterwards.
        setDateFromCalendar(c, false);
        c.add(Calendar.DAY_OF_MONTH, -1);
        setDateFromCalendar(c, true);
        refreshDateTexts();
        
        // The cached unit list is preferred over the native call; a null result leaves only the
        // all-devices entry.
        UnitList []units = AppState.unitCache!=null?AppState.unitCache.units:JNIOMapLib.GetUnitList();
        int total = units != null ? units.length : 0;
        
        unitIds = new long[total + 1];
        unitNames = new String[total + 1];
        int selected = 0;
        
        unitIds[0] = 0;
        unitNames[0] = Lang.get("UTF8_ALL_DEVICES");
        for(int i=0; i<total; i++){
        	if( units[i].idUnit == unitId ){
        		// The current unit's spinner position is offset by 1 for the all-devices entry.
        		// With no match it stays 0, and with repeated ids the last match wins.
        		selected = i + 1;
        	}
        	unitIds[i+1] = units[i].idUnit;
        	unitNames[i+1] = ByteUtil.toStr(units[i].strUname);
        }
        
        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit.setAdapter(spinnerArrayAdapter);
        spinnerUnit.setSelection(selected);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);     
    }
    
    public void setDateValues(int year, int month, int day, boolean start)
    {
    	if(start){
    		startYear = year;
    		startMonth = month;
    		startDay = day;
    	}else{
    		endYear = year;
    		endMonth = month;
    		endDay = day;
    	}
    	// Unlike setDateFromCalendar, this refreshes both fields at once.
    	refreshDateTexts();
    }
    
    public void setDateFromCalendar(Calendar c, boolean start)
    {
    	if(start){
    		startYear = c.get(Calendar.YEAR);
    		startMonth = c.get(Calendar.MONTH);
    		startDay = c.get(Calendar.DAY_OF_MONTH);
    	}else{
    		endYear = c.get(Calendar.YEAR);
    		endMonth = c.get(Calendar.MONTH);
    		endDay = c.get(Calendar.DAY_OF_MONTH);
    	}
    }
    
    public void refreshDateTexts()
    {
    	// Example: a month value of 0 shows as 01, with year, month and day zero-padded to 4, 2
    	// and 2 digits.
    	startDateEdit.setText(Lang.fmt("%04d-%02d-%02d", startYear, startMonth + 1, startDay));
    	endDateEdit.setText(Lang.fmt("%04d-%02d-%02d", endYear, endMonth + 1, endDay));
    }

	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		int idFlg = ViewUtil.parseActivityResult(this, requestCode, resultCode, data);
		
		if( idFlg >= 0 ){
		}
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {    	
    	// Only ACTION_DOWN opens the picker, so the up event of the same tap opens nothing;
    	// returning false leaves the touch unconsumed.
    	if( event.getAction() == MotionEvent.ACTION_DOWN 
    			&& (view == startDateEdit || view == endDateEdit) )
    	{
            // Seeded with the start date, then moved to the end date when the end field was
            // touched.
            DatePickerDialog dlg = new DatePickerDialog(this, dateListener, startYear, startMonth, startDay);
            pickingStart = true;
    		if(view == endDateEdit){
           		pickingStart = false;
    			dlg.updateDate(endYear, endMonth, endDay);
    		}
            dlg.show();
    	}
    	return false;
    }


	@Override
	public void onClick(View v)
	{
		if(v == btnOk){
			String errMsg = null;
	         Calendar c = Calendar.getInstance();
	         // Start is midnight of the start day and end is 23:59 of the end day; the
	         // five-argument set keeps the current seconds and milliseconds. A same-day range is
	         // therefore valid, and a start after the end fails.
	         c.set(startYear, startMonth, startDay, 0, 0);
	         // Dividing by 1000 gives seconds, which are cast to int.
	         int start = (int) (c.getTime().getTime()/1000);
	         c.set(endYear, endMonth, endDay, 23, 59);
	         int end = (int) (c.getTime().getTime()/1000);
	         if(start >= end){
	        	 errMsg = Lang.get("UTF8_START_TIME_CANNOT_BE_LATER_THAN_END_TIME");
	         }
			if( errMsg != null  )
			{
				DialogUtil.showAlert(this, null, errMsg);
			}else{
				startMillis = start;
				endMillis = end;
				// The spinner position indexes unitIds directly, so the first entry queries with
				// id 0.
				unitId = unitIds[spinnerUnit.getSelectedItemPosition()];
				DbUnitRailAlert []alertMsgs = JNIOMapLib.DbGetUnitMsg(unitId, startMillis, endMillis, 0);
				// Records go through a static field rather than the intent.
				if(alertMsgs!=null && alertMsgs.length > 0){
					UnitAlertMsgActivity.pendingAlerts = alertMsgs;
					Intent it = new Intent(this, UnitAlertMsgActivity.class);
					startActivity(it);
				}else{
					DialogUtil.showAlert(this, null, Lang.get("UTF8_NO_RECORD_FOUND"));
				}
			}
		}else if (v == btnCancel || v == btnBack){
			finish();
		}
	}
}
