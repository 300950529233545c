/*
 * Controls the map's sign-drawing toolbar of area, track, survey and close buttons inside a view
 * supplied by the caller. Init must run first: it finds the buttons, sets their labels and
 * registers this object for both clicks and touches. A click switches MyStaMem.mainActivity into a
 * drawing mode, opens the survey choice dialog or changes the title bar. refreshEditBtnImage then
 * redraws the button backgrounds from the activity's current mode, so touch-down shows a pressed
 * background and release or cancel restores the mode-based one.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.aldador.aldadorLib.IL;

public class SignEdit implements View.OnClickListener, View.OnTouchListener {

	Button btn_signEditArea;
	Button btn_signEditTrack;
	Button btn_signEditMeasure;
	Button btn_signEditClose;
	View view_signEdit = null;
	
	/**
	 * Context for the survey dialog; mode changes go through MyStaMem.mainActivity instead.
	 */
	Activity activity = null;//mainActivity
	public final int SIGN_EDIT_FLAG_NONE		= 0;
	public final int SIGN_EDIT_FLAG_AREA		= 1;
	public final int SIGN_EDIT_FLAG_TRACK		= 2;
	public final int SIGN_EDIT_FLAG_MEASURE		= 3;
	
	public int nEditFlag = SIGN_EDIT_FLAG_NONE;

	public void IntL() {
		oFun.setTextViewTxt(this.btn_signEditArea, IL.getMl("UTF8_AREA"));
		oFun.setTextViewTxt(this.btn_signEditTrack, IL.getMl("UTF8_LINE"));
		oFun.setTextViewTxt(this.btn_signEditMeasure, IL.getMl("UTF8_SURVEY"));
		oFun.setTextViewTxt(this.btn_signEditClose, IL.getMl("UTF8_CLOSE"));
	}
	public void Init(Activity activity, View vParent) {
		this.activity = activity;
		this.view_signEdit = vParent;
		
		this.btn_signEditArea = (Button) vParent.findViewById(R.id.btn_signEditArea);
		this.btn_signEditTrack = (Button) vParent.findViewById(R.id.btn_signEditTrack);
		this.btn_signEditMeasure = (Button) vParent.findViewById(R.id.btn_signEditMeasure);
		this.btn_signEditClose = (Button) vParent.findViewById(R.id.btn_signEditClose);

		IntL();
		this.btn_signEditArea.setOnClickListener(this);
		this.btn_signEditArea.setOnTouchListener(this); 
		this.btn_signEditTrack.setOnClickListener(this);
		this.btn_signEditTrack.setOnTouchListener(this); 
		this.btn_signEditMeasure.setOnClickListener(this);
		this.btn_signEditMeasure.setOnTouchListener(this); 
		this.btn_signEditClose.setOnClickListener(this);
		this.btn_signEditClose.setOnTouchListener(this); 
	}

	@Override
	public void onClick(View v) {
		// Any toolbar click first hides the drawing tip.
		oFun.setViewVisibility(MyStaMem.mainActivity.textView_tipForDrawSign,View.GONE);
		if (v == this.btn_signEditArea) { //绘制区域
			MyStaMem.mainActivity.SetDownMode(1);
		} else if (v == this.btn_signEditTrack) { //绘制航迹
			MyStaMem.mainActivity.SetDownMode(4);
		} else if( v == this.btn_signEditMeasure ) { //绘制测量
			ShowMenuAlterDlgSurvey();
		} else if( v == this.btn_signEditClose ) { //取消
			MyStaMem.mainActivity.setMainTitlebar(65535);
		}
		// Runs after the mode change so the highlighted button matches the new mode.
		refreshEditBtnImage();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each button gets a pressed background of matching position: left, middle or right.
		int nDownBgRes = 0;
		if (v == this.btn_signEditArea || v == this.btn_signEditTrack
				|| v == this.btn_signEditMeasure|| v == this.btn_signEditClose) {
			if( v == this.btn_signEditArea ) {
				nDownBgRes = R.drawable.btn_bg_about_tool_left_3;
			} else if( v == this.btn_signEditTrack ) {
				nDownBgRes = R.drawable.btn_bg_about_tool_middle_3;
			} else if( v == this.btn_signEditMeasure ) {
				nDownBgRes = R.drawable.btn_bg_about_tool_middle_3;
			} else if( v == this.btn_signEditClose ) {
				nDownBgRes = R.drawable.btn_bg_about_tool_right_3;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下处理
				v.setBackgroundResource(nDownBgRes);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				refreshEditBtnImage();
				break;
			}
		}
		// Returning false lets the button still receive the click, so onClick runs after this
		// handler.
		return false;
	}

	public void refreshEditBtnImage() {
		int iInSetDownMode = MyStaMem.mainActivity.iInSetDownMode;
		// Only area (mode 1) and track (mode 4) show a selected background; survey and close
		// always return to the normal one.
		this.btn_signEditArea.setBackgroundResource((iInSetDownMode != 1) ? 
				R.drawable.btn_bg_about_tool_left_1 : R.drawable.btn_bg_about_tool_left_2);
		this.btn_signEditTrack.setBackgroundResource((iInSetDownMode != 4) ? 
				R.drawable.btn_bg_about_tool_middle_1 : R.drawable.btn_bg_about_tool_middle_2);
		this.btn_signEditMeasure.setBackgroundResource(R.drawable.btn_bg_about_tool_middle_1);
		this.btn_signEditClose.setBackgroundResource(R.drawable.btn_bg_about_tool_right_1);

	}
	
	/**
	 * The first item sets mode 2 straight away; the second sets mode 6 only if
	 * oFun.showCheckVipLevelDlg returns true for the "not supported" message, otherwise the mode
	 * is unchanged.
	 */
	void ShowMenuAlterDlgSurvey()
	{
		String[] strItem = {IL.getMl("UTF8_DISTANCE_AND_AZIMUTH"),IL.getMl("UTF8_MEASURE_AREASIZE_AND_PERIMETER")};
		new AlertDialog.Builder(this.activity)
			.setTitle(IL.getMl("UTF8_SURVEY"))
			.setItems(strItem,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if( which == 0 ) {
					MyStaMem.mainActivity.SetDownMode(2);
				} else {
					String strInfo = IL.fmtS(IL.getMl("UTF8_FMT_NORMAL_VERSION_DOES_NOT_SUPPORT_S_FUNCTION"), IL.getMl("UTF8_MEASURE_AREASIZE_AND_PERIMETER"));
					if( oFun.showCheckVipLevelDlg(activity, strInfo) ) {
						MyStaMem.mainActivity.SetDownMode(6);
					}
				}
			}
		}).setNegativeButton(IL.getMl("UTF8_CLOSE"), oFun.emptyClickListener())
		.show();
	}
}
