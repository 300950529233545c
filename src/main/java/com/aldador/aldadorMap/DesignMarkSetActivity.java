/*
 * Edits one map sign held in the static mapSign and returns it to the caller. onCreate calls
 * readExtras, which may replace mapSign with a fresh default, then fills every widget from
 * mapSign's fields. Buttons either open a choice dialog or start a child activity under a request
 * code: 100 icon, 101 folder, 102 text style, 104 comment template and 105 HTML comment.
 * onActivityResult folds each result back into mapSign or a field. On save, onClick validates the
 * input, writes the choices into mapSign, hands that object to DesignToolbarActivity.mapSign and
 * finishes with a result bundle that stays empty in batch mode.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class DesignMarkSetActivity extends BaseActivity2 implements View.OnClickListener,View.OnFocusChangeListener{
	/**
	 * Static, so it outlives the activity instance. When iTagData is not 0, the caller must set it
	 * before starting this screen, because onCreate reads its fields straight away.
	 */
	static VcMapSign mapSign;		//设计标签的数据

	Toolbar toolbar;
	TextView titleText;
	Button okButton;
	TextView nameLabel;
	EditText nameEdit;
	TextView commentLabel;
	ImageView commentHtmlImg;
	ImageView commentTempImg;
	EditText commentEdit;
	TextView groupLabel;
	TextView groupEdit;
	TextView iconLabel;
	LinearLayout picLayout;
	LinearLayout checkBoxLayout; // 标签属性，点批量设置的时候下面的可编辑状态和连续绘制就不显示
	LinearLayout groupLayout; // 标签属性，点批量设置的时候下面的文件夹就不显示
	ImageButton picButton;
	TextView styleLabel;
	Button txtTypeButton;
	Button setStyleButton;
	TextView overlayLabel;
	Button overlayButton;
	TextView showLevelLabel;
	Button showLevelButton;
	TextView txtStaLabel;
	Button txtStaButton;
	TextView clickEventLabel;
	Button clickEventButton;
	CheckBox editModeCheck;
	CheckBox conDrawCheck;
	ImageView insertEndImg;

	/**
	 * Becomes true only after a style comes back from SignFontSetActivity (request 102). While it
	 * is false and tagData is 0, the style button starts from a new VcMapSignExtInfo.
	 */
	boolean extInfoSet = false;	//是否设置过文字样式

	boolean quickImportPoint = false; // 是本界面编辑标签属性还是批量编辑标签，默认是本界面，
	int tagData = 0;					//标签小图标数据的类型,0:默认标签,1:需要加载已显示的小图标数据
	/**
	 * Text style passed to SignFontSetActivity as its starting value. It is replaced by what comes
	 * back, or by the value the style button prepares.
	 */
	VcMapSignExtInfo extInfo = null;
	int groupId = 0;						//选中的群组ID，默认为0
	int hotKeyValue = 0;					//选中的热键
	/**
	 * Taken from the extras and shown in conDrawCheck. Only a non-batch save reads it back from
	 * the checkbox and returns it.
	 */
	boolean conDraw = false;
	
	/**
	 * min arrives as a level index and is converted with OBJ_MAP_LEVEL_IDX_TO_LV, while max is
	 * stored unchanged. The picker's callback writes straight into mapSign, and the min/max order
	 * is only checked on save.
	 */
	private void setShowLevel(Integer min, Integer max) {
		mapSign.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(min);
		mapSign.iShowLevelMax = max;
		ViewUtil.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(mapSign.iShowLevel,mapSign.iShowLevelMax));
	}

	/**
	 * Indexed by txtType and mapSign.iTxtType, so those values must be 0–3. Index 3 is the custom
	 * style that makes setStyleButton visible.
	 */
	final String[] styleNames = { StringRes.get("不显示名称"), StringRes.get("显示名称"), StringRes.get("显示带边框的名称"),
			StringRes.get("自定义名称显示风格") };
	int txtType = 0;
	/**
	 * Seven entries indexed by the zero-based overlayIndex, while mapSign.iOverlayIdx is
	 * one-based. onCreate subtracts 1 from the stored value and save adds it back, so a stored 3
	 * shows overlayNames[2].
	 */
	final String[] overlayNames = oFun.buildOverlayNames(7);
	int overlayIndex = 0;
	/**
	 * Indexed by clickEvent, which is copied to and from mapSign.bClickEvent.
	 */
	String[] clickEventNames = { StringRes.get("默认"), StringRes.get("不响应事件"), StringRes.get("显示备注模板"), StringRes.get("显示附件") };
	int clickEvent = 0;
	/**
	 * Name-position options, filled in onCreate. selectedIndex becomes mapSign.iTxtShowStaSet on
	 * save.
	 */
	ListItem txtStaState = new ListItem();

	/**
	 * names is the array shown in the dialog, built from txtStaState.options, so which selects the
	 * same entry in both.
	 */
	private void onTxtStaPicked(String[] names, android.content.DialogInterface dialog, int which) {
		txtStaState.selectedIndex = which;
		ViewUtil.setText(txtStaButton, txtStaState.selectedText());
		ViewUtil.setText(txtStaButton, names[txtStaState.selectedIndex]);
		dialog.dismiss();
	}

	/**
	 * Choosing the custom style (3) opens the style editor at once through onClick, before the
	 * button text changes. updateStyleButton then shows or hides setStyleButton to match.
	 */
	private void onTxtTypePicked(android.content.DialogInterface dialog, int which) {
		txtType = which;
		if(txtType == 3)
		{
			onClick(setStyleButton);
		}
		ViewUtil.setText(txtTypeButton, styleNames[txtType]);
		updateStyleButton();
		dialog.dismiss();
	}

	private void onOverlayPicked(android.content.DialogInterface dialog, int which) {
		overlayIndex = which;
		ViewUtil.setText(overlayButton, overlayNames[which]);
		dialog.dismiss();
	}

	private void onClickEventPicked(android.content.DialogInterface dialog, int which) {
		clickEvent = which;
		ViewUtil.setText(clickEventButton, clickEventNames[which]);
		dialog.dismiss();
	}

	private void onNavigationClick(View v) {
		finish();
	}

	/**
	 * Absent extras leave the defaults: tagData 0, no batch mode, group 0. Every path returns
	 * true.
	 */
	boolean readExtras() {
		Bundle extras = this.getIntent().getExtras();
		if(extras != null)
		{
			hotKeyValue = extras.getInt("iHotKeyValue");
			conDraw = extras.getBoolean("bConDraw");
			groupId = extras.getInt("idGroup");
			tagData = extras.getInt("iTagData");
			quickImportPoint = extras.getBoolean("bQuickImportPoint", false);
		}
		// With tagData 0, a new default sign from the native layer replaces whatever the static
		// held. Otherwise the caller's sign is edited in place.
		if(tagData == 0) {
			mapSign = JNIOmShare.InitMapSign();
		}
		return true;
	}

	void initLabels() {
		ViewUtil.setText(titleText, quickImportPoint ? StringRes.get("标签属性") : StringRes.get("设计标签"));
		ViewUtil.setText(okButton, StringRes.get("保存"));
		ViewUtil.setText(nameLabel, StringRes.get("名称"));
		ViewUtil.setText(commentLabel, StringRes.get("备注"));
		ViewUtil.setText(groupLabel, StringRes.getAlt("奥维对象", "文件夹"));
		ViewUtil.setText(iconLabel, StringRes.get("图标"));
		ViewUtil.setText(styleLabel, StringRes.get("风格"));
		ViewUtil.setText(overlayLabel, StringRes.get("叠放层次"));
		ViewUtil.setText(showLevelLabel, StringRes.get("显示级别"));
		ViewUtil.setText(txtStaLabel, StringRes.get("名称位置"));
		ViewUtil.setText(editModeCheck, StringRes.get("可编辑状态"));
		ViewUtil.setText(conDrawCheck, StringRes.get("连续绘制"));
		ViewUtil.setHint(nameEdit, StringRes.get("请输入"));
		ViewUtil.setHint(commentEdit, StringRes.get("请输入"));
		ViewUtil.setText(clickEventLabel, StringRes.get("点击事件"));
	}

	void updateStyleButton() {
		int vs = (txtType == 3) ? View.VISIBLE : View.GONE;
		ViewUtil.setVisibility(setStyleButton, vs);
	}

	/**
	 * Puts the icon bitmap on picButton and appends the index to the icon label, so index 12 gives
	 * the label followed by "(ID: 12)".
	 */
	public void showIcon(int index) {
		Bitmap bm = oFun.loadSignIcon(index);
		picButton.setImageBitmap(bm);
		String text = StringRes.format("%s(ID: %d)", StringRes.get("图标"), index);
		ViewUtil.setText(iconLabel, text);
	}

	/**
	 * The HTML editor returns under request 105, and its text replaces the comment.
	 */
	void openCommentWeb(String initialTxt) {
		Bundle extras = new Bundle();
		extras.putString(WebActivity.KEY_CONTENT, initialTxt);
		ViewUtil.startActivityWithResult(this, WebActivity.class, 105, extras);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative value from dispatchResult means the result was consumed there, so none of
		// the request-code branches below run.
		if (ViewUtil.dispatchResult(this, requestCode, resultCode, data) >= 0)
			return;
		
		// The icon is reloaded and redrawn even when the picker returns no bundle. When the picker
		// also returns a picture object, that object replaces mapSign.pic, and iSignPic is then
		// overwritten with the selected index.
		if (requestCode == 100)
		{
			Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
			if (bundle != null)
			{
	        	int iPicSel = bundle.getInt("iPicSel");
	        	if (bundle.getBoolean("bExtInfo"))
	        	{
					VcSignPic signPic = StringUtil.castTo(bundle.getSerializable("oPicInfo"), VcSignPic.class);
					if (signPic != null)
						mapSign.pic = signPic;
	        	}
	        	mapSign.pic.iSignPic = iPicSel;
			}
		    // Icons in the database range are loaded through the map service before showIcon draws
		    // them.
		    if (JNIODef.IS_DB_SIGN_IMG(mapSign.pic.iSignPic))
		    	JNIOMapSrv.DbLoadMapSignImg(mapSign.pic.iSignPic, true);
			showIcon(mapSign.pic.iSignPic);
			return;
		}

		// For every other request code, a missing result bundle ends handling with no change.
		Bundle resultBundle = ViewUtil.getResultBundle(resultCode, data);
		if (resultBundle == null)
			return;
		if (requestCode == 101) {
			int id = resultBundle.getInt("idGroupSel");
			// An id of 0 keeps the previous folder.
			if (id == 0)
				return;
			groupId = id;
			BitmapUtil.setGroupIdText(groupEdit, groupId);
			return;
		}
		if (requestCode == 102) {
			// The style is stored both in extInfo and in mapSign.ei. extInfoSet is also raised, so
			// a later tap on the style button keeps this style rather than resetting it.
			VcMapSignExtInfo extInfo = StringUtil.castTo(resultBundle.getSerializable("oMapSignExtInfo"), VcMapSignExtInfo.class);
			if(extInfo == null) {
				oFun.showToast(this, StringRes.get("未知错误"));
				return;
			}
			this.extInfo = extInfo;
			mapSign.ei = extInfo;
			extInfoSet = true;
			return;
		}
		if (requestCode == 104) {
			// The chosen template name is merged into the current comment text. The merged text
			// then opens in the HTML editor, so the template reaches the comment only through the
			// request 105 result.
			String name = resultBundle.getString("sTempName");
			if (name == null) return;
			String text = ViewUtil.getText(commentEdit);
			openCommentWeb(JNIOMapSrvFunc.ChangeCommentTemplateName(text, name));
			return;
		}
		if (requestCode == 105) {
			String html = resultBundle.getString(WebActivity.KEY_CONTENT);
			if (html != null)
				ViewUtil.setText(commentEdit, html);
			// The HTML icon is refreshed even when no text came back.
			BitmapUtil.updateHtmlIcon(commentHtmlImg, commentEdit);
			return;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, save and pickers alike, stops with an error toast while mapSign.mp is null.
		if (mapSign.mp == null) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}
		if (v == okButton) {
			if (!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(mapSign.pic.iSignPic)) {
				oFun.showAlert(this, null, StringRes.get("只有VIP用户才能设置‘VIP图标’"));
				return;
			}
			String name = ViewUtil.getText(nameEdit);
			String comment = ViewUtil.getText(commentEdit);
			// Limits apply to the byte length from StringUtil.toBytes, not to the character count.
			// A length equal to the maximum is already rejected.
			byte[] nameBuf = StringUtil.toBytes(name);
			byte[] commentBuf = StringUtil.toBytes(comment);
			if (nameBuf == null || commentBuf == null) {
				oFun.showToast(this, StringRes.get("未知错误"));
				return;
			}
			if (nameBuf.length >= JNIODef.MAX_NAME_LEN()) {
				BitmapUtil.showLengthError(this, StringRes.get("名称"), JNIODef.MAX_NAME_LEN(),
						nameBuf.length);
				return;
			}
			if (commentBuf.length >= JNIODef.MAX_COMMENT_LEN()) {
				BitmapUtil.showLengthError(this, StringRes.get("备注"), JNIODef.MAX_COMMENT_LEN(),
						commentBuf.length);
				return;
			}
			// The show-level range is validated here, not in the picker.
			if (!JNIOMapSrvFunc.CheckObjShowLevel(mapSign.iShowLevel, mapSign.iShowLevelMax)) {
				oFun.showAlert(this, null, StringRes.get("最大显示级别不能小于最小显示级别"));
				return;
			}
			// Converts the zero-based dialog index to the one-based stored value, so index 0 saves
			// 1. DRAW_OVERLAY_KEEP is used only when overlayButton is null.
			int overlay0 = JNIODef.DRAW_OVERLAY_KEEP();
			int overlay2 = (overlayButton != null) ? overlayIndex + 1 : overlay0;
			mapSign.strName = nameBuf;
			mapSign.pstrComment = commentBuf;
			mapSign.bEditMode = editModeCheck.isChecked() ? 1 : 0;
			mapSign.iOverlayIdx = overlay2;
			mapSign.iTxtShowStaSet = txtStaState.selectedIndex;
			mapSign.iTxtType = txtType;
			mapSign.bClickEvent = clickEvent;

			Bundle bundle = new Bundle();
			// Both modes hand the same object back through DesignToolbarActivity.mapSign. Batch
			// mode finishes with an empty bundle and ignores the continuous-drawing checkbox. The
			// other mode returns hot key, continuous drawing, folder and tag type.
			if (quickImportPoint) {	// 如果是批量编辑
				DesignToolbarActivity.mapSign = mapSign;
			}
			else {
				conDraw = conDrawCheck.isChecked();
				DesignToolbarActivity.mapSign = mapSign;
				bundle.putInt("iHotKeyValue", hotKeyValue);
				bundle.putBoolean("bConDraw", conDraw);
				bundle.putInt("idGroup", groupId);
				bundle.putInt("iTagData", tagData);
			}
			ViewUtil.finishWithResult(this, bundle);
			return;
		} else {
			if (v == commentTempImg) {
				Bundle b = new Bundle();
				b.putInt("iSelectTemp", 1);
				ViewUtil.startActivityWithResult(this, CommentTempMgrActivity.class, 104, b);
				return;
			}
			if(v == commentHtmlImg)
			{
				openCommentWeb(ViewUtil.getText(commentEdit));
				return;
			}
			if (v == picButton || v == picLayout) {
				Bundle bundle = new Bundle();
				bundle.putInt("iPicSel", mapSign.pic.iSignPic);
				bundle.putBoolean("bExtInfo", true);
				bundle.putSerializable("oPicInfo", mapSign.pic);
				ViewUtil.startActivityWithResult(this, MapPicSelectActivity.class, 100, bundle);
				return;
			}
			// The starting style is chosen only when none is held yet. For a shown sign (tagData
			// 1), batch mode uses mapSign.ei and normal mode asks the native layer via lpThis. A
			// new sign gets a fresh style until one has come back. If nothing is available, the
			// tap only logs.
			if (v == setStyleButton) {
				VcMapSignExtInfo ext = null;
				if (tagData == 1) {
					if(quickImportPoint)
					{
						if (extInfo == null)
							ext = mapSign.ei;
					}
					else
					{
						if (extInfo == null)
						{
							ext = JNIOMapSrv.GetObjMapSignBufExtInfo(mapSign.lpThis); // 获取已显示的标签扩展属性
						}
					}
				} else {
					if (extInfoSet == false)
						ext = new VcMapSignExtInfo();
				}
				if(ext != null)
				{
					extInfo = ext;
				}
				if (extInfo == null) {
					LogUtil.error(this, "GetMapSignExtInfo return null");
					return;
				}
				// For stored text types 0–2, a zero font colour becomes white before editing.
				if (mapSign.iTxtType <= 2) {
					if (extInfo.dwFontClr == 0)
						extInfo.dwFontClr = Color.rgb(255, 255, 255);
				}
				Bundle bundle = new Bundle();
				bundle.putInt("idGroup", groupId);
				bundle.putSerializable("oMapSignExtInfo", extInfo);
				ViewUtil.startActivityWithResult(this, SignFontSetActivity.class, 102, bundle);
				return;
			}
			if (v == groupEdit) {
				Bundle b = new Bundle();
				b.putInt("idGroupSel", groupId);
				b.putInt("iCompFav", 2);
				ViewUtil.startActivityWithResult(this, MapGroupSelActivity.class, 101, b);
				return;
			}
			if(v == showLevelButton)
			{
				// Unlike the other pickers, this callback changes mapSign immediately rather than
				// at save time.
				oFun.showLevelPicker(this, (min, max) -> {
					setShowLevel(min, max);
				}, mapSign.iShowLevel, mapSign.iShowLevelMax);
				return;
			}

			if (v == txtStaButton) {
				// Snapshot of the options so the callback indexes the same array the dialog shows.
				String[] names = txtStaState.options.toArray(new String[0]);
				android.content.DialogInterface.OnClickListener lis = (dialog, which) -> {
					onTxtStaPicked(names, dialog, which);
				};
				oFun.showSingleChoice(this, names, txtStaState.label, txtStaState.selectedIndex, lis);
				return;
			}
			if(v ==txtTypeButton)
			{
				android.content.DialogInterface.OnClickListener lis = (dialog, which) -> {
					onTxtTypePicked(dialog, which);
				};
				oFun.showChoiceWithTitle(this, styleNames, StringRes.get("风格"), 17, txtType,
						lis, null);
				return;
			}
			if(v == overlayButton)
			{
				android.content.DialogInterface.OnClickListener lis = (dialog, which) -> {
					onOverlayPicked(dialog, which);
				};
				oFun.showSingleChoice(this, overlayNames, StringRes.get("叠放层次"), overlayIndex, lis);
				return;
			}
			if(v == insertEndImg)
			{
				oFun.showKeyboard(this,nameEdit);
				return;
			}
			if (v == clickEventButton) {
				android.content.DialogInterface.OnClickListener lis = (dialog, which) -> {
					onClickEventPicked(dialog, which);
				};
				oFun.showChoiceWithTitle(this, clickEventNames, StringRes.get("点击事件"), 17, clickEvent,
						lis, null);
				return;
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * readExtras must run before any widget is filled, since everything below reads mapSign.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!readExtras()) {
			finish();
			return;
		}
		setContentView(R.layout.design_mark_set);

		toolbar = findViewById(R.id.toolbar);
		titleText = findViewById(R.id.title);
		okButton = findViewById(R.id.btn_rOk);
		nameLabel = findViewById(R.id.textView_name);
		nameEdit = findViewById(R.id.edit_name);
		commentLabel = findViewById(R.id.textView_comment);
		commentTempImg = findViewById(R.id.img_commentTemp);
		commentHtmlImg = findViewById(R.id.img_commentHtml);
		commentEdit = findViewById(R.id.edit_comment);
		groupLayout = findViewById(R.id.linearLayout_group);
		groupLabel = findViewById(R.id.textView_group);
		groupEdit = findViewById(R.id.edit_group);

		iconLabel = findViewById(R.id.textView_icon);
		picLayout = findViewById(R.id.linearLayout_pic);
		picButton = findViewById(R.id.imgbtn_pic);

		styleLabel = findViewById(R.id.textView_txtType);
		txtTypeButton = findViewById(R.id.btn_txtType);
		setStyleButton = findViewById(R.id.btn_setStyle);
		overlayLabel = findViewById(R.id.textView_overlay);
		overlayButton = findViewById(R.id.btn_overlay);

		RelativeLayout showLevelLayout = findViewById(R.id.relativeLayout_showLevel);
		showLevelLabel = findViewById(R.id.textView_showLevel);
		showLevelButton = findViewById(R.id.btn_showLevel);

		LinearLayout txtStaLayout = findViewById(R.id.linearLayout_txtSta);
		txtStaLabel = findViewById(R.id.textView_txtSta);
		txtStaButton = findViewById(R.id.btn_txtSta);
		clickEventLabel = findViewById(R.id.textView_click_event);
		clickEventButton = findViewById(R.id.btn_click_event);
		
		checkBoxLayout = findViewById(R.id.linearLayout_checkBox);
		editModeCheck = findViewById(R.id.check_editMode);
		conDrawCheck = findViewById(R.id.check_conDraw);
		insertEndImg = findViewById(R.id.img_insert_end);
		initLabels();

		toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));
		okButton.setOnClickListener(this);
		commentTempImg.setOnClickListener(this);
		commentHtmlImg.setOnClickListener(this);
		groupEdit.setOnClickListener(this);
		setStyleButton.setOnClickListener(this);
		showLevelButton.setOnClickListener(this);
		txtStaButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		insertEndImg.setOnClickListener(this);
		clickEventButton.setOnClickListener(this);

		String name = StringUtil.toText(mapSign.strName);
		ViewUtil.setText(nameEdit, name);
		String comment = StringUtil.toText(mapSign.pstrComment);
		ViewUtil.setText(commentEdit, comment);

		oFun.setupEditMode(commentEdit);
		commentEdit.setOnFocusChangeListener(this);
		BitmapUtil.setGroupIdText(groupEdit, groupId);

		picButton.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		txtTypeButton.setOnClickListener(this);

		showIcon(mapSign.pic.iSignPic);

		// Stored values are used directly as array indexes, so they must fall within each names
		// array.
		txtType = mapSign.iTxtType;
		ViewUtil.setText(txtTypeButton, styleNames[txtType]);
		clickEvent = mapSign.bClickEvent;
		ViewUtil.setText(clickEventButton, clickEventNames[clickEvent]);

		ArrayList<String> stas = new ArrayList<String>();
		// The loop is inclusive of MAX_SIGN_TXT_SRAW_STA + 1, giving MAX_SIGN_TXT_SRAW_STA + 2
		// options indexed from 0.
		for (int i = 0; i <= JNIODef.MAX_SIGN_TXT_SRAW_STA + 1; i++) {
			stas.add(JNIOMultiLang.GetSignTxtStaTxt(i));
		}
		txtStaState.label = StringRes.get("名称位置");
		txtStaState.options = stas;
		txtStaState.selectedIndex = mapSign.iTxtShowStaSet;
		
		// 显示级别初值为标签的显示级别值
		ViewUtil.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(mapSign.iShowLevel,mapSign.iShowLevelMax));
		ViewUtil.setButtonText(txtStaButton, txtStaState.selectedText());

		// Converts the stored one-based overlay value to the zero-based dialog index.
		overlayIndex = JNIODef.CK_GET_OVERLAY_VALUE(mapSign.iOverlayIdx, 7) - 1;
		ViewUtil.setText(overlayButton, overlayNames[overlayIndex]);

		ActivityHelper.applyTheme(this);
		updateStyleButton();
		editModeCheck.setChecked(mapSign.bEditMode != 0);
		conDrawCheck.setChecked(conDraw);

		// Batch mode hides the folder row and the checkbox row, since neither is returned then.
		int iVis = quickImportPoint ? View.GONE : View.VISIBLE;
		checkBoxLayout.setVisibility(iVis);
		groupLayout.setVisibility(iVis);
		BitmapUtil.updateHtmlIcon(commentHtmlImg, commentEdit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Losing focus re-evaluates the HTML icon after typing.
	 */
	@Override
	public void onFocusChange(View v, boolean bFocus) {
		if(false == bFocus && v == commentEdit)
			BitmapUtil.updateHtmlIcon(commentHtmlImg, commentEdit);
	}
}
