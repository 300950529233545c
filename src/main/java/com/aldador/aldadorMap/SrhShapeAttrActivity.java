/*
 * Edits the line and fill attributes held in the shared SrhMapSignActivity.shapeAttr record.
 * onCreate binds the views, loadAttributes copies the record into the widgets and index fields,
 * and applyAttributes checks the input, writes it back and finishes with a result. Color, opacity
 * and fill-type choices come from dialogs, a color picker or child activities, whose results
 * arrive in onActivityResult keyed by request codes 1001 to 1004. Each checkbox enables its group
 * of controls and is stored back as a 1 or 0 flag. updatePreview redraws the line swatch and the
 * fill preview from the current indices and colors; for pattern fills it needs the preview
 * button's measured size.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.ActivityHelper;

/**
 * Color choices are written into shapeAttr as soon as they are made. Width, opacity and the
 * checkbox flags are written only in applyAttributes.
 */
public class SrhShapeAttrActivity extends BaseActivity2
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	Toolbar toolbar;
	TextView titleText;
	TextView titleRightText;

	ImageButton lineColorImageButton;

	Button lineAlphaButton;
	Button lineColorButton;
	EditText editLineWidth;
	TextView lineWidthPixelText;
	TextView fillColorText;
	RelativeLayout fillColorLayout;
	RelativeLayout fillImageColorLayout;
	RelativeLayout lineImageColorLayout;
	ImageButton fillPreviewButton;
	ImageButton fillPreviewSecondButton;
	Button fillAlphaButton;
	Button fillColorButton;
	Button fillTypeButton;
	Button selectShapeButton;
	CheckBox lineColorCheck;
	CheckBox lineAlphaCheck;
	CheckBox lineWidthCheck;
	CheckBox fillAlphaCheck;
	CheckBox fillTypeCheck;

	/**
	 * The position in this array is the value stored in shapeAttr.iFillType. Type 0 is drawn as a
	 * solid swatch and types 1 to 3 open a child activity. Type 4, which has no entry here, hides
	 * the fill preview in updatePreview.
	 */
	String[] fillTypeNames = { StringRes.get("固定颜色"), StringRes.get("渐变色"),
			StringRes.get("图片图案"), StringRes.get("CAD图案"), };
	int fillTypeIndex = 0;

	/**
	 * alphaNames, colorNames and colorValues are lists from BitmapUtil that are read by the same
	 * index. The last colorNames entry counts as the custom color: choosing it opens a picker
	 * instead of taking a fixed value.
	 */
	String[] alphaNames = BitmapUtil.getAlphaNames(false).toArray(new String[0]);
	String[] colorNames = BitmapUtil.getColorNames(false).toArray(new String[0]);
	int[] colorValues = oFun
			.toIntArray(BitmapUtil.getColorValues(false).toArray(new Integer[0]));

	/**
	 * These indices point into colorNames and colorValues, and updatePreview reads them through
	 * oFun.getIndexColor.
	 */
	int lineColorIndex = 0;
	int areaColorIndex = 0;
	/**
	 * alphaValues is read with lineAlphaIndex and fillAlphaIndex, and applyAttributes converts the
	 * value with AlphaValueRevert(..., false).
	 */
	int[] alphaValues = oFun
			.toIntArray(BitmapUtil.getAlphaValues(false));
	int lineAlphaIndex = 0;
	int fillAlphaIndex = 0;
	/**
	 * These are the raw colors that updatePreview paints. Each pass reconciles them with the
	 * matching index.
	 */
	int lineColor = 0;
	int areaColor = 0;

	/**
	 * Starts from the caller's bSetSecure extra. It becomes true after attributes are copied from
	 * a selected shape and false when a list color is chosen. While it is false, applyAttributes
	 * rebuilds both stored colors from the indices, and its value goes back to the caller.
	 */
	boolean isSecure = false;

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button == lineWidthCheck) {
			ViewUtil.setEnabled(editLineWidth, isChecked);
			ViewUtil.setEnabled(lineWidthPixelText, isChecked);
		} else if (button == lineColorCheck) {
			ViewUtil.setEnabled(lineColorButton, isChecked);
			ViewUtil.setEnabled(lineImageColorLayout, isChecked);
			ViewUtil.setEnabled(lineColorImageButton, isChecked);
		} else if (button == lineAlphaCheck) {
			ViewUtil.setEnabled(lineAlphaButton, isChecked);
		} else if (button == fillTypeCheck) {
			ViewUtil.setEnabled(fillTypeButton, isChecked);
			ViewUtil.setEnabled(fillColorText, isChecked);
			ViewUtil.setEnabled(fillColorButton, isChecked);
			ViewUtil.setEnabled(fillPreviewButton, isChecked);
			ViewUtil.setEnabled(fillImageColorLayout, isChecked);
			ViewUtil.setEnabled(fillPreviewSecondButton, isChecked);
		} else if (button == fillAlphaCheck) {
			ViewUtil.setEnabled(fillAlphaButton, isChecked);
		}
	}

	/**
	 * Picker callback for the custom list entry. The index already points at the custom entry, so
	 * only the raw color and the preview change.
	 */
	private void onLineColorPicked(Object object) {
		SrhMapSignActivity.shapeAttr.dwLineClr = (int) object;
		lineColor = (int) object;
		updatePreview();
	}

	private void onAreaColorPicked(Object object) {
		SrhMapSignActivity.shapeAttr.dwAreaClr = (int) object;
		areaColor = (int) object;
		updatePreview();
	}

	/**
	 * Callback for the picker opened from the line swatch. Any picked color counts as custom, so
	 * the index moves to the last colorNames entry and the button shows that name.
	 */
	private void onLineColorChosen(Object object) {
		int iColor;
		iColor = (int) object;
		SrhMapSignActivity.shapeAttr.dwLineClr = iColor;
		lineColor = iColor;
		updatePreview();

		String[] nameList = colorNames;
		lineColorIndex = nameList.length - 1;
		ViewUtil.setText(lineColorButton, nameList[lineColorIndex]);
	}

	/**
	 * Same flow as onLineColorChosen for the fill color, except that the preview is redrawn after
	 * the button text is set.
	 */
	private void onAreaColorChosen(Object object) {
		int iColor;
		iColor = (int) object;
		SrhMapSignActivity.shapeAttr.dwAreaClr = iColor;
		areaColor = iColor;
		String[] nameList = colorNames;
		areaColorIndex = nameList.length - 1;
		ViewUtil.setText(fillColorButton, nameList[areaColorIndex]);
		updatePreview();
	}

	/**
	 * Stores the type in shapeAttr at once, because updatePreview reads iFillType rather than
	 * fillTypeIndex. Type 0 shows the solid swatch layout; any other type shows the pattern
	 * preview button.
	 */
	private void onFillTypeChosen(DialogInterface dialog, int which) {
		fillTypeIndex = which;
		SrhMapSignActivity.shapeAttr.iFillType = fillTypeIndex;
		ViewUtil.setText(fillTypeButton, fillTypeNames[fillTypeIndex]);
		fillPreviewButton.setVisibility(fillTypeIndex == 0 ? View.GONE : View.VISIBLE);
		fillImageColorLayout.setVisibility(fillTypeIndex == 0 ? View.VISIBLE : View.GONE);
		updatePreview();
		dialog.dismiss();
	}

	/**
	 * Only the index and label change here; shapeAttr.iAreaAlpha is written in applyAttributes.
	 */
	private void onFillAlphaChosen(DialogInterface dialog, int which) {
		fillAlphaIndex = which;
		ViewUtil.setText(fillAlphaButton, alphaNames[fillAlphaIndex]);
		updatePreview();
		dialog.dismiss();
	}

	/**
	 * Only the index and label change here; shapeAttr.iLineAlpha is written in applyAttributes.
	 */
	private void onLineAlphaChosen(DialogInterface dialog, int which) {
		lineAlphaIndex = which;
		ViewUtil.setText(lineAlphaButton, alphaNames[lineAlphaIndex]);
		updatePreview();
		dialog.dismiss();
	}

	// 导航
	private void onNavigateBack(View v) {
		finish(); // 点击左上角返回时关闭窗口
	}

	/**
	 * Fills every control from shapeAttr. It runs from onCreate and again after a shape is picked
	 * (request 1002), so it overwrites all index and color fields instead of merging with them.
	 */
	private void loadAttributes() {
		VcSrhShapeItemAttr mapSignAttr = SrhMapSignActivity.shapeAttr;
		final int alpha0 = mapSignAttr.iLineAlpha;
		final int alpha1 = mapSignAttr.iAreaAlpha;

		// Stored alphas are converted with AlphaValueRevert(..., true) before the index lookup,
		// the opposite direction to the false conversion used when saving.
		int lineOpacity = JNIOCommon.AlphaValueRevert(alpha0, true);
		int regionOpacity = JNIOCommon.AlphaValueRevert(alpha1, true);

		fillTypeIndex = SrhMapSignActivity.shapeAttr.iFillType;
		// A fill type outside the four named entries, such as 4 copied from a shape, leaves the
		// button text as it was.
		if (fillTypeIndex < fillTypeNames.length)
			ViewUtil.setText(fillTypeButton, fillTypeNames[fillTypeIndex]);

		lineAlphaIndex = BitmapUtil.getAlphaIndex(lineOpacity);
		fillAlphaIndex = BitmapUtil.getAlphaIndex(regionOpacity);
		ViewUtil.setText(fillAlphaButton, alphaNames[fillAlphaIndex]);

		ViewUtil.setText(editLineWidth, StringRes.format("%s", SrhMapSignActivity.shapeAttr.iLineWidth)); // 显示宽度
		ViewUtil.setText(lineAlphaButton, alphaNames[lineAlphaIndex]);

		lineColorIndex = BitmapUtil.getColorIndex(SrhMapSignActivity.shapeAttr.dwLineClr, false);
		ViewUtil.setText(lineColorButton, colorNames[lineColorIndex]);

		areaColorIndex = BitmapUtil.getColorIndex(SrhMapSignActivity.shapeAttr.dwAreaClr, false);
		ViewUtil.setText(fillColorButton, colorNames[areaColorIndex]);

		lineColor = SrhMapSignActivity.shapeAttr.dwLineClr;
		areaColor = SrhMapSignActivity.shapeAttr.dwAreaClr;
		// The pattern preview needs the button's measured size, which is zero before layout. This
		// listener reruns updatePreview after each global layout, so the image appears once a size
		// is known.
		fillPreviewButton.getViewTreeObserver().addOnGlobalLayoutListener(this::updatePreview);

		// The swatch backgrounds contrast with the theme: white in dark mode, black otherwise.
		lineImageColorLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
		fillImageColorLayout.setBackgroundColor(oFun.isDarkMode(this) ? Color.WHITE : Color.BLACK);
		final boolean bPreview = SrhMapSignActivity.shapeAttr.iFillType == 0;
		fillPreviewButton.setVisibility(bPreview ? View.GONE : View.VISIBLE);
		fillImageColorLayout.setVisibility(bPreview ? View.VISIBLE : View.GONE);

		// setChecked fires onCheckedChanged only when the state actually changes; updateVisibility
		// in onCreate covers the boxes whose state stays the same.
		lineWidthCheck.setChecked(SrhMapSignActivity.shapeAttr.bLineWidth != 0);
		lineColorCheck.setChecked(SrhMapSignActivity.shapeAttr.bLineColor != 0);
		lineAlphaCheck.setChecked(SrhMapSignActivity.shapeAttr.bLineOpacity != 0);
		fillTypeCheck.setChecked(SrhMapSignActivity.shapeAttr.bFillType != 0);
		fillAlphaCheck.setChecked(SrhMapSignActivity.shapeAttr.bFillOpacity != 0);

		updatePreview();
	}

	void setLabels() {
		ViewUtil.setText(titleText, StringRes.get("图形属性"));
		ViewUtil.setText(titleRightText, StringRes.get("确定"));
		ViewUtil.setText(lineColorCheck, StringRes.get("线条颜色"));
		ViewUtil.setText(lineAlphaCheck, StringRes.get("线条透明度"));
		ViewUtil.setText(lineWidthCheck, StringRes.get("线条宽度"));
		ViewUtil.setText(lineWidthPixelText, StringRes.get("像素"));

		ViewUtil.setText(fillColorText, StringRes.get("填充预览"));
		ViewUtil.setText(fillAlphaCheck, StringRes.get("填充透明度"));
		ViewUtil.setText(fillTypeCheck, StringRes.get("填充类型"));

		ViewUtil.setText(selectShapeButton, StringRes.get("选择图形"));

		ViewUtil.setHint(editLineWidth, StringRes.get("请输入"));
	}

	/**
	 * Passes lineColor through getIndexColor with lineColorIndex, then paints the swatch with the
	 * value from convertColor(..., true).
	 */
	void updatePreview() {
		lineColor = oFun.getIndexColor(0, lineColorIndex,
				lineColor, false);
		int color = StringUtil.convertColor(lineColor, true);
		lineColorImageButton.setBackgroundColor(color);

		// Fill type 0 paints both fill buttons with the index-resolved area color.
		if (SrhMapSignActivity.shapeAttr.iFillType == 0) {
			areaColor = oFun.getIndexColor(0, areaColorIndex,
					areaColor, false);
			color = StringUtil.convertColor(areaColor, true);
			fillPreviewButton.setBackgroundColor(color);
			fillPreviewSecondButton.setBackgroundColor(color);
		} else if (SrhMapSignActivity.shapeAttr.iFillType == 4) {
			// Type 4 has no preview. The whole fill layout is hidden, and the early return skips
			// the final line that would show it again.
			ViewUtil.setVisibility(fillColorLayout, View.GONE);
			return;
		} else {
			// Both sizes are 0 before layout. In that case no bitmap is made, and the fallback
			// below paints the button gray and reloads the color index.
			int width = fillPreviewButton.getWidth();
			int height = fillPreviewButton.getHeight();

			Bitmap bitmap = null;
			if (width > 0 && height > 0) {
				areaColor = oFun.getIndexColor(0, areaColorIndex,
						SrhMapSignActivity.shapeAttr.dwAreaClr, false);
				// The native call returns encoded image bytes sized to the button, built from the
				// fill type, pattern, gradient color, area color and subtype. decodeByteArray
				// returns null if the bytes cannot be decoded.
				byte[] data = JNIOMapSrv.MakeShapeFillPatternShowImg(width, height, SrhMapSignActivity.shapeAttr.iFillType,
						SrhMapSignActivity.shapeAttr.dwFillPattern, 0xff808080, SrhMapSignActivity.shapeAttr.dwFillChgClr, areaColor, 0, 0,
						SrhMapSignActivity.shapeAttr.iFillSubType);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}

			if (bitmap != null) {
				ViewUtil.setBitmap(fillPreviewButton, bitmap);
			} else {
				fillPreviewButton.setBackgroundColor(0xff808080);
				fillPreviewSecondButton.setBackgroundColor(color);
				// The fallback rebuilds the area color index from the stored color, so the button
				// text matches shapeAttr.
				areaColorIndex = BitmapUtil.getColorIndex(SrhMapSignActivity.shapeAttr.dwAreaClr, false);
				ViewUtil.setText(fillColorButton, colorNames[areaColorIndex]);
			}
		}
		// Reached for every type except 4, and it shows the layout again if an earlier type 4 hid
		// it.
		ViewUtil.setVisibility(fillColorLayout, View.VISIBLE);
	}

	/**
	 * Sets every group's enabled state directly from its checkbox, using the same groups as
	 * onCheckedChanged.
	 */
	void updateVisibility() {
		ViewUtil.setEnabled(editLineWidth, lineWidthCheck.isChecked());
		ViewUtil.setEnabled(lineWidthPixelText, lineWidthCheck.isChecked());
		ViewUtil.setEnabled(lineColorButton, lineColorCheck.isChecked());
		ViewUtil.setEnabled(lineImageColorLayout, lineColorCheck.isChecked());
		ViewUtil.setEnabled(lineColorImageButton, lineColorCheck.isChecked());
		ViewUtil.setEnabled(lineAlphaButton, lineAlphaCheck.isChecked());

		ViewUtil.setEnabled(fillTypeButton, fillTypeCheck.isChecked());
		ViewUtil.setEnabled(fillColorButton, fillTypeCheck.isChecked());
		ViewUtil.setEnabled(fillPreviewButton, fillTypeCheck.isChecked());
		ViewUtil.setEnabled(fillImageColorLayout, fillTypeCheck.isChecked());
		ViewUtil.setEnabled(fillPreviewSecondButton, fillTypeCheck.isChecked());
		ViewUtil.setEnabled(fillAlphaButton, fillAlphaCheck.isChecked());
	}

	/**
	 * All checks run before any write. A bad width or a parse failure leaves width and opacity
	 * unchanged in shapeAttr and keeps the screen open.
	 */
	void applyAttributes() {
		int lineWidth;
		int alpha0;
		int alpha1;
		try {
			// Any exception from parsing or from the alpha lookups is reported with the same
			// integer-entry message.
			lineWidth = JNIOCommon.atoi(ViewUtil.getText(editLineWidth));
			alpha0 = JNIOCommon.AlphaValueRevert(alphaValues[lineAlphaIndex],
					false);
			alpha1 = JNIOCommon.AlphaValueRevert(alphaValues[fillAlphaIndex],
					false);
		} catch (Exception e) {
			LogUtil.log(this, e.toString());
			oFun.showMessage(this, StringRes.get("请输入一个整数"));
			return;
		}
		// The width has to be 0 to 50 inclusive; for example, 51 or -1 shows the range message and
		// returns.
		if (!(lineWidth >= 0 && lineWidth <= 50)) {
			oFun.showMessage(this, StringRes.formatArgs(StringRes.get("线条宽度为%1-%2像素"), 0, 50));
			return;
		}

		VcSrhShapeItemAttr mapSignAttr = SrhMapSignActivity.shapeAttr;
		mapSignAttr.iLineAlpha = alpha0;
		mapSignAttr.iLineWidth = lineWidth;
		mapSignAttr.iAreaAlpha = alpha1;
		// When isSecure is false, the stored colors are converted with convertColor(..., false)
		// and replaced by getColorByIndex for the selected indices. When it is true, colors copied
		// from a shape are kept exactly.
		if (!isSecure) {
			int dwLineClr = StringUtil.convertColor(mapSignAttr.dwLineClr, false);
			int dwAreaClr = StringUtil.convertColor(mapSignAttr.dwAreaClr, false);
			SrhMapSignActivity.shapeAttr.dwAreaClr = BitmapUtil.getColorByIndex(dwAreaClr, areaColorIndex,
					false);
			SrhMapSignActivity.shapeAttr.dwLineClr = BitmapUtil.getColorByIndex(dwLineClr, lineColorIndex,
					false);
		}
		// Each checkbox is stored as 1 or 0, whether or not its field was edited.
		SrhMapSignActivity.shapeAttr.bLineWidth = lineWidthCheck.isChecked() ? 1 : 0;
		SrhMapSignActivity.shapeAttr.bLineColor = lineColorCheck.isChecked() ? 1 : 0;
		SrhMapSignActivity.shapeAttr.bLineOpacity = lineAlphaCheck.isChecked() ? 1 : 0;
		SrhMapSignActivity.shapeAttr.bFillType = fillTypeCheck.isChecked() ? 1 : 0;
		SrhMapSignActivity.shapeAttr.bFillOpacity = fillAlphaCheck.isChecked() ? 1 : 0;
		// The caller receives isSecure under bSetSecure, the same key that onCreate reads.
		Bundle bundle = new Bundle();
		bundle.putBoolean("bSetSecure", isSecure);
		ViewUtil.finishWithResult(this, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// ViewUtil.handleActivityResult gets the first chance at the result, and a return of 0 or
		// more means it used it. A missing result bundle also ends handling.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, intent) >= 0) {
			return;
		}
		Bundle data = ViewUtil.getResultBundle(resultCode, intent);
		if (data == null) {
			return;
		}
		// 1001 comes back from the gradient or pattern screen, and only a redraw follows here.
		if (requestCode == 1001) {
			updatePreview();
		} else if (requestCode == 1003 || requestCode == 1004) {
			// -1 marks an undone choice and leaves everything unchanged.
			int idxSelect = data.getInt("nSelect", -1);
			if (idxSelect == -1)
				return; // 撤销
			// A list choice makes the colors follow the indices again, so applyAttributes will
			// rebuild them on save.
			isSecure = false;

			String[] nameList = colorNames;
			// The last entry is the custom color, which opens a picker seeded with the stored
			// color; any other entry takes its fixed value from colorValues. For example, with ten
			// names, selection 9 opens the picker.
			int idxCustom = nameList.length - 1;

			if (requestCode == 1003) {
				lineColorIndex = idxSelect;
				ViewUtil.setText(lineColorButton, nameList[lineColorIndex]);
				if (idxCustom == lineColorIndex) {
					ColorPickCallback c = object -> {
						onLineColorPicked(object);
					};
					oFun.showColorPicker(this, SrhMapSignActivity.shapeAttr.dwLineClr, c);
				} else {
					SrhMapSignActivity.shapeAttr.dwLineClr = colorValues[idxSelect];
					lineColor = colorValues[idxSelect];
					updatePreview();
				}
			} else {
				areaColorIndex = idxSelect;
				ViewUtil.setText(fillColorButton, nameList[areaColorIndex]);
				if (idxCustom == areaColorIndex) {
					ColorPickCallback c = object -> {
						onAreaColorPicked(object);
					};
					oFun.showColorPicker(this, SrhMapSignActivity.shapeAttr.dwAreaClr, c);
				} else {
					SrhMapSignActivity.shapeAttr.dwAreaClr = colorValues[idxSelect];
					areaColor = colorValues[idxSelect];
					updatePreview();
				}
			}
		} else if (requestCode == 1002) {
			// Only the first selected object is used. No selection, or no shape for it, leaves the
			// form unchanged.
			if (MapObjSelActivity.lastObjIds == null || MapObjSelActivity.lastObjIds.length == 0)
				return;

			VcMapShape cvcShape = JNIOMapSrv.GetObjMapShape(MapObjSelActivity.lastObjIds[0], true, null, false);
			if (cvcShape == null)
				return;
			SrhMapSignActivity.shapeAttr.iLineWidth = cvcShape.iLineWidth;
			SrhMapSignActivity.shapeAttr.iLineAlpha = cvcShape.iLineAlpha;
			SrhMapSignActivity.shapeAttr.iAreaAlpha = cvcShape.iAreaAlpha;
			SrhMapSignActivity.shapeAttr.iFillType = cvcShape.iFillType;
			SrhMapSignActivity.shapeAttr.iFillSubType = cvcShape.iFillSubType;
			SrhMapSignActivity.shapeAttr.dwLineClr = cvcShape.dwLineClr;
			SrhMapSignActivity.shapeAttr.dwAreaClr = cvcShape.dwAreaClr;
			SrhMapSignActivity.shapeAttr.dwFillPattern = cvcShape.dwFillPattern;
			SrhMapSignActivity.shapeAttr.dwFillChgClr = cvcShape.dwFillChgClr;
			// Setting isSecure keeps the copied colors exact on save, and loadAttributes then
			// refreshes every control from the copied values.
			isSecure = true;
			loadAttributes();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleRightText) {
			applyAttributes();
		} else if (v == lineColorImageButton) {
			ColorPickCallback c = object -> {
				onLineColorChosen(object);
			};
			// The picker is seeded with the color resolved from the current line index and the
			// stored line color.
			oFun.showColorPicker(this,
					oFun.getIndexColor(0, lineColorIndex,
							SrhMapSignActivity.shapeAttr.dwLineClr, false), c);
		} else if (v == fillPreviewButton || v == fillPreviewSecondButton) {
			// 打开填充颜色
			if (SrhMapSignActivity.shapeAttr.iFillType == 0) {
				ColorPickCallback c = object -> {
					onAreaColorChosen(object);
				};
				// The seed color is derived with areaColorIndex.
				oFun
						.showColorPicker(this, oFun.getIndexColor(0, areaColorIndex,
								SrhMapSignActivity.shapeAttr.dwAreaClr, false), c);
			} else if (SrhMapSignActivity.shapeAttr.iFillType == 1 ||
					SrhMapSignActivity.shapeAttr.iFillType == 2 ||
					SrhMapSignActivity.shapeAttr.iFillType == 3) {
				// Type 1 first stores the index-resolved area color so the gradient screen starts
				// from it, and types 2 and 3 share the pattern screen. Both return as request
				// 1001, which triggers a redraw.
				Bundle bundle = new Bundle();
				if (SrhMapSignActivity.shapeAttr.iFillType == 1) {
					SrhMapSignActivity.shapeAttr.dwAreaClr = oFun.getIndexColor(0, areaColorIndex,
							SrhMapSignActivity.shapeAttr.dwAreaClr, false);
					ViewUtil.startActivityForResult(this, ColorGradientActivity.class, 1001, bundle);
				} else if (SrhMapSignActivity.shapeAttr.iFillType == 2 ||
						SrhMapSignActivity.shapeAttr.iFillType == 3) {
					ViewUtil.startActivityForResult(this, FillPatSelectActivity.class, 1001, bundle);
				}
			}
		} else if (v == fillTypeButton) {
			DialogInterface.OnClickListener c = (dialog, which) -> {
				onFillTypeChosen(dialog, which);
			};
			oFun.showSingleChoiceDialog(this, fillTypeNames, StringRes.get("填充类型"),
					Gravity.CENTER,
					fillTypeIndex, c, null);
		} else if (v == fillAlphaButton) {
			DialogInterface.OnClickListener c = (dialog, which) -> {
				onFillAlphaChosen(dialog, which);
			};
			oFun.showChoiceDialog(this, alphaNames, StringRes.get("填充透明度"),
					fillAlphaIndex, c);
		} else if (v == lineAlphaButton) {
			DialogInterface.OnClickListener c = (dialog, which) -> {
				onLineAlphaChosen(dialog, which);
			};
			oFun.showChoiceDialog(this, alphaNames, StringRes.get("线条透明度"),
					lineAlphaIndex, c);
		} else if (v == lineColorButton) {
			// Opens the list chooser with the current index and stored color. The answer arrives
			// as 1003 for the line or 1004 for the fill, with the chosen index under nSelect.
			SingleColorCheckActivity.start(this, 1003, StringRes.get("线条颜色"),
					lineColorIndex, SrhMapSignActivity.shapeAttr.dwLineClr,
					0, false);
		} else if (v == fillColorButton) {
			SingleColorCheckActivity.start(this, 1004, StringRes.get("填充颜色"),
					areaColorIndex, SrhMapSignActivity.shapeAttr.dwAreaClr, 0, false);
		} else if (v == selectShapeButton) {
			Bundle bundle = new Bundle();
			// The result arrives as 1002, and the chosen ids are read from the static
			// MapObjSelActivity.lastObjIds.
			bundle.putBoolean("bSelAnyOne", false);
			bundle.putInt("idObjType", 13);
			ViewUtil.startActivityForResult(this, MapObjSelActivity.class, 1002, bundle);
		}
	}

	@Override
	protected void onDestroy() {
		// lastObjIds is static, so it is cleared here; otherwise a later screen could read this
		// screen's selection.
		if (MapObjSelActivity.lastObjIds != null) {
			MapObjSelActivity.lastObjIds = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srh_shape_attr);

		// A missing extras bundle leaves isSecure false.
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			isSecure = data.getBoolean("bSetSecure", false);
		}

		// 赋值
		fillColorLayout = findViewById(R.id.relativeLayout_fillColor);
		lineImageColorLayout = findViewById(R.id.relativeLayout_line_image_color);
		fillImageColorLayout = findViewById(R.id.relativeLayout_fill_image_color);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleText = (TextView) findViewById(R.id.title);
		titleRightText = (TextView) findViewById(R.id.title_right);
		lineColorImageButton = (ImageButton) findViewById(R.id.imgbtn_lineColor);
		lineAlphaButton = (Button) findViewById(R.id.btn_lineAlpha);
		lineColorButton = (Button) findViewById(R.id.btn_lineColor);
		editLineWidth = (EditText) findViewById(R.id.edit_lineWidth);
		lineWidthPixelText = (TextView) findViewById(R.id.textView_lineWidthPixel);
		fillColorText = (TextView) findViewById(R.id.textView_fillColor);
		fillPreviewButton = (ImageButton) findViewById(R.id.imgbtn_fillColor);
		fillPreviewSecondButton = (ImageButton) findViewById(R.id.imgbtn_fillColor1);
		fillAlphaButton = (Button) findViewById(R.id.btn_fillAlpha);
		fillColorButton = (Button) findViewById(R.id.btn_fillColor);
		fillTypeButton = (Button) findViewById(R.id.btn_fillType);
		selectShapeButton = (Button) findViewById(R.id.btn_sel_shape);
		lineColorCheck = (CheckBox) findViewById(R.id.check_lineColor);
		lineAlphaCheck = (CheckBox) findViewById(R.id.check_lineAlpha);
		lineWidthCheck = (CheckBox) findViewById(R.id.check_lineWidth);
		fillAlphaCheck = (CheckBox) findViewById(R.id.check_fillAlpha);
		fillTypeCheck = (CheckBox) findViewById(R.id.check_fillType);

		// Labels are set before loadAttributes, which then fills the value texts of the buttons.
		setLabels();

		toolbar.setNavigationOnClickListener(v -> {
			onNavigateBack(v);
		});

		titleRightText.setOnClickListener(this);
		fillTypeButton.setOnClickListener(this);
		fillAlphaButton.setOnClickListener(this);
		fillColorButton.setOnClickListener(this);
		lineAlphaButton.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);
		selectShapeButton.setOnClickListener(this);

		// 绑定按钮事件
		lineColorImageButton.setOnClickListener(this);
		fillPreviewButton.setOnClickListener(this);
		fillPreviewSecondButton.setOnClickListener(this);

		// Listeners are attached before loadAttributes, so its setChecked calls update the enabled
		// states.
		lineWidthCheck.setOnCheckedChangeListener(this);
		lineColorCheck.setOnCheckedChangeListener(this);
		lineAlphaCheck.setOnCheckedChangeListener(this);
		fillTypeCheck.setOnCheckedChangeListener(this);
		fillAlphaCheck.setOnCheckedChangeListener(this);

		loadAttributes();
		// Covers the checkboxes whose state did not change while loading, since they fired no
		// callback.
		updateVisibility();

		ActivityHelper.setupActivity(this);
	}
}
