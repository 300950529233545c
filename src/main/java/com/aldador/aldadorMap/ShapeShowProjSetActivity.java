/*
 * Lets the user create or edit one shape display scheme (name, line color, alpha and width, fill
 * type, color and alpha) and hands the edited object back to the caller. onCreate must run
 * loadBundleData before inflating the layout, then fills every control from shapeShowProj. The
 * index fields and the two preview colors are the shared state that refreshPreview draws from.
 * Clicks go through onClick to choice dialogs, a color picker, or child activities whose answers
 * come back in onActivityResult and are merged into shapeShowProj before the preview is redrawn.
 * saveProj validates the input, writes the indexes back into the scheme and finishes with a result
 * bundle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringRes;

public class ShapeShowProjSetActivity extends BaseActivity2 implements View.OnClickListener {

	RelativeLayout fillColorLayout;//填充区
	RelativeLayout lineImageLayout;
	RelativeLayout fillImageLayout;
	Toolbar toolbar;
	TextView titleView;
	TextView saveLabel;
	TextView projNameLabel;
	EditText projNameEdit;

	TextView lineColorLabel;
	ImageButton	lineColorImage;
	TextView lineAlphaLabel;
	Button lineAlphaButton;
	Button lineColorButton;
	TextView lineWidthLabel;
	EditText lineWidthEdit;
	TextView lineWidthPixelLabel;

	TextView fillColorLabel;
	ImageButton	fillColorImage;
	ImageButton	fillColorImage2;
	TextView fillAlphaLabel;
	Button  fillAlphaButton;
	Button  fillColorButton;
	TextView fillTypeLabel;
	Button fillTypeButton;
	
	/**
	 * The scheme being edited. loadBundleData replaces it with the caller's object when one is
	 * passed, and saveProj returns it whole.
	 */
	VcShapeShowProj shapeShowProj = new VcShapeShowProj();
	/**
	 * Existing schemes, used only by saveProj to reject a duplicate name when adding.
	 */
	VcShapeShowProj[] shapeShowProjList = null;
	int groupId = 0;
	boolean isAdd = false;//false 为修改
	
	// 填充类型: 0 固定颜色, 1 渐变色, 2 图片图案, 3 CAD图案
	String fillTypeNames[] = {StringRes.get("固定颜色"),StringRes.get("渐变色"),StringRes.get("图片图案"),StringRes.get("CAD图案")};
	/**
	 * Mirrors shapeShowProj.iFillType and is the position of its label in fillTypeNames; a type of
	 * 4 has no label there.
	 */
	int fillTypeIndex = 0;
	/**
	 * alphaNames and alphaValues are read at the same index: the dialogs pick a name position, and
	 * saveProj converts alphaValues at that position into the stored alpha.
	 */
	String alphaNames[] = BitmapUtil.getAlphaNameList(false).toArray(new String[0]);
	/**
	 * The last entry is treated as the custom color slot: picking it opens the free color picker
	 * instead of taking a value from colorValues.
	 */
	String colorNames[] = BitmapUtil.getColorNameList(false).toArray(new String[0]);
	int [] colorValues = oFun.toIntArray(BitmapUtil.getColorValueList(false).toArray(new Integer[0]));
	/**
	 * Positions into colorNames and colorValues; saveProj passes them to
	 * BitmapUtil.applyColorIndex when writing the stored colors.
	 */
	int lineColorIndex = 0;
	int fillColorIndex = 0;
	int alphaValues[] = oFun.toIntArray(BitmapUtil.getAlphaValues(false));
	int lineAlphaIndex = 0;
	int fillAlphaIndex = 0;
	/**
	 * Colors shown in the previews, kept apart from shapeShowProj so refreshPreview can resolve
	 * them through oFun.getGroupColor with the chosen index.
	 */
	int lineColor = 0;//预览颜色
	int fillColor = 0;
	
	/**
	 * Reads the caller's extras. It returns false only when there are none, which makes onCreate
	 * finish before any view exists.
	 */
	boolean loadBundleData(){
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		VcShapeShowProj tempProj = StringUtil.castTo(bundle.getSerializable("oShapeShowProj"),VcShapeShowProj.class);//方案操作
		shapeShowProjList = StringUtil.castTo(OvSerializableArray.gettSerializableArray(bundle, "oShapeShowProjList"),VcShapeShowProj[].class);//项目方案
		groupId = bundle.getInt("idGroup");
		this.isAdd = bundle.getBoolean("bAdd", false);		//是否新增，false 表示修改
		
		// Start from native defaults so a new scheme has every field set; a scheme passed by the
		// caller replaces this object entirely.
		JNIOmShare.InitShapeShowProj(shapeShowProj);
		if (tempProj != null) {
			shapeShowProj = tempProj;
		} else {
			// Only a fresh, non-gradient default with a zero change color is altered here; a
			// passed-in scheme keeps its own value.
			if (shapeShowProj.iFillType != 1
				&& shapeShowProj.dwFillChgClr == 0) {
				//非渐变色时使用白色
				shapeShowProj.dwFillChgClr = 0xFFFFFF;
			}
		}

		if (shapeShowProjList != null) {
			int count = shapeShowProjList.length;
		}
		return true;
	}
	
	void setLabels(){
		ViewUtil.setText(titleView, StringRes.get("图形显示方案设置"));
		ViewUtil.setText(saveLabel, StringRes.get("保存"));
		ViewUtil.setText(projNameLabel, StringRes.get("方案名称"));
		ViewUtil.setText(lineColorLabel, StringRes.get("线条颜色"));
		ViewUtil.setText(lineAlphaLabel, StringRes.get("线条透明度"));
		ViewUtil.setText(lineWidthLabel, StringRes.get("线条宽度"));
		ViewUtil.setText(lineWidthPixelLabel, StringRes.get("像素"));
		ViewUtil.setText(fillColorLabel, StringRes.get("填充预览"));
		ViewUtil.setText(fillAlphaLabel, StringRes.get("填充透明度"));
		ViewUtil.setText(fillTypeLabel, StringRes.get("填充类型"));
	}
	
	/**
	 * Redraws both previews from the current indexes and colors. It is called after every choice,
	 * from onCreate, and on every global layout of fillColorImage, so it must cope with views that
	 * have no size yet.
	 */
	void refreshPreview(){
		lineColor = oFun.getGroupColor(groupId, lineColorIndex, lineColor, false);
		int iColorLine = StringUtil.convertColor(lineColor, true);
		lineColorImage.setBackgroundColor(iColorLine);

		// Type 0 (solid) paints the chosen color on both fill buttons. Type 4 hides the whole fill
		// area and returns before the final VISIBLE step. Every other type renders a pattern
		// image.
		if (shapeShowProj.iFillType == 0) {
			fillColor = oFun.getGroupColor(groupId, fillColorIndex, fillColor, false);
			int iColor = StringUtil.convertColor(fillColor, true);
			fillColorImage.setBackgroundColor(iColor);
			fillColorImage2.setBackgroundColor(iColor);
		} else if (shapeShowProj.iFillType == 4){
			ViewUtil.setVisibility(fillColorLayout, View.GONE);
			return;
		} else {
			Bitmap bitmap = null;
			int iReqW = fillColorImage.getWidth();//得到预期宽高
			int iReqH = fillColorImage.getHeight();
			// Before the first layout the width and height are 0, so no image is made and the
			// fallback below runs; the layout listener calls this method again once sizes exist.
			if (iReqW > 0 && iReqH > 0 ) {

				int dwColor = 0;
				// The fill color is resolved from dwAreaClr here rather than from fillColor, and
				// the result also overwrites fillColor.
				dwColor = fillColor = oFun.getGroupColor(groupId, fillColorIndex, shapeShowProj.dwAreaClr, false);
				byte[] bNewImage = null;
				// The native renderer returns encoded image bytes sized to the button, which
				// BitmapFactory decodes. The same fixed color argument is reused by the fallback
				// below.
				bNewImage = JNIOMapSrv.MakeShapeFillPatternShowImg(iReqW, iReqH, shapeShowProj.iFillType, shapeShowProj.dwFillPattern,
				-8355712, shapeShowProj.dwFillChgClr, dwColor, shapeShowProj.fFillRotate, 0,shapeShowProj.iFillSubType);
				bitmap = BitmapFactory.decodeByteArray(bNewImage, 0, bNewImage.length);
			}
			if (bitmap != null) {
				ViewUtil.setBackgroundBitmap(fillColorImage, bitmap);
			} else {
				// The fallback also resets fillColorIndex and its button label from the stored
				// area color, overwriting any index chosen on this screen.
				fillColorImage.setBackgroundColor(-8355712);
				fillColorImage2.setBackgroundColor(iColorLine);
				fillColorIndex = BitmapUtil.getColorIndex(shapeShowProj.dwAreaClr,false);
				ViewUtil.setText(fillColorButton, colorNames[fillColorIndex]);
			}
		}
		ViewUtil.setVisibility(fillColorLayout, View.VISIBLE);
	}
	
	/**
	 * Validates the form and, only if every check passes, writes it into shapeShowProj and
	 * finishes with it. Any failed check shows a message and leaves the screen open.
	 */
	void saveProj(){
		int iLineWidth;
		int lineAlphaValue;
		int fillAlphaValue;
		// Any exception from parsing the width or converting the two alpha values ends the save
		// with the integer prompt.
		try {
			iLineWidth = JNIOCommon.atoi(ViewUtil.getText(lineWidthEdit));
			lineAlphaValue =  JNIOCommon.AlphaValueRevert(alphaValues[lineAlphaIndex],false);
			fillAlphaValue =  JNIOCommon.AlphaValueRevert(alphaValues[fillAlphaIndex],false);
		} catch (Exception e) {
			LogUtil.debug(this, e.toString());
			oFun.showMessage(this, StringRes.get("请输入一个整数"));
			return;
		}
		// Accepts 0 to 50 inclusive: a width of 50 saves, and 51 or -1 is rejected.
		if (!(iLineWidth >= 0 && iLineWidth <= 50)) {
			oFun.showMessage(this, StringRes.formatIndexed(StringRes.get("线条宽度为%1-%2像素"), 0, 50));
			return;
		}
		// Only a new scheme takes its name from the edit box. When editing, the box is read-only
		// and the stored name is kept.
		if(isAdd){//新增方案
			String projName = ViewUtil.getText(projNameEdit);
			byte[] abName = StringUtil.toBytes(projName);
			// A name whose encoded bytes start with 0 also counts as empty.
			if(projName.isEmpty() || abName[0] == 0) {
				oFun.showMessage(this, StringRes.get("方案名称不能为空"));
				return;
			} else if (JNIOMapSrvFunc.FindShapeShowProjByName(shapeShowProjList, abName)>=0) {
				oFun.showMessage(this, StringRes.get("已存在相同名称的方案"));
				return;
			}
			shapeShowProj.strName = StringUtil.toBytes(ViewUtil.getText(projNameEdit));
		}
		shapeShowProj.iLineAlpha = lineAlphaValue;
		shapeShowProj.iLineWidth = iLineWidth;
		shapeShowProj.iAreaAlpha = fillAlphaValue;
		// Both stored colors are converted and then combined with the chosen index by
		// BitmapUtil.applyColorIndex, so the saved value follows the selection made on this
		// screen.
		int iLineColor = StringUtil.convertColor(shapeShowProj.dwLineClr, false);
		int iFillColor = StringUtil.convertColor(shapeShowProj.dwAreaClr, false);
		shapeShowProj.dwAreaClr = BitmapUtil.applyColorIndex(iFillColor, fillColorIndex, false);
		shapeShowProj.dwLineClr = BitmapUtil.applyColorIndex(iLineColor, lineColorIndex, false);

		// The result uses the same oShapeShowProj and bAdd keys that loadBundleData reads.
		Bundle savedData = new Bundle();
		savedData.putSerializable("oShapeShowProj", shapeShowProj);
		savedData.putBoolean("bAdd",this.isAdd);
		ViewUtil.finishWithResult(this, savedData);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results that ViewUtil handles itself (a non-negative return) stop here, and a null
		// result bundle is ignored.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle savedInstanceState = ViewUtil.getResultBundle(resultCode, data);
		if (savedInstanceState == null)return;

		switch (requestCode) {
		// 103 carries the line color and 104 the fill color chosen in SingleColorCheckActivity; an
		// nSelect of -1 means nothing was picked.
		case 103:
		case 104: {
			int nSelect = savedInstanceState.getInt("nSelect",-1);
			if (nSelect == -1) return;

			// Choosing the last name opens the free color picker, whose callback stores the picked
			// color and redraws. Any other choice copies the preset value from colorValues at
			// once.
			int nCustColorIndex = colorNames.length - 1;
			boolean isReq = (nCustColorIndex == nSelect);
			if (requestCode == 103) {
				lineColorIndex = nSelect;
				ViewUtil.setText(lineColorButton, colorNames[nSelect]);
				if (isReq) {
					ColorPickCallback callback = (o) -> {
						VcShapeShowProj proj = this.shapeShowProj;
						Integer val = (Integer) o;
						proj.dwLineClr = val;
						lineColor = val;
						refreshPreview();
					};
					oFun.showColorPicker(this, this.shapeShowProj.dwLineClr, callback);
				} else {
					shapeShowProj.dwLineClr = colorValues[nSelect];
					lineColor = shapeShowProj.dwLineClr;
					refreshPreview();
				}
			} else {
				fillColorIndex = nSelect;
				ViewUtil.setText(fillColorButton, colorNames[nSelect]);
				if (isReq) {
					ColorPickCallback callback = (o) -> {
						VcShapeShowProj proj = this.shapeShowProj;
						Integer val = (Integer) o;
						proj.dwAreaClr = val;
						fillColor = val;
						refreshPreview();
					};
					oFun.showColorPicker(this, this.shapeShowProj.dwAreaClr, callback);
				} else {
					shapeShowProj.dwAreaClr = colorValues[nSelect];
					fillColor = shapeShowProj.dwAreaClr;
					refreshPreview();
				}
			}
			break;
		}
		// 1001 returns the fill settings edited in ColorGradientActivity or FillPatSelectActivity
		// as a VcMapShape; the fill type itself is not copied back.
		case 1001:
			VcMapShape shape = StringUtil.castTo(savedInstanceState.getSerializable("oMapShape"),VcMapShape.class);
			if (shape == null) return;
			VcShapeShowProj proj = shapeShowProj;
			proj.iFillSubType = shape.iFillSubType;
			proj.dwAreaClr = shape.dwAreaClr;
			proj.dwFillChgClr = shape.dwFillChgClr;
			proj.fFillRotate = (float) shape.fFillRotate;
			proj.dwFillPattern = shape.dwFillPattern;
			// Offset and scale are taken only for non-gradient results, because onClick does not
			// send them to the gradient screen.
			if (shape.iFillType != 1) {
				proj.fFillOffsetX = (float) shape.fFillOffsetX;
				proj.fFillOffsetY = (float) shape.fFillOffsetY;
				proj.fFillScale = (float) shape.fFillScale;
			}
			refreshPreview();
			break;
		}
	}

	/**
	 * Handles a color picked by tapping the line preview. It stores the color and moves the
	 * selection to the custom slot, the last colorNames entry, so that the button label and
	 * saveProj's index match.
	 */
	private void applyLineColor(Object o) {
		VcShapeShowProj proj = this.shapeShowProj;
		Integer val = (Integer) o;
		proj.dwLineClr = val;
		lineColor = val;
		lineColorIndex = colorNames.length - 1;
		ViewUtil.setText(lineColorButton, colorNames[lineColorIndex]);
		refreshPreview();
	}

	/**
	 * Does for the fill color what applyLineColor does for the line color, reached by tapping a
	 * solid fill preview.
	 */
	private void applyFillColor(Object o) {
		VcShapeShowProj proj = this.shapeShowProj;
		Integer val = (Integer) o;
		proj.dwAreaClr = val;
		fillColor = val;
		fillColorIndex = colorNames.length - 1;
		ViewUtil.setText(fillColorButton, colorNames[fillColorIndex]);
		refreshPreview();
	}

	/**
	 * The chosen position becomes the fill type directly, so the dialog order must match the type
	 * numbers. Solid fill hides fillColorImage and shows fillImageLayout; every other type does
	 * the reverse.
	 */
	private void onFillTypeSelected(DialogInterface di, int i) {
		VcShapeShowProj proj = this.shapeShowProj;
		fillTypeIndex = i;
		proj.iFillType = i;
		ViewUtil.setText(fillTypeButton, fillTypeNames[i]);
		fillColorImage.setVisibility((fillTypeIndex == 0) ? View.GONE : View.VISIBLE);
		fillImageLayout.setVisibility((fillTypeIndex == 0) ? View.VISIBLE : View.GONE);
		refreshPreview();
		di.dismiss();
	}

	/**
	 * Alpha choices change only the index and the label; saveProj converts the value when saving.
	 */
	private void onFillAlphaSelected(DialogInterface di, int index) {
		fillAlphaIndex = index;
		ViewUtil.setText(fillAlphaButton, alphaNames[index]);
		refreshPreview();
		di.dismiss();
	}

	private void onLineAlphaSelected(DialogInterface di, int index) {
		lineAlphaIndex = index;
		ViewUtil.setText(lineAlphaButton, alphaNames[index]);
		refreshPreview();
		di.dismiss();
	}

	/**
	 * The toolbar navigation button closes the screen without going through saveProj.
	 */
	private void onNavigationClick(View v) {
		finish();
	}

	/**
	 * Dispatches each bound view. The color buttons go to SingleColorCheckActivity with request
	 * codes 103 and 104, and fill pattern editing goes to child activities with 1001;
	 * onActivityResult answers all of them.
	 */
	@Override
	public void onClick(View v) {
		if(v==saveLabel) {
			saveProj();
		} else if (v == lineColorImage) {
			ColorPickCallback callback = (o) -> applyLineColor(o);
			oFun.showColorPicker(this, oFun.getGroupColor(groupId, lineColorIndex, shapeShowProj.dwLineClr, false), callback);
		} else if (v == fillColorImage || v == fillColorImage2) {
			// Solid fill picks a color directly. A gradient (1) goes to ColorGradientActivity, and
			// image or CAD patterns (2, 3) go to FillPatSelectActivity, each with a VcMapShape
			// copy of the fill fields. Type 4 does nothing.
			if (shapeShowProj.iFillType == 0) {
				ColorPickCallback callback = (o) -> applyFillColor(o);
				oFun.showColorPicker(this, oFun.getGroupColor(groupId, fillColorIndex, shapeShowProj.dwAreaClr, false), callback);
			} else if (shapeShowProj.iFillType == 1
				|| shapeShowProj.iFillType == 2
				|| shapeShowProj.iFillType == 3){
				Bundle bundle = new Bundle();
				VcMapShape tempShape = new VcMapShape();
				if (shapeShowProj.iFillType == 1) {
					tempShape.iFillType = shapeShowProj.iFillType;
					tempShape.iFillSubType = shapeShowProj.iFillSubType;
					tempShape.dwAreaClr = shapeShowProj.dwAreaClr;
					tempShape.dwFillChgClr = shapeShowProj.dwFillChgClr;
					tempShape.dwFillPattern = shapeShowProj.dwFillPattern;
					tempShape.fFillRotate = shapeShowProj.fFillRotate;
					bundle.putSerializable("oMapShape", tempShape);
					ViewUtil.startForResult(this, ColorGradientActivity.class, 1001, bundle);
				} else if (shapeShowProj.iFillType == 2
					|| shapeShowProj.iFillType == 3){
					tempShape.iFillType = shapeShowProj.iFillType;
					tempShape.iFillSubType = shapeShowProj.iFillSubType;
					tempShape.dwAreaClr = shapeShowProj.dwAreaClr;
					tempShape.dwFillChgClr = shapeShowProj.dwFillChgClr;

					tempShape.fFillOffsetX = shapeShowProj.fFillOffsetX;
					tempShape.fFillOffsetY = shapeShowProj.fFillOffsetY;
					tempShape.fFillRotate = shapeShowProj.fFillRotate;
					tempShape.fFillScale = shapeShowProj.fFillScale;
					tempShape.dwFillPattern = shapeShowProj.dwFillPattern;
					bundle.putSerializable("oMapShape", tempShape);
					bundle.putInt("idGroup", groupId);
					ViewUtil.startForResult(this, FillPatSelectActivity.class, 1001, bundle);
				}
			}
		} else if (v == fillTypeButton) {
			DialogInterface.OnClickListener listener = (di, i) -> onFillTypeSelected(di, i);
			oFun.showSingleChoiceDialog(this, fillTypeNames,
					StringRes.get("填充类型"), Gravity.CENTER, fillTypeIndex, listener, null);
		} else if (v == fillAlphaButton) {
			DialogInterface.OnClickListener listener = (di, i) -> onFillAlphaSelected(di, i);
			oFun.showSimpleChoiceDialog(this, alphaNames,StringRes.get("填充透明度"), fillAlphaIndex, listener);
		} else if (v == lineAlphaButton) {
			DialogInterface.OnClickListener listener = (di, i) -> onLineAlphaSelected(di, i);
			oFun.showSimpleChoiceDialog(this, alphaNames,StringRes.get("线条透明度"), lineAlphaIndex, listener);
		} else if (v == lineColorButton) {
			SingleColorCheckActivity.start(this,
					103, StringRes.get("线条颜色"),
					lineColorIndex, shapeShowProj.dwLineClr, groupId, false);
		} else if (v == fillColorButton) {
			SingleColorCheckActivity.start(this,
					104, StringRes.get("填充颜色"),
					fillColorIndex, shapeShowProj.dwAreaClr, groupId, false);
		}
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

		// The extras must be read before the layout is built; without them the activity closes at
		// once.
		if (!loadBundleData()) {
			this.finish();
			return;
		}
		setContentView(R.layout.shape_show_proj_set);
		fillColorLayout = findViewById(R.id.relativeLayout_fillColor);
		lineImageLayout = findViewById(R.id.relativeLayout_line_image_color);
		fillImageLayout = findViewById(R.id.relativeLayout_fill_image_color);

		toolbar = findViewById(R.id.toolbar);
		titleView = findViewById(R.id.title);
		saveLabel = findViewById(R.id.title_right);
		projNameLabel = findViewById(R.id.textView_proj_name);
		projNameEdit = findViewById(R.id.edit_proj_name);
		lineColorLabel = findViewById(R.id.textView_lineColor);
		lineColorImage = findViewById(R.id.imgbtn_lineColor);
		lineAlphaLabel = findViewById(R.id.textView_lineAlpha);
		lineAlphaButton = findViewById(R.id.btn_lineAlpha);
		lineColorButton = findViewById(R.id.btn_lineColor);
		lineWidthLabel = findViewById(R.id.textView_lineWidth);
		lineWidthEdit = findViewById(R.id.edit_lineWidth);
		lineWidthPixelLabel = findViewById(R.id.textView_lineWidthPixel);
		fillColorLabel = findViewById(R.id.textView_fillColor);
		fillColorImage = findViewById(R.id.imgbtn_fillColor);
		fillColorImage2 = findViewById(R.id.imgbtn_fillColor1);
		fillAlphaLabel = findViewById(R.id.textView_fillAlpha);
		fillAlphaButton = findViewById(R.id.btn_fillAlpha);
		fillColorButton = findViewById(R.id.btn_fillColor);
		fillTypeLabel =  findViewById(R.id.textView_fillType);
		fillTypeButton = findViewById(R.id.btn_fillType);
		
		setLabels();
		toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));
		saveLabel.setOnClickListener(this);
		fillTypeButton.setOnClickListener(this);
		fillAlphaButton.setOnClickListener(this);
		fillColorButton.setOnClickListener(this);
		lineAlphaButton.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);

		// A stored type beyond the named list, such as 4, leaves the button label unset.
		fillTypeIndex = shapeShowProj.iFillType;
		if (fillTypeIndex < fillTypeNames.length) {
			ViewUtil.setText(fillTypeButton, fillTypeNames[fillTypeIndex]);
		}
		lineColorImage.setOnClickListener(this);
		fillColorImage.setOnClickListener(this);
		fillColorImage2.setOnClickListener(this);
		// Stored alphas are converted with the opposite flag from the one saveProj uses, then
		// mapped to list positions for the buttons.
		int iLineAlpha = (JNIOCommon.AlphaValueRevert(shapeShowProj.iLineAlpha,true));
		int iAreaAlpha = (JNIOCommon.AlphaValueRevert(shapeShowProj.iAreaAlpha,true));	
		lineAlphaIndex = BitmapUtil.getAlphaIndex(iLineAlpha);
		fillAlphaIndex = BitmapUtil.getAlphaIndex(iAreaAlpha);
		ViewUtil.setText(fillAlphaButton, alphaNames[fillAlphaIndex]);
		ViewUtil.setText(lineWidthEdit, StringRes.format("%s", shapeShowProj.iLineWidth));
		ViewUtil.setText(lineAlphaButton, alphaNames[lineAlphaIndex]);
		// The color indexes are found from the stored colors, so a color with no preset match gets
		// whatever index BitmapUtil.getColorIndex returns for it.
		lineColorIndex = BitmapUtil.getColorIndex(shapeShowProj.dwLineClr,false);
		ViewUtil.setText(lineColorButton, colorNames[lineColorIndex]);
		fillColorIndex = BitmapUtil.getColorIndex(shapeShowProj.dwAreaClr,false);
		ViewUtil.setText(fillColorButton, colorNames[fillColorIndex]);
		
		lineColor = shapeShowProj.dwLineClr;
		fillColor = shapeShowProj.dwAreaClr;	
		// refreshPreview reruns after each layout pass, which is what gives the pattern preview a
		// real width and height.
		fillColorImage.getViewTreeObserver().addOnGlobalLayoutListener(this::refreshPreview);
		// The preview backgrounds contrast with the theme: white in night mode, black otherwise.
		lineImageLayout.setBackgroundColor(oFun.isNightMode(this) ? 0xFFFFFFFF : 0xFF000000);
		fillImageLayout.setBackgroundColor(!oFun.isNightMode(this) ? 0xFF000000 : 0xFFFFFFFF);
		fillColorImage.setVisibility(shapeShowProj.iFillType == 0 ? View.GONE:View.VISIBLE);
		fillImageLayout.setVisibility(shapeShowProj.iFillType == 0 ? View.VISIBLE:View.GONE);
		refreshPreview();
		// Only a new scheme may be named; an existing scheme's name stays fixed.
		if(!isAdd){
			ViewUtil.setReadOnly(projNameEdit, true);
		}
		ViewUtil.setText(projNameEdit, StringUtil.fromBytes(shapeShowProj.strName));

		// The shared activity setup is applied last, after all views are bound.
		ActivityHelper.setupActivity(this);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
