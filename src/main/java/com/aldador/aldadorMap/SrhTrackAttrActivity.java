/*
 * Edits the shared track attribute record SrhMapSignActivity.trackAttr. onCreate binds the views,
 * and loadSignAttr copies the record into the check boxes, buttons and width field. Each picker
 * (the single-choice dialogs, the color picker, the line type picker, and the activities started
 * for request codes 102 and 103) updates this activity's fields, and some also write the record at
 * once: show type, line color, and every value taken from a picked track. Each check box marks
 * whether its attribute is enabled, and every toggle reruns updateViewEnabled. The title-bar
 * confirm action writes all flags and values back, checks the line width range and finishes with
 * an empty result bundle, while the back arrow just finishes.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.StringRes;

public class SrhTrackAttrActivity extends BaseActivity2 implements OnClickListener, CompoundButton.OnCheckedChangeListener{
	Toolbar toolbar;
	TextView titleView;
	TextView rightTitleView;
	CheckBox showTypeCheck;
	CheckBox trackTypeCheck;
	CheckBox lineColorCheck;
	CheckBox lineWidthCheck;
	CheckBox alphaCheck;
	CheckBox lineTypeCheck;
	TextView pixelLabel;
	EditText lineWidthEdit;
	Button showTypeButton;
	ImageView showTypeImage;
	ImageButton lineTypeButton;
	Button trackTypeButton;
	Button selectTrackButton;
	RelativeLayout colorImageLayout;
	ImageButton lineColorImageButton;
	Button lineColorButton;
	Button alphaButton;
	
	/**
	 * Passed unchanged to oFun.getDisplayColor and SingleColorCheckActivity.start, so every color
	 * shown here is computed in the same mode.
	 */
	int colorMode = 0;
	/**
	 * When true, onAlphaSelected refuses alpha options above 90, and the flag is also handed to
	 * BitmapUtil.fillShowTypes.
	 */
	boolean hasAlphaLimit = false;
	/**
	 * colorNames and colorValues are read with the same colorNameIndex, so entry i of one matches
	 * entry i of the other.
	 */
	String colorNames[] = BitmapUtil.getColorNames(false).toArray(new String[0]);
	int colorValues[] = oFun.toIntArray(BitmapUtil.getColorValues(false).toArray(new Integer[0]));
	/**
	 * Display color last computed by updateColorButton for the line color swatch; onClick turns it
	 * back into a stored color through BitmapUtil.resolveColor.
	 */
	int lineColorValue;
	int colorNameIndex = 0;
	/**
	 * alphaNames and alphaValues are parallel lists, both indexed by alphaIndex.
	 */
	String alphaNames[] = BitmapUtil.getAlphaNames(false).toArray(new String[0]);
	int alphaValues[] = oFun.toIntArray(BitmapUtil.getAlphaValues(false));	
	int alphaIndex = 0;
	ListItem showTypeOptions;
	ListItem lineTypeOptions;
	/**
	 * Set only by onLineTypeSelected; onClick writes iLineType only when this is true, so the
	 * stored line type survives unless the user picks one.
	 */
	boolean lineTypeChanged = false;
	String trackTypeNames[] = BitmapUtil.getTrackTypeNames().toArray(new String[0]);
	/**
	 * Index into trackTypeNames; it is copied to iTrackType only after the width check in onClick
	 * passes.
	 */
	int selectedTrackType = 0;

	/**
	 * Callback for the custom color chosen after request 102; colorNameIndex already points at the
	 * custom entry there, so only the color and swatch change.
	 */
	private void applyLineColor(Object o_onColorChoose) {
		SrhMapSignActivity.trackAttr.dwLineClr = (Integer)o_onColorChoose;
		updateColorButton(SrhMapSignActivity.trackAttr.dwLineClr, false, lineColorImageButton);
	}

	/**
	 * Callback for the picker opened from the swatch; any color picked this way counts as custom,
	 * so the index moves to the last name and the label follows.
	 */
	private void onLineColorSelected(Object o_onColorChoose) {
		SrhMapSignActivity.trackAttr.dwLineClr = (Integer)o_onColorChoose;
		colorNameIndex = colorNames.length - 1;
		updateColorButton(SrhMapSignActivity.trackAttr.dwLineClr, false, lineColorImageButton);
		ViewUtil.setText(lineColorButton, colorNames[colorNameIndex]);
	}

	/**
	 * updateShowTypeText copies the new choice into trackAttr.iShowType at once, which switches
	 * the unit label and the width field's enabled state.
	 */
	private void onShowTypeSelected(DialogInterface dialog, int which) {
		ListItem it = showTypeOptions;
		it.selectedIndex = which;
		ViewUtil.setButtonText(showTypeButton, it.getSelectedText());
		updateShowTypeText();
		dialog.dismiss();
	}

	/**
	 * Only the button image changes here, and only when the entry's image is a Bitmap; iLineType
	 * itself waits for the confirm action.
	 */
	private void onLineTypeSelected(int which) {
		ListItem it = lineTypeOptions;
		it.selectedIndex = which;
		Object img = it.getSelectedImage();
		if (img instanceof Bitmap) {
			Bitmap bmp = (Bitmap)img;
			lineTypeButton.setImageBitmap(bmp);
		}
		lineTypeChanged = true;
	}

	private void onAlphaSelected(DialogInterface dialog, int which) {
		// With hasAlphaLimit set, options at index 2 or above whose value exceeds 90 are refused.
		// For example, which = 3 with value 95 shows the 0 to 90 message and leaves the dialog
		// open with alphaIndex unchanged.
		if (hasAlphaLimit && alphaValues[which] > 90 && which > 1){
			String msg = StringRes.localize("线条透明度范围必须在(%1 - %2)之间");
			oFun.showMessage(this, null, StringRes.formatArgs(msg, 0, 90));
			return;
		}
		
		alphaIndex = which;
            
		ViewUtil.setText(alphaButton, alphaNames[which]);
		dialog.dismiss();
	}

	private void onTrackTypeSelected(DialogInterface dialog, int which) {
		selectedTrackType = which;
		ViewUtil.setText(trackTypeButton, trackTypeNames[which]);
		dialog.dismiss();
	}

	private void onBackClick(View v) {
		finish();
	}

  	/**
  	 * Copies the record into the widgets. It runs from onCreate and again after a track is picked
  	 * (request 103), so it rebuilds showTypeOptions and lineTypeOptions each time.
  	 */
  	void loadSignAttr() {
		// A nonzero flag byte means the attribute is enabled. Listeners are registered before this
		// runs, so each check box whose state changes triggers updateViewEnabled.
		lineColorCheck.setChecked(SrhMapSignActivity.trackAttr.bLineColor != 0);
		lineWidthCheck.setChecked(SrhMapSignActivity.trackAttr.bLineWidth != 0);
		alphaCheck.setChecked(SrhMapSignActivity.trackAttr.bLineOpacity != 0);
		lineTypeCheck.setChecked(SrhMapSignActivity.trackAttr.bLineType != 0);
		showTypeCheck.setChecked(SrhMapSignActivity.trackAttr.bShowType != 0);
		trackTypeCheck.setChecked(SrhMapSignActivity.trackAttr.bTrackType != 0);
		
		String itStr = StringRes.localize("轨迹风格");
		ListItem it = new ListItem(itStr);
		BitmapUtil.fillShowTypes(it, false, hasAlphaLimit, false);
		it.setValue(SrhMapSignActivity.trackAttr.iShowType, 0);
		ViewUtil.setButtonText(showTypeButton, it.getSelectedText());
		showTypeOptions = it;
		
		ViewUtil.setText(lineWidthEdit, StringRes.format("%d", SrhMapSignActivity.trackAttr.iLineWidth));
		
		lineColorImageButton.setOnClickListener(this);
		colorImageLayout.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE : Color.BLACK);

		// AlphaValueRevert is called with true here and with false in onClick; the pair converts
		// between the stored iLineAlpha and the scale used by alphaValues.
		int alpha = JNIOCommon.AlphaValueRevert(SrhMapSignActivity.trackAttr.iLineAlpha, true);
		alphaIndex = BitmapUtil.getAlphaIndex(alpha);
		ViewUtil.setText(alphaButton, alphaNames[alphaIndex]);
		
		// colorNameIndex must be set before updateColorButton below, because getDisplayColor reads
		// it.
		colorNameIndex = BitmapUtil.getColorIndex(SrhMapSignActivity.trackAttr.dwLineClr, false);
		ViewUtil.setText(lineColorButton, colorNames[colorNameIndex]);

		updateColorButton(SrhMapSignActivity.trackAttr.dwLineClr, false, lineColorImageButton);
		
		lineTypeButton.setBackgroundResource(R.drawable.sr_color_map_icon);
		int lineType = SrhMapSignActivity.trackAttr.iLineType;
		lineTypeOptions = oFun.createLineTypeItem(this, lineType);
		// If no line type list can be built, the activity closes instead of showing an empty
		// picker.
		if (lineTypeOptions == null){
			finish();
			return;
		}
		// A stored line type past the end of the list falls back to the first entry; for example,
		// with 4 entries and iLineType 4, index 0 is shown.
		if (lineTypeOptions.entries.size() <= lineType){
			lineTypeOptions.selectedIndex = 0;
		}
		Object img = lineTypeOptions.getSelectedImage();
		if (img instanceof Bitmap) {
			Bitmap bmp = (Bitmap)img;
			lineTypeButton.setImageBitmap(bmp);
		}

		
		selectedTrackType = SrhMapSignActivity.trackAttr.iTrackType;
		// Needs showTypeOptions assigned above; it writes iShowType back to the record and
		// refreshes which controls are enabled.
		updateShowTypeText();
		// iTrackType is used directly as an index into trackTypeNames.
		ViewUtil.setText(trackTypeButton, trackTypeNames[selectedTrackType]);
		ActivityHelper.refreshLayout(this);
	}

	void initTexts() {
		ViewUtil.setText(titleView, StringRes.localize("轨迹属性"));
		ViewUtil.setText(rightTitleView, StringRes.localize("确定"));

		ViewUtil.setText(showTypeCheck, StringRes.localize("轨迹风格"));
		ViewUtil.setText(trackTypeCheck, StringRes.localize("轨迹类别"));
		ViewUtil.setText(lineColorCheck, StringRes.localize("线条颜色"));
		ViewUtil.setText(lineWidthCheck, StringRes.localize("线条宽度"));
		ViewUtil.setText(alphaCheck, StringRes.localize("线条透明度"));
		ViewUtil.setText(pixelLabel, StringRes.localize("像素"));
		ViewUtil.setText(lineTypeCheck, StringRes.localize("线型"));
		ViewUtil.setText(selectTrackButton, StringRes.localize("选择轨迹"));

		ViewUtil.setHint(lineWidthEdit, StringRes.localize("请输入"));
	}
	
	/**
	 * Derives the shown color from colorMode, colorNameIndex and nColor, and passes it through
	 * StringUtil.adjustColor when bMod is false. The result is kept in lineColorValue only for the
	 * line color swatch. A null button is allowed and just skips painting.
	 */
	public  void  updateColorButton(int nColor , boolean bMod ,ImageButton imageButton){
		int choseColor = oFun.getDisplayColor(colorMode, colorNameIndex, nColor, false);
		
		if (!bMod){
			choseColor = StringUtil.adjustColor(choseColor,true);
		}
		if (imageButton == lineColorImageButton){
			lineColorValue = choseColor; 
		}
        if (imageButton != null)
        {
        	imageButton.setBackgroundColor(choseColor);
        }
	}
	/**
	 * Each control group follows its check box. The width field and unit label also require a show
	 * type other than SHOW_TYPE_NO_WIDTH, read from the record, which is why updateShowTypeText
	 * writes iShowType before calling this.
	 */
	void updateViewEnabled() {
		boolean s = false;

		s = lineColorCheck.isChecked();

		ViewUtil.setEnabled(lineColorButton, s);
		ViewUtil.setEnabled(lineColorImageButton, s);
		
		ViewUtil.setEnabled(colorImageLayout, s);

		s = lineWidthCheck.isChecked() && SrhMapSignActivity.trackAttr.iShowType != CoordConst.SHOW_TYPE_NO_WIDTH;
		ViewUtil.setEnabled(lineWidthEdit, s);
		ViewUtil.setEnabled(pixelLabel, s);

		s = alphaCheck.isChecked();
		ViewUtil.setEnabled(alphaButton, s);

		s = lineTypeCheck.isChecked();
		ViewUtil.setEnabled(lineTypeButton, s);

		s = showTypeCheck.isChecked();
		ViewUtil.setEnabled(showTypeButton, s);

		s = trackTypeCheck.isChecked();
		ViewUtil.setEnabled(trackTypeButton, s);
	}
	/**
	 * Writes the selected show type into the record immediately rather than waiting for confirm,
	 * then picks the centimeter label when IS_MAP_TRACK_TYPE_CM holds and the pixel label
	 * otherwise.
	 */
	void updateShowTypeText() {
		SrhMapSignActivity.trackAttr.iShowType = showTypeOptions.getSelectedValue();
		String str = StringRes.localize("像素");
		if (JNIODef.IS_MAP_TRACK_TYPE_CM(SrhMapSignActivity.trackAttr.iShowType)){
			str = StringRes.localize("厘米");
		}
		ViewUtil.setText(pixelLabel, str);
		updateViewEnabled();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int nRet = ViewUtil.handleResult(this, requestCode, resultCode, data);
		// A non-negative result means ViewUtil.handleResult already consumed this result; only
		// negative values continue to the request codes below.
		if (nRet >= 0){
			return;
		}
		Bundle bd = ViewUtil.getResultBundle(resultCode, data);
		if (bd == null){
			return;
		}
		
		// Result of SingleColorCheckActivity, started from lineColorButton; an nSelect of -1 means
		// nothing was chosen.
		if (requestCode == 102){				
			int nSelect = bd.getInt("nSelect", -1);
			if (nSelect == -1){
				return;
			}
			// the last entry is the custom color
			int nCustom = colorNames.length - 1;
			colorNameIndex = nSelect; 
			ViewUtil.setText(lineColorButton, colorNames[nSelect]);

			// The custom entry opens the color picker seeded with the current color, and
			// applyLineColor stores the pick; any other entry takes its preset from colorValues.
			if (nCustom == colorNameIndex){
				ColorPickCallback onColorChoose = o -> applyLineColor(o);
     			oFun.showColorPicker(this, SrhMapSignActivity.trackAttr.dwLineClr, onColorChoose);
			}else{
				SrhMapSignActivity.trackAttr.dwLineClr = colorValues[nSelect];
        		updateColorButton(SrhMapSignActivity.trackAttr.dwLineClr, false, lineColorImageButton);	
			}
		}else if (requestCode == 103){
			VcMapTrack iTemp = null;
			// do/while(false) lets each break skip the copy when there is no id or no track is
			// found.
			do {
				int[] ppId = MapObjSelActivity.lastObjIds;
				if(ppId == null || ppId.length == 0) {
					break;
				}
				// Only the first selected id is used.
				iTemp = JNIOMapSrv.GetObjMapTrack(ppId[0],true);
				if (iTemp == null){
					break;
				}
				SrhMapSignActivity.trackAttr.dwLineClr = iTemp.mtd.dwLineClr;
				SrhMapSignActivity.trackAttr.iLineWidth = iTemp.mtd.iLineWidth;
				SrhMapSignActivity.trackAttr.iLineAlpha = iTemp.mtd.iLineAlpha;
				SrhMapSignActivity.trackAttr.iLineType = iTemp.mtd.iLineType;
				SrhMapSignActivity.trackAttr.iShowType = iTemp.mtd.iShowType;
				SrhMapSignActivity.trackAttr.iTrackType = iTemp.iTrackType;
				
				// Reloads the widgets from the copied values; the enable flags (b*) are left as
				// they were.
				loadSignAttr();
			}while(false);
		}		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every check box shares this listener, so any toggle refreshes all enabled states.
		updateViewEnabled();
	}
	@Override
	public void onClick(View v) {
		// Confirm action: write flags and values into the record, then validate.
		if (v == rightTitleView) {
			SrhMapSignActivity.trackAttr.bLineColor = lineColorCheck.isChecked() ? (byte)1 : 0;
			SrhMapSignActivity.trackAttr.bLineWidth = lineWidthCheck.isChecked() ? (byte)1 : 0;
			SrhMapSignActivity.trackAttr.bLineOpacity = alphaCheck.isChecked() ? (byte)1 : 0;
			SrhMapSignActivity.trackAttr.bLineType = lineTypeCheck.isChecked() ? (byte)1 : 0;
			SrhMapSignActivity.trackAttr.bShowType = showTypeCheck.isChecked() ? (byte)1 : 0;
			SrhMapSignActivity.trackAttr.bTrackType = trackTypeCheck.isChecked() ? (byte)1 : 0;
			
			// iShowType is re-read before the width check, so the allowed range follows the
			// current show type.
			SrhMapSignActivity.trackAttr.iShowType = showTypeOptions.getSelectedValue();
			if(lineTypeChanged)	SrhMapSignActivity.trackAttr.iLineType = lineTypeOptions.selectedIndex;
			// Converts the displayed color kept by updateColorButton back into the stored color
			// for the current color entry.
			SrhMapSignActivity.trackAttr.dwLineClr = BitmapUtil.resolveColor(lineColorValue, colorNameIndex, false);
			
			// Width and alpha reach the record before the range check, so a failed check returns
			// with them already written and the activity still open; iTrackType is written only
			// once the check passes.
			try {
				SrhMapSignActivity.trackAttr.iLineWidth = JNIOCommon.atoi(ViewUtil.getText(lineWidthEdit));

				SrhMapSignActivity.trackAttr.iLineAlpha = JNIOCommon.AlphaValueRevert(alphaValues[alphaIndex], false);
				
				// Pixels allow 1 to 30 and centimeters 1 to 10000. For example, a width of 45 with
				// a pixel show type shows the tip with 1 and 30 and returns.
				int nMax = 30;
				String msg = StringRes.localize("线条宽度为%1-%2像素");
				if(JNIODef.IS_MAP_TRACK_TYPE_CM(SrhMapSignActivity.trackAttr.iShowType)){
					nMax = 10000;
					msg = StringRes.localize("线条宽度为%1-%2厘米");
				}
    			if (SrhMapSignActivity.trackAttr.iLineWidth < 1 || SrhMapSignActivity.trackAttr.iLineWidth > nMax) {
    				oFun.showTip(this, StringRes.formatArgs(msg, 1, nMax));
    				return;
    			}
				SrhMapSignActivity.trackAttr.iTrackType = selectedTrackType;
			} catch (Exception ex) {
				LogUtil.debug(this, ex.toString());
    			oFun.showTip(this, StringRes.localize("请输入一个整数"));
    			return;
			}
			Bundle bd = new Bundle();
			// The result bundle is empty; the caller gets the values through the shared trackAttr.
			ViewUtil.finishWithResult(this, bd);		
		}else if (v == lineColorImageButton){
	    	ColorPickCallback onColorChoose = o -> onLineColorSelected(o);
			// The picker starts from the displayed color, not the raw stored value.
			oFun.showColorPicker(this, oFun.getDisplayColor(colorMode, colorNameIndex, SrhMapSignActivity.trackAttr.dwLineClr, false), onColorChoose);
		}else if (v == showTypeButton || v == showTypeImage){
	    	DialogInterface.OnClickListener onClickListener = (dialog, whichButton) -> onShowTypeSelected(dialog, whichButton);
			String[] items = showTypeOptions.options.toArray(new String[0]);
			oFun.showSingleChoice(this, items, showTypeOptions.title, showTypeOptions.selectedIndex, onClickListener);
		}else if (v == lineTypeButton){
	    	IntCallback callback = o -> onLineTypeSelected(o);
			LineTypePicker.show(this, lineTypeOptions, callback);
		}else if (v == alphaButton){
	    	DialogInterface.OnClickListener onClickListener = (dialog, whichButton) -> onAlphaSelected(dialog, whichButton);
			oFun.showSingleChoice(this, alphaNames, StringRes.localize("线条透明度"), alphaIndex, onClickListener);
		}else if (v == lineColorButton){
			// Request code 102 is handled in onActivityResult.
			SingleColorCheckActivity.start(this, 102, StringRes.localize("线条颜色"), colorNameIndex, 
					SrhMapSignActivity.trackAttr.dwLineClr, colorMode, false);
		}else if (v == trackTypeButton){
	    	DialogInterface.OnClickListener onClickListener = (dialog, whichButton) -> onTrackTypeSelected(dialog, whichButton);
			oFun.showSingleChoice(this, trackTypeNames, StringRes.localize("轨迹类别"), selectedTrackType, onClickListener);
		}else if (v == selectTrackButton){
			Bundle bd = new Bundle();
			// Request code 103 is handled in onActivityResult, which reads the selected ids.
			bd.putBoolean("bSelAnyOne", false);
			bd.putInt("idObjType", 8);
			ViewUtil.launchForResult(this, MapObjSelActivity.class, 103, bd);	
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
		 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras must be present even though their contents are not read here.
		Bundle bd = getIntent().getExtras();
		if (bd == null){
			LogUtil.warn(getClass().getSimpleName(), "onCreate bundle == null");
			finish();
			return;
		}

		setContentView(R.layout.srh_track_attr);
 		toolbar = (Toolbar)findViewById(R.id.toolbar);
		titleView = (TextView)findViewById(R.id.title);
		rightTitleView = (TextView)findViewById(R.id.title_right);
		lineWidthEdit = (EditText)findViewById(R.id.edit_lineWidth);
		alphaButton = (Button)findViewById(R.id.btn_alpha);
		showTypeButton = (Button)findViewById(R.id.btn_showType);
		showTypeImage = (ImageView)findViewById(R.id.img_showType);
		
		lineColorCheck = (CheckBox)findViewById(R.id.check_lineColor);
		lineWidthCheck = (CheckBox)findViewById(R.id.check_lineWidth);
		alphaCheck = (CheckBox)findViewById(R.id.check_alpha);
		lineTypeCheck = (CheckBox)findViewById(R.id.check_lineType);
		showTypeCheck = (CheckBox)findViewById(R.id.check_showType);
		trackTypeCheck = (CheckBox)findViewById(R.id.check_trackType);
		
		lineColorImageButton =  (ImageButton)findViewById(R.id.imgbtn_lineColor);
		lineColorButton = (Button)findViewById(R.id.btn_lineColor);
		colorImageLayout = (RelativeLayout)findViewById(R.id.relativeLayout_image_color);
		pixelLabel = (TextView)findViewById(R.id.textView_pixel);
		TextView labelTrackType = (TextView)findViewById(R.id.textView_trackType);
		
		lineTypeButton = (ImageButton)findViewById(R.id.imgbtn_lineType);
		trackTypeButton = (Button)findViewById(R.id.btn_trackType);
		selectTrackButton = (Button)findViewById(R.id.btn_sel_track);
		
		// Runs after all views are found, because it sets their texts.
		initTexts();

		toolbar.setNavigationOnClickListener(v -> onBackClick(v));
		rightTitleView.setOnClickListener(this);
		ViewUtil.setVisibility(rightTitleView, View.VISIBLE);
        
        showTypeButton.setOnClickListener(this);
        showTypeImage.setOnClickListener(this);
        lineTypeButton.setOnClickListener(this);
        trackTypeButton.setOnClickListener(this);
        selectTrackButton.setOnClickListener(this);
        alphaButton.setOnClickListener(this);
        lineColorButton.setOnClickListener(this);
        
        lineColorCheck.setOnCheckedChangeListener(this);
        lineWidthCheck.setOnCheckedChangeListener(this);
        alphaCheck.setOnCheckedChangeListener(this);
        lineTypeCheck.setOnCheckedChangeListener(this);
        showTypeCheck.setOnCheckedChangeListener(this);
        trackTypeCheck.setOnCheckedChangeListener(this);
        
        // Runs last, once every view and listener is in place, so the initial setChecked calls
        // reach onCheckedChanged.
        loadSignAttr();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
