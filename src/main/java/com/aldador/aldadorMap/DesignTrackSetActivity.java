/*
 * Provides the settings screen for a map track, showing the name, comment, folder, icon, display
 * levels, click event and line style. It writes them back into the shared static currentTrack when
 * Save is pressed. onCreate reads the intent extras, binds every widget and loads the track's
 * values into them. Button clicks open pickers or child activities, whose results come back
 * through onActivityResult under the request codes declared below. Save checks lengths, show
 * levels and line width, copies the widgets into currentTrack and hands it to
 * DesignToolbarActivity.pendingTrack. It then finishes with the hot key, continuous-draw flag,
 * group and tag data in the result bundle.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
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

import com.aldador.aldadorLib.AppState;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.IntPairCallback;
import com.aldador.aldadorLib.ObjectCallback;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.StrUtil;

public class DesignTrackSetActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes for the child activities; onActivityResult matches each result against these
	 * to decide which widget to update.
	 */
	public final int groupRequestCode = 202;
	public final int drawRequestCode = 1001;
	public final int colorRequestCode = 102;
	public final int templateRequestCode = 104;
	public final int commentRequestCode = 105;
	public final int picRequestCode = 106;
	/**
	 * Passed to CK_GET_OVERLAY_VALUE when converting the stored overlay value into an index into
	 * overlayNames.
	 */
	final int overlayCount = 8;
	/**
	 * Static so it is shared with the rest of the program; when tagData is nonzero,
	 * readIntentExtras leaves it holding whatever track it already held.
	 */
	static VcMapTrack currentTrack;
	/**
	 * Zero makes readIntentExtras create a fresh track; the value is returned unchanged in the
	 * result bundle.
	 */
	int tagData = 0;
	/**
	 * Set from the "bQline" extra; when true, the style is locked, the editable and close boxes
	 * are hidden, and the style is forced again on save.
	 */
	boolean isLine = false;
	StatusBarToolbar toolbar;
	TextView titleLabel;
	Button saveButton;
	TextView nameLabel;
	EditText nameEdit;
	TextView commentLabel;
	ImageView nameIcon;
	ImageView tempIcon;
	ImageView commentClearIcon;
	EditText commentEdit;
	TextView groupTextView;
	TextView folderLabel;
	TextView iconLabel;
	LinearLayout iconLayout;
	RelativeLayout iconContainer;
	ImageButton iconButton;
	TextView showLevelLabel;
	Button showLevelButton;
	int groupId = 0;
	TextView trackTypeLabel;
	Button trackTypeButton;
	SettingItem trackTypeSelector = new SettingItem();
	TextView overlayLabel;
	Button overlayButton;
	TextView eventLabel;
	CheckBox editableCheck;
	CheckBox showNameCheck;
	CheckBox closeCheck;
	CheckBox continuousCheck;
	EditText widthEdit;
	Button styleButton;
	Button alphaButton;
	ImageButton colorButton;
	Button colorNameButton;
	RelativeLayout rootLayout;
	ImageButton patternButton;
	TextView lineTypeLabel; // 线型
	TextView unitLabel;
	TextView alphaLabel;
	TextView widthLabel;
	TextView colorLabel;
	TextView styleLabel;
	final String[] overlayNames = oFun.getOverlayNames(8);
	/**
	 * Zero-based index into overlayNames, while the track stores it one-based: a stored value that
	 * maps to 3 shows index 2, and Save writes 2 + 1 = 3.
	 */
	int overlayIndex = 0;
	String[] alphaNames = BitmapCache.getAlphaNames(false).toArray(new String[0]);
	String[] colorNames = BitmapCache.getColorNames(false).toArray(new String[0]);
	int[] colorValues = oFun.toIntArray(BitmapCache.getColorValues(false).toArray(
			new Integer[0]));
	/**
	 * Index into colorNames and colorValues; the last index stands for a custom colour picked by
	 * hand rather than one from colorValues.
	 */
	int colorIndex = 0;
	int[] alphaValues = oFun
			.toIntArray(BitmapCache.getAlphaValues(false));
	int alphaIndex = 0;
	/**
	 * After onCreate this is the same object as currentTrack.mtd, so edits here change the track's
	 * draw attributes directly.
	 */
	VcMapTrackDraw drawAttr;
	SettingItem styleSelector;
	SettingItem patternSelector;
	int hotKey = 0;
	VcMapTrackAdvAttr advAttr;
	boolean continuous = false;
	/**
	 * Set only when the user picks from the pattern dialog, so Save overwrites iLineType only
	 * after an explicit choice.
	 */
	boolean styleChanged = false;
	/**
	 * Display colour last painted on colorButton by applyColorToButton; Save turns it back into
	 * the stored line colour.
	 */
	int drawColor; // 当前轨迹颜色
	Button clickEventButton; // 点击事件
	String[] eventNames = { StrUtil.translate("默认"), StrUtil.translate("不响应事件"),
			StrUtil.translate("仅显示备注模板"), StrUtil.translate("仅显示轨迹信息") };
	/**
	 * Index into eventNames and the value stored in bClickEvent; index 1 cannot stay selected
	 * while the editable box is checked.
	 */
	int eventIndex = 0; // 点击事件

	/**
	 * Repaints the colour swatch after a group change, because the displayed colour is resolved
	 * through groupId; only index 0 is repainted, while other choices keep their own colour.
	 */
	private void refreshDefaultColor() {
		if (colorIndex == 0) {
			applyColorToButton(drawAttr.dwLineClr, false, colorButton);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means the shared pre-handler already consumed the result.
		if (ViewUtil.preHandleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle extras = ViewUtil.getResultExtras(resultCode, data);
		if (extras == null) {
			return;
		}
		if (requestCode == drawRequestCode) {
			// Result of the drawing screen: its draw attributes replace the track's; a missing
			// object only shows an error.
			VcMapTrackDraw oDrawAttr = StringUtil.getBundleObject(extras,
					"oDrawAttr", VcMapTrackDraw.class);
			if (oDrawAttr == null) {
				oFun.showMessage(this, StrUtil.translate("未知错误"));
				return;
			}
			currentTrack.mtd = oDrawAttr;
		} else if (requestCode == groupRequestCode) {
			int idGroupSel = extras.getInt("idGroupSel");
			// Zero means no group was chosen, so the current group and swatch stay unchanged.
			if (idGroupSel != 0) {
				groupId = idGroupSel;
				BitmapCache.showGroupName(groupTextView, groupId);
				refreshDefaultColor();
			}
		} else if (requestCode == colorRequestCode) {
			int nSelect = extras.getInt("nSelect", -1);
			if (nSelect == -1) {
				return;
			}
			// Choosing the last entry opens a free colour picker seeded with the current line
			// colour; with 10 colour names, nSelect 9 opens the picker and nSelect 3 takes
			// colorValues[3].
			int colorLastIndex = colorNames.length - 1;
			colorIndex = nSelect;
			ViewUtil.setText(colorNameButton, colorNames[nSelect]);
			if (colorLastIndex == nSelect) {
				int colorValue = drawAttr.dwLineClr;
				ObjectCallback colorListener = (id) -> {
					drawAttr.dwLineClr = (Integer) id;
					applyColorToButton(drawAttr.dwLineClr, false, colorButton);
				};
				oFun.showColorPicker(this, colorValue, colorListener);

			} else {
				drawAttr.dwLineClr = colorValues[nSelect];
				applyColorToButton(drawAttr.dwLineClr, false, colorButton);
			}
		} else if (requestCode == templateRequestCode) {
			String sTempName = extras.getString("sTempName");
			if (sTempName == null)
				return;
			String origin = ViewUtil.getText(commentEdit);
			// Merges the chosen template into the current comment text, then opens the web editor
			// on the result, whose answer returns under commentRequestCode.
			sTempName = JNIOMapSrvFunc.ChangeCommentTemplateName(origin,
					sTempName);
			openWebEditor(sTempName);
		} else if (requestCode == commentRequestCode) {
			String sComment = extras.getString(WebActivity.CONTENT_KEY);
			if (sComment != null) {
				ViewUtil.setText(commentEdit, sComment);
			}
			// Runs even when no text came back, so the icon always reflects the comment box's
			// current contents.
			BitmapCache.updateCommentIcon(commentClearIcon, commentEdit);
		} else if (requestCode == picRequestCode) {
			int iPicSel = extras.getInt("iPicSel");
			// Icon IDs that refer to database images are loaded before showPicture fetches the
			// bitmap.
			currentTrack.mov3d.iEyeToView = iPicSel;
			if (JNIODef.IS_DB_SIGN_IMG(iPicSel)) {
				JNIOMapSrv.DbLoadMapSignImg(iPicSel, true);
			}
			showPicture(iPicSel);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the editable box and the "no event" choice (index 1) from both being active:
		// checking the box resets the event to index 0.
		if (buttonView == editableCheck && isChecked && eventIndex == 1) {
			eventIndex = 0;
			ViewUtil.setText(this.clickEventButton, this.eventNames[0]);
		}
	}

	@Override
	public void onClick(View v) {
		// Save checks input in this order: byte conversion, name length, comment length and then
		// show-level range, stopping at the first failure with a message.
		if (v == saveButton) {
			String nameUtf8 = ViewUtil.getText(nameEdit);
			String commentUtf8 = ViewUtil.getText(commentEdit);
			byte[] bNameData = StringUtil.toBytes(nameUtf8);
			byte[] bCommentData = StringUtil.toBytes(commentUtf8);

			if (bNameData == null || bCommentData == null) {
				oFun.showMessage(this, StrUtil.translate("未知错误"));
				return;
			}
			// Limits are compared against the byte length of the converted string, not the
			// character count; a length equal to the maximum is already rejected.
			if (bNameData.length >= JNIODef.MAX_NAME_LEN()) {
				BitmapCache.showLengthExceeded(this, StrUtil.translate("名称"),
						JNIODef.MAX_NAME_LEN(), bNameData.length);
				return;
			}
			if (bCommentData.length >= JNIODef.MAX_COMMENT_LEN()) {
				BitmapCache.showLengthExceeded(this, StrUtil.translate("备注"),
						JNIODef.MAX_COMMENT_LEN(), bCommentData.length);
				return;
			}
			if (!JNIOMapSrvFunc.CheckObjShowLevel(currentTrack.iShowLevel,
					currentTrack.iShowLevelMax)) {
				oFun.showAlert(this, null,
						StrUtil.translate("最大显示级别不能小于最小显示级别"));
				return;
			}

			// Without an overlay button the track gets the keep-overlay value instead of a
			// one-based overlay index.
			int iOverlaySelect = JNIODef.DRAW_OVERLAY_KEEP();
			if (overlayButton != null) {
				iOverlaySelect = overlayIndex + 1;
			}

			currentTrack.strName = bNameData;
			currentTrack.pstrComment = bCommentData;
			currentTrack.bEdit = editableCheck.isChecked() ? (byte) 1
					: (byte) 0;
			currentTrack.bShowName = showNameCheck.isChecked() ? (byte) 1
					: (byte) 0;
			currentTrack.mtd.bClose = closeCheck.isChecked() ? (byte) 1
					: (byte) 0;
			currentTrack.iOverlayIdx = iOverlaySelect;
			currentTrack.iTrackType = trackTypeSelector.selectedIndex;
			continuous = continuousCheck.isChecked();
			
			// Stores 0 instead of 1 when the track is editable, applying the same rule as
			// onCheckedChanged; for example, eventIndex 2 is stored as 2 and eventIndex 1 with
			// editable checked is stored as 0.
			currentTrack.bClickEvent = (byte)(editableCheck.isChecked()
					&& this.eventIndex == 1 ? 0: this.eventIndex);

			/* 设置轨迹风格 */
			drawAttr.iShowType = styleSelector.getSelectedValue();

			/* 样式 */
			if (styleChanged) {
				// Without a pattern choice the loaded iLineType is kept, even when it was out of
				// range and the selector showed entry 0.
				drawAttr.iLineType = patternSelector.selectedIndex;
			}
			/* 颜色 */
			drawAttr.dwLineClr = BitmapCache.resolveLineColor(drawColor, colorIndex,
					false);
			// A non-numeric width throws out of atoi and ends in the integer prompt; otherwise the
			// width must lie in 1..30 for pixel styles or 1..10000 for centimetre styles, so 0 or
			// 31 in pixel mode is refused.
			try {
				/* 宽度 */
				int width = JNIOCommon.atoi(ViewUtil.getText(widthEdit));
				drawAttr.iLineWidth = width;
				// Converts the chosen alpha entry back to the stored form; onCreate applies the
				// reverse conversion when loading.
				drawAttr.iLineAlpha = JNIOCommon.AlphaValueRevert(
						alphaValues[alphaIndex], false);
				String msg = StrUtil.translate("线条宽度为%1-%2像素");
				int maxWidth = 30;
				if (JNIODef.IS_MAP_TRACK_TYPE_CM(drawAttr.iShowType)) {
					msg = StrUtil.translate("线条宽度为%1-%2厘米");
					maxWidth = 10000;
				}
				if (drawAttr.iLineWidth < 1
						|| drawAttr.iLineWidth > maxWidth) {
					oFun.showMessage(this, StrUtil.fillPlaceholders(msg, 1, maxWidth));
					return;
				}
			} catch (Exception e) {
				LogUtil.d(this, e.toString());
				oFun.showMessage(this, StrUtil.translate("请输入一个整数"));
				return;
			}
			currentTrack.mtd = drawAttr;

			// Hand-drawn lines always leave with the locked style, whatever the style selector
			// shows.
			if (isLine) {
				drawAttr.iShowType = LengthUnitIds.LOCKED_STYLE;
			}

			Bundle bundle = new Bundle();
			// The edited track goes to the toolbar activity through a static field; the bundle
			// carries only the flags and IDs.
			DesignToolbarActivity.pendingTrack = currentTrack;
			bundle.putInt("iHotKeyValue", hotKey);
			bundle.putBoolean("bConDraw", continuous);
			bundle.putInt("idGroup", groupId);
			bundle.putInt("iTagData", tagData);
			ViewUtil.finishWithResult(this, bundle);
		} else if (v == tempIcon) {
			Bundle bundle = new Bundle();
			bundle.putInt("iSelectTemp", 1);
			ViewUtil.startActivityForResult(this,
					CommentTempMgrActivity.class, templateRequestCode,
					bundle);
		} else if (v == commentClearIcon) {
			openWebEditor(ViewUtil.getText(commentEdit));
		} else if (v == groupTextView) {
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			ViewUtil.startActivityForResult(this, MapGroupSelActivity.class,
					groupRequestCode, bundle);
		} else if (v == showLevelButton) {
			// The minimum level index is converted to a level number, while the maximum index is
			// stored as returned.
			IntPairCallback levelListener = (minId, maxId) -> {
				currentTrack.iShowLevel = JNIODef
						.OBJ_MAP_LEVEL_IDX_TO_LV(minId);
				currentTrack.iShowLevelMax = maxId;
				ViewUtil.setText(showLevelButton, JNIOCommon
						.GetMapObjShowLevelTxt(currentTrack.iShowLevel,
								currentTrack.iShowLevelMax));
			};

			oFun.showLevelRangePicker(this, levelListener,
					currentTrack.iShowLevel, currentTrack.iShowLevelMax);
		} else if (v == trackTypeButton) {
			// The style table is read from advAttr before the dialog opens; the chosen entry is
			// looked up as which + 1, so the first item asks for class 1.
			SettingItem lb = trackTypeSelector;
			// 获取轨迹风格
			VcMapTrackAdvAttr o = advAttr;
			long pTrackStyle0 = o.pTrackStyle0;
			int nCntStyle0 = o.nCntStyle0;
			byte bUseStyle0 = o.bUseStyle0;
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				lb.selectedIndex = which;
				VcTrackClass ptk = JNIOConvObj
						.GetTrackClassObj(pTrackStyle0, nCntStyle0, which + 1);
				// Copies a class attribute into drawAttr only when the style table is in use, the
				// class is linked, and that attribute's close flag is zero.
				if (bUseStyle0 != 0 && ptk != null && ptk.iLinkAttr != 0) {
					if (ptk.bCloseLineClr == 0)
						drawAttr.dwLineClr = ptk.iLineClr;
					if (ptk.bCloseLineWidth == 0)
						drawAttr.iLineWidth = ptk.iLineWidth;
					if (ptk.bCloseOpacity == 0)
						drawAttr.iLineAlpha = ptk.iOpacity;
					if (ptk.bCloseLineType == 0)
						drawAttr.iLineType = ptk.iLineType;
					if (ptk.bCloseTrackStyle == 0)
						drawAttr.iShowType = ptk.iTrackStyle;
				}
				ViewUtil.setSelectionText(trackTypeButton, trackTypeSelector.getSelectedText());
				dialog.dismiss();
			};
			String[] items = trackTypeSelector.itemNames
					.toArray(new String[0]);
			oFun
					.showSingleChoice(this, items, StrUtil.translate("轨迹类别"),
							lb.selectedIndex, listener);
		} else if (v == colorButton) {
			// A hand-picked colour moves the selection to the last colour name, the entry that
			// marks a custom colour.
			ObjectCallback colorListener = (id) -> {
				drawAttr.dwLineClr = (Integer) id;
				colorIndex = colorNames.length - 1;
				ViewUtil.setText(colorNameButton, colorNames[colorIndex]);
				applyColorToButton(drawAttr.dwLineClr, false, colorButton);
			};

			// The picker starts from the colour as displayed for the current group and colour
			// index, not the raw stored value.
			int color = oFun.resolveDisplayColor(groupId, colorIndex,
					drawAttr.dwLineClr, false);
			oFun.showColorPicker(this, color, colorListener);
		} else if (v == styleButton) {
			String[] items = styleSelector.itemNames
					.toArray(new String[0]);
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				styleSelector.selectedIndex = which;
				ViewUtil.setSelectionText(styleButton, styleSelector.getSelectedText());
				updateStyleVisibility();
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, items, styleSelector.title,
					styleSelector.selectedIndex, listener);
		} else if (v == patternButton) {
			// Updates the pattern preview only when the selected item carries a bitmap; the line
			// type itself is written on Save.
			IntCallback patternListener = (id) -> {
				patternSelector.selectedIndex = id;
				Object patternObj = patternSelector.getSelectedObject();
				if (patternObj instanceof Bitmap) {
					Bitmap bb = oFun
							.scalePatternBitmap(
									(Bitmap) patternObj);
					patternButton.setImageBitmap(bb);
				}
				styleChanged = true;
			};
			PatternDialog.show(this, patternSelector,
					patternListener);
		} else if (v == overlayButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				overlayIndex = which;
				ViewUtil.setText(overlayButton, overlayNames[overlayIndex]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, overlayNames, null, overlayIndex,
					listener);
		} else if (v == alphaButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				alphaIndex = which;
				ViewUtil.setText(alphaButton, alphaNames[alphaIndex]);
				dialog.dismiss();
			};
			oFun.showSingleChoice(this, alphaNames,
					StrUtil.translate("线条透明度"), alphaIndex,
					listener);
		} else if (v == colorNameButton) {
			// The colour list screen returns its choice under colorRequestCode, and
			// onActivityResult handles it.
			SingleColorCheckActivity.start(this, colorRequestCode,
					StrUtil.translate("线条颜色"), colorIndex, drawAttr.dwLineClr,
					groupId, false);
		} else if (v == nameIcon) {
			oFun.showNameInputHelper(this, nameEdit);
		} else if (v == clickEventButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> {
				eventIndex = which;
				ViewUtil.setText(clickEventButton, eventNames[eventIndex]);
				dialog.dismiss();
			};
			oFun.showSingleChoiceDialog(this, eventNames,
					StrUtil.translate("点击事件"), 17,
					eventIndex, listener, null);
		} else if (v == iconButton || v == iconLayout) {
			Bundle bundle = new Bundle();
			bundle.putInt("iPicSel",
					currentTrack.mov3d.iEyeToView);
			ViewUtil.startActivityForResult(this, MapPicSelectActivity.class, picRequestCode,
					bundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Loads the track into the widgets; readIntentExtras must run first, because it sets isLine,
	 * groupId and possibly a new currentTrack, which everything below reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean canWork = readIntentExtras();
		if (!canWork) {
			finish();
			return;
		}

		setContentView(LayoutRes.design_track_set);

		toolbar = (StatusBarToolbar) findViewById(ResourceIds.toolbar);
		titleLabel = (TextView) findViewById(ResourceIds.text_title);
		saveButton = (Button) findViewById(ResourceIds.btn_save);
		nameLabel = (TextView) findViewById(ResourceIds.text_name_label);
		nameEdit = (EditText) findViewById(ResourceIds.edit_name);
		commentLabel = (TextView) findViewById(ResourceIds.text_comment_label);
		tempIcon = (ImageView) findViewById(ResourceIds.img_comment_temp);
		commentClearIcon = (ImageView) findViewById(ResourceIds.img_comment_edit);
		commentEdit = (EditText) findViewById(ResourceIds.edit_comment);

		folderLabel = (TextView) findViewById(ResourceIds.text_folder_label);
		groupTextView = (TextView) findViewById(ResourceIds.text_group);
		iconLabel = (TextView) findViewById(ResourceIds.text_icon_label);
		iconLayout = (LinearLayout) findViewById(ResourceIds.layout_icon);
		iconButton = (ImageButton) findViewById(ResourceIds.btn_icon);
		iconContainer = (RelativeLayout) findViewById(ResourceIds.layout_icon_container);
		showLevelLabel = (TextView) findViewById(ResourceIds.text_show_level_label);
		showLevelButton = (Button) findViewById(ResourceIds.btn_show_level);
		trackTypeLabel = (TextView) findViewById(ResourceIds.text_track_type_label);
		trackTypeButton = (Button) findViewById(ResourceIds.btn_track_type);
		overlayLabel = (TextView) findViewById(ResourceIds.text_overlay_label);
		overlayButton = (Button) findViewById(ResourceIds.btn_overlay);
		eventLabel = (TextView) findViewById(ResourceIds.text_event_label);
		clickEventButton = (Button) findViewById(ResourceIds.btn_click_event);
		editableCheck = (CheckBox) findViewById(ResourceIds.check_editable);
		showNameCheck = (CheckBox) findViewById(ResourceIds.check_show_name);
		closeCheck = (CheckBox) findViewById(ResourceIds.check_close);
		continuousCheck = (CheckBox) findViewById(ResourceIds.check_continuous);
		widthEdit = (EditText) findViewById(ResourceIds.edit_width);
		alphaButton = (Button) findViewById(ResourceIds.btn_alpha);
		styleButton = (Button) findViewById(ResourceIds.btn_style);
		colorButton = (ImageButton) findViewById(ResourceIds.btn_color);
		colorNameButton = (Button) findViewById(ResourceIds.btn_color_name);
		rootLayout = (RelativeLayout) findViewById(ResourceIds.layout_root);
		styleLabel = (TextView) findViewById(ResourceIds.text_style_label);
		colorLabel = (TextView) findViewById(ResourceIds.text_color_label);
		widthLabel = (TextView) findViewById(ResourceIds.text_width_label);
		alphaLabel = (TextView) findViewById(ResourceIds.text_alpha_label);
		unitLabel = (TextView) findViewById(ResourceIds.text_unit);

		lineTypeLabel = (TextView) findViewById(ResourceIds.text_line_type_label);
		patternButton = (ImageButton) findViewById(ResourceIds.btn_pattern);
		nameIcon = (ImageView) findViewById(ResourceIds.img_name);

		setLabels();

		showPicture(currentTrack.mov3d.iEyeToView);
		// Advanced track attributes come from a native pointer; an empty object replaces a missing
		// one, so the track-type dialog can always read its style fields.
		long point = JNIOMapSrv.GetMapTrackAdvAttrP(true);
		if (point != 0) {
			advAttr = JNIOConvObj.GetMapTrackAdvAttrObj(point);
		}
		if (advAttr == null) {
			advAttr = new VcMapTrackAdvAttr();
		}

		toolbar.setNavigationOnClickListener((view) -> {
			closeActivity();

		});
		saveButton.setOnClickListener(this);
		tempIcon.setOnClickListener(this);
		commentClearIcon.setOnClickListener(this);
		alphaButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		colorNameButton.setOnClickListener(this);
		groupTextView.setOnClickListener(this);
		showLevelButton.setOnClickListener(this);
		trackTypeButton.setOnClickListener(this);
		nameIcon.setOnClickListener(this);
		clickEventButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);
		iconLayout.setOnClickListener(this);

		/* 文本编辑框 */
		String name = StringUtil.fromBytes(currentTrack.strName);
		// The name is edited in the edit box. Save writes it back from the box.

		BitmapCache.showGroupName(groupTextView, groupId);
		ViewUtil.setText(
				showLevelButton,
				JNIOCommon.GetMapObjShowLevelTxt(currentTrack.iShowLevel,
						currentTrack.iShowLevelMax));

		// Converts the stored overlay to a zero-based index and falls back to 0 when it lands
		// outside overlayNames.
		overlayIndex = JNIODef.CK_GET_OVERLAY_VALUE(currentTrack.iOverlayIdx,
				overlayCount) - 1;
		// 重置
		if (overlayIndex >= overlayNames.length || overlayIndex < 0) {
			overlayIndex = 0;
		}
		ViewUtil.setText(overlayButton, overlayNames[overlayIndex]);
		editableCheck.setChecked(currentTrack.bEdit != 0);
		showNameCheck.setChecked(currentTrack.bShowName != 0);
		closeCheck.setChecked(currentTrack.mtd.bClose != 0);
		continuousCheck.setChecked(continuous);
		
		// From here drawAttr and currentTrack.mtd are the same object.
		drawAttr = currentTrack.mtd;

		// A hand-drawn line with no name gets a default name and the locked style before the style
		// selector is filled.
		if (isLine) {
			if (name.isEmpty()) {
				name = StrUtil.translate("手绘曲线");
			}

			drawAttr.iShowType = LengthUnitIds.LOCKED_STYLE;
			ViewUtil.setEnabled(styleButton, false);
			ViewUtil.setVisibility(editableCheck, View.GONE);
			ViewUtil.setVisibility(closeCheck, View.GONE);
		}
		// Also catches tracks that already carry the locked style even when isLine is false.
		if (drawAttr.iShowType == LengthUnitIds.LOCKED_STYLE) {
			ViewUtil.setEnabled(styleButton, false);
			ViewUtil.setVisibility(editableCheck, View.GONE);
			ViewUtil.setVisibility(closeCheck, View.GONE);
		}
		ViewUtil.setText(nameEdit, name);
		String comment = StringUtil.fromBytes(currentTrack.pstrComment);
		ViewUtil.setText(commentEdit, comment);
		oFun.initCommentEdit(commentEdit);
		commentEdit.setOnFocusChangeListener(this);

		// selectedIndex is taken straight from iTrackType, so the list order must match the stored
		// type numbers.
		trackTypeSelector.itemNames = BitmapCache.getTrackTypeNames();
		trackTypeSelector.selectedIndex = currentTrack.iTrackType;
		ViewUtil.setSelectionText(trackTypeButton, trackTypeSelector.getSelectedText());

		styleButton.setOnClickListener(this);
		patternButton.setOnClickListener(this); /* 填充样式 */
		// Filled and selected by the current iShowType, then stored in the field that
		// updateStyleVisibility and Save read.
		SettingItem styleSelector = new SettingItem(StrUtil.translate("轨迹风格"));

		BitmapCache.fillTrackStyles(styleSelector, true, false, true);
		styleSelector.selectByValue(drawAttr.iShowType, 0);
		ViewUtil.setSelectionText(styleButton, styleSelector.getSelectedText());
		this.styleSelector = styleSelector;

		ViewUtil.setText(widthEdit,
				StrUtil.format("%d", drawAttr.iLineWidth));
		colorButton.setOnClickListener(this);

		// Reverses the stored alpha to a display value before finding its entry; Save converts it
		// back.
		alphaIndex = BitmapCache.findAlphaIndex(
				JNIOCommon.AlphaValueRevert(drawAttr.iLineAlpha, true),
				false);

		// bClickEvent is used directly as an index into eventNames, so it must lie between 0 and
		// 3.
		eventIndex = currentTrack.bClickEvent;
		ViewUtil.setText(clickEventButton, eventNames[eventIndex]);
		ViewUtil.setText(alphaButton, alphaNames[alphaIndex]);

		colorIndex = BitmapCache.findColorIndex(drawAttr.dwLineClr, false);
		ViewUtil.setText(colorNameButton, colorNames[colorIndex]);
		// Paints the swatch and records drawColor, which Save needs to rebuild the line colour.
		applyColorToButton(drawAttr.dwLineClr, false, colorButton);

		if (oFun.isLightTheme(this)) {
			patternButton.setBackgroundResource(DrawableIds.pattern_bg_light);
			rootLayout.setBackgroundColor(Color.WHITE);
		} else {
			patternButton.setBackgroundResource(DrawableIds.pattern_bg_dark);
			rootLayout.setBackgroundColor(Color.BLACK);
		}
		// A null selector means line types could not be built, and the screen closes.
		SettingItem ps = oFun.createLineTypeSelector(
				this, drawAttr.iLineType);
		patternSelector = ps;
		// 错误
		if (ps == null) {
			finish();
			return;
		}

		// 重置
		if (patternSelector.itemValues.size() <= drawAttr.iLineType) {
			patternSelector.selectedIndex = 0;
		}

		Object patternObj = patternSelector.getSelectedObject();
		if (patternObj instanceof Bitmap) {
			Bitmap b = (Bitmap) patternObj;
			Bitmap bitmap = oFun.scalePatternBitmap(b);
			patternButton.setImageBitmap(bitmap);
		}
		updateStyleVisibility();
		AppState.setupWindow(this);
		BitmapCache.updateCommentIcon(commentClearIcon, commentEdit);
		// Registered last, so the setChecked calls made while loading do not reset the event
		// choice.
		editableCheck.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == commentEdit && !hasFocus) {
			BitmapCache.updateCommentIcon(commentClearIcon, commentEdit);
		}
	}

	/**
	 * Reads hot key, continuous-draw flag, group, tag data and line flag from the intent; when
	 * there are no extras they keep their field defaults, and a zero tagData creates a new track.
	 */
	boolean readIntentExtras() {
		Intent intent = getIntent();
		BaseBundle extras = intent.getExtras();
		if (extras != null) {
			hotKey = extras.getInt("iHotKeyValue");
			continuous = extras.getBoolean("bConDraw");
			groupId = extras.getInt("idGroup");
			tagData = extras.getInt("iTagData");
			isLine = extras.getBoolean("bQline");
		}

		if (tagData == 0) {
			currentTrack = JNIOmShare.InitMapTrack();
		}
		return true;
	}

	/**
	 * Fills every label, checkbox caption and hint with translated text; the width unit starts as
	 * pixels until updateStyleVisibility sets it.
	 */
	void setLabels() {
		ViewUtil.setText(titleLabel, StrUtil.translate("设计轨迹"));
		ViewUtil.setText(saveButton, StrUtil.translate("保存"));
		ViewUtil.setText(nameLabel, StrUtil.translate("名称"));
		ViewUtil.setText(commentLabel, StrUtil.translate("备注"));
		ViewUtil.setText(folderLabel,
				StrUtil.translateJoin("奥维对象", "文件夹"));
		ViewUtil.setText(trackTypeLabel, StrUtil.translate("轨迹类别"));
		ViewUtil.setText(overlayLabel, StrUtil.translate("叠放层次"));
		ViewUtil.setText(showLevelLabel, StrUtil.translate("显示级别"));
		ViewUtil.setText(editableCheck, StrUtil.translate("可编辑状态"));
		ViewUtil.setText(showNameCheck, StrUtil.translate("显示名称"));
		ViewUtil.setText(closeCheck, StrUtil.translate("闭合"));
		ViewUtil.setText(continuousCheck, StrUtil.translate("连续绘制"));
		ViewUtil.setText(lineTypeLabel, StrUtil.translate("线型"));
		ViewUtil.setText(styleLabel, StrUtil.translate("轨迹风格"));
		ViewUtil.setText(colorLabel, StrUtil.translate("线条颜色"));
		ViewUtil.setText(widthLabel, StrUtil.translate("线条宽度"));
		ViewUtil.setText(alphaLabel, StrUtil.translate("线条透明度"));
		ViewUtil.setText(unitLabel, StrUtil.translate("像素"));

		/* 提示 */
		ViewUtil.setHint(nameEdit, StrUtil.translate("请输入"));
		ViewUtil.setHint(widthEdit, StrUtil.translate("请输入"));
		ViewUtil.setHint(commentEdit, StrUtil.translate("请输入"));
		ViewUtil.setText(this.eventLabel, StrUtil.translate("点击事件"));
	}

	public void closeActivity() {
		this.finish();
	}

	/**
	 * Resolves the colour through the group and colour index, adjusts it unless it is a gradient,
	 * and paints the button; only the main colour button also updates drawColor.
	 */
	public void applyColorToButton(int color, boolean bGradient,
			ImageButton colorButton) {
		int iNewColor;
		iNewColor = oFun.resolveDisplayColor(groupId, colorIndex, color,
				false);
		if (!bGradient) {
			iNewColor = StringUtil.adjustColor(iNewColor, true);
		}
		if (colorButton == this.colorButton) {
			this.drawColor = iNewColor;
		}
		if (colorButton != null)
			colorButton.setBackgroundColor(iNewColor);
	}

	/**
	 * Shows the icon's bitmap and a label giving its ID on a second line.
	 */
	public void showPicture(int iSign) {
		Bitmap bitmap = oFun
				.getSignBitmap(iSign);
		iconButton.setImageBitmap(bitmap);
		String content = StrUtil.format("%s\n(ID: %d)", StrUtil.translate("图标"),
				iSign);
		ViewUtil.setText(iconLabel, content);
	}

	/**
	 * Copies the selected style into iShowType, switches the width unit between pixels and
	 * centimetres, and hides the width row for the hidden-width style.
	 */
	void updateStyleVisibility() {
		drawAttr.iShowType = styleSelector.getSelectedValue();
		String unit = StrUtil.translate("像素");
		if (JNIODef.IS_MAP_TRACK_TYPE_CM(drawAttr.iShowType)) {
			unit = StrUtil.translate("厘米");
		}
		boolean styleHidden = (drawAttr.iShowType == LengthUnitIds.HIDDEN_WIDTH_STYLE);
		ViewUtil.setText(unitLabel, unit);
		ViewUtil.setVisible(widthLabel, !styleHidden);
		ViewUtil.setVisible(widthEdit, !styleHidden);
		ViewUtil.setVisible(unitLabel, !styleHidden);
	}

	/**
	 * Opens the web editor on the given text; its result returns under commentRequestCode and
	 * replaces the comment box.
	 */
	void openWebEditor(String comment) {
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.CONTENT_KEY, comment);
		ViewUtil.startActivityForResult(this, WebActivity.class, commentRequestCode,
				bundle);

	}
}
