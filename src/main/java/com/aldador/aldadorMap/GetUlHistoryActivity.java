/*
 * Lets the user choose a start and end date/time for the unit selected in FndListTabActivity, then
 * requests that unit's track history for the span. The ten int fields hold both moments, with
 * months zero-based as in Calendar. refreshDisplay shows them, and the pickers, the preset buttons
 * and the initial defaults (now and 24 hours earlier) change them. OK sends SrhUnitLlHistory with
 * second timestamps and shows a wait dialog tied to command 62. When that command's result
 * arrives, leaveWithResult closes this activity and AppState.prevActivity and hands unitId to
 * unitTracker. The command 62 callback is registered in onCreate and removed in onDestroy with
 * matching arguments.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.WaitDialog;

import java.util.Calendar;

public class GetUlHistoryActivity extends Activity implements View.OnClickListener, View.OnTouchListener, CmdListener, DialogDismissListener
{
	EditText startDateEdit;
	EditText startTimeEdit;
	EditText endDateEdit;
	EditText endTimeEdit;
	Button oneHourButton;
	Button twoHourButton;
	Button fourHourButton;
	Button oneDayButton;
	Button okButton;
	Button cancelButton;
	TextView titleView;
	TextView startTimeLabel;
	TextView endTimeLabel;
	/**
	 * idUnit of the unit selected when the activity opened. It is used both for the query and for
	 * playback.
	 */
	long unitId;

	/**
	 * Months follow Calendar.MONTH and are zero-based; refreshDisplay adds one for display.
	 */
	int startYear, startMonth, startDay, startHour, startMinute;
	int endYear, endMonth, endDay, endHour, endMinute;
	/**
	 * One listener serves both date fields. isPickingStart, set in onTouch, decides which set of
	 * fields is written.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			setDate(year, monthOfYear, dayOfMonth, isPickingStart);
		}
	};
	private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() 
	{
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			setTime(hourOfDay, minute, isPickingStart);
		}
	};
	WaitDialog waitDialog = null;
	/**
	 * Set in onTouch just before a picker is shown and read when that picker reports its value.
	 */
	boolean isPickingStart = false;
	
	void applyLabels()
	{
		titleView.setText(LangUtil.get("UTF8_GET_IHISTORY_TRACK"));
		startTimeLabel.setText(LangUtil.get("UTF8_START_TIME"));
		endTimeLabel.setText(LangUtil.getLabel("UTF8_END_TIME"));
		oneHourButton.setText( LangUtil.getFormat("UTF8_FMT_RECENT_D_HOUR", new Object[]{1}) );
		twoHourButton.setText( LangUtil.getFormat("UTF8_FMT_RECENT_D_HOUR", new Object[]{2}) );
		fourHourButton.setText( LangUtil.getFormat("UTF8_FMT_RECENT_D_HOUR", new Object[]{4}) );
		oneDayButton.setText( LangUtil.getFormat("UTF8_FMT_RECENT_D_DAY", new Object[]{1}) );

		okButton.setText(LangUtil.get("UTF8_CONFIRM"));
		cancelButton.setText(LangUtil.get("UTF8_CANCEL"));
	}
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) 
	{  
	     super.onConfigurationChanged(newConfig);  
	}

	@Override  
    protected void onCreate(Bundle savedInstanceState) 
    {  
        super.onCreate(savedInstanceState);

		// With no selected unit there is nothing to query, so the activity closes before the
		// layout is inflated.
		if (FndListTabActivity.selectedUnit == null)
		{
			finish();
			return;
		}
        
        setContentView(R.layout.get_ul_history);
        
        unitId = FndListTabActivity.selectedUnit.idUnit;
        
        titleView = (TextView)findViewById(R.id.textView_title);
        startTimeLabel = (TextView)findViewById(R.id.textView_startTime);
        endTimeLabel = (TextView)findViewById(R.id.textView_endTime);
        startDateEdit = (EditText)findViewById(R.id.edit_startDate);
        startTimeEdit = (EditText)findViewById(R.id.edit_startTime);
        endDateEdit = (EditText)findViewById(R.id.edit_endDate);
        endTimeEdit = (EditText)findViewById(R.id.edit_endTime);
        
        oneHourButton = (Button)findViewById(R.id.btn_oneHour);
        twoHourButton = (Button)findViewById(R.id.btn_towHour);
        fourHourButton = (Button)findViewById(R.id.btn_fourHour);
        oneDayButton = (Button)findViewById(R.id.btn_oneDay);
        
        okButton = (Button)findViewById(R.id.btn_ok);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        
        applyLabels();
        
        startDateEdit.setOnTouchListener(this);
        startTimeEdit.setOnTouchListener(this);
        endDateEdit.setOnTouchListener(this);
        endTimeEdit.setOnTouchListener(this);
        
        oneHourButton.setOnClickListener(this);
        twoHourButton.setOnClickListener(this);
        fourHourButton.setOnClickListener(this);
        oneDayButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        Calendar c = Calendar.getInstance();
        
        // End gets the current time. The calendar is then moved back one day for the start, giving
        // a default 24-hour window, for example from 10:30 yesterday to 10:30 today.
        fillFromCalendar(c, false);
        c.add(Calendar.DATE, -1);
        fillFromCalendar(c, true);  
        
        refreshDisplay();
        
        // Subscribes to results of command 62, the same id the wait dialog is bound to.
        OmCmdCallback.SetCmdCallback(62, true, 0, this);
    }
	
	@Override  
    protected void onDestroy() 
	{
		OmCmdCallback.SetCmdCallback(62, false, 0, this);
        super.onDestroy();
	}
	
	public void refreshDisplay() 
	{
		// Example: startMonth 0 is shown as "-01-".
		startDateEdit.setText(LangUtil.format("%04d-%02d-%02d", startYear, startMonth+1, startDay ));
		startTimeEdit.setText(LangUtil.format("%02d:%02d", startHour, startMinute) );
		endDateEdit.setText( LangUtil.format("%04d-%02d-%02d", endYear, endMonth+1, endDay ));
		endTimeEdit.setText( LangUtil.format("%02d:%02d", endHour, endMinute) );
	}
	
	@Override  
	public void onCommandResult(CmdMessage msg)
	{
		int cmdId = msg.cmd;
		
		// A true result from handleCmd means the dialog consumed the command, so its reference is
		// dropped. leaveWithResult runs in either case.
		if (waitDialog != null && waitDialog.handleCmd(cmdId, null))
		{
			waitDialog = null;
		}
		
		leaveWithResult();
	}
	
	@Override  
	public void onClick(View v) 
	{
		if (v == okButton) // onSubmit
		{
			String errStr = null;
			@SuppressWarnings("deprecation")
			Calendar c = Calendar.getInstance();
			// set leaves the seconds and milliseconds as getInstance read them, so both timestamps
			// share those. Dividing by 1000 gives seconds.
			c.set(startYear, startMonth, startDay, startHour, startMinute);
			int startTime = (int) (c.getTime().getTime()/1000);
			c.set(endYear, endMonth, endDay, endHour, endMinute);
			int endTime = (int) (c.getTime().getTime()/1000);

			// The loop runs once. Each break is an early exit that keeps the first error found.
			while (true)
			{
				if (startTime >= endTime)
				{
					errStr = LangUtil.get("UTF8_START_TIME_CANNOT_BE_LATER_THAN_END_TIME");
					break;
				}else if ( (endTime - startTime) > 60*60*24*365 )
				{
					errStr = LangUtil.get("UTF8_INQUIRY_RANGE_CANNOT_MORE_THAN_A_YEAR");//查询范围不能大于一年
					break;
				}
				break;
			}
			
			if (errStr != null)
			{
				DialogUtil.showMessage((Context) this, (String) null,
						(CharSequence) errStr);
				return;
			}
			
			// If the request is not started, the activity leaves at once, as if a result had come,
			// and shows no wait dialog.
			if(!JNIOMapLib.SrhUnitLlHistory(unitId, startTime, endTime, true))
			{
				leaveWithResult();
				return;
			}
			waitDialog = DialogUtil.showWaitDialog(this, 
					LangUtil.get("UTF8_GETTING_INFO_FROM_SERVER_PLEASE_WAIT_DOT"),
					62, null, false);
		}else if (v == cancelButton)
		{
			finish();
		}else if (v == oneHourButton)
		{
			// Each preset keeps the current end and moves only the start back from it. One hour
			// gives the end minus 1 hour; one day gives the end minus 1 day.
			presetRange(0, -1);
		}else if (v == twoHourButton)
		{
			presetRange(0, -2);
		}else if (v == fourHourButton)
		{
			presetRange(0, -4);
		}else if (v == oneDayButton)
		{
			presetRange(-1, 0);
		}
	}
	
	/**
	 * Closes this activity and the previous one, then passes the unit to
	 * AppState.mainActivity.unitTracker for track playback. AppState.mainActivity must be set.
	 */
	void leaveWithResult()
	{
		finish();
		
		if (AppState.prevActivity != null)
		{
			AppState.prevActivity.finish();
		}
		
    	AppState.mainActivity.unitTracker.setUnitLlPlayId(unitId);
	}
	
	public void fillFromCalendar(Calendar c, boolean bStartTime)
	{
		if (bStartTime)
		{
			startYear = c.get(Calendar.YEAR);
			startMonth = c.get(Calendar.MONTH);
			startDay = c.get(Calendar.DATE);
			startHour = c.get(Calendar.HOUR_OF_DAY);
			startMinute = c.get(Calendar.MINUTE);
		}else
		{
			endYear = c.get(Calendar.YEAR);
			endMonth = c.get(Calendar.MONTH);
			endDay = c.get(Calendar.DATE);
			endHour = c.get(Calendar.HOUR_OF_DAY);
			endMinute = c.get(Calendar.MINUTE);
		}
	}
	
	public void setDate(int y, int m, int d, boolean bStartTime) 
	{
		if (bStartTime)
		{
			startYear = y;
			startMonth = m;
			startDay = d;
		}else
		{
			endYear = y;
			endMonth = m;
			endDay = d;
		}
		refreshDisplay();
	}
	
	public void setTime (int h, int m, boolean bStartTime)
	{
		if (bStartTime)
		{
			startHour = h;
			startMinute = m;
		}else
		{
			endHour = h;
			endMinute = m;
		}
		refreshDisplay();
	}
	
	/**
	 * Starts from the end fields and applies d days and h hours, and Calendar.add carries over
	 * into the date. Example: end 02:30 with h = -4 gives a start of 22:30 on the previous day.
	 */
	public void presetRange(int d, int h)
	{
		
		Calendar c = Calendar.getInstance();
		c.set(endYear, endMonth, endDay, endHour, endMinute);
		c.add(Calendar.DATE, d);
		c.add(Calendar.HOUR_OF_DAY, h);
		fillFromCalendar(c, true);
		refreshDisplay();
	}
	
	@Override  
	public boolean onTouch(View v, MotionEvent event) 
	{
		// A tap sends both down and up events, so reacting only to ACTION_DOWN opens a single
		// picker. Returning false leaves further touch handling to the EditText.
		if(event.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		
		if (v == startDateEdit || v == endDateEdit)
		{
			isPickingStart = true;
			// The dialog is built with the start values. For the end field it is switched to the
			// end values and isPickingStart is set to false, so the shared listener writes the end
			// fields.
			DatePickerDialog dialog = new DatePickerDialog(this, startDateListener, startYear, startMonth, startDay); 
			if (v == endDateEdit)
			{
				isPickingStart = false;
				dialog.updateDate(endYear, endMonth, endDay);
			}
			dialog.show();
		}else if (v == startTimeEdit || v == endTimeEdit)
		{
			isPickingStart = true;
			TimePickerDialog dialog = new TimePickerDialog(this, 
					startTimeListener,  
					startHour, startMinute, true); 
			if (v == endTimeEdit)
			{
				isPickingStart = false;
				dialog.updateTime(endHour, endMinute);
			}
			dialog.show();
		}
		
		return false;
	}
	
	@Override
	public boolean onDialogDismissed(AlertDialog dialog)
	{
		// Dropping the reference makes a later onCommandResult skip handleCmd, but it still leaves
		// the activity.
		if (waitDialog == dialog)
		{
			waitDialog = null;
		}
		
		return true;
	}
}
