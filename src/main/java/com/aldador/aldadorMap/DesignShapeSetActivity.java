/*
 * Edits the attributes of one map shape held in the static currentShape and returns it to the
 * caller. onCreate reads the launch extras, creates a default shape if none is set, fills every
 * widget from the shape and then wires click, focus and check listeners. Choice dialogs and child
 * activities update either index fields or currentShape directly, and refreshColorPreview redraws
 * the line and fill previews from both. Save (okButton) validates the name, comment, show level,
 * angles and line width, writes everything into currentShape, publishes it as
 * DesignToolbarActivity.designShape and finishes with a bundle that echoes the extras.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ActivityHelper;

public class DesignShapeSetActivity extends BaseActivity2 implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Read from the launch extras and passed back unchanged in the result bundle on Save.
	 */
	int hotKeyValue;
	/**
	 * Continuous-draw flag; initialised from the extras, shown in conDrawCheck and read back from
	 * it on Save.
	 */
	boolean conDraw = false;
	/**
	 * Angles are held here in the convention produced by JNIOCommon.OmapAngleToCad while the user
	 * edits them, and converted back with CadAngleToOmap on Save.
	 */
	double startAngle = 0;
	double endAngle = 0;
	/**
	 * Static, so the shape outlives this activity instance and is shared with any other instance;
	 * readIntentAndInitShape creates a new one only when it is null. Edits made directly on it
	 * stay in place even when the screen closes without saving.
	 */
	static VcMapShape currentShape;
	/**
	 * Indexed by showFlagIndex, which is copied straight from and to currentShape.iShowFlag, so
	 * the stored flag must lie in 0..4.
	 */
	final String[] showAttrNames = {
			StringRes.get("不显示属性"),
			StringRes.get("显示名称"),
			StringRes.get("显示面积"),
			StringRes.get("显示名称与面积"),
			StringRes.get("显示名称面积与周长"),
		};
	int showFlagIndex = 0;
	/**
	 * Indexed directly by currentShape.iFillType; index 0 is the plain-colour mode that the
	 * preview and fill button logic treat separately.
	 */
	final String[] fillTypeNames = {
			StringRes.get("固定颜色"), 
			StringRes.get("渐变色"), 
			StringRes.get("图片图案"), 
			StringRes.get("CAD图案"),
		};
	/**
	 * Overlay names for the picker; overlayIndex is zero-based into this array while the shape
	 * stores the value plus one.
	 */
	final String overlayNames[] = oFun.getOverlayNames( 13 );
	int overlayIndex = 0;
	/**
	 * One name list serves both the line and fill alpha pickers; alphaValues must stay parallel to
	 * it because both indexes select from both arrays.
	 */
	String [] fillAlphaNames = BitmapUtil.getAlphaNames(false).toArray(new String[0]);
	/**
	 * The last entry of colorNames stands for a custom colour: choosing it opens the free colour
	 * picker, and picking a free colour sets the index to it.
	 */
	String [] colorNames = BitmapUtil.getColorNames(false).toArray(new String[0]);
	int [] colorValues = oFun.toIntArray( BitmapUtil.getColorValues(false).toArray(new Integer[0]) );
	int lineColorIndex = 0;
	int areaColorIndex = 0;
	/**
	 * Converted with AlphaValueRevert(..., false) into the stored alpha on Save.
	 */
	int [] alphaValues = oFun.toIntArray( BitmapUtil.getAlphaValues(false) );
	int lineAlphaIndex = 0;
	int fillAlphaIndex = 0;
	String [] clickEventNames = {
			StringRes.get("默认"),
			StringRes.get("不响应事件"),
			StringRes.get("仅显示备注模板"),
			StringRes.get("仅显示图形信息"),
	};
	/**
	 * Copied straight from currentShape.bNoClickEvent and used as an index into clickEventNames,
	 * so the stored value is expected in 0..3.
	 */
	int clickEventIndex = 0;
	
	/**
	 * Options added in the order rectangle, ellipse, polygon; onShapeTypePicked relies on index 1
	 * being the ellipse.
	 */
	ListItem shapeTypeOptions;
	
	/**
	 * Current line and fill colour values; refreshColorPreview may replace them with the result of
	 * oFun.resolveColor.
	 */
	int lineColorValue = 0;
	int areaColorValue = 0;
	
	TextView titleLabel, nameLabel, groupLabel, overlayLabel, showLevelLabel, shapeTypeLabel, commentLabel, iconLabel;
	TextView clickEventLabel, startAngleLabel, endAngleLabel;
	TextView showAttrLabel, lineColorLabel, lineWidthLabel, lineWidthPixelLabel, fillColorLabel, fillAlphaLabel, fillTypeLabel, lineAlphaLabel;
	EditText nameEdit, commentEdit, startAngleEdit, endAngleEdit, lineWidthEdit;
	TextView groupValue;
	ImageView commentTempImage, commentHtmlImage, insertEndImage;
	Button  clickEventButton, overlayButton, showLevelButton, shapeTypeButton, fillColorPickButton, fillAlphaButton, fillTypeButton, lineColorPickButton, lineAlphaButton, showAttrButton;
	CheckBox editModeCheck, conDrawCheck, noClickEventCheck;
	LinearLayout picLayout, startAngleLayout, endAngleLayout;
	ImageButton picButton;
	
	/**
	 * groupId is updated by the group picker and used to resolve colours; tagData is only carried
	 * through to the result.
	 */
	int groupId, tagData;
	/**
	 * One of the CoordConst.SHAPE_* values; decides which angle rules Save applies.
	 */
	int shapeType = 0;
	
	RelativeLayout lineImageColorLayout, fillImageColorLayout;
	ImageButton lineColorButton, fillColorButton, fillColorButton2;
	Button okButton;
	Toolbar toolbar;

    @Override 
    protected void onCreate(Bundle savedInstanceState)  { 
        super.onCreate(savedInstanceState);
        
        // The layout is inflated only after the shape exists, because almost every later step in
        // onCreate reads currentShape.
        if ( !readIntentAndInitShape() ) { finish(); return; }
        
        setContentView(R.layout.design_shape_set);
        toolbar = findViewById(R.id.toolbar);
        titleLabel = findViewById(R.id.title);
        okButton = findViewById(R.id.btn_rOk);
        nameLabel = findViewById(R.id.textView_name);
        nameEdit = findViewById(R.id.edit_name);
        commentLabel = findViewById(R.id.textView_comment);
        commentTempImage = findViewById(R.id.img_commentTemp);
        commentHtmlImage = findViewById(R.id.img_commentHtml);
        commentEdit = findViewById(R.id.edit_comment);
        groupLabel = findViewById(R.id.textView_group);
        groupValue = findViewById(R.id.edit_group);
        iconLabel = findViewById(R.id.textView_icon);
        picLayout = findViewById(R.id.linearLayout_pic);
        picButton = findViewById(R.id.imgbtn_pic);
        overlayLabel = findViewById(R.id.textView_overlay);
        overlayButton = findViewById(R.id.btn_overlay);
        RelativeLayout showLevelLayout = findViewById(R.id.relativeLayout_showLevel);
        showLevelLabel = findViewById(R.id.textView_showLevel);
        showLevelButton = findViewById(R.id.btn_showLevel);
        LinearLayout shapeTypeLayout = findViewById(R.id.linearLayout_shapeType);
        shapeTypeLabel = findViewById(R.id.textView_shapeType);
        shapeTypeButton = findViewById(R.id.btn_shapeType);
        clickEventLabel = findViewById(R.id.textView_click_event);
        clickEventButton = findViewById(R.id.btn_click_event);
        startAngleLayout = findViewById(R.id.linearLayout_startAngle);
        startAngleLabel = findViewById(R.id.textView_startAngle);
        startAngleEdit = findViewById(R.id.edit_startAngle);
        endAngleLayout = findViewById(R.id.linearLayout_endAngle);
        endAngleLabel = findViewById(R.id.textView_endAngle);
        endAngleEdit = findViewById(R.id.edit_endAngle);
        editModeCheck = findViewById(R.id.check_editMode);
        conDrawCheck = findViewById(R.id.check_conDraw);
        noClickEventCheck = findViewById(R.id.check_noClickEvent);
        showAttrLabel = findViewById(R.id.textView_showAttr);
        showAttrButton = findViewById(R.id.btn_showAttr);
        lineImageColorLayout = findViewById(R.id.relativeLayout_line_image_color);
        lineColorLabel = findViewById(R.id.textView_lineColor);
        lineColorButton = findViewById(R.id.imgbtn_lineColor);
        lineAlphaLabel = findViewById(R.id.textView_lineAlpha);
        lineAlphaButton = findViewById(R.id.btn_lineAlpha);
        lineColorPickButton = findViewById(R.id.btn_lineColor);
        lineWidthLabel = findViewById(R.id.textView_lineWidth);
        lineWidthEdit = findViewById(R.id.edit_lineWidth);
        lineWidthPixelLabel = findViewById(R.id.textView_lineWidthPixel);
        fillImageColorLayout = findViewById(R.id.relativeLayout_fill_image_color);
        fillColorLabel = findViewById(R.id.textView_fillColor);
        fillColorButton = findViewById(R.id.imgbtn_fillColor);
        fillColorButton2 = findViewById(R.id.imgbtn_fillColor1);
        fillAlphaLabel = findViewById(R.id.textView_fillAlpha);
        fillAlphaButton = findViewById(R.id.btn_fillAlpha);
        fillColorPickButton = findViewById(R.id.btn_fillColor);
        fillTypeLabel = findViewById(R.id.textView_fillType);
        fillTypeButton = findViewById(R.id.btn_fillType);
        insertEndImage = findViewById(R.id.img_insert_end);

        // Labels and hints are set in code rather than the layout so they pass through StringRes.
        setLabelTexts();
        
        // The icon id is kept in mov3d.iEyeToView of the shape.
        showIcon(currentShape.mov3d.iEyeToView);

        toolbar.setNavigationOnClickListener(v -> {onToolbarNavigate(v);});

        okButton.setOnClickListener(this);
        commentTempImage.setOnClickListener(this);
        commentHtmlImage.setOnClickListener(this);
        fillAlphaButton.setOnClickListener(this);
        fillColorPickButton.setOnClickListener(this);
        lineAlphaButton.setOnClickListener(this);
        lineColorPickButton.setOnClickListener(this);
        groupValue.setOnClickListener(this);
        showLevelButton.setOnClickListener(this);
        shapeTypeButton.setOnClickListener(this);
        overlayButton.setOnClickListener(this);
        showAttrButton.setOnClickListener(this);
        fillTypeButton.setOnClickListener(this);
        insertEndImage.setOnClickListener(this);
        clickEventButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        
        //nameEdit
        String strName = StringUtil.fromBytes(currentShape.strName);
        // The name is edited in nameEdit. It is written back to the shape only when Save succeeds.
        ViewUtil.setText(nameEdit, strName);
        
        //commentEdit
        String strComment = StringUtil.fromBytes(currentShape.pstrComment);
        // setupCommentEdit prepares the comment field and the focus listener refreshes the HTML
        // icon when the field loses focus.
        ViewUtil.setText(commentEdit, strComment);
        oFun.setupCommentEdit(commentEdit);
        commentEdit.setOnFocusChangeListener(this);
        
        //groupId
        BitmapUtil.showGroupName(groupValue, groupId);
        
        //showLevel
        ViewUtil.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(currentShape.iShowLevel, currentShape.iShowLevelMax));
        
        //overlayIndex
        overlayIndex = JNIODef.CK_GET_OVERLAY_VALUE(currentShape.iOverlayIdx,13)-1;
        ViewUtil.setText(overlayButton, overlayNames[overlayIndex]);
        
        //clickEventIndex
        clickEventIndex = currentShape.bNoClickEvent;
        ViewUtil.setText(clickEventButton, clickEventNames[clickEventIndex]);

        OptionList shapeTypeList = new OptionList();
        shapeTypeList.add(StringRes.get("矩形"), CoordConst.SHAPE_RECT);
        shapeTypeList.add(StringRes.get("椭圆"), CoordConst.SHAPE_ELLIPSE);
        shapeTypeList.add(StringRes.get("多边形"), CoordConst.SHAPE_POLYGON);
        // The list is built in a fixed order; selectByValue then selects the entry whose value
        // equals shapeType.
        shapeTypeOptions = new ListItem(11);
        shapeTypeOptions.title = StringRes.get("图形类型");
        shapeTypeOptions.setOptions(shapeTypeList);
        shapeTypeOptions.selectByValue(shapeType, 0);
        ViewUtil.setButtonText(shapeTypeButton,shapeTypeOptions.getSelectedText());
        
		// The native conversion works on one-element arrays so it can return both converted
		// angles.
		double[] sAngle=new double[1];
		double[] eAngle=new double[1];
		sAngle[0] = currentShape.dStartAngle;
		eAngle[0] = currentShape.dEndAngle;
		JNIOCommon.OmapAngleToCad(sAngle, eAngle);
		startAngle = sAngle[0];
		endAngle = eAngle[0];
		// Values are formatted with "%f" and then passed through oFun.trimNumber for display.
		ViewUtil.setText(startAngleEdit, oFun.trimNumber(StringRes.format("%f",startAngle)));
		ViewUtil.setText(endAngleEdit, oFun.trimNumber(StringRes.format("%f",endAngle)));
		// Angle fields are shown only for ellipses; rectangles and polygons hide them.
		if( shapeType == CoordConst.SHAPE_ELLIPSE ) {
			ViewUtil.setVisibility(startAngleLayout, View.VISIBLE);
			ViewUtil.setVisibility(endAngleLayout, View.VISIBLE);
		} else {
			ViewUtil.setVisibility(startAngleLayout, View.GONE);
			ViewUtil.setVisibility(endAngleLayout, View.GONE);
		}
        
        editModeCheck.setChecked(currentShape.bEditMode != 0);
        conDrawCheck.setChecked(conDraw);

        //showFlagIndex
        showFlagIndex = currentShape.iShowFlag;
        // The fill type name is taken straight from iFillType, so the stored type must be a valid
        // index into fillTypeNames.
        ViewUtil.setText(showAttrButton, showAttrNames[showFlagIndex]);

        ViewUtil.setText(fillTypeButton, fillTypeNames[currentShape.iFillType]);
        
        lineColorButton.setOnClickListener(this);
        fillColorButton.setOnClickListener(this);
        fillColorButton2.setOnClickListener(this);
       
        // AlphaValueRevert with true turns the stored alpha into the value getAlphaIndex looks up;
        // Save applies the reverse with false.
        int lineAlpha = JNIOCommon.AlphaValueRevert(currentShape.iLineAlpha, true);
        int fillAlpha = JNIOCommon.AlphaValueRevert(currentShape.iAreaAlpha, true);
        
        lineAlphaIndex = BitmapUtil.getAlphaIndex(lineAlpha);
        fillAlphaIndex = BitmapUtil.getAlphaIndex(fillAlpha);
        
        ViewUtil.setText(fillAlphaButton, fillAlphaNames[fillAlphaIndex]);
        
        // The stored width is shown as text and parsed back with atoi on Save.
        ViewUtil.setText(lineWidthEdit, StringRes.format("%s",currentShape.iLineWidth));
        
        // The line alpha label also uses fillAlphaNames, the shared alpha list.
        ViewUtil.setText(lineAlphaButton, fillAlphaNames[lineAlphaIndex]);
        
        // Stored colours are matched to a preset index; the index decides how resolveColor and
        // applyColorIndex treat the colour later.
        lineColorIndex = BitmapUtil.getColorIndex(currentShape.dwLineClr, false);
        ViewUtil.setText(lineColorPickButton, colorNames[lineColorIndex]);
        areaColorIndex = BitmapUtil.getColorIndex(currentShape.dwAreaClr, false);
        ViewUtil.setText(fillColorPickButton, colorNames[areaColorIndex]);

        lineColorValue = currentShape.dwLineClr;
        areaColorValue = currentShape.dwAreaClr;
        
        // The pattern preview needs a measured button: before layout its width is 0 and
        // refreshColorPreview falls back to plain colours, so this listener redraws after each
        // layout pass once real sizes exist.
        fillColorButton.getViewTreeObserver().addOnGlobalLayoutListener(() ->{refreshColorPreview();});
        
        // Both lines give the same result: WHITE in night mode and BLACK otherwise.
        lineImageColorLayout.setBackgroundColor(oFun.isNightMode(this) ? Color.WHITE : Color.BLACK);
        fillImageColorLayout.setBackgroundColor(!oFun.isNightMode(this) ? Color.BLACK : Color.WHITE);
        
        // Fill type 0 shows the plain colour layout and hides the pattern button; any other type
        // does the opposite.
        fillColorButton.setVisibility(currentShape.iFillType == 0 ? View.GONE : View.VISIBLE);
        fillImageColorLayout.setVisibility(currentShape.iFillType == 0 ? View.VISIBLE : View.GONE);
        
        // For fill types other than 1, a zero dwFillChgClr is replaced with 0xFFFFFF before it is
        // passed to MakeShapeFillPatternShowImg in the preview.
        if ( currentShape.iFillType != 1 && currentShape.dwFillChgClr == 0 ) {
        	currentShape.dwFillChgClr = 0xFFFFFF;
        }

        refreshColorPreview();
        
        ActivityHelper.setup(this);
        
        BitmapUtil.updateHtmlIcon(commentHtmlImage, commentEdit);
        
        // Registered last, so setChecked during setup does not fire onCheckedChanged.
        editModeCheck.setOnCheckedChangeListener(this);
    }

	/**
	 * Writes to currentShape at once rather than on Save: dialogTag is converted to the minimum
	 * level with OBJ_MAP_LEVEL_IDX_TO_LV and whichSel is stored as the maximum; Save later checks
	 * that the pair is consistent.
	 */
	private void onShowLevelPicked(Integer dialogTag, Integer whichSel) {
		currentShape.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(dialogTag);
		currentShape.iShowLevelMax = whichSel;
		ViewUtil.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(currentShape.iShowLevel, currentShape.iShowLevelMax));
	}

	private void onOverlayPicked(DialogInterface dialogInterface, int which) {
		overlayIndex = which;
		ViewUtil.setText(overlayButton, overlayNames[overlayIndex]);
		dialogInterface.dismiss();
	}

	/**
	 * The new type is stored in the shape immediately so the preview redraws in the new mode; the
	 * visibility rules match those in onCreate, and only type 0 shows the preset colour button.
	 */
	private void onFillTypePicked(DialogInterface dialogInterface, int which) {
		currentShape.iFillType = which;
		refreshColorPreview();
		ViewUtil.setText(fillTypeButton, fillTypeNames[currentShape.iFillType]);
		fillColorButton.setVisibility(which == 0 ? View.GONE : View.VISIBLE);
		fillImageColorLayout.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
		fillColorPickButton.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
		dialogInterface.dismiss();
	}

	private void onShowAttrPicked(DialogInterface dialogInterface, int which) {
		showFlagIndex = which;
		ViewUtil.setText(showAttrButton, showAttrNames[showFlagIndex]);
		dialogInterface.dismiss();
	}

	private void onClickEventSelected(DialogInterface dialogInterface, int which) {
		clickEventIndex = which;
		ViewUtil.setText(clickEventButton, clickEventNames[clickEventIndex]);
		dialogInterface.dismiss();
	}

	/**
	 * Both alpha handlers only change an index; the alpha value reaches the shape in
	 * applyLineAndFillSettings on Save.
	 */
	private void onLineAlphaSelected(DialogInterface dialogInterface, int which) {
		lineAlphaIndex = which;
		ViewUtil.setText(lineAlphaButton, fillAlphaNames[lineAlphaIndex]);
		dialogInterface.dismiss();
	}

	private void onFillAlphaSelected(DialogInterface dialogInterface, int which) {
		fillAlphaIndex = which;
		ViewUtil.setText(fillAlphaButton, fillAlphaNames[fillAlphaIndex]);
		dialogInterface.dismiss();
	}

	private void onToolbarNavigate(View view) {
		closeActivity();
	}

	/**
	 * Index 1 is the ellipse in the option order built in onCreate, so only that choice shows the
	 * angle fields; shapeType takes the option's value, not the index.
	 */
	private void onShapeTypePicked(DialogInterface dialogInterface, int which) {
		shapeTypeOptions.selectedIndex = which;
		if (which ==1) {
			ViewUtil.setVisibility(startAngleLayout, View.VISIBLE);
			ViewUtil.setVisibility(endAngleLayout, View.VISIBLE);
		} else {
			ViewUtil.setVisibility(startAngleLayout, View.GONE);
			ViewUtil.setVisibility(endAngleLayout, View.GONE);
		}
		shapeType = shapeTypeOptions.getSelectedValue();
		ViewUtil.setText(shapeTypeButton,shapeTypeOptions.getSelectedText());
		dialogInterface.dismiss();
	}

	/**
	 * A colour from the free picker is written to the shape at once and the index moves to the
	 * last, custom, entry so later resolveColor and applyColorIndex calls keep the chosen value.
	 */
	private void onLineColorPicked(Object selectedColor) {
		lineColorValue = (int)selectedColor;
		currentShape.dwLineClr = lineColorValue;
		lineColorIndex = colorNames.length - 1;
		ViewUtil.setText(lineColorPickButton, colorNames[lineColorIndex]);
		refreshColorPreview();
	}

	private void onFillColorPicked(Object selectedColor) {
		areaColorValue = (int)selectedColor;
		currentShape.dwAreaClr = areaColorValue;
		areaColorIndex = colorNames.length - 1;
		ViewUtil.setText(fillColorPickButton, colorNames[areaColorIndex]);
		refreshColorPreview();
	}

	/**
	 * Called after a group change; the preview is re-resolved only when either colour index is 0,
	 * because resolveColor receives the group id.
	 */
	private void refreshColorsIfUnset() {
		if (lineColorIndex == 0 || areaColorIndex == 0) {
			refreshColorPreview();
		}
	}

	/**
	 * Callbacks for the free colour picker opened from onActivityResult; the colour index was
	 * already set to the last entry there, so only the value changes.
	 */
	private void setAreaColor(Object newColor) {
		areaColorValue = (int)newColor;
		currentShape.dwAreaClr = areaColorValue;
		refreshColorPreview();
	}

	private void setLineColor(Object newColor) {
		lineColorValue = (int)newColor;
		currentShape.dwLineClr = lineColorValue;
		refreshColorPreview();
	}

	/**
	 * Extras are optional: without them every field keeps its default. A new shape is created only
	 * when none is held, and in that case shapeType is forced to polygon even if the extras gave
	 * another type.
	 */
	boolean readIntentAndInitShape() {
		Bundle args = getIntent().getExtras();
		if (args != null) {
			hotKeyValue = args.getInt("iHotKeyValue");
			conDraw = args.getBoolean("bConDraw");
			groupId = args.getInt("idGroup");
			tagData = args.getInt("iTagData");
			shapeType = args.getInt("iShapeType");
		}
		if (currentShape == null) {
			currentShape = JNIOmShare.InitMapShape();
			shapeType = CoordConst.SHAPE_POLYGON;
		}
		return true;
	}

	void setLabelTexts() {
		ViewUtil.setText(titleLabel, StringRes.get("设计图形"));
		ViewUtil.setText(okButton,StringRes.get("保存"));
		ViewUtil.setText(nameLabel, StringRes.get("名称"));
		ViewUtil.setText(commentLabel, StringRes.get("备注"));
		ViewUtil.setText(groupLabel, StringRes.join("奥维对象","文件夹"));
		ViewUtil.setText(overlayLabel, StringRes.get("叠放层次"));
		ViewUtil.setText(showLevelLabel, StringRes.get("显示级别"));
		ViewUtil.setText(shapeTypeLabel, StringRes.get("图形类型"));
		ViewUtil.setText(editModeCheck,StringRes.get("可编辑状态"));
		ViewUtil.setText(conDrawCheck,StringRes.get("连续绘制"));
		ViewUtil.setText(showAttrLabel, StringRes.get("属性"));
		ViewUtil.setText(lineColorLabel, StringRes.get("线条颜色"));
		ViewUtil.setText(lineAlphaLabel, StringRes.get("线条透明度"));
		ViewUtil.setText(lineWidthLabel,StringRes.get("线条宽度"));
		ViewUtil.setText(lineWidthPixelLabel,StringRes.get("像素"));
		ViewUtil.setText(fillColorLabel,StringRes.get("填充预览"));
		ViewUtil.setText(fillAlphaLabel,StringRes.get("填充透明度"));
		ViewUtil.setText(fillTypeLabel,StringRes.get("填充类型"));
		ViewUtil.setText(noClickEventCheck,StringRes.get("不响应点击事件"));
		ViewUtil.setHint(endAngleEdit,StringRes.get("请输入"));
		ViewUtil.setHint(nameEdit,StringRes.get("请输入"));
		ViewUtil.setHint(startAngleEdit,StringRes.get("请输入"));
		ViewUtil.setHint(lineWidthEdit,StringRes.get("请输入"));
		ViewUtil.setHint(commentEdit,StringRes.get("请输入"));
		ViewUtil.setText(clickEventLabel, StringRes.get("点击事件"));
		ViewUtil.setText(startAngleLabel,StringRes.get("起始角度"));
		ViewUtil.setText(endAngleLabel,StringRes.get("终止角度"));
	}
	
	public void closeActivity() {
		finish();
	}

	/**
	 * The tag is the icon id; the label shows the localised word and the id on a second line.
	 */
	void showIcon(int tag) {
		Bitmap myBitmap = oFun.getIconBitmap(tag);
		picButton.setImageBitmap(myBitmap);
		String s = StringRes.format("%s\n(ID: %d)", StringRes.get("图标"), tag);
		ViewUtil.setText(iconLabel,s);
	}
	
	/**
	 * The line preview is always a solid colour. The fill preview is a solid colour for fill type
	 * 0; for other types native code renders a pattern image at the button's size, and when the
	 * button is not yet measured or the bytes cannot be decoded both fill buttons fall back to
	 * fixed colours.
	 */
	void refreshColorPreview() {
		// resolveColor gets the group and index as well as the raw value, and its result replaces
		// lineColorValue.
		lineColorValue = oFun.resolveColor(groupId, lineColorIndex, lineColorValue, false);
		int lineColor = StringUtil.convertColor( lineColorValue,true);
		lineColorButton.setBackgroundColor(lineColor);

		if ( currentShape.iFillType == 0 ) {
			areaColorValue = oFun.resolveColor(groupId, areaColorIndex, areaColorValue, false);
			int areaColor = StringUtil.convertColor(areaColorValue, true);
			fillColorButton.setBackgroundColor(areaColor);
			fillColorButton2.setBackgroundColor(areaColor);
		} else {
			Bitmap areaImage = null;
			int width = fillColorButton.getWidth();
			int height = fillColorButton.getHeight();
			if ( width > 0 && height > 0 ) {
				// The pattern branch starts from dwAreaClr of the shape rather than
				// areaColorValue, so the shape holds the authoritative fill colour for pattern
				// types.
				areaColorValue = oFun.resolveColor(groupId, areaColorIndex, currentShape.dwAreaClr, false);
				byte [] showImg = JNIOMapSrv.MakeShapeFillPatternShowImg(width, height, currentShape.iFillType, currentShape.dwFillPattern,-8355712,
						currentShape.dwFillChgClr, areaColorValue, 
						currentShape.fFillRotate, 0, currentShape.iFillSubType);
	        	// decodeByteArray returns null when the bytes are not a decodable image, which
	        	// leads to the fallback below.
	        	areaImage = BitmapFactory.decodeByteArray(showImg, 0, showImg.length);
			}
			if ( areaImage != null ) {
				ViewUtil.setBackgroundBitmap(fillColorButton, areaImage);
			} else {
				// In the fallback the second fill button shows the line colour, and the preset
				// index and its label are recomputed from the stored fill colour.
				fillColorButton.setBackgroundColor(0xFF808080);
				fillColorButton2.setBackgroundColor(lineColor);
		        areaColorIndex = BitmapUtil.getColorIndex(currentShape.dwAreaClr, false);
		        ViewUtil.setText(fillColorPickButton, colorNames[areaColorIndex]);
			}
		}
	}
	
	/**
	 * Parses and range-checks the line width, then writes show flag, alphas, width and colours
	 * into currentShape; returns false after a toast on bad input. Save calls it after the name,
	 * comment and angle fields are already written, so a false result leaves those earlier writes
	 * in the shape.
	 */
	boolean applyLineAndFillSettings() {
		int lineWidth = 0;
		int lineAlpha = 0;
		int fillAlpha = 0;
		try {
			String lineWidthStr = ViewUtil.getText(lineWidthEdit);
			lineWidth = JNIOCommon.atoi(lineWidthStr);
			lineAlpha = JNIOCommon.AlphaValueRevert(alphaValues[lineAlphaIndex],false);
			fillAlpha = JNIOCommon.AlphaValueRevert(alphaValues[fillAlphaIndex],false);
		} catch(Exception e) {
			LogUtil.d(this, e.toString());
			oFun.showToast(this, StringRes.get("请输入一个整数"));
			return false;
		}
		
		// Accepts 0 to 50 inclusive; for example 50 is stored while 51 or -1 shows the range toast
		// and stops Save.
		if( lineWidth < 0 || lineWidth > 50 ) {
			oFun.showToast(this, StringRes.formatIndexed(StringRes.get("线条宽度为%1-%2像素"), 0, 50));
			return false;
		}
		
    	currentShape.iShowFlag = showFlagIndex;
    	currentShape.iLineAlpha = lineAlpha;
    	currentShape.iLineWidth = lineWidth;
    	currentShape.iAreaAlpha = fillAlpha;
    	// Colours are converted with convertColor(..., false) and then passed with their preset
    	// indexes through applyColorIndex to obtain the stored values.
    	int oriLineColor = StringUtil.convertColor( currentShape.dwLineClr, false);
    	int oriAreaColor = StringUtil.convertColor( currentShape.dwAreaClr, false);
    	
    	currentShape.dwAreaClr = BitmapUtil.applyColorIndex(oriAreaColor, areaColorIndex, false);
    	currentShape.dwLineClr = BitmapUtil.applyColorIndex(oriLineColor, lineColorIndex, false);
    	return true;
	}
	
	/**
	 * The page editor returns under request code 106, where the result replaces the comment text.
	 */
	void openWebPage(String pageString) {
		Bundle myBundle = new Bundle();
		myBundle.putString(WebActivity.KEY_CONTENT, pageString);
		ViewUtil.startForResult(this,WebActivity.class, 106, myBundle);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 

		// Results that ViewUtil.handleResult handles itself return a non-negative value and are
		// not processed here.
		if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)
			return;
    	// A result without extras is ignored for every request code.
    	Bundle b = ViewUtil.getResultExtras(resultCode, data);
		if( b == null )
			return;
		
		// Group picker result; 0 means no group was chosen and leaves the current one.
		if(requestCode == 101 ) {
			int iGroupId = b.getInt("idGroupSel");
			if(iGroupId == 0)
				return;
			groupId = iGroupId;

			BitmapUtil.showGroupName(groupValue, iGroupId);
			refreshColorsIfUnset();
		} else if(requestCode==102) {
			VcMapShape pShape = StringUtil.castTo(b.getSerializable("oMapShape"), VcMapShape.class);
			if (pShape == null)
				return;
			currentShape = pShape;
        }  else if(requestCode==1001) {
        	VcMapShape pShape=StringUtil.castTo(b.getSerializable("oMapShape"),VcMapShape.class);
        	if(pShape==null)
        		return;
        	currentShape = pShape;
        	refreshColorPreview();
        } else if(requestCode==103 || requestCode==104) {
			int color=b.getInt("nSelect",-1);
			if( color == -1 )
				return;

			String[] colorNames = this.colorNames;
			int lastIndex = colorNames.length - 1;
			if ( requestCode == 103 ) {
				lineColorIndex = color;
				ViewUtil.setText(lineColorPickButton, colorNames[lineColorIndex]);
				if ( lastIndex == color) {
					oFun.showColorPicker(this,currentShape.dwLineClr, this::setLineColor);
				} else {
					currentShape.dwLineClr = colorValues[color];
					lineColorValue = colorValues[color];
					refreshColorPreview();
				}
			} else {
				areaColorIndex = color;
				ViewUtil.setText(fillColorPickButton, colorNames[areaColorIndex]);
				if ( lastIndex == color) {
					oFun.showColorPicker(this,currentShape.dwAreaClr, this::setAreaColor);
				} else {
					currentShape.dwAreaClr = colorValues[color];
					areaColorValue = colorValues[color];
					refreshColorPreview();
				}
			}
		} else if ( requestCode == 105 ) {
			String s=b.getString("sTempName");
			if(s==null)
				return;
			openWebPage(JNIOMapSrvFunc.ChangeCommentTemplateName(ViewUtil.getText(commentEdit), s));
		} else if(requestCode==106) {
			String s=b.getString(WebActivity.KEY_CONTENT);
			if(s!=null)
				ViewUtil.setText(commentEdit, s);
			BitmapUtil.updateHtmlIcon(commentHtmlImage, commentEdit);
		} else if ( requestCode == 107 ) {
			int dwIdx = b.getInt("iPicSel");
			currentShape.mov3d.iEyeToView = dwIdx;
			if ( JNIODef.IS_DB_SIGN_IMG(dwIdx) )
				JNIOMapSrv.DbLoadMapSignImg(dwIdx,true);
			showIcon(dwIdx);
		}
    }

	@Override
	public void onClick(View v) {
		// Save: each check below returns early with a message, so nothing is written to the shape
		// until all name, comment, level and angle checks pass.
		if ( v == okButton ) {
			String savedName = ViewUtil.getText(nameEdit);
			String savedComment = ViewUtil.getText(commentEdit);
			startAngle = JNIOCommon.atof(ViewUtil.getText(startAngleEdit));
			endAngle = JNIOCommon.atof(ViewUtil.getText(endAngleEdit));
			
			byte []sName=StringUtil.toBytes(savedName);
			byte []sComment=StringUtil.toBytes(savedComment);
			// toBytes returning null for either text stops Save with a generic error.
			if (sName == null || sComment == null) {
		    	oFun.showToast(this,StringRes.get("未知错误"));
				return;
			}
			// The limit is exclusive: with a limit of 64, a 64-byte name is rejected and a 63-byte
			// name is accepted; the comment check works the same way.
			if ( sName.length >= JNIODef.MAX_NAME_LEN() ) {
				BitmapUtil.showLengthAlert(this, StringRes.get("名称"), JNIODef.MAX_NAME_LEN(), sName.length);
				return;
			}
			if ( sComment.length >= JNIODef.MAX_COMMENT_LEN() ) {
				BitmapUtil.showLengthAlert(this, StringRes.get("备注"), JNIODef.MAX_COMMENT_LEN(), sComment.length);
				return;
			}
			if( !JNIOMapSrvFunc.CheckObjShowLevel(currentShape.iShowLevel, currentShape.iShowLevelMax) ) {
				oFun.showAlert(this,null,StringRes.get("最大显示级别不能小于最小显示级别"));
				return;
			}
			
		
			// Ellipse angles are checked in the edited convention. For example 0 and 360 pass as a
			// full ellipse, 30 and 31 fail because the start must be over 2 degrees below the end,
			// 10 and 400 fail because the span reaches 360, and 350 and 500 pass.
			if( shapeType == CoordConst.SHAPE_ELLIPSE ) {
				// Both angles at zero are rejected outright, before the other rules run.
				if( startAngle == 0 && endAngle == 0 ) {
					oFun.showToast(this, StringRes.get("角度不能全为0"));
					return;
				}
				
				if( (Math.abs(startAngle) > 0.000001) 
						|| (Math.abs(endAngle) > 0.000001) ) {
					// This applies whenever either angle is nonzero, so 0 and 360 pass it because
					// 0 is not greater than 358.
					if( startAngle > endAngle-2 ) {
						oFun.showAlert(this, null, StringRes.get("角度不全为0时, 起始角度必须比终点角度小2度以上"));
						return;
					}
				}
				
				if( startAngle < 0 || startAngle > 360.0) {
					oFun.showAlert(this,null,StringRes.formatIndexed(StringRes.get("起始角度范围必须在(%1 - %2)之间"),0,360));
					return;
				}
				
				if( endAngle < 0 || endAngle > 720.0) {
					oFun.showAlert(this,null,StringRes.formatIndexed(StringRes.get("终止角度范围必须在(%1 - %2)之间"),0,720));
					return;
				}
				
				// A start of 0 with an end of 360 is a full ellipse and skips the order and span
				// checks.
				if( startAngle == 0 && (endAngle == 0 || endAngle == 360.0) ) {
					// full ellipse: no start/end order checks
				} else {
					if( startAngle >= endAngle ) {
						oFun.showAlert(this,null,StringRes.get("起始角度必须小于终止角度"));
						return;
					}
					if( endAngle - startAngle >= 360.0) {
						oFun.showAlert(this,null,StringRes.get("扇形夹角必须小于360度"));
						return;
					}
				}
				
				double [] s = new double[1], e = new double[1];
				s[0] = startAngle; e[0] = endAngle;

				// Only ellipse angles are converted back to the stored convention; rectangles
				// store zero and polygons store the parsed values unchanged.
				JNIOCommon.CadAngleToOmap(s,e);
				
				startAngle = s[0];
				endAngle = e[0];
			} else if( shapeType == CoordConst.SHAPE_RECT ) {
				startAngle = endAngle = 0;
			}
			
			currentShape.dStartAngle = startAngle;
			currentShape.dEndAngle = endAngle;
			
			// The local overlayIndex hides the field; the stored value is the zero-based choice
			// plus one unless overlayButton is null.
			int overlayIndex = JNIODef.DRAW_OVERLAY_KEEP();
			if ( overlayButton != null )
				overlayIndex = this.overlayIndex + 1;
				
			currentShape.strName = sName;
			currentShape.pstrComment = sComment;
			currentShape.bEditMode = editModeCheck.isChecked() ?1:0;
			// An editable shape never stores click-event index 1; it is replaced with 0, matching
			// the reset in onCheckedChanged.
			currentShape.bNoClickEvent = editModeCheck.isChecked() && clickEventIndex==1 ? 0 : clickEventIndex;
			currentShape.iOverlayIdx = overlayIndex;
			conDraw = conDrawCheck.isChecked();
			if ( !applyLineAndFillSettings() )
				return;
			
			Bundle bundle = new Bundle();
			bundle.putInt("iHotKeyValue", hotKeyValue);
			bundle.putBoolean("bConDraw", conDraw);
			bundle.putInt("idGroup", groupId);
			bundle.putInt("iTagData", tagData);
			bundle.putInt("iShapeType", shapeType);

			// The caller receives the shape through this static field and the launch values
			// through the bundle.
			DesignToolbarActivity.designShape = currentShape;
			ViewUtil.finishWithResult(this,bundle);
		} else if ( v == commentTempImage ) {
			Bundle bundle = new Bundle();
			// The template manager returns a template name under request code 105.
			bundle.putInt("iSelectTemp", 1);
			ViewUtil.startForResult(this, CommentTempMgrActivity.class, 105, bundle);
		} else if ( v == commentHtmlImage ) {
			openWebPage( ViewUtil.getText(commentEdit) );
		} else if ( v == groupValue ) {
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			ViewUtil.startForResult(this, MapGroupSelActivity.class, 101, bundle);
		} else if ( v == showLevelButton ) {
			oFun.showLevelDialog(this, this::onShowLevelPicked, currentShape.iShowLevel, currentShape.iShowLevelMax );
		} else if ( v == shapeTypeButton ) {
			// The dialog lists the option names in the order they were added, and its preselection
			// is the current selected index.
			String []typeNames = shapeTypeOptions.optionNames.toArray(new String[0]);
			oFun.showSingleChoice(this, typeNames, shapeTypeOptions.title, shapeTypeOptions.selectedIndex, this::onShapeTypePicked);
		} else if ( v == lineColorButton ) {
			int color = currentShape.dwLineClr;
			// The picker starts from the resolved colour, not the raw stored one.
			oFun.showColorPicker(this, oFun.resolveColor(groupId, lineColorIndex, color, false), this::onLineColorPicked);
		} else if ( v == fillColorButton || v == fillColorButton2 ) {
			// Fill type 0 opens the colour picker; types 1 to 3 open an activity with the whole
			// shape, which returns a replacement shape under request 1001.
			if ( currentShape.iFillType == 0 ) {
				int color = currentShape.dwAreaClr;
				oFun.showColorPicker(this, oFun.resolveColor(groupId, areaColorIndex, color, false), this::onFillColorPicked);
			} else if ( currentShape.iFillType == 1
					|| currentShape.iFillType == 2
					|| currentShape.iFillType == 3 ) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("oMapShape", currentShape);
				
				if ( currentShape.iFillType == 1 ) {
					// For the gradient, the fill colour is resolved into the shape before the
					// activity starts.
					currentShape.dwAreaClr = oFun.resolveColor(groupId, areaColorIndex, currentShape.dwAreaClr, false);
					ViewUtil.startForResult(this, ColorGradientActivity.class, 1001, bundle);
				} else if ( currentShape.iFillType == 2 ||
						currentShape.iFillType == 3) {
					if ( currentShape.iFillType == 3 ) {
						// Type 3 also receives the group id.
						bundle.putInt("idGroup", groupId);
					}
					ViewUtil.startForResult(this, FillPatSelectActivity.class, 1001, bundle);
				}
			}
		} else if ( v == overlayButton ) {
			oFun.showSingleChoice(this, overlayNames, null, overlayIndex, this::onOverlayPicked);
		} else if ( v == fillTypeButton ) {
			oFun.showSingleChoice(this, fillTypeNames, null, currentShape.iFillType, this::onFillTypePicked);
		} else if ( v == showAttrButton ) {
			oFun.showSingleChoice(this, showAttrNames, null, showFlagIndex, this::onShowAttrPicked);
		} else if ( v == fillAlphaButton ) {
			oFun.showSingleChoice(this, fillAlphaNames, StringRes.get("填充透明度"), fillAlphaIndex, this::onFillAlphaSelected);
		} else if ( v == lineAlphaButton ) {
			oFun.showSingleChoice(this, fillAlphaNames, StringRes.get("线条透明度"), lineAlphaIndex, this::onLineAlphaSelected);
		} else if ( v == lineColorPickButton ) {
			// The preset list returns the chosen index under 103 for the line and 104 for the
			// fill.
			SingleColorCheckActivity.start(this, 103, StringRes.get("线条颜色"), lineColorIndex, currentShape.dwLineClr, groupId, false);
		} else if ( v == fillColorPickButton ) {
			SingleColorCheckActivity.start(this, 104, StringRes.get("填充颜色"), areaColorIndex, currentShape.dwAreaClr, groupId, false);
		} else if ( v == insertEndImage ) {
			oFun.showInsertEndMenu(this,nameEdit);
		} else if ( v == clickEventButton ) {
			oFun.showSingleChoiceWithGravity(this, clickEventNames, StringRes.get("点击事件"), Gravity.CENTER|Gravity.CENTER_HORIZONTAL, clickEventIndex, this::onClickEventSelected, null);
		} else if ( v == picButton || v == picLayout) {
			Bundle bundle = new Bundle();
			int tag = currentShape.mov3d.iEyeToView;
			bundle.putInt("iPicSel", tag);
			ViewUtil.startForResult(this, MapPicSelectActivity.class, 107, bundle);
		}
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
	public void onFocusChange(View v, boolean hasFocus) {
		// The HTML icon reflects the comment text and is refreshed when the comment field loses
		// focus.
		if ( v == commentEdit ) {
			if ( hasFocus == false)
				BitmapUtil.updateHtmlIcon(commentHtmlImage, commentEdit);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning edit mode on resets click-event index 1 to 0 and updates its label; turning it
		// off changes nothing.
		if (buttonView == editModeCheck) {
			if ( isChecked == false)
				return;
			if (clickEventIndex == 1) {
				clickEventIndex = 0;
				ViewUtil.setText(clickEventButton, clickEventNames[clickEventIndex]);
			}
		}
	}
}
