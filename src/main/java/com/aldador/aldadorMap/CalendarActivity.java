/*
 * Activity that shows a month grid with year and month spinners and a button that jumps to the
 * current date. The spinner positions are the only stored selection: a position plus minYear or
 * minMonth gives the year or month, and refreshCalendar reads them back to call
 * CalendarView.showMonth. changeMonth steps the month, carries into the year and clamps to the
 * spinner range. goToToday sets the spinners and the selected date from the system clock.
 * resizeCalendarView sizes the grid from the display width on create and on configuration change,
 * using MapGlobal.currentActivity, which this activity sets on create and clears on destroy.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.aldador.aldadorLib.StrFormat;

public class CalendarActivity extends Activity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
	/**
	 * Inclusive year range of the year spinner; spinner position p means year minYear+p.
	 */
	static int minYear = 1970;
	static int maxYear = 2049;
	/**
	 * Months are 1-based here; monthSpinner position 0 is January.
	 */
	static int minMonth = 1;
	static int maxMonth = 12;
	ArrayAdapter yearAdapter;
	ArrayAdapter monthAdapter;
	
	LinearLayout calendarLayout;
	Spinner yearSpinner;
	Spinner monthSpinner;
	Button btnToday;
	CalendarView calendarView;
	
	/**
	 * Sizes the grid from the display width in passes: a font size from a third of the cell width,
	 * then the row count that fits at that size, then the font size again for that row count, each
	 * size clamped to 14..24.
	 */
	@SuppressWarnings("deprecation")
	public void resizeCalendarView(){
		if(MapGlobal.currentActivity==null){
			return;
		}
		Display display=MapGlobal.currentActivity.getWindowManager().getDefaultDisplay(); 
		int w=display.getWidth();
		int h=display.getHeight();
		
		int iCellWidth;
		float[] szGrid;
		
		// font metrics measured at size 18, used as the reference scale
		float[] scaleSize = calendarView.getScaleSizes(18);
		// A zero measurement would make the later divisions infinite, so it is replaced by 1.
		if(scaleSize[0]==0) {
			scaleSize[0]=1;
		}
		float baseScale = scaleSize[0];
		// Cell width is (w-4-10*padUnit)/7 - 4*gapUnit, truncated to int: seven columns after
		// padding, minus gaps.
		int cellWidth = (int)(w-(4.0f+calendarView.padUnit*10.0f));
		cellWidth = cellWidth/7-calendarView.gapUnit*4;
		// cellWidth/3 is integer division before scaling; e.g. cellWidth 60 and baseScale 18 give
		// 60/3*18/18 = 20, inside the 14..24 clamp.
		iCellWidth = (int)(cellWidth/3*18/baseScale);
		if(iCellWidth<14)
			iCellWidth = 14;//最小设为14高，不然太小看不清
		if(iCellWidth>24)
			iCellWidth = 24;
		scaleSize = calendarView.getScaleSizes(iCellWidth);
		if(scaleSize[0]==0) {
			scaleSize[0]=1;
		}
		
		// Row count is how many measures at the chosen size fit in the cell width, kept to 2..5;
		// e.g. width 60 and measure 20 give 3 rows, and the next step gives 60/3*18/18 = 20.
		int iNumRows = (int)(cellWidth/scaleSize[0]);
		if(iNumRows>5)
			iNumRows = 5;
		if(iNumRows<2)
			iNumRows = 2;
		iCellWidth = (int)(cellWidth/iNumRows*18/baseScale);
		if(iCellWidth<14)
			iCellWidth = 14;//最小设为14高，不然太小看不清
		if(iCellWidth>24)
			iCellWidth = 24;
		
		// The measured size becomes the view's layout params, so the LinearLayout allots exactly
		// that area.
		calendarView.setGridSize(5, iCellWidth+4, iCellWidth+8, iCellWidth, iNumRows, 0);
		szGrid = calendarView.getMeasuredSize();
		calendarView.setLayoutParams(new android.widget.LinearLayout.LayoutParams((int)szGrid[0], (int)szGrid[1]));
		calendarView.invalidate();
	}
	/**
	 * Expects a year in minYear..maxYear and a month in 1..12, because the value minus the minimum
	 * is used directly as the adapter position.
	 */
	public void setSpinnerSelection(int iYear, int iMonth)
	{
		yearSpinner.setSelection(iYear-minYear);
		monthSpinner.setSelection(iMonth-minMonth);
	}
	/**
	 * Returns without change while either spinner has no selection, which shows as a negative
	 * position.
	 */
	public void changeMonth(boolean bNext) {
		int iYear = this.yearSpinner.getSelectedItemPosition();
		if(iYear<0) {
			return;
		}
		iYear += CalendarActivity.minYear;
		
		int iMonth = this.monthSpinner.getSelectedItemPosition();
		if(iMonth<0) {
			return;
		}
		iMonth += CalendarActivity.minMonth;
		
		// Carry into the year: December 2020 forward becomes month 13, then January 2021; January
		// backward becomes month 0, then December of the prior year.
		if(bNext) iMonth++;
		else iMonth--;
		if(iMonth<CalendarActivity.minMonth) {
			iMonth += 12;
			iYear--;
		} else if(iMonth>CalendarActivity.maxMonth) {
			iMonth -= 12;
			iYear++;
		}
		
		// Stepping past the range pins to its end: back from January 1970 stays at January 1970,
		// and forward from December 2049 stays at December 2049.
		if(iYear<CalendarActivity.minYear) {
			iYear = CalendarActivity.minYear;
			iMonth = CalendarActivity.minMonth;
		} else if(iYear>CalendarActivity.maxYear) {
			iYear = CalendarActivity.maxYear;
			iMonth = CalendarActivity.maxMonth;
		}
		
		setSpinnerSelection(iYear, iMonth);
		refreshCalendar();
	}
	/**
	 * Converts both spinner positions back to a year and a 1-based month and shows that month;
	 * does nothing if either spinner has no selection.
	 */
	public void refreshCalendar() {
		int iYear = this.yearSpinner.getSelectedItemPosition();
		if(iYear<0) {
			return;
		}
		iYear += CalendarActivity.minYear;
		
		int iMonth = this.monthSpinner.getSelectedItemPosition();
		if(iMonth<0) {
			return;
		}
		iMonth += CalendarActivity.minMonth;
		
		calendarView.showMonth(iYear, iMonth);
	}
	/**
	 * Time.month is 0-based, hence the +1 for the spinner and for selectDate. In onCreate this
	 * runs before the spinner listeners are attached, so its own refreshCalendar call draws the
	 * first month.
	 */
	public void goToToday() {
		Time now = new Time();
		now.setToNow();
		setSpinnerSelection(now.year, now.month+1);
		calendarView.selectDate(now.year, now.month+1, now.monthDay);
		refreshCalendar();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatcherResult;
		int iLeft = calendarLayout.getLeft();
		int iTop = calendarLayout.getTop();
		int iWidth = calendarLayout.getWidth();
		int iHeight = calendarLayout.getHeight();
		Rect mRect = new Rect();
		calendarLayout.getHitRect(mRect);
		int location[]=new int[2]; 
		calendarLayout.getLocationInWindow(location);
		int location2[]=new int[2]; 
		calendarLayout.getLocationOnScreen(location2);
		
		float fX = ev.getX();
		float fY = ev.getY();
		// The copy is shifted into coordinates relative to the layout, so the original ev can
		// still go to super unchanged; the copy comes from MotionEvent.obtain and is recycled
		// before returning.
		MotionEvent motionEvent = MotionEvent.obtain(ev);
		motionEvent.setLocation(fX-location[0], fY-location[1]);
		
		boolean bRet = false;
		// Only a move inside the layout's in-window bounds goes to calendarLayout, with
		// coordinates shifted relative to it. Everything else, or a move it does not handle, takes
		// the normal dispatch.
		if( fX >= location[0] && fX <= location[0]+iWidth && fY >= location[1] && fY <= (location[1]+iHeight) ) {
			bRet = true;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && bRet) {
			dispatcherResult = calendarLayout.dispatchTouchEvent(motionEvent);
			
		} else {
			dispatcherResult = false;
		}
		
		// If the layout path was not taken or returned false, the normal Activity dispatch handles
		// the event.
		if (!dispatcherResult) {
			dispatcherResult = super.dispatchTouchEvent(ev);
		}
		motionEvent.recycle();
		return dispatcherResult;
	}
	@Override
	public void onClick(View v) {
		if(v==btnToday) {
			goToToday();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		  if (this.getResources().getConfiguration().orientation  
		            == Configuration.ORIENTATION_PORTRAIT) { 
			  DebugLog.e(this.getClass().getSimpleName(), "onConfigurationChanged . this is a portrait");
		      
		   } else if (this.getResources().getConfiguration().orientation == 
		            Configuration.ORIENTATION_LANDSCAPE ) { 
		      DebugLog.e(this.getClass().getSimpleName(), "onConfigurationChanged . this is a landscape");
		   }
		
		// Rotation changes the display width, so the grid is re-measured before the change is
		// passed on.
		resizeCalendarView();
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		this.setTitle("万年历");
		// Must be set before resizeCalendarView, which returns early when currentActivity is null.
		MapGlobal.currentActivity = this;
        
        btnToday = (Button)this.findViewById(R.id.btn_returnToday);
        yearSpinner = (Spinner)this.findViewById(R.id.spinner_calendarYear);
        monthSpinner = (Spinner)this.findViewById(R.id.spinner_calendarMonth);
        calendarView = (CalendarView)this.findViewById(R.id.view_calendar);
        calendarLayout = (LinearLayout)this.findViewById(R.id.linearLayout_calendar);
        
        // Builds 80 entries, "1970" to "2049", at index i-minYear, which matches the
        // position-to-year mapping in refreshCalendar.
        String[] yearItems = new String[CalendarActivity.maxYear-CalendarActivity.minYear+1];
        for(int i=CalendarActivity.minYear; i<=CalendarActivity.maxYear; i++) {
        	yearItems[i-CalendarActivity.minYear] = StrFormat.format("%04d", i);
        }
        yearAdapter =  new  ArrayAdapter(this,android.R.layout.simple_spinner_item, yearItems);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        
        String[] monthItems = new String[CalendarActivity.maxMonth-CalendarActivity.minMonth+1];
        for(int i=CalendarActivity.minMonth; i<=CalendarActivity.maxMonth; i++) {
        	monthItems[i-CalendarActivity.minMonth] = StrFormat.format("%02d", i);
        }
        monthAdapter =  new  ArrayAdapter(this,android.R.layout.simple_spinner_item, monthItems);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        
        goToToday();
        
        btnToday.setOnClickListener(this);
        yearSpinner.setOnItemSelectedListener(this);
        monthSpinner.setOnItemSelectedListener(this);
        
        resizeCalendarView();
	}
	@Override
	protected void onDestroy() {
		DebugLog.e(this.getClass().getSimpleName(), "onDestroy ... ");
		// Cleared so later resize calls return early instead of using this activity's window
		// manager.
		MapGlobal.currentActivity = null;
		super.onDestroy();
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if(parent==yearSpinner) {
			refreshCalendar();
		} else if(parent==monthSpinner) {
			refreshCalendar();
		}
	}
	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
}
