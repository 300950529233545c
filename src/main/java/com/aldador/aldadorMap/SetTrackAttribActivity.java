/*
 * Edits a track's display style (distance option, line colour, line width and opacity) and saves
 * it either straight into the map service's track at index -1 or back to the calling activity. The
 * "bSetTmpTrackInfo" extra chooses the source and destination: when true, values are read from
 * JNIOMapSrv.GetMapTrack(-1) and written with SetMapTrackInfo; otherwise they come from and go
 * back into intent extras. onCreate fills the widgets from those values. The colour picker and
 * myChangeBtnColor keep the button colour in btnLineColor. Save validates the numbers before
 * anything is written, and a rejected value leaves the screen open.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.aldadorLib.ColorPickerDialog;
import com.aldador.aldadorLib.IL;
import com.aldador.aldadorLib.oLib;

import java.util.ArrayList;

public class SetTrackAttribActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	EditText editLineWidth;
	EditText editOpacity;
	Spinner spinner_showType;
	ImageButton imgbtn_lineColor;

	Button btn_back;
	Button btn_finish;
	TextView textView_title;
	
	TextView textView_distanceOpt;
	TextView textView_lineColor;
	TextView textView_lineWidth;
	TextView textView_opacity;
	TextView textView_pixel;
	
	int iLineColor;
	int iLineWidth;
	int iLineAlpha;
	int iShowType;
	
	/**
	 * Line colour in the form given to setBackgroundColor and ColorPickerDialog; onClick converts
	 * it with oLib.InvertedColor(..., false) before storing it in iLineColor.
	 */
	int btnLineColor;
	
	/**
	 * Chosen once in onCreate from the intent; decides whether onClick writes to the map service
	 * or returns a result intent.
	 */
	boolean bSetTmpTrackInfo = false;
	
	/**
	 * nTrackEdit, iTrackType, iShowLevel and iCircleClr are only filled in the map-service branch
	 * and are passed back unchanged by SetMapTrackInfo so saving does not alter them.
	 */
	int nTrackEdit;
	int iTrackType;
	int iShowLevel;
	int iCircleClr;

	void IntL() {
		textView_title.setText(IL.getMl("UTF8_SET_TRACK_ATTRIBUTE"));
		btn_finish.setText(IL.getMl("UTF8_SAVE"));
		btn_back.setText(IL.getMl("UTF8_BACK"));
		
		textView_distanceOpt.setText(IL.getMl("UTF8_DISTANCE_OPTIONS"));
		textView_lineColor.setText(IL.getMl("UTF8_LINE_COLOR"));
		textView_lineWidth.setText(IL.getMl("UTF8_LINE_WIDTH"));
		textView_opacity.setText(IL.getMl("UTF8_OPACITY"));
		textView_pixel.setText(IL.getMl("UTF8_PIXEL"));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		// Every value needed here arrives in the extras, so without them the activity closes
		// before any layout is set.
		if( null == bundle ) {
			//没有数据
			oLog.fLogE(getClass().getSimpleName(), "onCreate bundle == null");
			this.finish();
			return;
		}
		
		this.bSetTmpTrackInfo = bundle.getBoolean("bSetTmpTrackInfo");
		if( bSetTmpTrackInfo ) {
			MapTrack mapTrack = JNIOMapSrv.GetMapTrack(-1);
			if( null == mapTrack ) {
				oLog.fLogE(getClass().getSimpleName(), "GetMapTrack(-1) == null");
				this.finish();
				return;
			}
			this.iLineColor = mapTrack.mtd.dwLineClr;
			this.iLineWidth = mapTrack.mtd.iLineWidth;
			this.iLineAlpha = mapTrack.mtd.iLineAlpha;
			this.iShowType = mapTrack.mtd.iShowType;
			this.iShowLevel = mapTrack.iShowLevel;
			this.iCircleClr = mapTrack.mtd.dwCircleClr;
			this.nTrackEdit = mapTrack.bEdit;
			this.iTrackType = mapTrack.iTrackType;
		} else {
			// A missing key makes getInt return 0, so an absent iShowType selects the first
			// spinner entry.
			this.iLineColor = bundle.getInt("iLineColor");
			this.iLineWidth = bundle.getInt("iLineWidth");
			this.iLineAlpha = bundle.getInt("iLineAlpha");
			this.iShowType = bundle.getInt("iShowType");
		}

		this.setContentView(R.layout.set_track_attrib);
		this.textView_title			= (TextView) this.findViewById(R.id.textView_tTitle);
		this.btn_finish				= (Button) this.findViewById(R.id.btn_titleRight);
		this.btn_back				= (Button) this.findViewById(R.id.btn_titleLeft);
		this.editLineWidth			= (EditText) this.findViewById(R.id.edit_lineWidth);
		this.editOpacity			= (EditText) this.findViewById(R.id.edit_opacity);
		this.spinner_showType		= (Spinner) this.findViewById(R.id.spinner_showType);
		this.imgbtn_lineColor		= (ImageButton) this.findViewById(R.id.imgbtn_lineColor);
		
		this.textView_distanceOpt	= (TextView) this.findViewById(R.id.textView_distanceOpt);
		this.textView_lineColor		= (TextView) this.findViewById(R.id.textView_lineColor);
		this.textView_lineWidth		= (TextView) this.findViewById(R.id.textView_lineWidth);
		this.textView_opacity		= (TextView) this.findViewById(R.id.textView_opacity);
		this.textView_pixel			= (TextView) this.findViewById(R.id.textView_pixel);
		
		
		IntL();
		btn_back.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		oFun.setViewVisibility(btn_finish, View.VISIBLE);

		// Entry order defines iShowType: the position is both the initial selection and the saved
		// value, and positions 5 and 6 (the two CAD entries) switch width units to centimetres.
		ArrayList arrayDistOpt = new ArrayList();
		arrayDistOpt.add(IL.getMl("UTF8_DONOT_SHOW_DISTANCE"));
		arrayDistOpt.add(IL.getMl("UTF8_SHOW_WEIGHTED_DISTANCE"));
		arrayDistOpt.add(IL.getMl("UTF8_SHOW_LINE_DISTANCE"));
		arrayDistOpt.add(IL.getMl("UTF8_ONLY_SHOW_TOTAL_DISTANCE"));
		arrayDistOpt.add(IL.getMl("UTF8_DONOT_SHOW_DISTANCE_ARROW"));
		arrayDistOpt.add(IL.fmtS("CAD%s", IL.getMlB("UTF8_MULTI_LINE")));
		arrayDistOpt.add(IL.fmtS("CAD%s", IL.getMlB("UTF8_MULTI_PT")));
		
	    ArrayAdapter<String> adapterShowType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayDistOpt);
	    adapterShowType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner_showType.setAdapter(adapterShowType);
	    // Selection is set before the listener is attached; refreshLineWithInfo is called
	    // explicitly below so the unit label matches the initial type.
	    spinner_showType.setSelection(iShowType);
	    spinner_showType.setOnItemSelectedListener(this);

		this.editLineWidth.setText("" + this.iLineWidth);
		this.imgbtn_lineColor.setOnClickListener(this);
		this.myChangeBtnColor(this.iLineColor, false, this.imgbtn_lineColor);
		this.editOpacity.setText("" + this.iLineAlpha);
		refreshLineWithInfo();
		
		oFun.hideInputMode(this);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == this.btn_back) {
			this.finish();
		} else if (v == this.btn_finish) {
			this.iShowType = this.spinner_showType.getSelectedItemPosition();
			// Only the colour is read from btnLineColor here; the spinner position above and the
			// parsed fields below replace the other values taken in onCreate.
			this.iLineColor = oLib.InvertedColor(this.btnLineColor, false);
			try {
				this.iLineWidth = Integer.parseInt(this.editLineWidth.getText().toString());
				this.iLineAlpha = Integer.parseInt(this.editOpacity.getText().toString());
				int iMaxWidth = 30;
				String strWidthFmt = "UTF8_FMT_LINE_WIDTH_PIXEL_RANGE_D_D";
				// CAD types measure width in centimetres, so the upper limit rises from 30 to
				// 10000 and the range message changes to match; e.g. width 50 is rejected for type
				// 0 but accepted for type 5.
				if( 5 == this.iShowType || 6 == this.iShowType ) {
					iMaxWidth = 10000;
					strWidthFmt = "UTF8_FMT_LINE_WIDTH_CM_RANGE_D_D";
				}
				if( this.iLineWidth < 1 || this.iLineWidth > iMaxWidth ) {
					MyStaMem.showMyToast(IL.fmtMl(strWidthFmt,1,iMaxWidth),this);
					return;
				}
				// Opacity must be 1 to 100 whatever the show type, so 0 is refused.
				if( this.iLineAlpha < 1 || this.iLineAlpha > 100 ) {
					MyStaMem.showMyToast(IL.fmtMl("UTF8_FMT_LINE_OPACITY_RANGE_D_D",1,100),this);
					return;
				}
			}
			catch(Exception e) {
				oLog.dLogI(getClass().getSimpleName(), e.toString());
				MyStaMem.showMyToast(IL.getMl("UTF8_PLEASE_ENTER_AN_INTEGER"),this);
				return;
			}
			if( this.bSetTmpTrackInfo ) {
				// Writes to the same track index that onCreate read from; the edit count is
				// reduced to a boolean with nTrackEdit > 0.
				JNIOMapSrv.SetMapTrackInfo(-1, null, null, null, iTrackType, iShowLevel, iShowType, 
						iLineWidth, iLineAlpha, iLineColor, iCircleClr, this.nTrackEdit > 0, true);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("iLineColor", this.iLineColor);
				bundle.putInt("iLineWidth", this.iLineWidth);
				bundle.putInt("iLineAlpha", this.iLineAlpha);
				bundle.putInt("iShowType", this.iShowType);
				// The starting intent is reused as the result, so its extras are overwritten with
				// the edited values under the same keys onCreate read.
				Intent  data = this.getIntent();
				data.putExtras(bundle);
				setResult (RESULT_OK,  data);
			}
			finish();
		} else if( v == this.imgbtn_lineColor ) {
            //使用ColorPickerDialog弹出取色对话框
            ColorPickerDialog dlg = new ColorPickerDialog(this, this.colorLineListenr, this.btnLineColor);
            dlg.show();
		}
	}

    //颜色变化监听接口
    ColorPickerDialog.OnColorChangedListener colorLineListenr = new ColorPickerDialog.OnColorChangedListener() {
        public void colorChanged(int color) {
            myChangeBtnColor(color,true,imgbtn_lineColor);
        }
    };
    /**
     * With bAndroidColor false, c is converted with oLib.InvertedColor(c, true) first; the picker
     * callback passes true because its colour is already in button form. Only the line colour
     * button updates btnLineColor, and a null button just skips painting.
     */
    public void myChangeBtnColor( int c, boolean bAndroidColor, ImageButton btn )
    {
    	int nAndColor = c;
    	if( !bAndroidColor ) {
    		nAndColor = oLib.InvertedColor(c, true);
    	}
    	if( btn == this.imgbtn_lineColor ) this.btnLineColor = nAndColor;
    	if( btn != null ) {
    		btn.setBackgroundColor(nAndColor);
    	}
    }
	void refreshLineWithInfo()
	{
		// Overwrites iShowType with the live spinner position so the unit label follows the
		// selection before saving.
		this.iShowType = this.spinner_showType.getSelectedItemPosition();
		String strUnit = IL.getMl("UTF8_PIXEL");
		if( 5 == this.iShowType || 6 == this.iShowType ) {
			strUnit = IL.getMl("UTF8_CM");
		}
		oFun.setTextViewTxt(this.textView_pixel, strUnit);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	    if( parent == this.spinner_showType) {
			refreshLineWithInfo();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
