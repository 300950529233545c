/*
 * Edits a map track's drawing attributes (display style, line width, alpha, color and line type).
 * onCreate loads them into drawAttr, either from the native map service for the temporary track or
 * from serialized intent extras, and fills the widgets from them. Each picker writes its choice
 * back into fields such as colorIndex, alphaIndex and lineTypeOptions. The ellipse/circle,
 * distance-option and color-list screens reply through onActivityResult under request codes 101,
 * 103 and 102. Only the save branch of onClick validates the width and then calls the native
 * setter or returns the objects to the caller.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;

public class SetTrackAttrActivity extends BaseActivity2  implements View.OnClickListener {
	Toolbar toolbar;
	TextView titleText, saveText, distanceOptLabel, lineColorLabel, lineWidthLabel, alphaLabel, pixelLabel, lineTypeLabel;
	RelativeLayout imageColorLayout;
	EditText lineWidthEdit;
	Button showTypeBtn, typeAddrBtn, alphaBtn, lineColorBtn;
	ImageView showTypeImg;
	LinearLayout typeAddrLayout;
	ImageButton lineColorImgBtn, lineTypeImgBtn;

	
	/**
	 * groupId feeds oFun.getDisplayColor, and objId is used to count track points before opening
	 * the distance options. addDistStart and addDistDire are sent to that screen and refreshed
	 * from its reply.
	 */
	int groupId = 0;
	int objId = 0;
	int addDistStart = 0;
	int addDistDire = 0;
	/**
	 * When true, the alternative color and alpha lists are used, the type-address row stays
	 * hidden, and saving goes through the native setter instead of an activity result.
	 */
	boolean isTmpTrack = false;
	VcMapTrackDraw drawAttr; 
	VcMapTrackShowTypeAttr showTypeAttr;
	
	/**
	 * ARGB color last shown on lineColorImgBtn. Only updateColorPreview sets it, and save converts
	 * it back with BitmapUtil.toStoredColor.
	 */
	int lineColor;
	
	/**
	 * Name and value arrays are parallel: colorIndex indexes both colorNames and colorValues, and
	 * alphaIndex indexes both alphaNames and alphaValues. onCreate swaps in the variants built
	 * with true for the temporary track.
	 */
	String[] colorNames = BitmapUtil.getColorNames(false).toArray(new String[0]);
	int[] colorValues = oFun.toIntArray(BitmapUtil.getColorValues(false).toArray(new Integer[0]));
	int colorIndex = 0;
	
	String[] alphaNames = BitmapUtil.getAlphaNames(false).toArray(new String[0]);
	int[] alphaValues = oFun.toIntArray(BitmapUtil.getAlphaValues(false));
	int alphaIndex = 0;
	ListItem showTypeOptions, lineTypeOptions;
	/**
	 * Save writes iLineType only when this is set. An out-of-range stored line type that was reset
	 * to index 0 on display is therefore not persisted unless the user picks one.
	 */
	boolean lineTypeChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(null == bundle){
			LogUtil.warn(getClass().getSimpleName(), "onCreate bundle == null");
			finish();
			return;
		}
		
		// The do/while(false) lets the temporary-track branch break past the extras that only
		// ordinary tracks carry.
		do{
			groupId = bundle.getInt("idGroup");
			isTmpTrack = bundle.getBoolean("bSetTmpTrackInfo");
			if ( isTmpTrack){
				// In this branch showTypeAttr stays null. That is harmless because the
				// type-address row and its launches are skipped for the temporary track.
				VcMapTrack mapTrack = JNIOMapSrv.GetObjMapTrack(212, true);
				if ( null == mapTrack ){
					LogUtil.warn(getClass().getSimpleName(), "GetMapTrack(-1) == null");
					finish();
					return;
				}
				drawAttr = mapTrack.mtd;
				
				colorNames = BitmapUtil.getColorNames(true).toArray(new String[0]);
				alphaNames = BitmapUtil.getAlphaNames(true).toArray(new String[0]);
				alphaValues = oFun.toIntArray(BitmapUtil.getAlphaValues(true));
				colorValues = oFun.toIntArray(BitmapUtil.getColorValues(true).toArray(new Integer[0]));
				
				break;
			}
			
			objId = bundle.getInt("idObj");
			addDistStart = bundle.getInt("iAddDistStart");
			addDistDire = bundle.getInt("bAddDistDire");
			drawAttr = StringUtil.getSerializable(bundle, "oDrawAttr", VcMapTrackDraw.class);
			showTypeAttr = StringUtil.getSerializable(bundle, "oTypeAttr", VcMapTrackShowTypeAttr.class);
		}while( false );
		// Catches a missing or undeserializable "oDrawAttr" extra before any view is touched.
		if (null == drawAttr){
			LogUtil.warn(getClass().getSimpleName(), "Draw == null");
			finish();
			return;
		}
		setContentView(R.layout.set_track_attr);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleText = (TextView) findViewById(R.id.title);
		saveText = (TextView) findViewById(R.id.title_right);
		distanceOptLabel = (TextView) findViewById(R.id.textView_distanceOpt);
		lineColorLabel = (TextView) findViewById(R.id.textView_lineColor);
		lineWidthLabel = (TextView) findViewById(R.id.textView_lineWidth);
		lineWidthEdit = (EditText) findViewById(R.id.edit_lineWidth);
		alphaLabel = (TextView) findViewById(R.id.textView_alpha);
		alphaBtn = (Button) findViewById(R.id.btn_alpha);
		showTypeBtn = (Button) findViewById(R.id.btn_showType);
		showTypeImg = (ImageView) findViewById(R.id.img_showType);
		typeAddrLayout = (LinearLayout) findViewById(R.id.linearLayout_typeAddr);
		typeAddrBtn = (Button) findViewById(R.id.btn_typeAddr);
		lineColorImgBtn = (ImageButton) findViewById(R.id.imgbtn_lineColor);
		lineColorBtn = (Button) findViewById(R.id.btn_lineColor);
		imageColorLayout = (RelativeLayout) findViewById(R.id.relativeLayout_image_color);
		pixelLabel = (TextView) findViewById(R.id.textView_pixel);
		lineTypeLabel = (TextView) findViewById(R.id.textView_lineType);
		lineTypeImgBtn = (ImageButton) findViewById(R.id.imgbtn_lineType);
		initLabels();
		
		toolbar.setNavigationOnClickListener(v->onBackClicked(v));
		saveText.setOnClickListener(this);
		ViewUtil.setVisibility(saveText, View.VISIBLE);
		showTypeBtn.setOnClickListener(this);
		showTypeImg.setOnClickListener(this);
		typeAddrLayout.setOnClickListener(this);
		typeAddrBtn.setOnClickListener(this);
		lineTypeImgBtn.setOnClickListener(this);
		alphaBtn.setOnClickListener(this);
		lineColorBtn.setOnClickListener(this);
		
		ListItem option = new ListItem(StringRes.get("轨迹风格"));
		BitmapUtil.fillShowTypeOptions(option, false, isTmpTrack, false);
		// The style list is selected by the stored show type id rather than by position.
		option.selectById(drawAttr.iShowType, 0);
		ViewUtil.setButtonText(showTypeBtn, option.getSelectedText());
		showTypeOptions = option;
		
		ViewUtil.setText(lineWidthEdit, StringRes.format("%d", drawAttr.iLineWidth));
		lineColorImgBtn.setOnClickListener(this);
		imageColorLayout.setBackgroundColor(oFun.isLightTheme(this) ? Color.WHITE : Color.BLACK);
		// The stored alpha is converted with AlphaValueRevert(..., true) before lookup. Save
		// applies the reverse conversion with false.
		alphaIndex = BitmapUtil.getAlphaIndex(JNIOCommon.AlphaValueRevert(drawAttr.iLineAlpha,true));
		ViewUtil.setText(alphaBtn, alphaNames[alphaIndex]);
		// colorIndex must be set before updateColorPreview, because the preview reads it through
		// getDisplayColor.
		colorIndex = BitmapUtil.getColorIndex(drawAttr.dwLineClr, isTmpTrack);
		ViewUtil.setText(lineColorBtn, colorNames[colorIndex]);
		updateColorPreview(drawAttr.dwLineClr, false, lineColorImgBtn);
		
		lineTypeImgBtn.setBackgroundResource(R.drawable.sr_color_map_icon);
		int itemIndex = drawAttr.iLineType;
		ListItem lineType = oFun.createLineTypeList(this, itemIndex);
		if (null == lineType){
			finish();
			return;
		}
		
		lineTypeOptions = lineType;
		// A stored line type beyond the list falls back to the first entry. For example, iLineType
		// 7 with five items shows item 0.
		if (lineTypeOptions.items.size() <= itemIndex){
			itemIndex = 0;
			lineTypeOptions.selectedIndex = itemIndex;
		}
		
		Object value = lineTypeOptions.getSelectedValue();
		if( value instanceof Bitmap ){
			Bitmap bitmap = (Bitmap) value;
			lineTypeImgBtn.setImageBitmap(bitmap);
		}
		
		// Also copies the selected style id into drawAttr.iShowType and sets the unit label and
		// row visibility.
		updateShowTypeUi();
		ActivityHelper.init(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	void initLabels() {
		ViewUtil.setText(titleText, StringRes.get("设置轨迹属性"));
		ViewUtil.setText(saveText, StringRes.get("保存"));
		ViewUtil.setText(distanceOptLabel, StringRes.get("轨迹风格"));
		ViewUtil.setText(lineColorLabel, StringRes.get("线条颜色"));
		ViewUtil.setText(lineWidthLabel, StringRes.get("线条宽度"));
		ViewUtil.setText(alphaLabel, StringRes.get("线条透明度"));
		ViewUtil.setText(pixelLabel, StringRes.get("像素"));
		ViewUtil.setText(lineTypeLabel, StringRes.get("线型"));
		ViewUtil.setHint(lineWidthEdit, StringRes.get("请输入"));
	}
	
	/**
	 * With bDwARGB false, the display color is converted by StringUtil.convertColor before use;
	 * every caller here passes false. lineColor is updated only when the target is
	 * lineColorImgBtn, so other buttons get a preview without changing what is saved.
	 */
	public void updateColorPreview(int dwColor, boolean bDwARGB, ImageButton imageButton){
		int finalColor = oFun.getDisplayColor(groupId, colorIndex, dwColor, isTmpTrack);
		if(!bDwARGB){
			finalColor = StringUtil.convertColor(finalColor,true);
		}
		if( imageButton == lineColorImgBtn ){
			lineColor = finalColor;
		}
		if (imageButton != null) {
			imageButton.setBackgroundColor(finalColor);
		}
	}

	/**
	 * Recomputes everything that depends on the selected style, so it runs both at startup and
	 * after each style choice.
	 */
	void updateShowTypeUi(){
		drawAttr.iShowType = (int) showTypeOptions.getSelectedId();

		String pixelName = StringRes.get("像素");
		// Centimeter-based styles change the unit label, matching the wider width limit enforced
		// on save.
		if( JNIODef.IS_MAP_TRACK_TYPE_CM(drawAttr.iShowType))
		{
			pixelName = StringRes.get("厘米");
		}
		ViewUtil.setText(pixelLabel, pixelName);
		
		boolean isDistDist = false;
		// The type-address row appears only for ordinary tracks whose style is ellipse, circle or
		// distance-distance, the three styles handled by the typeAddr click.
		do{
			if(isTmpTrack)
				break;
			if( IDefine.MAP_TRACK_SHOW_TYPE_ELLIPSE == drawAttr.iShowType
					|| IDefine.MAP_TRACK_SHOW_TYPE_CIRCLE == drawAttr.iShowType )
			{
				isDistDist = true;
				break;
			}

			isDistDist = IDefine.MAP_TRACK_SHOW_TYPE_DIST_DIST == drawAttr.iShowType;
		}while( false );

		ViewUtil.setVisibility(typeAddrLayout, isDistDist ? View.VISIBLE : View.GONE );

		// Style NONE disables the width controls, but save still validates the width field.
		boolean enabled = drawAttr.iShowType != IDefine.MAP_TRACK_SHOW_TYPE_NONE;
		ViewUtil.setEnabled(lineWidthLabel, enabled);
		ViewUtil.setEnabled(lineWidthEdit, enabled);
		ViewUtil.setEnabled(pixelLabel, enabled);

	}

	/**
	 * Reached after the last ("custom") entry was chosen in the color list, so colorIndex is
	 * already set by onActivityResult.
	 */
	private void applyColorFromPicker(Object v) {
		drawAttr.dwLineClr = (Integer)v;
		this.updateColorPreview(drawAttr.dwLineClr, false, this.lineColorImgBtn);
	}

	/**
	 * A color picked from the preview button forces colorIndex to the last entry, so the button
	 * text and the stored-color conversion treat it as custom.
	 */
	private void applyColorFromButton(Object v) {
		drawAttr.dwLineClr = (Integer)v;
		colorIndex = colorNames.length - 1;
		updateColorPreview(drawAttr.dwLineClr, false, lineColorImgBtn);
		ViewUtil.setText(lineColorBtn, colorNames[colorIndex]);
	}

	/**
	 * Selection is by position; updateShowTypeUi then turns that into the style id.
	 */
	private void onShowTypeSelected(DialogInterface dialog , int which ){
		showTypeOptions.selectedIndex = which;
		ViewUtil.setButtonText(showTypeBtn, showTypeOptions.getSelectedText());
		updateShowTypeUi();
		dialog.dismiss();
	}

	private void onLineTypeSelected(int selected) {
		lineTypeOptions.selectedIndex = selected;
		Object imageRes = lineTypeOptions.getSelectedValue();
		if(imageRes instanceof Bitmap ){
			Bitmap bitmap = (Bitmap) imageRes;
			lineTypeImgBtn.setImageBitmap(bitmap);
		}
		// Marks the line type so save writes lineTypeOptions.selectedIndex into iLineType.
		lineTypeChanged = true;
	}

	private void onAlphaSelected(DialogInterface dialog, int which) {
		// For the temporary track, an entry past index 1 whose value exceeds 90 raises an alert
		// and leaves the dialog open with alphaIndex unchanged. For example, choosing index 3 with
		// value 95 is refused, while index 1 is accepted whatever its value.
		if( isTmpTrack && alphaValues[which] > 90 && which > 1 ){
			oFun.showAlert(this, null, StringRes.formatIndexed(StringRes.get("线条透明度范围必须在(%1 - %2)之间"), 0, 90) );
		} else {
			alphaIndex = which;
			ViewUtil.setText(alphaBtn, alphaNames[which]);
			dialog.dismiss();
		}
	}

	private void onBackClicked(View v){
		finish(); 
	}

	@Override
	public void onClick(View v) {
		if (v == saveText) {
			// Re-reads the style from the list so the saved value matches the button text.
			drawAttr.iShowType = (int) showTypeOptions.getSelectedId();
			if( lineTypeChanged )
			{
				drawAttr.iLineType = lineTypeOptions.selectedIndex;
			}
			drawAttr.dwLineClr = BitmapUtil.toStoredColor(lineColor, colorIndex, isTmpTrack);
			
			try {
				// A non-numeric width throws inside atoi and lands in the catch, which shows the
				// integer prompt. Color, style and line type have already been written to drawAttr
				// at that point.
				drawAttr.iLineWidth = JNIOCommon.atoi(ViewUtil.getText(lineWidthEdit));
				drawAttr.iLineAlpha = JNIOCommon.AlphaValueRevert(alphaValues[alphaIndex], false);
				
				String sWidthTips = StringRes.get("线条宽度为%1-%2像素");
				int iMaxWidth = 30;
				if( JNIODef.IS_MAP_TRACK_TYPE_CM(drawAttr.iShowType))
				{
					sWidthTips = StringRes.get("线条宽度为%1-%2厘米");
					iMaxWidth = 10000;
				}
				// Allowed widths are 1–30 pixels, or 1–10000 for centimeter styles. For example,
				// 40 on a pixel style shows the tip and keeps the screen open.
				if( drawAttr.iLineWidth < 1 || drawAttr.iLineWidth > iMaxWidth ){
					oFun.showTip(this,  StringRes.formatIndexed(sWidthTips, 1, iMaxWidth));
					return;
				}
				
			} catch( Exception e ){
				LogUtil.debug(this, e.toString());
				oFun.showTip(this, StringRes.get("请输入一个整数"));
				return;
			}

			// The temporary track is written directly to the native configuration and closes
			// without a result.
			if ( isTmpTrack )
			{
				JNIOMapSrv.DbCfgCkSetTmpTrackAttr(drawAttr.iShowType, drawAttr.iLineWidth, drawAttr.iLineAlpha, drawAttr.dwLineClr, drawAttr.iLineType, true);
				finish();
				return;
			}
			
			// Returns both objects under the same keys onCreate reads, so the caller can pass them
			// straight back in.
			Bundle bundle = new Bundle();
			bundle.putSerializable("oDrawAttr", drawAttr);
			bundle.putSerializable("oTypeAttr", showTypeAttr);
			ViewUtil.finishWithResult(this, bundle);
		} else if (v == lineColorImgBtn) {
			ColorPickCallback onColorChanged = (v2) -> applyColorFromButton(v2);
			// The picker opens on the color currently displayed, not on the raw stored value.
			int nColor = oFun.getDisplayColor(groupId, colorIndex, drawAttr.dwLineClr, isTmpTrack);
			oFun.showColorPicker(this, nColor, onColorChanged);
		} else if (v == showTypeBtn || v == showTypeImg) {
			String[] items = showTypeOptions.itemNames.toArray(new String[0]);
			DialogInterface.OnClickListener listener = (d,w)->onShowTypeSelected(d, w);
			oFun.showSingleChoice(this, items, showTypeOptions.title, showTypeOptions.selectedIndex, listener);
		} else if (v == lineTypeImgBtn) {
			IntCallback onLineTypeSelected = (i)->onLineTypeSelected(i);
			LineTypePicker.show(this, lineTypeOptions, onLineTypeSelected);
		} else if (v == typeAddrLayout || v == typeAddrBtn) {
			if( isTmpTrack ){
				
			} else if( drawAttr.iShowType == IDefine.MAP_TRACK_SHOW_TYPE_ELLIPSE 
					|| drawAttr.iShowType == IDefine.MAP_TRACK_SHOW_TYPE_CIRCLE ){
				
				// The current showTypeAttr is sent along, and the reply comes back under request
				// code 101.
				boolean bIsCircle = drawAttr.iShowType == IDefine.MAP_TRACK_SHOW_TYPE_CIRCLE ;
				Bundle bundle = new Bundle();
				bundle.putBoolean("bCircle", bIsCircle);
				bundle.putSerializable("oTypeAttr", showTypeAttr);
				ViewUtil.startForResult(this, MapTrackEllipseActivity.class, 101, bundle);	
				
			} else if( drawAttr.iShowType == IDefine.MAP_TRACK_SHOW_TYPE_DIST_DIST ){
				int iNmtp = JNIOMapSrv.GetObjMapTrackPointCnt(objId);
				// A negative point count is reported as an unknown error and nothing is launched.
				if( 0 > iNmtp ){
					oFun.showTip(this, StringRes.get("未知错误"));
					return;
				}
				
				Bundle bundle = new Bundle();
				bundle.putInt("iAddDistStart", addDistStart);
				bundle.putInt("bAddDistDire", addDistDire);
				bundle.putInt("iNmtp", iNmtp);
				ViewUtil.startForResult(this, WeightDistOptActivity.class, 103, bundle);	
			} else {
				
			}
		} else if (v == alphaBtn) {
			String[] items = alphaNames;
			DialogInterface.OnClickListener onAlphaSelected = (d, w)->onAlphaSelected(d, w);
			oFun.showSingleChoice(this, items, StringRes.get("线条透明度"), alphaIndex, onAlphaSelected);
		} else if (v == lineColorBtn) {
			// The chosen index returns as "nSelect" under request code 102.
			SingleColorCheckActivity.start(this, 102, StringRes.get("线条颜色"), colorIndex, drawAttr.dwLineClr, groupId, isTmpTrack);	
		}
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whenever ViewUtil.handleActivityResult returns zero or more, this method stops before
		// looking at the request codes below.
		if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 ){
			return;
		}
		
		do{
			Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
			if( null == bundle)
				 break;
			if( 101 == requestCode ){
				VcMapTrackShowTypeAttr oTypeAttr = 
						StringUtil.getSerializable(bundle, "oTypeAttr", VcMapTrackShowTypeAttr.class);
				boolean bCircle = bundle.getBoolean("bCircle");
				// The reply is accepted only when it carries both circle and ellipse attributes.
				// Only the part matching bCircle is copied, and its flag is set; otherwise an
				// error tip is shown.
				if( oTypeAttr != null && null != oTypeAttr.circleAttr && null != oTypeAttr.ellipseAttr ){
					if( bCircle )
					{
						showTypeAttr.circleAttr = oTypeAttr.circleAttr;
						showTypeAttr.bCircle = true;
					} else {
						showTypeAttr.ellipseAttr = oTypeAttr.ellipseAttr;
						showTypeAttr.bEllipse = true;
					}
					
					break;
				}
				oFun.showTip(this, StringRes.get("未知错误"));
			} else if( 103 == requestCode ){
				addDistStart = bundle.getInt("iAddDistStart");
				addDistDire = bundle.getInt("bAddDistDire");
				// Stored in both the fields and drawAttr, so reopening the options and saving both
				// see the new values.
				drawAttr.iAddDistStart = addDistStart;
				drawAttr.bAddDistDire = addDistDire;
				
			} else if( 102 == requestCode ){
				int nSelect = bundle.getInt("nSelect", -1);
				// -1 is the default when no selection came back, so the color stays as it was.
				if (nSelect == -1)
					break;
				
				int nDefaultColor = colorNames.length - 1;
				
				// 更新index, 并设置文本内容
				this.colorIndex = nSelect;
				ViewUtil.setText(this.lineColorBtn, colorNames[colorIndex]);
				
				// The last entry means "custom" and opens a free picker. Any other index takes its
				// value from colorValues; for example, with eight names, nSelect 7 opens the
				// picker and nSelect 2 stores colorValues[2].
				if (this.colorIndex == nDefaultColor) {
					ColorPickCallback onColorChanged = (v)->applyColorFromPicker(v);
					oFun.showColorPicker(SetTrackAttrActivity.this, this.drawAttr.dwLineClr, onColorChanged);
				} else {
					this.updateColorPreview(this.drawAttr.dwLineClr = colorValues[colorIndex], false, this.lineColorImgBtn);
				}
			}
		}while( false );
	}

}
