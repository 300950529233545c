/*
 * Edits the custom map grid settings taken from JNIOMapSrv.GetCustomGridSet, and writes them back
 * with SetCustomGridSet when the right title-bar button is pressed. onCreate loads the settings
 * object into pickers, edit boxes and color buttons. After that, the dialogs change the index
 * fields or the edit text, and the color picker writes straight into gridSet. On save, onClick
 * reads the edit boxes again, validates them and stores the result. The center coordinates are
 * used only when staType is 3; they come from a coordinate picker activity or from one selected
 * map sign via onActivityResult.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorLib.StringRes.format;
import static com.aldador.aldadorLib.StringRes.translate;
import static com.aldador.aldadorLib.StringRes.translateCount;
import static com.aldador.aldadorLib.StringRes.translateUnit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ColorPickCallback;

public class SetCustomGridActivity extends BaseActivity implements View.OnClickListener {

	TitleBar toolbar;
	TextView infoText;
	TextView staTypeText;
	TextView gridTypeText;
	TextView unitCntText;
	TextView unitLenText;
	TextView dwClrText;
	TextView dwClr5Text;
	TextView midLngText;
	TextView midLatText;
	Button staTypeButton;
	Button gridTypeButton;
	ImageView unitCntIcon;
	ImageView unitLenIcon;
	LinearLayout unitLenLayout;
	LinearLayout unitCntLayout;
	EditText unitLenEdit;
	EditText unitCntEdit;
	Button mixLlButton;
	Button markButton;
	EditText midLngEdit;
	EditText midLatEdit;
	ImageButton dwClrImageButton;
	ImageButton dwClr5ImageButton;
	/**
	 * Working copy of the last center sent to or returned from the pickers; saving parses the edit
	 * boxes instead of reading these.
	 */
	double lat = 0.0, lng = 0.0;
	VcCustomGridSet gridSet;
	/**
	 * staType is the raw value that gets saved (0, 2 or 3), while staTypeIndex is its position in
	 * staTypeNames and staTypeValues; onStaTypePicked keeps the two in step.
	 */
	int staType = 0;
	int staTypeIndex = 0;
	int gridTypeIndex = 0;
	/**
	 * -1 means the edit text matches none of the preset entries; this value is passed as the
	 * checked item when the choice dialog opens.
	 */
	int unitCntIndex = -1;
	int unitLenIndex = -1;	
	final String[] staTypeNames = {
			translate("默认"),
			translate("屏幕中心点"),
			translate("指定中心点"),
	};
	/**
	 * Parallel to staTypeNames: entry i shows staTypeNames[i] and stores staTypeValues[i]. No
	 * entry holds 1, so staTypeIndexOf maps 1 and any other unknown value to entry 0.
	 */
	final int[] staTypeValues = {
			0, 2, 3
	};
	final String[] gridTypeNames = {
			translate("圆环"),
			translate("网格"),
	};
	/**
	 * Order matches the indexes that parseInputs(false) assigns: 0 for a non-positive count, then
	 * 10, 50 and 100.
	 */
	final String[] unitCntNames = {
			translate("默认"),
			format(translateCount("%1段", 10), 10),
			format(translateCount("%1段", 50), 50),
			format(translateCount("%1段", 100), 100),
	};
	/**
	 * Order matches parseInputs(true): 0 for a non-positive length, then 1, 10, 100 and 1000
	 * meters.
	 */
	final String[] unitLenNames = {
			translate("自动计算"),
			format(translateUnit("m", "%1米"), 1),
			format(translateUnit("m", "%1米"), 10),
			format(translateUnit("m", "%1米"), 100),
			format(translateUnit("m", "%1米"), 1000),
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gridSet = JNIOMapSrv.GetCustomGridSet();
		// Without a settings object there is nothing to edit or save, so the activity closes
		// before inflating its layout.
		if(gridSet == null){
			finish();
			return;
		}
		setContentView(R.layout.set_custom_grid);

		toolbar = new TitleBar(this);
		infoText = (TextView)findViewById(R.id.textView_info);
		staTypeText = (TextView)findViewById(R.id.textView_StaType);
		gridTypeText = (TextView)findViewById(R.id.textView_GirdType);
		unitCntText = (TextView)findViewById(R.id.textView_UnitCnt);
		unitLenText = (TextView)findViewById(R.id.textView_UnitLen);
		dwClrText = (TextView)findViewById(R.id.textView_dwClr);
		dwClr5Text = (TextView)findViewById(R.id.textView_dwClr5);
		midLngText = (TextView)findViewById(R.id.textView_dMidLng);
		midLatText = (TextView)findViewById(R.id.textView_dMidLat);
		staTypeButton = (Button)findViewById(R.id.btn_StaType);
		gridTypeButton = (Button)findViewById(R.id.btn_GirdType);
		unitCntIcon = (ImageView)findViewById(R.id.btn_UnitCnt);
		unitLenIcon = (ImageView)findViewById(R.id.btn_UnitLen);
		unitLenLayout = (LinearLayout)findViewById(R.id.linearLayout_img_UnitLen);
		unitCntLayout = (LinearLayout)findViewById(R.id.linearLayout_img_UnitCnt);
		unitLenEdit = (EditText)findViewById(R.id.edit_UnitLen);
		unitCntEdit = (EditText)findViewById(R.id.edit_UnitCnt);
		mixLlButton = (Button)findViewById(R.id.btn_MixLl);
		markButton = (Button)findViewById(R.id.btn_Mark);
		midLngEdit = (EditText)findViewById(R.id.edit_dMidLng);
		midLatEdit = (EditText)findViewById(R.id.edit_dMidLat);
		dwClrImageButton = (ImageButton)findViewById(R.id.imgbtn_dwClr);
		dwClr5ImageButton = (ImageButton)findViewById(R.id.imgbtn_dwClr5);
		
		initLabels();
		
		toolbar.setup(this, true);
		staTypeButton.setOnClickListener(this);
		gridTypeButton.setOnClickListener(this);
		unitCntIcon.setOnClickListener(this);
		unitLenIcon.setOnClickListener(this);
		unitLenLayout.setOnClickListener(this);
		unitCntLayout.setOnClickListener(this);
		mixLlButton.setOnClickListener(this);
		markButton.setOnClickListener(this);
		dwClrImageButton.setOnClickListener(this);
		dwClr5ImageButton.setOnClickListener(this);
		
		// The stored start type is mapped to its menu position, and unknown values fall back to
		// entry 0.
		staTypeIndex = staTypeIndexOf(gridSet.iStaType);
		ViewUtil.setText(staTypeButton, staTypeNames[staTypeIndex]);
		// iGridType is used directly as an index into gridTypeNames, so it must be 0 or 1 here.
		gridTypeIndex = gridSet.iGridType;
		ViewUtil.setText(gridTypeButton, gridTypeNames[gridTypeIndex]);
		// A count of 0 or less is shown as the first preset label rather than as a number; the
		// length is handled the same way below.
		if(gridSet.nUnit <= 0){
			ViewUtil.setText(unitCntEdit, unitCntNames[0]);
		}
		else{
			ViewUtil.setText(unitCntEdit, format(translateCount("%1段", gridSet.nUnit), gridSet.nUnit));
		}
		if(gridSet.dUnitLen <= 0){
			ViewUtil.setText(unitLenEdit, unitLenNames[0]);
		}
		else{
			ViewUtil.setText(unitLenEdit, format(translateUnit("m", "%1米"), gridSet.dUnitLen));
		}
		
		// Derives the initial preset indexes from the text just put in the edit boxes, so each
		// dialog opens on the matching entry.
		parseInputs(false);
		parseInputs(true);
		
		// The assignment inside the condition also sets staType from the stored value. The center
		// boxes are filled only for type 3 and are otherwise left empty.
		if((staType = gridSet.iStaType) == 3){
			ViewUtil.setText(midLngEdit, DateUtils.formatDouble(gridSet.dMidLng, 0));
			ViewUtil.setText(midLatEdit, DateUtils.formatDouble(gridSet.dMidLat, 0));
		}
		
		updateColorViews();
		updateFieldStates();
	}

	void initLabels(){
		String txt;
		/*titlebar*/
		txt = translate("自定义网格设置");
		ViewUtil.setText(toolbar.titleText, txt);
		/*button*/
		txt = translate("确定");
		ViewUtil.setText(toolbar.rightButton, txt);
		/*textView_*/
		txt = translate("圆点类型");
		ViewUtil.setText(staTypeText, txt);
		txt = translate("网格类型");
		ViewUtil.setText(gridTypeText, txt);
		txt = translate("网格段长");
		ViewUtil.setText(unitLenText, txt);
		txt = translate("网格段数");
		ViewUtil.setText(unitCntText, txt);
		txt = translate("1格线条颜色");
		ViewUtil.setText(dwClrText, txt);
		txt = translate("5格线条颜色");
		ViewUtil.setText(dwClr5Text, txt);
		txt = translate("中心点经度");
		ViewUtil.setText(midLngText, txt);
		txt = translate("中心点纬度");
		ViewUtil.setText(midLatText, txt);
		/*button_*/
		txt = translate("复杂格式");
		ViewUtil.setText(mixLlButton, txt);
		txt = translate("选择标签");
		ViewUtil.setText(markButton, txt);
		txt = "";
		ViewUtil.setText(infoText, txt);
		txt = translate("请输入");
		ViewUtil.setHint(midLatEdit, txt);
		ViewUtil.setHint(midLngEdit, txt);
		ViewUtil.setHint(unitCntEdit, txt);
		ViewUtil.setHint(unitLenEdit, txt);
	}
	
	// a color without RGB part falls back to the default 1-grid or 5-grid color
	int colorOrDefault(int dwClr, int iClrType){
		int dwRet = dwClr;
		
		// The alpha byte is ignored, so 0xFF000000 counts as unset. iClrType 1 picks the 5-grid
		// default DEFAULT_GRID_CLR5; any other value picks DEFAULT_GRID_CLR.
		if((dwClr & 0x00FFFFFF) == 0){
			dwRet = iClrType == 1?ErrorCodes.DEFAULT_GRID_CLR5:ErrorCodes.DEFAULT_GRID_CLR;
		}
		return dwRet;
	}
	
	/**
	 * Linear search over staTypeValues. For example, staType 3 returns index 2, and staType 1
	 * returns 0.
	 */
	public int staTypeIndexOf(int staType){
		for(int i = 0; i < staTypeValues.length; i++){
			if(staTypeValues[i] == staType) return i;
		}
		return 0;
	}
	
	void updateColorViews(){
		// Each color goes through colorOrDefault first, so an unset color shows as its default
		// swatch: type 0 for the 1-grid color and 1 for the 5-grid color.
		int clr = DataUtil.toArgb(colorOrDefault(gridSet.dwClr, 0), true);
		int clr5 = DataUtil.toArgb(colorOrDefault(gridSet.dwClr5, 1), true);
		dwClrImageButton.setBackgroundColor(clr);
		dwClr5ImageButton.setBackgroundColor(clr5);
	}
	
	/**
	 * The center labels and the two coordinate helper buttons follow whether staType is 3.
	 * Disabled labels turn gray, and enabled ones use a light gray in the dark theme or black
	 * otherwise.
	 */
	public void updateFieldStates() {
		boolean bEnable;

		bEnable = staType == 3 ? true : false;
		midLatText.setTextColor(!bEnable ? Color.GRAY : (oFun.isDarkTheme(SetCustomGridActivity.this) ? 0xFFB0B0B0 : Color.BLACK));
		midLngText.setTextColor(!bEnable ? Color.GRAY : (oFun.isDarkTheme(SetCustomGridActivity.this) ? 0xFFB0B0B0 : Color.BLACK));
		mixLlButton.setEnabled(bEnable);
		markButton.setEnabled(bEnable);
		ViewUtil.setEditEnabled(midLatEdit, !bEnable);
		ViewUtil.setEditEnabled(midLngEdit, !bEnable);
	}

	/**
	 * Maps the current edit text onto a preset index using exact numeric matches only. For
	 * example, a length of 10 gives index 2, 25 gives -1, and 0 or less gives 0. It runs on create
	 * and before each dialog, so hand-typed values are picked up.
	 */
	void parseInputs(boolean bUnitLen) {
		if (bUnitLen) {
			double dValue = JNIOCommon.atof(ViewUtil.getText(unitLenEdit));
			if (dValue <= 0) {
				unitLenIndex = 0;
			}
			else if (dValue == 1) {
				unitLenIndex = 1;
			}
			else if (dValue == 10) {
				unitLenIndex = 2;
			}
			else if (dValue == 100) {
				unitLenIndex = 3;
			}
			else if (dValue == 1000) {
				unitLenIndex = 4;
			}
			else {
				unitLenIndex = -1;
			}
		}
		else {
			int nValue = JNIOCommon.atoi(ViewUtil.getText(unitCntEdit));
			if (nValue <= 0) {
				unitCntIndex = 0;
			}
			else if (nValue == 10) {
				unitCntIndex = 1;
			}
			else if (nValue == 50) {
				unitCntIndex = 2;
			}
			else if (nValue == 100) {
				unitCntIndex = 3;
			}
			else {
				unitCntIndex = -1;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that the shared handler consumes ends processing here.
		if(ViewUtil.handleActivityResult(SetCustomGridActivity.this, requestCode, resultCode, data) >=0 ) return;
		
		
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		// A result with no bundle carries nothing to apply.
		if(b == null) return;
		
		
		//从地图获取经纬度
		if (requestCode == 3){
			// Request 3 is the coordinate picker started from the mixLlButton branch of onClick,
			// and its lat/lng replace the center box text.
			lat = b.getDouble("lat");
			lng = b.getDouble("lng");
			ViewUtil.setText(midLatEdit, DateUtils.formatDouble(lat,0));
			ViewUtil.setText(midLngEdit,DateUtils.formatDouble(lng,0));
		}
		//读取标签坐标
		else if (requestCode == 21104) {
			int[] ids = MapObjSelActivity.lastObjIds;
			// Only a selection of exactly one object can serve as the center.
			if (ids == null || ids.length != 1) return;
			VcMapSign mapSign = JNIOMapSrv.GetObjMapSign(ids[0], true);
			if (mapSign == null) return;
			VcMapPoint mapPoint = mapSign.mp;
			// A point at exactly 0,0 is treated as having no position.
			if (mapPoint.lat == 0 && mapPoint.lng == 0) {
				oFun.showMessage(SetCustomGridActivity.this, translate("获取不到位置信息"));
				return;
			}
			VcLatLng latlng = new VcLatLng(mapPoint.lat, mapPoint.lng);
			// Signs flagged with bRealLl are converted in place by RealLlToGoogleL before their
			// coordinates are used.
			if (mapSign.bRealLl != 0) JNIOCommon.RealLlToGoogleL(latlng);
			lat = latlng.lat;
			lng = latlng.lng;
			ViewUtil.setText(midLatEdit, DateUtils.formatDouble(lat,0));
			ViewUtil.setText(midLngEdit,DateUtils.formatDouble(lng,0));
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v == toolbar.leftButton){
			finish();
			
		}
		else if(v == toolbar.rightButton){
			// Counts and lengths are re-read from the edit boxes rather than taken from the preset
			// indexes, so hand-typed values are stored too.
			gridSet.iStaType = staType;
			gridSet.iGridType = gridTypeIndex;
			gridSet.nUnit = JNIOCommon.atoi(ViewUtil.getText(unitCntEdit));
			gridSet.dUnitLen = JNIOCommon.atof(ViewUtil.getText(unitLenEdit));
			// Only type 3 parses and checks the center; an invalid coordinate aborts the save and
			// leaves the activity open.
			if(gridSet.iStaType == 3){
				gridSet.dMidLat = JNIOCommon.DecodeMixFmtLl(ViewUtil.getText(midLatEdit));
				gridSet.dMidLng = JNIOCommon.DecodeMixFmtLl(ViewUtil.getText(midLngEdit));
				if(!oFun.isValidLatLng(this, gridSet.dMidLat, gridSet.dMidLng)) 
					return;
			}
			// A negative count or length aborts with a message, while 0 is accepted.
			if(gridSet.nUnit < 0){
				oFun.showMessage(this, translate("网格段数不能小于0"));
				return;
			}
			if(gridSet.dUnitLen < 0){
				oFun.showMessage(this, translate("网格段长不能小于0"));
				return;
			}
			// default colors are stored as 0
			if((gridSet.dwClr & 0xFFFFFF) == (ErrorCodes.DEFAULT_GRID_CLR & 0xFFFFFF)) gridSet.dwClr = 0;
			// The 5-grid color is compared with DEFAULT_GRID_CLR5, the same default that colorOrDefault uses for
			// type 1. Alpha is ignored.
			if((gridSet.dwClr5 & 0xFFFFFF) == (ErrorCodes.DEFAULT_GRID_CLR5 & 0xFFFFFF)) gridSet.dwClr5 = 0;
			// The settings reach the map service only after every check has passed.
			JNIOMapSrv.SetCustomGridSet(gridSet);
			finish();
		}
		else if(v == staTypeButton){
			DialogInterface.OnClickListener listener = (dialog, which)->onStaTypePicked(dialog, which);
			oFun.showSingleChoice(SetCustomGridActivity.this, staTypeNames, translate("圆点类型"),
					Gravity.CENTER, staTypeIndex, listener, null);
		}
		else if(v == gridTypeButton){
			DialogInterface.OnClickListener listener = (dialog, which)->onGridTypePicked(dialog, which);
			oFun.showSingleChoice(SetCustomGridActivity.this, gridTypeNames, translate("网格类型"), 
					Gravity.CENTER, gridTypeIndex, listener, null);
		}
		else if(v == unitCntIcon || v == unitCntLayout){
			// The index is refreshed from the current text before opening, so the checked entry
			// matches what the box shows.
			parseInputs(false);
			DialogInterface.OnClickListener listener = (dialog, which)->onUnitCntPicked(dialog, which);
			oFun.showSingleChoice(SetCustomGridActivity.this, unitCntNames, translate("网格段数"), 
					Gravity.CENTER, unitCntIndex, listener, null);
		}
		else if(v == unitLenIcon || v == unitLenLayout){
			parseInputs(true);
			DialogInterface.OnClickListener listener = (dialog, which)->onUnitLenPicked(dialog, which);
			oFun.showSingleChoice(SetCustomGridActivity.this, unitLenNames, translate("网格段长"),
					Gravity.CENTER, unitLenIndex, listener, null);
		}
		else if(v == dwClrImageButton){
			ColorPickCallback cb = (color)->onDwClrPicked(color);
			// The picker starts from the color shown on the button, which is the default when the
			// stored color is unset.
			oFun.showColorPicker(SetCustomGridActivity.this, colorOrDefault( gridSet.dwClr, 0), cb);
		}
		else if(v == dwClr5ImageButton){
			ColorPickCallback cb = (color)->onDwClr5Picked(color);
			oFun.showColorPicker(SetCustomGridActivity.this, colorOrDefault(gridSet.dwClr5 ,1), cb);
		}
		else if(v == mixLlButton){
			// The current box text is decoded and sent as the starting point, and the answer
			// returns under request code 3.
			lat = JNIOCommon.DecodeMixFmtLl(ViewUtil.getText(midLatEdit));
			lng = JNIOCommon.DecodeMixFmtLl(ViewUtil.getText(midLngEdit));
			Bundle b = new Bundle();
			b.putBoolean("bCustomGrid", true);
			b.putDouble("lat", lat);
			b.putDouble("lng", lng);
			ViewUtil.startActivityForResult(this, GetLatLngActivity.class, 3, b);
		}
		else if (v == markButton) {
			MapObjSelActivity.startMapObjSel(this, 0);
		}
	}
	
	private void onStaTypePicked(DialogInterface dialog, int which) {
		staTypeIndex = which;
		// staType is looked up from staTypeValues, so picking index 2 stores 3 and enables the
		// center fields.
		staType = staTypeValues[staTypeIndex];
		ViewUtil.setText(staTypeButton, staTypeNames[staTypeIndex]);
		updateFieldStates();
		dialog.dismiss();
	}
	
	private void onGridTypePicked(DialogInterface dialog, int which) {
		gridTypeIndex = which;
		ViewUtil.setText(gridTypeButton, gridTypeNames[gridTypeIndex]);
		dialog.dismiss();
	}
	
	private void onUnitCntPicked(DialogInterface dialog, int which) {
		unitCntIndex = which;
		// The preset label written into the box is the text that gets parsed on save.
		ViewUtil.setText(unitCntEdit, unitCntNames[unitCntIndex]);
		dialog.dismiss();
	}
	
	private void onUnitLenPicked(DialogInterface dialog, int which) {
		unitLenIndex = which;
		ViewUtil.setText(unitLenEdit, unitLenNames[unitLenIndex]);
		dialog.dismiss();
	}
	
	private void onDwClrPicked(Object color) {
		// The picked value is stored as it comes. The default handling happens later, in
		// colorOrDefault and in the comparison made on save.
		gridSet.dwClr = (int)color;
		updateColorViews();
	}
	
	private void onDwClr5Picked(Object color) {
		gridSet.dwClr5 = (int)color;
		updateColorViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onDestroy() {
		// Clears the static selection so that a later screen does not pick up a stale one.
		if (MapObjSelActivity.lastObjIds != null) {
			MapObjSelActivity.lastObjIds = null;
		}
		super.onDestroy();
	}
}
