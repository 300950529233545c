/*
 * Edits the display options of one map shape: the attribute label mode, line color, alpha and
 * width, and fill type, color and alpha. onCreate reads the VcMapShape and group id from the
 * launching intent, derives the index fields from the shape's stored values and routes every
 * control's click to onClick. onClick opens color pickers, list dialogs or other activities, and
 * their callbacks and onActivityResult write into the shape and the index fields, then call
 * refreshPreview to repaint the previews. saveShapeAttributes checks the width, converts the
 * alphas and colors back into the shape's form and finishes with the shape under "oMapShape".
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.ActivityHelper;

//设置图形属性选项
public class SetShapeAttrActivity extends BaseActivity2 implements View.OnClickListener {
	Toolbar toolbar;
	TextView titleView,titleRightView, showAttrLabel, lineColorLabel, lineAlphaLabel, lineWidthLabel, lineWidthPixelLabel;
	TextView fillColorLabel, fillAlphaLabel, fillTypeLabel;
	Button showAttrButton, lineAlphaButton, fillAlphaButton, fillTypeButton, lineColorPickButton, fillColorPickButton;
	EditText lineWidthEdit;
	ImageButton lineColorButton, fillColorButton, fillColorButton1;
	RelativeLayout fillColorLayout,fillImageColorLayout,lineImageColorLayout;
	/**
	 * The shape under edit; it stays null when initBundleData fails, and every handler below
	 * dereferences it, so they rely on onCreate having returned past that check.
	 */
	VcMapShape shape = null;
	/**
	 * Read from "idGroup" (0 when absent), then passed to every resolveShapeColor call and to the
	 * color-check activity.
	 */
	int groupId = 0;
	/**
	 * A position in this array is stored directly as shape.iFillType, so 0 is fixed color and 4 is
	 * random color, matching the branches in refreshPreview and onClick.
	 */
	String[] fillTypeNames = { StringRes.translate("固定颜色"), StringRes.translate("渐变色"), StringRes.translate("图片图案"), StringRes.translate("CAD图案"), StringRes.translate("随机颜色"), };
	int fillTypeIndex = 0;
	/**
	 * The chosen position is written to shape.iShowFlag only in saveShapeAttributes.
	 */
	String[] showAttrNames = { StringRes.translate("不显示属性"), StringRes.translate("显示名称"), StringRes.translate("显示面积"), StringRes.translate("显示名称与面积"), StringRes.translate("显示名称面积与周长") };
	int showAttrIndex = 0;
	String[] alphaNames = BitmapUtil.alphaNameList(false).toArray(new String[0]);
	String[] colorNames = BitmapUtil.colorNameList(false).toArray(new String[0]);
	/**
	 * Parallel to colorNames; the last colorNames entry is treated as the custom color, which
	 * opens a free color picker instead of taking a preset.
	 */
	int[] presetColors = oFun.toIntArray(BitmapUtil.colorValueList(false).toArray(new Integer[0]));
	int lineColorIndex = 0, areaColorIndex = 0;
	int[] alphaValues = oFun.toIntArray(BitmapUtil.alphaValueList(false));
	int lineAlphaIndex = 0, fillAlphaIndex = 0;
	/**
	 * Last resolved line and area colors, kept so refreshPreview can pass them back into
	 * resolveShapeColor as the current value.
	 */
	int lineColor = 0,areaColor = 0;
	/**
	 * Callback of the free color picker that opens after the custom entry is chosen from the color
	 * list; the index is already custom there, so only the color changes.
	 */
	private void applyLineColor(Object o) {
		shape.dwLineClr = (int) o;
		lineColor = shape.dwLineClr;
		refreshPreview();
	}

	private void applyAreaColor(Object o) {
		shape.dwAreaClr = (int)o;
		areaColor = shape.dwAreaClr;
		refreshPreview();
	}

	/**
	 * Picked by tapping the line preview, so the index is forced to the last, custom entry of
	 * colorNames and its button label follows; otherwise the preset index would still apply to
	 * this color on save.
	 */
	private void onLineColorPicked(Object o) {
		shape.dwLineClr = (int)o;
		lineColor = shape.dwLineClr;
		lineColorIndex = colorNames.length - 1;
		ViewUtil.setText(lineColorPickButton, colorNames[lineColorIndex]);
		refreshPreview();

	}

	private void onAreaColorPicked(Object o) {
		shape.dwAreaClr = (int)o;
		areaColor = shape.dwAreaClr;
		areaColorIndex = colorNames.length - 1;
		ViewUtil.setText(fillColorPickButton, colorNames[areaColorIndex]);
		refreshPreview();
	}
	/**
	 * The dialog position becomes both the fill type and its index. Fixed color (0) hides
	 * fillColorButton and shows the layout holding the second preview; any other type does the
	 * reverse.
	 */
	private void onFillTypeSelected(DialogInterface dialog, int which) {
		shape.iFillType = which;
		fillTypeIndex = which;
		ViewUtil.setText(fillTypeButton, fillTypeNames[fillTypeIndex]);
		fillColorButton.setVisibility(fillTypeIndex == 0 ? Button.GONE : Button.VISIBLE);
		fillImageColorLayout.setVisibility(fillTypeIndex == 0 ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		refreshPreview();
		dialog.dismiss();
	}

	private void onShowAttrSelected(DialogInterface dialog, int which) {
		showAttrIndex = which;
		ViewUtil.setText(showAttrButton, showAttrNames[showAttrIndex]);
		refreshPreview();
		dialog.dismiss();
	}


	/**
	 * Only the index changes here; the alpha value reaches the shape in saveShapeAttributes.
	 */
	private void onFillAlphaSelected(DialogInterface dialog, int which) {
		fillAlphaIndex = which;
		ViewUtil.setText(fillAlphaButton, alphaNames[fillAlphaIndex]);
		refreshPreview();
		dialog.dismiss();
	}
	private void onLineAlphaSelected(DialogInterface dialog, int which) {
		lineAlphaIndex = which;
		ViewUtil.setText(lineAlphaButton, alphaNames[lineAlphaIndex]);
		refreshPreview();
		dialog.dismiss();
	}
	private void onNavigationClick(View v) {
		finish();
	}


	//返回false表示finish
	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		shape = StringUtil.castTo(bundle.getSerializable("oMapShape"), VcMapShape.class);
		groupId = bundle.getInt("idGroup");
		if (shape == null) {
			LogUtil.error(this, "InitBundleData data == null");
			return false;
		}
		return true;
	}

	void applyLabelTexts() {
		ViewUtil.setText(titleView, StringRes.translate("设置图形属性"));
		ViewUtil.setText(titleRightView, StringRes.translate("保存"));
		ViewUtil.setText(showAttrLabel, StringRes.translate("属性"));
		ViewUtil.setText(lineColorLabel, StringRes.translate("线条颜色"));
		ViewUtil.setText(lineAlphaLabel, StringRes.translate("线条透明度"));
		ViewUtil.setText(lineWidthLabel, StringRes.translate("线条宽度"));
		ViewUtil.setText(lineWidthPixelLabel, StringRes.translate("像素"));
		ViewUtil.setText(fillColorLabel, StringRes.translate("填充预览"));
		ViewUtil.setText(fillAlphaLabel, StringRes.translate("填充透明度"));
		ViewUtil.setText(fillTypeLabel, StringRes.translate("填充类型"));
	}

	/**
	 * Repaints the line swatch and the fill preview for the current fill type. The fill size is 0
	 * before layout, which is why onCreate also calls this from a global layout listener.
	 */
	void refreshPreview() {
		// Re-resolved on every call, so the line swatch follows changes to lineColorIndex without
		// lineColor being set directly.
		lineColor = oFun.resolveShapeColor(groupId,lineColorIndex,lineColor,false);
		int lColor =StringUtil.convertColor(lineColor,true);
		lineColorButton.setBackgroundColor(lColor);
		int width = fillColorButton.getWidth();
		int height = fillColorButton.getHeight();
		//固定颜色
		if (shape.iFillType == 0) {
			areaColor = oFun.resolveShapeColor(groupId,areaColorIndex,areaColor,false);
			int aColor = StringUtil.convertColor(areaColor, true);
			fillColorButton.setBackgroundColor(aColor);
			fillColorButton1.setBackgroundColor(aColor);
		}
		//随机颜色
		else if (shape.iFillType == 4) {
			ViewUtil.setVisibility(fillColorLayout, RelativeLayout.GONE);
			// Random color has no preview, so the whole fill layout is hidden and the final
			// VISIBLE step is skipped.
			return;
		}
		else {
			Bitmap bitmap = null;
			if (width > 0 && height > 0) {
				// For the pattern types the fallback color is taken from shape.dwAreaClr, not from
				// the cached areaColor.
				areaColor = oFun.resolveShapeColor(groupId, areaColorIndex, shape.dwAreaClr, false);
				byte[] b = JNIOMapSrv.MakeShapeFillPatternShowImg(width, height
						, shape.iFillType, shape.dwFillPattern, 0xff808080, shape.dwFillChgClr, areaColor, shape.fFillRotate, 0.0, shape.iFillSubType);
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			}
			// A null bitmap means the button has no size yet or decoding failed; the preview then
			// falls back to grey with the line color beside it, and the area index is recomputed
			// from the shape.
			if (bitmap != null) {
				ViewUtil.setBitmap(fillColorButton, bitmap);
			}
			else {
				fillColorButton.setBackgroundColor(0xff808080);
				fillColorButton1.setBackgroundColor(lColor);
				areaColorIndex = BitmapUtil.colorIndexOf(shape.dwAreaClr,false);
				ViewUtil.setText(fillColorPickButton, colorNames[areaColorIndex]);
			}
		}
		ViewUtil.setVisibility(fillColorLayout, RelativeLayout.VISIBLE);
	}

	/**
	 * Nothing is written to the shape until the width parses and passes the range check, so a
	 * rejected save leaves the shape and the screen unchanged.
	 */
	void saveShapeAttributes() {
		int iwidth, ia, ialpha;
		// Any exception from parsing or alpha conversion shows the enter-an-integer message and
		// keeps the activity open.
		try {
			iwidth = JNIOCommon.atoi(ViewUtil.getText(lineWidthEdit));
			ia = JNIOCommon.AlphaValueRevert(alphaValues[lineAlphaIndex], false);
			ialpha = JNIOCommon.AlphaValueRevert(alphaValues[fillAlphaIndex], false);
		} catch (Exception e) {
			LogUtil.debug(this, e.toString());
			oFun.showMessage(SetShapeAttrActivity.this, StringRes.translate("请输入一个整数"));
			return;
		}
		// The accepted width is 0 to 50 inclusive; for example 60 or -1 shows the range message
		// and returns.
		if (iwidth < 0 || iwidth> 50) {
			oFun.showMessage(SetShapeAttrActivity.this, StringRes.formatIndexed(StringRes.translate("线条宽度为%1-%2像素"), 0, 50));
			return;
		}
		shape.iShowFlag = showAttrIndex;
		shape.iLineAlpha = ia;
		shape.iLineWidth = iwidth;
		shape.iAreaAlpha = ialpha;
		// Colors are converted with false here, the reverse flag from the true used for display,
		// then combined with the chosen preset index by applyColorIndex.
		int nLineClr = StringUtil.convertColor(shape.dwLineClr,false);
		int nAreaClr = StringUtil.convertColor(shape.dwAreaClr,false);
		shape.dwAreaClr = BitmapUtil.applyColorIndex(nAreaClr, areaColorIndex, false);
		shape.dwLineClr = BitmapUtil.applyColorIndex(nLineClr, lineColorIndex, false);
		Bundle bundle = new Bundle();
		bundle.putSerializable("oMapShape", shape);
		ViewUtil.finishWithResult(this, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 0 or more means the shared helper consumed this result.
		if( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 ) {
			return;
		}
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null) {
			return;
		}
		switch (requestCode) {
			// Result of ColorGradientActivity or FillPatSelectActivity, both started with 1001;
			// the returned shape replaces the current one and its area color is mapped back to a
			// color index.
			case 1001: {
				VcMapShape newShape = StringUtil.castTo(bundle.getSerializable("oMapShape"),VcMapShape.class);
				if (newShape == null)
					return;
				shape = newShape;
				areaColorIndex = BitmapUtil.colorIndexOf(shape.dwAreaClr, false);
				refreshPreview();
			}
				break;
			// Result of the line color list started with 103; "nSelect" of -1 means nothing was
			// chosen. The last entry opens a free picker seeded with the current line color, any
			// other entry writes its preset at once.
			case 103:
			{
				int nFromSelect = bundle.getInt("nSelect", -1);
				if (nFromSelect == -1)
					return;
				int customIndex = colorNames.length - 1;
				lineColorIndex = nFromSelect;
				ViewUtil.setText(lineColorPickButton, colorNames[nFromSelect]);
				if (customIndex == nFromSelect) {
					ColorPickCallback callback = (o)->{
						applyLineColor((int)o);
					};
					oFun.showColorPicker(this, shape.dwLineClr, callback);
				} else {
					lineColor = shape.dwLineClr = presetColors[nFromSelect];
					refreshPreview();
				}
				break;
			}
			// Same as the line case but for the fill color, request 104.
			case 104:
			{
				int nFromSelect = bundle.getInt("nSelect", -1);
				if (nFromSelect == -1)
					return;
				int customIndex = colorNames.length-1;
				areaColorIndex = nFromSelect;
				ViewUtil.setText(fillColorPickButton, colorNames[nFromSelect]);
				if (customIndex == nFromSelect) {
					ColorPickCallback callback = (o)->{
						applyAreaColor((int)o);
					};
					oFun.showColorPicker(this, shape.dwAreaClr, callback);
				} else {
					areaColor = shape.dwAreaClr = presetColors[nFromSelect];
					refreshPreview();
				}

				break;
			}

		}
	}

	/**
	 * Dispatches by view identity; the request codes 103, 104 and 1001 used here must match the
	 * cases in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		if (v == titleRightView) {
			saveShapeAttributes();
		}
		else if (v == lineColorButton) {
			ColorPickCallback callback = (o)->{
				onLineColorPicked(o);
			};
			oFun.showColorPicker(this,oFun.resolveShapeColor(groupId,lineColorIndex,shape.dwLineClr,false),  callback);
		}
		else if (v == fillColorButton||v ==fillColorButton1) {
			//固定颜色
			if (shape.iFillType == 0) {
				ColorPickCallback callback = (o)->{
					onAreaColorPicked(o);
				};
				oFun.showColorPicker(this, oFun.resolveShapeColor(groupId,areaColorIndex,shape.dwAreaClr,false), callback);
			}
			//渐变色、图片图案、CAD图案
			else if (shape.iFillType == 1 ||shape.iFillType == 2||shape.iFillType ==3) {
				Bundle bundle = new Bundle();
				int res = 0;
				bundle.putSerializable("oMapShape", shape);
				if (shape.iFillType == 1) {
					// The resolved color is written into the shape so the gradient screen starts
					// from what the preview shows.
					shape.dwAreaClr = oFun.resolveShapeColor(groupId, areaColorIndex, shape.dwAreaClr, false);
					res = 1001;
					ViewUtil.startForResult(this, ColorGradientActivity.class, res, bundle);
				}else if (shape.iFillType == 2||shape.iFillType ==3) {
					// Only the CAD pattern type also sends the group id.
					if(shape.iFillType ==3)
						bundle.putInt("idGroup",groupId);
					res = 1001;
					ViewUtil.startForResult(this, FillPatSelectActivity.class, res, bundle);
				}
			}
		}
		else if(v == fillTypeButton) {
			DialogInterface.OnClickListener listener = (dialog,which) ->{
				onFillTypeSelected(dialog,which);
			};
			oFun.showListDialog(SetShapeAttrActivity .this, fillTypeNames
					,StringRes.translate("填充类型"),Gravity.CENTER,fillTypeIndex,listener,null);
		}
		else if (v == showAttrButton) {
			DialogInterface.OnClickListener listener = (dialog,which) ->{
				onShowAttrSelected(dialog,which);
			};
			oFun.showListDialog(SetShapeAttrActivity .this,
					showAttrNames,StringRes.translate("属性"),Gravity.CENTER,showAttrIndex,listener,null);
		}
		else if (v == fillAlphaButton) {
			DialogInterface.OnClickListener listener = (dialog,which) ->{
				onFillAlphaSelected(dialog,which);
			};
			oFun.showSingleChoiceDialog(SetShapeAttrActivity .this, alphaNames
					, StringRes.translate("填充透明度"), fillAlphaIndex, listener);
		} else if (v == lineAlphaButton) {
			DialogInterface.OnClickListener listener = (dialog,which) ->{
				onLineAlphaSelected(dialog,which);
			};
			oFun.showSingleChoiceDialog(SetShapeAttrActivity .this, alphaNames
					, StringRes.translate("线条透明度"), lineAlphaIndex, listener);
		} else if (v == lineColorPickButton) {
			SingleColorCheckActivity.start(this, 103
					, StringRes.translate("线条颜色")
					, lineColorIndex
					, shape.dwLineClr
					, groupId,false);
		} else if (v == fillColorPickButton) {
			SingleColorCheckActivity.start(this, 104
					, StringRes.translate("填充颜色")
					, areaColorIndex
					, shape.dwAreaClr
					, groupId,false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before setContentView, so a missing shape finishes without inflating any view.
		if(!initBundleData()) {
			finish();
			return;
		}
		setContentView(R.layout.set_shape_attr);
		fillColorLayout = (RelativeLayout)findViewById(R.id.relativeLayout_fillColor);
		lineImageColorLayout = (RelativeLayout)findViewById(R.id.relativeLayout_line_image_color);
		fillImageColorLayout = (RelativeLayout)findViewById(R.id.relativeLayout_fill_image_color);
		toolbar=findViewById(R.id.toolbar);
		titleView = findViewById(R.id.title);
		titleRightView = findViewById(R.id.title_right);
		showAttrLabel = findViewById(R.id.textView_showAttr);
		showAttrButton = findViewById(R.id.btn_showAttr);
		lineColorLabel = findViewById(R.id.textView_lineColor);
		lineColorButton = findViewById(R.id.imgbtn_lineColor);
		lineAlphaLabel = findViewById(R.id.textView_lineAlpha);
		lineAlphaButton = findViewById(R.id.btn_lineAlpha);
		lineColorPickButton = (Button) findViewById(R.id.btn_lineColor);
		lineWidthLabel = findViewById(R.id.textView_lineWidth);
		lineWidthEdit = findViewById(R.id.edit_lineWidth);
		lineWidthPixelLabel = findViewById(R.id.textView_lineWidthPixel);
		fillColorLabel = findViewById(R.id.textView_fillColor);
		fillColorButton = findViewById(R.id.imgbtn_fillColor);
		fillColorButton1 =findViewById(R.id.imgbtn_fillColor1);
		fillAlphaLabel = findViewById(R.id.textView_fillAlpha);
		fillAlphaButton = findViewById(R.id.btn_fillAlpha);
		fillColorPickButton = (Button) findViewById(R.id.btn_fillColor);
		fillTypeLabel = findViewById(R.id.textView_fillType);
		fillTypeButton = findViewById(R.id.btn_fillType);
		applyLabelTexts();
		toolbar.setNavigationOnClickListener((v)->{
			onNavigationClick(v);
		});
		titleRightView.setOnClickListener(this);
		fillTypeButton.setOnClickListener(this);
		showAttrButton.setOnClickListener(this);
		fillAlphaButton.setOnClickListener(this);
		fillColorPickButton.setOnClickListener(this);
		lineAlphaButton.setOnClickListener(this);
		lineColorPickButton.setOnClickListener(this);
		// Clamps the stored values to the last name; an iFillType of 7, for example, shows the
		// label at index 4 while the shape keeps 7.
		showAttrIndex = Math.min(shape.iShowFlag, showAttrNames.length-1);
		ViewUtil.setText(showAttrButton, showAttrNames[showAttrIndex]);
		fillTypeIndex = Math.min(shape.iFillType, fillTypeNames.length-1);
		ViewUtil.setText(fillTypeButton, fillTypeNames[fillTypeIndex]);
		lineColorButton.setOnClickListener(this);
		fillColorButton.setOnClickListener(this);
		fillColorButton1.setOnClickListener(this);
		// The shape stores alphas in the form AlphaValueRevert converts with true, so they are
		// mapped back to list indices here and converted with false on save.
		int nLIntValue = JNIOCommon.AlphaValueRevert(shape.iLineAlpha,true);
		int nIntValue = JNIOCommon.AlphaValueRevert(shape.iAreaAlpha,true);
		lineAlphaIndex = BitmapUtil.alphaIndexOf(nLIntValue);
		fillAlphaIndex = BitmapUtil.alphaIndexOf(nIntValue);
		ViewUtil.setText(fillAlphaButton, alphaNames[fillAlphaIndex]);
		ViewUtil.setText(lineWidthEdit, StringRes.format("%s", shape.iLineWidth));
		ViewUtil.setText(lineAlphaButton, alphaNames[lineAlphaIndex]);
		lineColorIndex = BitmapUtil.colorIndexOf(shape.dwLineClr, false);
		ViewUtil.setText(lineColorPickButton, colorNames[lineColorIndex]);
		areaColorIndex = BitmapUtil.colorIndexOf(shape.dwAreaClr, false);
		ViewUtil.setText(fillColorPickButton, colorNames[areaColorIndex]);
		lineColor = shape.dwLineClr;
		areaColor = shape.dwAreaClr;
		// Runs on every layout pass, so the pattern preview is drawn once fillColorButton has a
		// real size.
		fillColorButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			refreshPreview();
		});
		lineImageColorLayout.setBackgroundColor(oFun.isDarkTheme(this)?Color.WHITE:Color.BLACK);
		fillImageColorLayout.setBackgroundColor(oFun.isDarkTheme(this)?Color.WHITE:Color.BLACK);

		fillColorButton.setVisibility(shape.iFillType == 0 ? Button.GONE : Button.VISIBLE);
		fillImageColorLayout.setVisibility(shape.iFillType == 0 ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		refreshPreview();
		ActivityHelper.afterCreate(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
