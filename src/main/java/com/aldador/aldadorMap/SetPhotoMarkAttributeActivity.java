/*
 * Edits the attributes given to marks made by the quick camera button: the target folder, icon,
 * label style, visible map level and comment. onCreate loads a VcCameraSignAttr from JNIOMapSrv
 * and copies its fields into working fields and views. onClick opens pickers and sub-screens under
 * request codes 100 to 103, and onActivityResult writes their results back into the working fields
 * or the shared attribute object. Style and level choices stay pending until the confirm button
 * copies them into the attribute, stores it with SetCameraSignAttr and closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActionList;
import com.aldador.aldadorLib.Translator;

import java.util.ArrayList;
import java.util.List;

public class SetPhotoMarkAttributeActivity extends BaseActivity2 implements View.OnClickListener,View.OnFocusChangeListener{
	Toolbar toolbar;
	TextView titleView;
	TextView titleRightBtn;
	TextView groupLabel;
	TextView groupEdit;
	TextView groupTip;
	TextView iconLabel;
	ImageButton picButton;
	LinearLayout picLayout;
	Button txtTypeBtn;
	TextView showLevelLabel;
	Button showLevelBtn;
	TextView commentLabel;
	ImageView commentTempBtn;
	ImageView commentHtmlBtn;
	ImageView commentPhoneBtn;
	EditText commentEdit;
	Button restoreBtn;
	TextView txtTypeLabel;
	
	/**
	 * Working copies of the stored attribute. idGroup 0 is what saveDefaultAttr stores, and a 0
	 * returned by the folder picker is ignored.
	 */
	int idGroup = 0;
	int picSel = 0;
	int txtType = 0;
	int showLevel = 0;
	/**
	 * The comment exactly as loaded. saveDefaultAttr writes these bytes back unchanged, while
	 * confirm encodes the current text of the edit box instead.
	 */
	byte [] commentBytes = null;
	/**
	 * Starts as the same object as cameraSignAttr.pic, so setting iSignPic after an icon pick
	 * changes the shared attribute in place.
	 */
	VcSignPic signPic;
	VcCameraSignAttr cameraSignAttr;
	
	/**
	 * The array index is the stored iTxtType value, so only 0 to 2 can be shown without an index
	 * error.
	 */
	final String [] txtTypeNames = 
	{
		Translator.translate("不显示名称"),
		Translator.translate("显示名称"),	
		Translator.translate("显示带边框的名称"),	
	};
	/**
	 * Pending style choice; it only reaches txtType and the attribute when confirm is pressed.
	 */
	int txtTypeSel = 0;
	/**
	 * Phone numbers that AttrViewHelper finds in the comment text. The phone button does nothing
	 * while this is null or empty.
	 */
	private String[] phoneList = null;

	/**
	 * Replaced in onCreate by a list of the same length, MAX_LEVEL+1 entries, so that a list index
	 * equals a level value.
	 */
	String[] showLevelNames = new String[JNIODef.MAX_LEVEL+1];
	int showLevelSel = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_photo_mark_attr);

		// Every later step reads cameraSignAttr without a null check, so the second call with true
		// has to supply initial values when nothing is stored yet.
		cameraSignAttr = JNIOMapSrv.GetCameraSignAttr(false);
		if ( null == cameraSignAttr )
		{//第一次调用要先设置初始数值
			cameraSignAttr = JNIOMapSrv.GetCameraSignAttr(true);
		}
		idGroup = cameraSignAttr.idGroup;
		picSel = cameraSignAttr.pic.iSignPic;
		signPic = cameraSignAttr.pic;
		txtType = cameraSignAttr.iTxtType;
		showLevel = cameraSignAttr.iShowLevel;
		commentBytes = cameraSignAttr.strComment;

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		titleView = (TextView)findViewById(R.id.title);
		titleRightBtn = (TextView)findViewById(R.id.title_right);
		groupLabel = (TextView)findViewById(R.id.textView_group);
		groupEdit = (TextView) findViewById(R.id.edit_group);
		RelativeLayout rLayout = findViewById(R.id.relativeLayout_groupTip);
		groupTip = (TextView) findViewById(R.id.textView_groupTip);
		iconLabel = (TextView)findViewById(R.id.textView_icon);
		picButton = (ImageButton)findViewById(R.id.imgbtn_pic);
		picLayout = (LinearLayout)findViewById(R.id.linearLayout_pic);
		txtTypeLabel = (TextView)findViewById(R.id.textView_txtType);
		txtTypeBtn = (Button)findViewById(R.id.btn_txtType);
		
		showLevelLabel = (TextView)findViewById(R.id.textView_showLevel);
		showLevelBtn = (Button)findViewById(R.id.btn_showLevel);

		commentLabel = (TextView)findViewById(R.id.textView_comment);
		commentTempBtn = findViewById(R.id.img_commentTemp);
		commentHtmlBtn = findViewById(R.id.img_commentHtml);
		commentPhoneBtn = findViewById(R.id.img_commentPhone);
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		restoreBtn = (Button)findViewById(R.id.btn_restoreDftCfg);

		initTexts();
		toolbar.setNavigationOnClickListener(v -> onBackClicked(v));//返回按钮监听
		groupEdit.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		showLevelBtn.setOnClickListener(this);
		txtTypeBtn.setOnClickListener(this);
		commentTempBtn.setOnClickListener(this);
		commentHtmlBtn.setOnClickListener(this);
		commentPhoneBtn.setOnClickListener(this);
		restoreBtn.setOnClickListener(this);
		refreshGroupInfo();

		picButton.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		showPicIcon(picSel);
		
		// The stored values are used directly as array indexes here and for the level button
		// below.
		txtTypeSel = txtType;
		UiUtil.setText(txtTypeBtn,txtTypeNames[txtType]);

		List<String> listName = new ArrayList<String>();
		listName.add(Translator.translate("所有级别都显示"));
		// Index 0 means shown at every level, indexes 1 to MAX_LEVEL-1 mean shown above that
		// level, and the last index, MAX_LEVEL, means hidden at every level.
		for (int i = 1; i < JNIODef.MAX_LEVEL; i++)
		{
			listName.add(Translator.replaceArgs(Translator.translate("大于%1级时显示"),i));
		}
		listName.add(Translator.translate("所有级别都隐藏"));
		showLevelNames = listName.toArray(new String[0]);
		showLevelSel = showLevel;
		UiUtil.setText(showLevelBtn,showLevelNames[showLevel]);
		
		String s = StringUtil.bytesToString(commentBytes);
		UiUtil.setText(commentEdit,s);
		oFun.setupEditText(commentEdit);
		commentEdit.setOnFocusChangeListener(this);

		// Sets the phone and HTML buttons for the comment as loaded; they are refreshed again on
		// focus loss and after the HTML editor returns.
		phoneList = AttrViewHelper.updatePhoneButton(commentPhoneBtn, commentEdit);
		AttrViewHelper.updateHtmlButton(commentHtmlBtn, commentEdit);
	}
	void initTexts()
	{
		UiUtil.setText(titleView, Translator.translate("照相标签属性设置"));
		UiUtil.setText(titleRightBtn,Translator.translate("确定"));
		UiUtil.setText(groupLabel,Translator.translate("文件夹"));
		UiUtil.setText(iconLabel,Translator.translate("图标"));
		UiUtil.setText(txtTypeLabel,Translator.translate("风格"));
		UiUtil.setText(showLevelLabel,Translator.translate("地图级别"));
		UiUtil.setText(commentLabel,Translator.translate("备注"));
		UiUtil.setText(restoreBtn,Translator.translate("恢复默认配置"));
		UiUtil.setHint(commentEdit,Translator.translate("请输入"));
	}
	/**
	 * Shows the icon's bitmap and writes its numeric ID into the icon label, for example "Icon(ID:
	 * 5)" for index 5.
	 */
	public void showPicIcon(int ix)
	{
		Bitmap bm = oFun.getSignPicBitmap(ix);
		picButton.setImageBitmap(bm);
		String s = Translator.format("%s(ID: %d)",Translator.translate("图标"),ix);
		UiUtil.setText(iconLabel,s);
	}
	/**
	 * showGroupName returns true when the folder for idGroup cannot be resolved. In that case the
	 * tip gets a failure line in front and the label uses color index 11 instead of 0.
	 */
	void refreshGroupInfo()
	{
		boolean isOverWrite = AttrViewHelper.showGroupName(groupEdit, idGroup);//显示文件夹
		String s = Translator.translateWithContext("奥维对象", "设置主界面使用快速拍照按钮生成的标签所添加到的文件夹");
		String sTip;
		int colorRes;
		if(isOverWrite){
			sTip = Translator.replaceArgs(Translator.translate("获取[%1]失败"), Translator.translate("文件夹"));
			s = Translator.format("%s\n%s",sTip,s);
			colorRes = 11;
		}else{
			colorRes = 0;
		}
		UiUtil.setTextColor(this,groupLabel,ColorUtil.getColor(colorRes));
		UiUtil.setText(groupTip, s);
	}
	/**
	 * "Default" calls saveDefaultAttr at once, and "Select group" opens the folder picker under
	 * request code 101.
	 */
	void showGroupMenu(){
		ActionList actionSheet = new ActionList();
		actionSheet.addItem(Translator.translate("默认"), () -> saveDefaultAttr());
		actionSheet.addItem(Translator.translate("选择分组"), () -> pickGroup());
		DialogUtil.showActionSheet(this, Translator.translateWithContext("奥维对象", "文件夹"), actionSheet);
	}
	void pickGroup(){
		boolean isOverWrite = AttrViewHelper.showGroupName(groupEdit, idGroup);//显示文件夹
		Bundle bundle = new Bundle();
		// When the current folder cannot be resolved, 0 is sent so that the picker does not
		// preselect a missing folder.
		bundle.putInt("idGroupSel",isOverWrite?0:idGroup);
		bundle.putInt("iCompFav", 2);
		UiUtil.startForResult(this, MapGroupSelActivity.class, 101, bundle);
	}
	/**
	 * Opens the web editor with the given comment HTML; the edited content comes back under
	 * request code 103.
	 */
	void openCommentHtml(String html){
		String initJson = JNIOMapSrvFunc.GetOmapWebInitJson(202, true);
		Bundle extras = new Bundle();
		extras.putString(WebActivity.EXTRA_CONTENT,html);
		extras.putString(WebActivity.EXTRA_INIT_JSON, initJson);
		UiUtil.startForResult(this, WebActivity.class, 103, extras);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return value of 0 or more means UiUtil already consumed the result, so nothing below
		// runs.
		if(0 <= UiUtil.handleResult(this, requestCode, resultCode, data))return;
		Bundle bundle;
		// Handled before the shared null-bundle check, so the icon is reapplied and redrawn even
		// when the picker returns no bundle.
		if(requestCode == 100){
			boolean bGet = false;
			bundle = UiUtil.getResultBundle(resultCode, data);
			if(bundle != null){
				picSel = bundle.getInt("iPicSel");
				// A VIP-only icon index chosen by a non-VIP user stops here with a message, before
				// signPic is touched.
				if( !JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(picSel))
				{
					oFun.showMessage(this, null, Translator.translate("只有VIP用户才能设置‘VIP图标’"));
					return;
				}
				bGet = bundle.getBoolean("bExtInfo");
			}
			// With extended info, the returned icon object replaces signPic, but only when the
			// cast succeeds.
			if(bGet){
				VcSignPic pic = StringUtil.cast(bundle.getSerializable("oPicInfo"), VcSignPic.class);
				if(pic != null) signPic = pic;
			}
			// Attaches the chosen icon to the shared attribute; it is not stored until confirm or
			// saveDefaultAttr runs.
			signPic.iSignPic = picSel;
			cameraSignAttr.pic = signPic;
			// Icons held in the database are loaded into the cache before showPicIcon draws them.
			if(JNIODef.IS_DB_SIGN_IMG(signPic.iSignPic)){//缓存一下图标
				JNIOMapSrv.DbLoadMapSignImg(picSel,true);
			}
			showPicIcon(picSel);
			return;
		}

		bundle = UiUtil.getResultBundle(resultCode, data);
		if(bundle == null)return;
		if(requestCode == 101){
			int idGroupSel = bundle.getInt("idGroupSel");
			if(idGroupSel == 0)return;
			idGroup = idGroupSel;
			cameraSignAttr.idGroup = idGroup;
			refreshGroupInfo();
		}else if (requestCode == 102){
			// ChangeCommentTemplateName combines the current comment with the chosen template, and
			// the result opens in the HTML editor, which returns under 103.
			String s = bundle.getString("sTempName");
			if(s == null)return;
			String cStrName = UiUtil.getText(commentEdit);
			s = JNIOMapSrvFunc.ChangeCommentTemplateName(cStrName,s);
			openCommentHtml(s);
		}else if (requestCode == 103){
			// A missing content keeps the old text, but the HTML and phone buttons are still
			// refreshed.
			String html = bundle.getString(WebActivity.EXTRA_CONTENT);
			if(html != null){
				UiUtil.setText(commentEdit,html);
			}
			AttrViewHelper.updateHtmlButton(commentHtmlBtn, commentEdit);
			phoneList = AttrViewHelper.updatePhoneButton(commentPhoneBtn, commentEdit);
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);	
	}

	private void onBackClicked(View view){
		finish();
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Refreshing only when the comment field loses focus keeps the HTML and phone buttons in
		// step with typed text without updating on every keystroke.
		if((v == commentEdit)&&!hasFocus){
			AttrViewHelper.updateHtmlButton(commentHtmlBtn, commentEdit);
			phoneList = AttrViewHelper.updatePhoneButton(commentPhoneBtn, commentEdit);
		}
	}

	/**
	 * Stores the attribute with the folder reset to 0, using the committed txtType and showLevel
	 * rather than the pending choices, and the loaded commentBytes rather than the edit box. The
	 * screen stays open.
	 */
	void saveDefaultAttr(){//保存为默认
		cameraSignAttr.idGroup = 0;
		cameraSignAttr.iTxtType = txtType;
		cameraSignAttr.pic = signPic;
		cameraSignAttr.iShowLevel = showLevel;
		cameraSignAttr.strComment = commentBytes;
		JNIOMapSrv.SetCameraSignAttr(cameraSignAttr);
		idGroup = 0;
		refreshGroupInfo();
	}
	@Override
	public void onClick(View v) {
		// Confirm checks the VIP icon rule again, because signPic may have come from the stored
		// attribute rather than the picker. It then commits the pending choices, encodes the
		// comment, stores the attribute and closes the screen.
		if(v == titleRightBtn){
			if ( !JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(signPic.iSignPic))
			{
				oFun.showMessage(this, null, Translator.translate("只有VIP用户才能设置‘VIP图标’"));
				return;
			}
			txtType = txtTypeSel;
			showLevel = showLevelSel;
			String cStrName = UiUtil.getText(commentEdit);
			cameraSignAttr.idGroup = idGroup;
			cameraSignAttr.iTxtType = txtType;
			cameraSignAttr.pic = signPic;
			cameraSignAttr.iShowLevel = showLevel;
			cameraSignAttr.strComment = StringUtil.stringToBytes(cStrName);
			JNIOMapSrv.SetCameraSignAttr(cameraSignAttr);
			UiUtil.closeActivity(this);
		}else if(v == restoreBtn){
			// The reset runs only after the user accepts the confirmation dialog.
			oFun.showConfirm(this, null, Translator.translate("您确定要恢复默认配置吗？"),
					(dialog, which) -> restoreDefaultConfig(dialog, which));
		}else if(v == picButton||v == picLayout){

			Bundle bundle = new Bundle();
			// The current index and full icon object go to the picker, and bExtInfo asks for the
			// icon object back under request code 100.
			bundle.putInt("iPicSel",picSel);
			bundle.putBoolean("bExtInfo",true);
			bundle.putSerializable("oPicInfo",signPic);
			UiUtil.startForResult(this, MapPicSelectActivity.class, 100, bundle);
		}else if(v == groupEdit){
			showGroupMenu();
		}else if(v == showLevelBtn){
			oFun.showSingleChoice(this, showLevelNames, Translator.translate("地图级别"), showLevelSel,
					(dialog, which) -> onShowLevelPicked(dialog, which));
		}else if(v == commentTempBtn){
			Bundle bundle = new Bundle();
			// The chosen template name returns under request code 102.
			bundle.putInt("iSelectTemp",1);
			UiUtil.startForResult(this, CommentTempMgrActivity.class, 102,bundle);
		}else if(v == commentHtmlBtn){
			String html = UiUtil.getText(commentEdit);
			openCommentHtml(html);
		}else if(v == commentPhoneBtn){
			// Without extracted numbers the phone button is a no-op.
			if(phoneList == null || phoneList.length == 0)return;
			TelListActivity.start(this, phoneList);
		}else if(v == txtTypeBtn){
			oFun.showSingleChoiceWithGravity(this, txtTypeNames, Translator.translate("风格"), Gravity.CENTER, txtTypeSel,
					(dialog, which) -> onTxtTypePicked(dialog, which), null);
		}
	}
	/**
	 * Changes only the pending choice and the button text; confirm commits it.
	 */
	private void onTxtTypePicked(DialogInterface dialog, int which) {
		txtTypeSel = which;
		UiUtil.setText(txtTypeBtn, txtTypeNames[which]);
		dialog.dismiss();
	}
	/**
	 * The chosen index is both the level value and the index into showLevelNames.
	 */
	private void onShowLevelPicked(DialogInterface dialog, int which) {
		showLevelSel = which;
		UiUtil.setText(showLevelBtn, showLevelNames[which]);
		dialog.dismiss();
	}
	/**
	 * Stores the default attributes, or a new empty VcCameraSignAttr when none are returned, and
	 * closes the screen without saving any working fields.
	 */
	private void restoreDefaultConfig(DialogInterface dialog, int which) {
		VcCameraSignAttr attr = JNIOMapSrv.GetCameraSignAttr(true);
		if(attr == null)attr = new VcCameraSignAttr();
		JNIOMapSrv.SetCameraSignAttr(attr);
		UiUtil.closeActivity(this);
	}
}
