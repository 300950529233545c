/*
 * Edits one map sign object, named by the idObj extra, in a settings screen, and saves it back
 * through JNIOMapSrv or, for company favorites, JNICompFavo. onCreate reads the extras, loads the
 * sign into the shared mapSign field, then fills the views; every later handler reads or changes
 * mapSign and the index fields that mirror its choice lists. Most buttons go through the single
 * onClick dispatcher, which either edits in place, saves via saveMarkData, or starts a child
 * screen whose answer returns in onActivityResult keyed by the request constants. On a pad,
 * closing returns the map position and 3D view captured at start, so the caller can restore its
 * main view.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MapMarkSetPadActivity extends BaseMapActivity implements View.OnClickListener, View.OnFocusChangeListener
{
	// 成员对象
	int objId=0, groupId=0;// 对象iid和组id
	String objName="";	
	/**
	 * returnSaveId and returnDelId make save and delete hand the object and group ids back through
	 * ActivityNav.returnObjId instead of just finishing. showHtml opens the HTML comment editor as
	 * soon as onCreate ends.
	 */
	boolean returnSaveId = false, returnDelId = false, showHtml = false, compassMode = false;
	/**
	 * Only has an effect when objId is a temporary id; cancelAndExit then deletes that object from
	 * the tree and refreshes the map.
	 */
	boolean autoDelTmp = false; // 是否在退出时删除临时对象
	VcMapSign		mapSign = null;
	String[] phoneNumbers = null;
	/**
	 * Buffers from CheckAndLoadCommentHtml*Attachment, each freed with
	 * DeleteLoadCommentHtmlAttachment before a reload in openCommentEditor and again in onDestroy.
	 */
	byte[] commentHtmlData = null, commentOmapData = null;

	/**
	 * Index in this array is the stored iTxtType; index 3, the custom style, is the only one that
	 * shows setStyleLayout and opens the font settings screen.
	 */
	final String[] styleNames = {
			StringRes.get("不显示名称"),
			StringRes.get("显示名称"),
			StringRes.get("显示带边框的名称"),
			StringRes.get("自定义名称显示风格")
		};
	int txtTypeIndex = 0; // 当前风格索引
	/**
	 * The overlay list is 0-based while the stored overlay value is 1-based: onCreate subtracts
	 * one from the stored value and saveMarkData adds one back.
	 */
	final String[] overlayNames = ActivityUtils.getOverlayNames(7);
	int overlayIndex = 0;
	String[] txtStaNames = new String[8];
	/**
	 * Index 1 means the sign reacts to GPS; onCreate derives it from mse.nRadius > 0, and saving
	 * with index 0 writes a radius of 0.
	 */
	String[] gpsEventNames = { StringRes.get("不响应"), StringRes.get("响应")};
	int gpsEventIndex = 0;
	String[] clickEventNames = {
			StringRes.get("默认"),
			StringRes.get("不响应事件"),
			StringRes.get("显示备注模板"),
			StringRes.get("显示附件"),
		};
	int clickEventIndex = 0;
	
	int createTime = 0;
	int modifyTime = 0;
	
	/**
	 * Captured in onCreate only on a pad, then handed back by finishWithResult as MapX and MapY;
	 * they stay 0 on other devices.
	 */
	long mapX = 0, mapY = 0; // 用于返回时设置主界面位置
	VcMapObj3DView mov3d; // 用于返回时设置主界面3d视角
	ListItem txtStaOptions = new ListItem();
	/**
	 * Ids of attachments queued for sharing one by one to WeChat; a zero entry ends the queue
	 * early, as does reaching attachCount.
	 */
	long[] attachmentIds = new long[100];
	/**
	 * attachIndex -100 means no sharing run is active. shareNextAttachment first increments the
	 * index, so a run that starts at -1 offers attachment 0 first.
	 */
	int attachIndex = -100, attachCount = 0;
	/**
	 * shareAttachmentToWeChat sets the step back to 1 only when a send succeeds while the step is
	 * above 1. continueShareAttachments acts only at step 1.
	 */
	int shareStep = 0; // 周边分享步骤, 0-未分享，1-等待微信分享返回，2-通知页面分享下一个附件
	/**
	 * Application id passed both to WXAPIFactory.createWXAPI and to api.registerApp in
	 * shareAttachmentToWeChat.
	 */
	final static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Needs initControls to have run first, since every target view is looked up there. The SMS
	 * share row is hidden here for good, although its click handling still exists in onClick.
	 */
	void initLabels(){
		ActivityNav.setText(okButton, StringRes.get("保存"));
		ActivityNav.setText(titleRightText, StringRes.get("保存"));
		ActivityNav.setText(nameLabel, StringRes.get("名称"));
		ActivityNav.setText(commentLabel, StringRes.get("备注"));
		ActivityNav.setText(groupLabel, StringRes.pick("奥维对象", "文件夹"));
		ActivityNav.setText(iconLabel, StringRes.get("图标"));
		ActivityNav.setText(styleLabel, StringRes.get("风格"));
		ActivityNav.setText(createTimeLabel, StringRes.get("创建时间"));
		ActivityNav.setText(modifyTimeLabel, StringRes.get("修改时间"));
		ActivityNav.setText(fDistLabel, StringRes.format("%s(%s)", StringRes.get("显示距离"), StringRes.pick("m", "米")));
		ActivityNav.setText(overlayLabel, StringRes.get("叠放层次"));
		ActivityNav.setText(showLevelLabel, StringRes.get("显示级别"));
		ActivityNav.setText(txtStaLabel, StringRes.get("名称位置"));
		ActivityNav.setText(gpsEventLabel, StringRes.get("GPS事件"));
		ActivityNav.setText(showSignatureText, StringRes.get("显示签名"));
		ActivityNav.setText(delSignatureText, StringRes.get("删除签名"));
		ActivityNav.setText(saveText, StringRes.get("添加到收藏夹"));
		ActivityNav.setText(deleteText, StringRes.get("删除"));
		ActivityNav.setText(shareFndText, StringRes.get("分享"));
		ActivityNav.setText(shareSmsText, StringRes.get("短信分享"));
		ActivityNav.setText(searchClassText, StringRes.get("搜索周边"));
		ActivityNav.setText(getLatLngText, StringRes.get("经纬度及高度"));
		ActivityNav.setText(routeBeginText, StringRes.get("以此为路线起点"));
		ActivityNav.setText(routeEndText, StringRes.get("以此为路线终点"));
		ActivityNav.setText(extAppText, StringRes.get("使用外部程序打开"));
		ActivityNav.setText(mapAppDirText, StringRes.get("第三方地图路线"));
		ActivityNav.setText(mapAppMarkText, StringRes.get("第三方地图标注"));
		ActivityNav.setText(attachLabel, StringRes.get("附件"));
		ActivityNav.setText(viewQrText, StringRes.get("二维码分享"));
		ActivityNav.setText(entireMoveText, StringRes.get("在地图上移动对象"));
		ActivityNav.setText(markGenObjText, StringRes.get("标签生成对象"));
		ActivityNav.setHint(nameEdit, StringRes.get("请输入"));
		ActivityNav.setHint(commentEdit, StringRes.get("请输入"));
		
		ActivityNav.setVisible(shareSmsButton, View.GONE);
		ActivityNav.setText(clickEventLabel, StringRes.get("点击事件"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The order matters: arguments are checked before the window is set up, views exist before
		// labels and data are applied, and loadMarkData must succeed before anything reads
		// mapSign. Either failure closes the screen at once.
		super.onCreate(savedInstanceState);
		LogUtil.debug(this, "onCreate");

		if (!readArguments())
		{
			finish();
			return;
		}	
		
		// The map centre and, in 3D full mode, the screen-middle 3D view are captured before any
		// editing, so finishWithResult can return the position the main screen had when this one
		// opened.
		if (DeviceUtil.isPad()) {
			mapX = AppState.mainActivity.getMapX();
			mapY = AppState.mainActivity.getMapY();
			if( JNIOMapSrv.Is3DFullMode() )
				mov3d = JNIOm3d.GetScreenMid3DView();
		}	
		
		int type = 2;
		ActivityUtils.initWindow(MapMarkSetPadActivity.this, type);

		setContentView(R.layout.map_mark_set);
		initControls();
		initLabels();
		
		if (!loadMarkData())
		{
			finish();
			return;
		}
		
		// 设置"全屏"按钮背景
		ActivityUtils.setFullWndIcon(this, fullWndImage, AppSettings.fullWnd);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAndExit();
			}
		});
	    titleRightText.setOnClickListener(this);	    
	    
		fullWndImage.setOnClickListener(this);
		okButton.setOnClickListener(this);
		commentTempImage.setOnClickListener(this);
		commentHtmlImage.setOnClickListener(this);
		commentPhoneImage.setOnClickListener(this);
		setStyleButton.setOnClickListener(this);
		attachText.setOnClickListener(this);
		showLevelButton.setOnClickListener(this);
		txtStaButton.setOnClickListener(this);
		setEventButton.setOnClickListener(this);
		clickEventButton.setOnClickListener(this);
		showSignatureButton.setOnClickListener(this);
		delSignatureButton.setOnClickListener(this);
		routeBeginButton.setOnClickListener(this);
		routeEndButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareFndButton.setOnClickListener(this);
		shareSmsButton.setOnClickListener(this);
		searchClassButton.setOnClickListener(this);
		getLatLngButton.setOnClickListener(this);
		extAppButton.setOnClickListener(this);
		mapAppDirButton.setOnClickListener(this);
		threeDButton.setOnClickListener(this);
		mapAppMarkButton.setOnClickListener(this);
		txtTypeImage.setOnClickListener(this);
		txtTypeButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		gpsEventButton.setOnClickListener(this);
		gpsEventImage.setOnClickListener(this);
		groupText.setOnClickListener(this);
		markGenObjButton.setOnClickListener(this);
		viewQrButton.setOnClickListener(this);
		entireMoveButton.setOnClickListener(this);
		insertEndImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		
		String name = ConvertUtil.bytesToStr(mapSign.strName); // 名称
		// A non-empty strObjName extra overrides the name stored in the sign.
		if (!"".equals(objName)){
			name = objName;
		}
		ActivityNav.setText(nameEdit, name);
		
		String comment = ConvertUtil.bytesToStr(mapSign.pstrComment); // 备注
		ActivityNav.setText(commentEdit, comment);
		ActivityUtils.initCommentEdit(commentEdit);
		commentEdit.setOnFocusChangeListener(this);					
				
		// The comment is copied into commentEdit and the sign's own copy is dropped; from here on
		// commentEdit alone holds the comment that saveMarkData writes.
		mapSign.pstrComment = null;
		phoneNumbers=CommentHelper.updatePhoneIcon(commentPhoneImage, commentEdit);
		CommentHelper.showGroupName(groupText, groupId);
		picImageButton.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		updateIconImage(mapSign.pic.iSignPic);

		txtTypeIndex = mapSign.iTxtType; // 风格				
		// A stored style past the end of styleNames, for example 5 against four entries, falls
		// back to index 0, "do not show name".
		if (txtTypeIndex >= styleNames.length)
			txtTypeIndex = 0;
		ActivityNav.setText(txtTypeButton, styleNames[txtTypeIndex]);
		
		gpsEventIndex = mapSign.mse.nRadius > 0 ? 1 : 0;
		ActivityNav.setText(gpsEventButton, gpsEventNames[gpsEventIndex]);
		
		clickEventIndex = mapSign.bClickEvent;
		ActivityNav.setText(clickEventButton, clickEventNames[clickEventIndex]);
		
		// Fills txtStaNames and the ListItem options with the same localized texts, for indices 0
		// through MAX_SIGN_TXT_SRAW_STA + 1, so the dialog list and txtStaOptions.getSelText
		// agree.
		ArrayList<String> aa = new ArrayList<String>();
		txtStaNames = new String [8];
		for (int i = 0; i <= JNIODef.MAX_SIGN_TXT_SRAW_STA + 1; i++) {
			txtStaNames[i] = JNIOMultiLang.GetSignTxtStaTxt(i);
			aa.add(JNIOMultiLang.GetSignTxtStaTxt(i));
		}		
		txtStaOptions.title = StringRes.get("名称位置");
		txtStaOptions.options = aa;
		txtStaOptions.selIndex = mapSign.iTxtShowStaSet;
		ActivityNav.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(mapSign.iShowLevel, mapSign.iShowLevelMax));
		ActivityNav.setButtonText(txtStaButton, txtStaOptions.getSelText());
		
		// The stored overlay value is 1-based. A stored 3 becomes index 2 here, shows
		// overlayNames[2], and is written back as 3 by saveMarkData. A value beyond the list
		// resets to 0.
		overlayIndex = JNIODef.CK_GET_OVERLAY_VALUE(mapSign.iOverlayIdx, 7);
		overlayIndex--;
		if (overlayIndex >= overlayNames.length)
			overlayIndex = 0;
		ActivityNav.setText(overlayButton, overlayNames[overlayIndex]);
		
		updateSignatureVisibility(); // 显示/隐藏签名
		com.aldador.aldadorLib.ActivityHelper.initActivity(MapMarkSetPadActivity.this);
		updateAttachmentLabel();
		updateLayoutVisibility();		
		CommentHelper.updateHtmlIcon(commentHtmlImage, commentEdit);
		// Reuses the click handler so that the bShowHtml extra behaves exactly like tapping the
		// HTML comment icon.
		if( showHtml )
			onClick( commentHtmlImage );
		
		// With checkObjRight's prompt flag set to false, the restricted buttons are only disabled
		// here. onClick checks the same right again, with the prompt flag set to true, before
		// running them.
		if( !ActivityUtils.checkObjRight( this, objId, false ) )
		{
			ActivityNav.setEnabled(shareSmsButton, false);
			ActivityNav.setEnabled(getLatLngButton, false);
			ActivityNav.setEnabled(threeDButton, false);			
		}
		
		if( !JNIODef.IsBigChina() )
		{
			ActivityNav.setVisible(mapAppDirLayout, View.GONE);
			ActivityNav.setVisible(mapAppDirLayout1, View.INVISIBLE);			
		}
		ActivityNav.setVisible(markGenObjLayout, ActivityUtils.isFullVersion() ? View.VISIBLE : View.INVISIBLE);
		
		if (!"".equals(StringRes.format("%d",objId)))
		{
			byte[] bHidden = new byte[1];
			// CommentHelper.getObjPath reports through bHidden[0]; any non-zero value shows the
			// hidden-state line, otherwise the line is shown only when a path string came back.
			String curPath = CommentHelper.getObjPath(objId, bHidden);
			if (0 != bHidden[0]) {
				fileStrText.setVisibility(View.VISIBLE);
				ActivityNav.setText(fileStrText, StringRes.get("此对象处于隐藏状态"));
			} else if (curPath != null) {
				fileStrText.setVisibility(View.VISIBLE);
				ActivityNav.setText(fileStrText, StringRes.format("%s[%s]", StringRes.get("此对象处于隐藏状态"), curPath));
			}
		}
		// Times stay 0 unless loadMarkData found a non-zero value and the matching AppSettings
		// switch is on; the time rows stay hidden in that case.
		if (0 != createTime){
			ActivityNav.setText(createTimeText, MapIdUtils.formatTime(createTime, "yyyy-mm-dd hh:mi:ss"));
			ActivityNav.setVisible(timeLayout, View.VISIBLE);
			ActivityNav.setVisible(createTimeLayout, View.VISIBLE);
		}
		if (0 != modifyTime) {
			ActivityNav.setText(modifyTimeText, MapIdUtils.formatTime(modifyTime, "yyyy-mm-dd hh:mi:ss"));
			ActivityNav.setVisible(timeLayout, View.VISIBLE);
			ActivityNav.setVisible(modifyTimeLayout, View.VISIBLE);
		}	
		
		// The expanded state of the "more" section is kept in the main activity's moreState[0],
		// written by the moreImage toggle, so it carries over between openings of this screen.
		moreLayout.setVisibility(AppState.mainActivity.moreState[0] == 1? View.VISIBLE:View.GONE);
		// Signs whose extension attachment id is a compass attachment reuse the attachment row for
		// compass settings; compassMode then sends attachText clicks to CompassSetActivity instead
		// of SignAttachSetActivity.
		if (JNIOMapSrv.IS_ATTA_ID_COMPASS(mapSign.ei.idExt))
		{
			ActivityNav.setText(attachLabel, StringRes.get("设置罗盘"));
			compassMode = true;
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig){		
		super.onConfigurationChanged(newConfig);	
		// The full-window icon is refreshed 250 ms after the configuration change instead of
		// inline.
		Runnable showImgChanged = ()->updateFullIcon();
		Handler handler  = new Handler();  
		handler.postDelayed(showImgChanged,250);  
	}
	private void updateFullIcon() {
		ActivityUtils.setFullWndIcon(this, fullWndImage, AppSettings.fullWnd);
	}

	@Override
	protected void onDestroy() {
		// Frees the comment HTML buffers still held from the last openCommentEditor call and
		// clears the favorites flag that loadMarkData and the save path read.
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment( commentHtmlData );
		JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment( commentOmapData );
		commentHtmlData = null;
		commentOmapData = null;
		AppSettings.fromFavorite = false;
		LogUtil.debug(this, " function onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Activity.onTouchEvent only receives touches that no view consumed. Such a touch closes
		// the screen with plain finish(), skipping cancelAndExit, so a temporary object is not
		// auto-deleted on this path.
		finish();
		return true;
	}
		
	// 返回键响应函数    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){   	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		cancelAndExit();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }   
    
    public void cancelAndExit() {
    	// The temporary object is removed only when the caller asked for it with bAutoDelTmp and
    	// the id is still temporary. finishWithResult(false) then runs in every case; on a pad it
    	// finishes through finishCancel with the position bundle.
    	if (autoDelTmp && JNIODef.IS_TMP_OBJID(objId))
    	{
    		setResult(RESULT_CANCELED, null);
    		JNIOMapSrv.DelObjItemInTree(objId, 7);
    		
    		if (AppState.mapView != null)
    		{
    			AppState.mapView.refreshObjs();
    		}
    	}
    	finishWithResult(false);
    }

    /**
     * Request codes that onActivityResult dispatches on. REQUEST_modElevation is used for the
     * compass settings screen, TanversalAltitudeSetRequestId for the GPS event screen, and
     * MarkFontSetRequestId for the name font screen.
     */
    final static int
		REQUEST_getLatlng = 102,
		REQUEST_groupSel = 101,
		REQUEST_selIcon = 100,
		requestCommentEditId = 105,
		requestTempMgr = 104,
		REQUEST_selClassAttr = 103,
		REQUEST_modElevation = 24006,
		set3dViewRequestId = 108,
		TanversalAltitudeSetRequestId = 106,
		MarkFontSetRequestId = 107;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// ActivityNav.preHandleResult consumes the result when it returns 0 or more. The first
		// chain handles results that need no extras bundle, or need it only optionally. The
		// compass and 3D-view branches fall through to the second block, where no branch matches
		// their codes.
		if( ActivityNav.preHandleResult( this, requestCode, resultCode, data ) >= 0 )
			return;
		if (  requestCode == REQUEST_getLatlng && resultCode == RESULT_OK ){
			return;
		}else if( requestCode == REQUEST_selClassAttr ) {
			if( resultCode == RESULT_OK )
				updateAttachmentLabel();
			return;
		}else if( requestCode == REQUEST_modElevation )
		{
			// CompassSetActivity returns a whole VcMapSignExtInfo; it replaces mapSign.ei and its
			// compass fields are pushed to the native object at once, not at save time.
			Bundle bu = ActivityNav.getResultExtras(resultCode, data);
			if (bu == null) return;
			mapSign.ei = (VcMapSignExtInfo) bu.getSerializable("oMapSignExtInfo");
			JNIOMapSrv.SetComapValue(
					objId, mapSign.ei.bNoHotMapEvent, mapSign.ei.nExtMapBindLevel, mapSign.ei.iBackgroundAlpha,
					mapSign.ei.fMapRotateAngle, mapSign.ei.fXScale
			);
		}else if( requestCode ==  REQUEST_selIcon ) {
			// The ext info is read before the result is unpacked because its idExt is needed to
			// load a cloud icon. Even without an extras bundle the icon is reloaded and redrawn
			// from the current mapSign.pic.
			VcMapSignExtInfo ei = JNIOMapSrv.GetObjMapSignExtInfo(objId);
			
			Bundle bu = ActivityNav.getResultExtras(resultCode, data);
			if (bu != null ) {
				int picSel = bu.getInt("iPicSel");
				boolean bExtInfo = bu.getBoolean("bExtInfo");
				if( bExtInfo )
				{
					Object o = bu.getSerializable("oPicInfo");
					VcSignPic pic = ConvertUtil.castTo( o, VcSignPic.class );
					if( pic != null )
					{
						mapSign.pic = pic;
					}
				}
				// picSel is applied after any returned pic info, so the selected index always wins
				// over the index inside oPicInfo.
				mapSign.pic.iSignPic = picSel;
				if( JNIODef.IS_SIGN_ATTA_IMG_IDX(picSel) ) { //云图标
					
					JNIOMapSrv.LoadMapSignImgFromAtta(ei.idExt,true);
				}
			}
			if( JNIODef.IS_DB_SIGN_IMG(mapSign.pic.iSignPic) )//自定义图标 
				JNIOMapSrv.DbLoadMapSignImg(mapSign.pic.iSignPic, true);			
			
			updateIconImage( mapSign.pic.iSignPic );
			return;
		}else if( requestCode == set3dViewRequestId ) {
			Bundle bu = ActivityNav.getResultExtras(resultCode, data);
			if (bu != null)
				mapSign.mov3d = (VcMapObj3DView) bu.getSerializable(Set3dViewActivity.EXTRA_MOV3D);
		}
		Bundle bu = ActivityNav.getResultExtras(resultCode, data);
		if (bu == null) return;
		if (REQUEST_groupSel == requestCode){			
			int gid = bu.getInt("idGroupSel");
			// A returned group id of 0 means no selection and leaves groupId untouched.
			if (gid == 0)
				return ;
			groupId = gid;		
			CommentHelper.showGroupName(groupText, gid);			
		} else if( requestTempMgr == requestCode ) {
			String strTempName = bu.getString("sTempName");
			if (strTempName == null) return;
			String new_ct = ActivityNav.getEditText(commentEdit);
			// A chosen template is merged into the current comment text and the HTML editor opens
			// straight away; its result comes back as requestCommentEditId.
			new_ct = JNIOMapSrvFunc.ChangeCommentTemplateName(new_ct, strTempName);
			openCommentEditor(new_ct);
		} else if( requestCommentEditId == requestCode ) {
			String strCommentEdited = bu.getString( WebActivity.EXTRA_COMMENT );
			// After the editor returns, the HTML and phone icons are recomputed even when no
			// comment text came back, because the comment may have changed earlier.
			if (strCommentEdited != null) {
				ActivityNav.setText(commentEdit, strCommentEdited);
			}
			CommentHelper.updateHtmlIcon( commentHtmlImage, commentEdit );
			phoneNumbers=CommentHelper.updatePhoneIcon( commentPhoneImage, commentEdit );
		} else if( TanversalAltitudeSetRequestId ==  requestCode ) {
			VcMapSignEvent me  = ConvertUtil.castTo( bu.getSerializable("oSerializable"), VcMapSignEvent.class );
			if( me == null ) {
				ActivityUtils.showToast(this, StringRes.get("未知错误"));
				return;
			}			
			// The returned event object replaces mapSign.mse as a whole; it is only written to
			// storage when saveMarkData runs.
			mapSign.mse = me;
			
		} else if( MarkFontSetRequestId == requestCode ) {
			VcMapSignExtInfo ei  = ConvertUtil.castTo(  bu.getSerializable("oMapSignExtInfo"), VcMapSignExtInfo.class );
			if( ei == null ) {
				ActivityUtils.showToast( this, StringRes.get("未知错误") );
				return;
			}
			// The font settings are copied to the native object right away, outside saveMarkData.
			JNIOMapSrv.CpyObjMapSignFonInfo( objId, ei );
		}
	}

	private void onOverlaySelected(DialogInterface dialog, int which) {
		overlayIndex = which;
		ActivityNav.setText(overlayButton, overlayNames[which]);
		dialog.dismiss();
	}

	private void onTxtStaSelected(DialogInterface dialog, int which) {
		txtStaOptions.selIndex = which;
		ActivityNav.setText(txtStaButton, txtStaOptions.getSelText());
		dialog.dismiss();
	}

	private void setShowLevel(Integer minLevel, Integer maxLevel) {
		// The picker's minimum is an index converted with OBJ_MAP_LEVEL_IDX_TO_LV, while the
		// maximum is stored as returned; saveMarkData later rejects a maximum below the minimum.
		mapSign.iShowLevel= JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(minLevel);
		mapSign.iShowLevelMax = maxLevel;
		ActivityNav.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(mapSign.iShowLevel, mapSign.iShowLevelMax));
	}

	private void removeSignature(DialogInterface dialog, int which) {
		// The signature is removed from the native object at once; idMac = 0 is what
		// updateSignatureVisibility reads to hide the signature rows.
		JNIOMapSrv.UnSignatureObjMapSign(objId);
		mapSign.idMac = 0;
		updateSignatureVisibility();
	}

	private void deleteObject(DialogInterface dialog, int which) {
		if (!ActivityUtils.checkCanDelete(this, objId))
			return;
		
    	// When the deleted sign is the current quick-favorite target with custom numbering, a
    	// choice dialog is shown on the main activity. Deletion below continues right away, and
    	// only a "yes" tap runs the number rollback.
    	if( AppSettings.quickFavCustomNum && 0 != AppSettings.quickFavObjId ) {
    		if ( AppSettings.quickFavObjId == objId){
    			DialogInterface.OnClickListener btnOkDecrease = (dialog1, which1) -> {
                    {
                        VcQuickFavAttr attr = JNIOMapSrv.DbCfgGetQuickFavAttr(false);
                        if (attr == null)
                            attr = JNIOMapSrv.DbCfgGetQuickFavAttr(true);
                        if (attr == null) return;

                        // Steps the counter back by one step and stores it only if it stays
                        // positive. For example, iNumCur 5 with step 1 saves 4, while 1 with step
                        // 1 gives 0 and nothing is stored. quickFavObjId is cleared in both cases.
                        VcNameRuleModifty snfc = JNIOMapSrv.GetQuickFavSignNrm();
                        snfc.iNumCur -= snfc.iNumStep;
                        if (snfc.iNumCur > 0)
                            JNIOMapSrv.SetQuickFavSignNrm(snfc);
                        AppSettings.quickFavObjId = 0;
                        return;
                    }
                };
                ActivityUtils.showChoiceDialog(AppState.mainActivity, null, StringRes.get("检测到删除自定义序号的快速收藏当前位置标签，是否回退序号？"),
                        btnOkDecrease, StringRes.get("是"), null,StringRes.get("否")
                );
    		}
    	}
    	// After the tree delete the config is saved and the map redrawn; returnDelId then decides
    	// between returning the ids and a plain finish.
    	JNIOMapSrv.DelObjItemInTree( objId, 7 );
    	JNIOMapSrv.CkDirectSaveCfg(true);
    	
		if (AppState.mapView != null)
		{
			AppState.mapView.refreshObjs();
		}
    	if (returnDelId) {
    		ActivityNav.returnObjId(MapMarkSetPadActivity.this, objId, groupId);
    		return;
    	}
    	
    	finish();
	}

	private void onStyleSelected(DialogInterface dialog, int which) {
		txtTypeIndex = which;
		ActivityNav.setText(txtTypeButton, styleNames[which]);
		updateLayoutVisibility();
		// Picking style 3, the custom style, goes straight on to the font settings screen;
		// updateLayoutVisibility has already shown its row.
		if (3 == txtTypeIndex)
		{
			onClick(setStyleButton);
		}
		dialog.dismiss();
	}

	private void onGpsEventSelected(DialogInterface dialog, int which) {
		gpsEventIndex = which;
		ActivityNav.setText(gpsEventButton, gpsEventNames[which]);
		updateLayoutVisibility();
		// Picking "respond", index 1, opens the GPS event settings right away.
		if (1 == gpsEventIndex)
    	{
    		onClick(setEventButton);
    	}	
		dialog.dismiss();
	}

	private void onClickEventSelected(DialogInterface dialog, int which) {
		clickEventIndex = which;
		ActivityNav.setText(clickEventButton, clickEventNames[which]);
		dialog.dismiss();
	}

	private void onSaveChoice(View view, DialogInterface dialog, int which) {
		// Called from the saved dialog. Without returnSaveId the screen finishes with OK only when
		// the save came from okButton; saveButton and titleRightText finish as cancelled.
		if (returnSaveId) {
			ActivityNav.returnObjId(MapMarkSetPadActivity.this, objId, groupId);
		} else {
			finishWithResult(view == this.okButton);
		}
	}
	
	/**
	 * Shows the custom-style row only for style index 3 and the event-settings row only for GPS
	 * index 1; it must be called again after either index changes.
	 */
	void updateLayoutVisibility()
	{	
		int visi = View.GONE;
		
		visi = (3 == txtTypeIndex)? View.VISIBLE : View.GONE;
		ActivityNav.setVisible(setStyleLayout, visi);
		
		visi = (1 == gpsEventIndex)? View.VISIBLE : View.GONE;
		ActivityNav.setVisible(setEventLayout, visi);
	}
	
	
	/**
	 * Tests the sign's stored index rather than picIdx. When it is INVALID_SIGN_PIC, both are
	 * reset to 0, so icon 0 is drawn and later saved.
	 */
	public void updateIconImage( int picIdx ){
		if( mapSign.pic.iSignPic ==  MapTypes.INVALID_SIGN_PIC ) {
			mapSign.pic.iSignPic = 0;
			picIdx = 0;
		}
		Bitmap bitmap = ActivityUtils.getSignPicBitmap(picIdx);
		
		picImageButton.setImageBitmap(bitmap);
		String iconIdStr = StringRes.format("%s(ID: %d)", StringRes.get("图标"), picIdx );
		ActivityNav.setText(iconLabel, iconIdStr);
	}
	
	void updateAttachmentLabel(){
	
		// Looks up attachment info for the sign's extension id first; if none is found and backup
		// ids exist, the first backup id is tried. With neither, the label is cleared to an empty
		// string.
		VcMapSignExtInfo mExtInfo = JNIOMapSrv.GetObjMapSignBufExtInfo( mapSign.lpThis );
		VcMapSignAttachment attachment = null;
		if( mExtInfo != null ) {
			if( mExtInfo.idExt != 0) {
				if( JNIOMapSrv.DbGetMapSaInfo( mExtInfo.idExt, true ) != null  ) {
					attachment = JNIOMapSrv.DbGetMapSaInfo( mExtInfo.idExt, true );
				} else if(mExtInfo.nIdExtBak > 0 && JNIOMapSrv.DbGetMapSaInfo(mExtInfo.pidExtBak[0], true) != null) {
					attachment = JNIOMapSrv.DbGetMapSaInfo(mExtInfo.pidExtBak[0], true);
				}	
			}				
		}
		String str = "";
		if (attachment != null)
		{
			byte[] fullName = JNIOCommon.GetFullExtName(attachment.strName, attachment.strExtTypeName);
			str = ConvertUtil.bytesToStr(fullName);
		}
		ActivityNav.setText(attachText, str);
	}

	/**
	 * With a signature (idMac > 0) both signature rows show. Without one the show row goes
	 * INVISIBLE, keeping its space, while the delete row goes GONE. The last line stays visible in
	 * the full version whatever the signature state.
	 */
	void updateSignatureVisibility()
	{
		int sigVisi = (mapSign.idMac > 0) ? View.VISIBLE : View.GONE;
		int itemGrop = (mapSign.idMac > 0) ? View.VISIBLE : View.INVISIBLE;
		   
		ActivityNav.setVisible(showSignatureLayout, itemGrop);
		ActivityNav.setVisible(delSignatureLayout, sigVisi);
		if(ActivityUtils.isFullVersion())
			sigVisi = View.VISIBLE;
		ActivityNav.setVisible(lastLineLayout, sigVisi);
		
	}
	
    /**
     * Missing extras or an idObj of 0 make onCreate finish before any view is built.
     */
    boolean readArguments()
	{
		Bundle bundle = getIntent().getExtras();
		if ( bundle == null ) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		objName = bundle.getString("strObjName", "");
		autoDelTmp = bundle.getBoolean("bAutoDelTmp");
		objId = bundle.getInt("idObj");
		returnSaveId = bundle.getBoolean("bReturnSaveId");
		returnDelId = bundle.getBoolean("bReturnDelId");
		showHtml = bundle.getBoolean("bShowHtml");

		if ( objId == 0 ) {
			LogUtil.error(this, "InitBundleData idObj == 0");
			return false;
		}
		
		return true;
	}
    
    /**
     * Must run after initControls, since it writes the title, the OK button and the distance
     * field. It returns false, which closes the screen, when the object or its sign data cannot be
     * read.
     */
    boolean loadMarkData()
    {
    	final String str_tmp_not = StringRes.format("[%s]", StringRes.get("临时"));
    	final String companyFor = StringRes.format("[%s]",StringRes.get("企业云收藏夹")); 
    	final String str_btn_sel_group = StringRes.get("添加到收藏夹");
    	final String title_mark = StringRes.get("标签设置");
    	final String title_height = StringRes.get("标高设置");
    	final String btn_del = StringRes.get("保存");

    	String strTitle = title_mark;
    	String str_omap_bind = "";
    	String strBtn = btn_del;
    	boolean ret = false;
    	
    	// Temporary objects get a title suffix. If they belong to the company favorites tree they
    	// are marked as such; otherwise they are marked temporary and the OK button becomes "add
    	// to favorites". onClick later looks for that temporary marker in the title.
    	if ( JNIODef.IS_TMP_OBJID(objId) ) {
    		JNIOMapSrv.SetObjMapSignTm(objId);
    		if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)){
    			str_omap_bind = companyFor;
    			
    		}else{
    			strBtn = str_btn_sel_group;
    			str_omap_bind = str_tmp_not;
    		}
    	}
    	ActivityNav.setText(titleText, StringRes.format("%s%s", strTitle, str_omap_bind));
    	ActivityNav.setText(okButton, strBtn);
    		
    	VcObjItem item = new VcObjItem();
    	Object mapSignObj = null;
    	// UnLockObj(true) is called on both the failure path and the success path once the tree
    	// lookup has been made.
    	VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree1( objId, true, item );
   		if( objItem == null ) {
   			JNIOMapSrv.UnLockObj(true);
   			return false;
   		} else {
   			mapSignObj = JNIOMapSrv.GetObjItemObjSign( objItem.lpThis, 0, 7 );
   		}
    	int nParentID = objItem.idParent ;
    	int nTemp = JNIOCommon.CheckGetObjGroupId(objId, nParentID, item.lpThis, false);
    	JNIOMapSrv.UnLockObj(true);
    	
    	
    	if( mapSignObj ==  null ) {
    		return false;    
    	}
    	groupId = nTemp;
    	// When this screen was reached from the favorites list, the remembered favorites group
    	// replaces the resolved group, unless it is the desktop group.
    	if( AppSettings.fromFavorite ) { //打开过收藏夹进入的标签设置界面
    		boolean[] bIsDesktop = new boolean[1];
    		CommentHelper.checkDesktopGroup(AppSettings.favGroupId, bIsDesktop);
    		if( !bIsDesktop[0] )  //记录非桌面收藏夹
    			groupId = AppSettings.favGroupId;
    	}
    	
    	mapSign = ConvertUtil.castTo( mapSignObj , VcMapSign.class );
	
    	if( AppSettings.showCreateTime  ) {
    		createTime = mapSign.tmCreate == 0? createTime: mapSign.tmCreate;
    	}
    	if( AppSettings.showModifyTime ) {
    		modifyTime = objItem.tmModify == 0? modifyTime: objItem.tmModify;
    	}
    	
    	// A non-zero sign type switches the title to elevation settings and shows the distance
    	// field. A distance of 0 is shown as 0 plus the "no limit" text; other values are
    	// formatted, passed through ActivityUtils.trimNumber and given a " m" suffix.
    	if( mapSign.iType != 0 ) {						
    		strTitle = title_height;
    		ActivityNav.setText(titleText, StringRes.format("%s%s", strTitle, str_omap_bind));
    		String tmp = StringRes.format("%f", mapSign.fDiff);
    		tmp = ActivityUtils.trimNumber(tmp);
    		tmp += " m";
    		if( mapSign.fDiff == 0 ) {
    			tmp = StringRes.format("%s[%s]", "0", StringRes.get("不限制"));
    		}
    			
    		ActivityNav.setText(fDistEdit, tmp);
    	}
    	ActivityNav.setVisible(fDistLayout, ( mapSign.iType != 0  )? View.VISIBLE : View.GONE );
    
    	ret = true;   	
    	
    	return ret;
    }
    
    /**
     * If URL encoding fails the raw name is used. The URI has the form geo:lat,lng?q=name with six
     * decimals, for example geo:39.900000,116.400000?q=.... Failures to start a viewer are
     * ignored.
     */
    void openInExternalMap(){
		// 第三方地图
		String name = ActivityNav.getEditText( nameEdit );
		try {
			name = URLEncoder.encode( name, "UTF-8" );
		} catch ( Exception e ) {
		}
		VcLatLng ll = new VcLatLng();
		ll.lng = mapSign.mp.lng;
		ll.lat = mapSign.mp.lat;
		// Coordinates stored in the standard GL system (bRealLl == 0) are converted in place on
		// the copy before use; mapSign.mp itself is not touched.
		if( mapSign.bRealLl == 0 )	// 如果是GL标准系坐标
			JNIOCommon.GoogleLlToRealL( ll );
		try {
			Uri uri = Uri.parse(StringRes.format("geo:%f,%f?q=%s", ll.lat, ll.lng, name ));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);	
		}catch( Exception e ) {
		
		}		
    }
    void continueShareAttachments()
    {
    	if (shareStep != 1)
    		return;
    	shareStep = 2;
    	shareNextAttachment(null);
    }
    void shareNextAttachment(String note)
    {
    	// Does nothing unless a run is active. Past the last id, or at a zero id, the run is reset
    	// and a "no more attachments, done" toast appears, led by the note if one was given.
    	// Otherwise the user is asked, 1-based, whether to share the next attachment.
    	if (attachIndex <= -100 || attachCount == 0)
    		return;
    	attachIndex++;
    	if (attachIndex >= attachCount || attachmentIds[attachIndex] == 0)
    	{
    		attachIndex = -100;
    		attachCount = 0;
    		String info = StringRes.get("没有更多附件") + ", " + StringRes.get("发送完成");
    		if(  note != null &&  note.length() > 0 )
    			info = StringRes.format("%s, %s", note, info);
    		ActivityUtils.showToast( this, info );
    		return;
    	}
    	String msg = StringRes.formatArgs(StringRes.get("要继续分享第%1个附件吗？"), attachIndex + 1);
    	if(  note != null &&  note.length() > 0 )
			msg = StringRes.format("%s, %s", note, msg);
    	final String finalMsg = msg;
    	ActivityUtils.showThreeButtonDialog(this, null, finalMsg,
    		(dialog, which)-> confirmShareAttachment(dialog, which),
    		StringRes.get("分享"),
    		(dialog, which)-> skipAttachment(dialog, which),
    		StringRes.get("跳过"),null,
    		null);
    }
    private void skipAttachment(DialogInterface dialog, int which) {
		shareNextAttachment(null);
	}
	private void confirmShareAttachment(DialogInterface dialog, int which) {
		shareAttachmentToWeChat();
	}

    /**
     * Writes the attachment to a temp file named tmp_id_<id>.<ext>, checks its size, and sends it
     * as a file message to a WeChat chat session. Each failure ends with a toast and leaves the
     * run where it is, except the size limit, which moves on to the next attachment.
     */
    void shareAttachmentToWeChat()
    {
		// 先保存该附件
		long idAtta = attachmentIds[attachIndex];
    	if (idAtta == 0)
    	{
    		ActivityUtils.showToast(this, StringRes.get("未知错误"));
    		return;
    	}
    	VcMapSignAttachment aom = JNIOMapSrv.GetMapSaData(idAtta, true, false);
		if( null == aom ) {
			ActivityUtils.showToast(this, StringRes.get("未知错误"));
			return;
		}
		String extName = ConvertUtil.bytesToStr(aom.strExtTypeName);
		String attachName = ConvertUtil.bytesToStr(aom.strName);
		String destFPath = ActivityUtils.getTmpFilePath(StringRes.format("tmp_id_%d.%s", idAtta, extName));
		if (destFPath == null)
		{
			ActivityUtils.showToast(this, StringRes.get("路径为空"));
			return;
		}
		byte[] fPath = ConvertUtil.strToBytes(destFPath);
		if ( !JNIOMapSrv.SaveMapSaDataToFile( idAtta, fPath) ){
			ActivityUtils.showToast(this, StringRes.get("释放文件失败"));
			return;
		}
		long fSize = JNIOCommon.hgetfilelen64(fPath);
		if (fSize < 0) {
			ActivityUtils.showToast(this, StringRes.get("未知错误"));
			return ;
		}		
		// 10*1024*1024 = 10485760 bytes; a file of exactly that size already counts as too big and
		// is skipped with a note.
		final long wechatLimit = 10*1024*1024;	// 10M
		if (fSize >= wechatLimit) {
			// 附件超出大小范围，跳到下一个附件
			String note = StringRes.formatArgs(StringRes.get("第%1个附件[%2]的大小超过%3"), attachIndex + 1, attachName, JNIOCommon.hfmtbytes(wechatLimit));
			shareNextAttachment(note);
			return;
		}
		
		IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
        if( !api.isWXAppInstalled() ) {  
        	ActivityUtils.showToast(this, StringRes.get("微信应用程序未安装"));
        	return;
        }
        
        WXFileObject fileObj = new WXFileObject();

        WXMediaMessage msg = new WXMediaMessage();
        // When ActivityUtils.needFileProvider says so, the path given to WeChat comes from
        // ActivityUtils.getShareFilePath instead of the raw temp path.
        if( ActivityUtils.needFileProvider( ) ) //进行微信Apis适配
        	fileObj.filePath = ActivityUtils.getShareFilePath( this, new File( destFPath ) );
        else
        	fileObj.filePath = destFPath;
        msg.mediaObject = fileObj;
        msg.title = JNIOCommon.GetPathFileName(destFPath);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WxShareUtil.buildTransaction("file");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.registerApp(WECHAT_APP_ID);
        // A successful send during a continued run (step 2) moves the step back to 1, so
        // continueShareAttachments can offer the next file.
        if( api.sendReq(req)  && shareStep > 1 ){
        	shareStep = 1;
        }
    }
    
    void openCommentEditor( String str ) {	
		// 载入以前生成的HTML附件
		{
			// Old buffers are freed before reloading so each openCommentEditor call holds at most
			// one HTML and one omap buffer. Only sign objects (type 7) with a loaded buffer get
			// them loaded.
			JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment( commentHtmlData );
			JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment( commentOmapData );
			commentHtmlData = null;
			commentOmapData = null;
			VcObjItem item = JNIOMapSrv.GetObjItemFromTree( objId, true );
			if( item != null )
			{
				if( item.lpObjBuf != 0 )
				{
					if( item.iType == 7 ) {// MAPSIGN
						commentHtmlData = JNIOMapSrvFunc.CheckAndLoadCommentHtmlAttachment( item.lpObjBuf );
						commentOmapData = JNIOMapSrvFunc.CheckAndLoadCommentHtmlOmapAttachment( item.lpObjBuf );
					}
				}
				
				JNIOMapSrv.UnLockObj(true);
			}
		}

		// 备注编辑界面的初始化数据
		String initJson= JNIOMapSrvFunc.GetOmapWebInitJson( objId, true );
		
		Bundle di = new Bundle();
		di.putString( WebActivity.EXTRA_COMMENT, str );
		di.putString( WebActivity.EXTRA_INIT_JSON, initJson );
		ActivityNav.startForResult(this,  WebActivity.class, requestCommentEditId, di );
}

	/**
	 * On a pad both OK and cancel return the position bundle captured in onCreate. Elsewhere OK
	 * returns no extras and cancel simply finishes.
	 */
	public void finishWithResult(boolean needRet) {
		if (DeviceUtil.isPad()) {
			Bundle bu = new Bundle();
			bu.putLong("MapX", mapX);
			bu.putLong("MapY", mapY);
			bu.putSerializable("mov3d", mov3d);
			if (needRet) {
				ActivityNav.finishOk(this, bu);
				
			} else {
				ActivityNav.finishCancel(this, bu);
			}
		} else {
			if (needRet) {
				ActivityNav.finishOk(this, null);
				
			} else {
				finish();
			}
		}
	}
    
	/**
	 * Validates in order: VIP-only icon, text conversion, name length, comment length, then show
	 * levels, stopping with a message at the first failure. A byte length equal to the maximum
	 * already fails; with a limit of 64, 63 bytes pass and 64 do not.
	 */
	boolean saveMarkData(boolean bTmpObjIdSaveGroup) {
		
    	final String str = StringRes.get("只有VIP用户才能设置‘VIP图标’");
        
		if( !JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX( mapSign.pic.iSignPic )  ){

			ActivityUtils.showAlert(this, null, str);
			
			return false;
		}    	
		
		String name = ActivityNav.getEditText( nameEdit );
		String comment = ActivityNav.getEditText( commentEdit );
		byte[] nameByte = ConvertUtil.strToBytes(name);
		byte[] commentByte = ConvertUtil.strToBytes(comment);
		if (nameByte == null || commentByte == null) {
			ActivityUtils.showToast(this, StringRes.get("未知错误"));
			return false;
		}
		if (nameByte.length >= JNIODef.MAX_NAME_LEN()) {
			CommentHelper.showLengthError(this, StringRes.get("名称"), JNIODef.MAX_NAME_LEN(), nameByte.length);
			return false;
		}
		if (commentByte.length >= JNIODef.MAX_COMMENT_LEN()) {
			CommentHelper.showLengthError(this, StringRes.get("备注"), JNIODef.MAX_COMMENT_LEN(), commentByte.length);
			return false;
		}
    	
    	if( !JNIOMapSrvFunc.CheckObjShowLevel( mapSign.iShowLevel, mapSign.iShowLevelMax ) ) {
    		ActivityUtils.showAlert(this, null, StringRes.get("最大显示级别不能小于最小显示级别"));
    		return false;
    	}
    	// Keeps the existing overlay only when the overlay button was not found; otherwise the
    	// 0-based choice is stored 1-based.
    	int iOverlayIdx = JNIODef.DRAW_OVERLAY_KEEP();
    	if( overlayButton != null ) {
    		iOverlayIdx = overlayIndex + 1;
    	}
    	
    	// 获取基本属性    	
    	VcMapObjCommonAttr objCommonAttr = new VcMapObjCommonAttr();
    	objCommonAttr.strName = name;
    	objCommonAttr.strComment = comment;
    	objCommonAttr.iShowLevel = mapSign.iShowLevel;
    	objCommonAttr.iShowLevelMax = mapSign.iShowLevelMax;
    	objCommonAttr.bEditMode = mapSign.bEditMode;
    	objCommonAttr.iOverlayIdx = iOverlayIdx;
    	objCommonAttr.mov3d = mapSign.mov3d;

    	// 获取个性属性
    	VcMapSignUniqueAttr signUniqueAttr = new VcMapSignUniqueAttr();
    	signUniqueAttr.iTxtType = txtTypeIndex;
    	signUniqueAttr.iTxtShowStaSet = txtStaOptions.selIndex;
    	// The distance is read back only while its row is visible, which loadMarkData allows only
    	// for non-zero sign types.
    	if( View.VISIBLE == fDistLayout.getVisibility() ) {
    		double dDist = JNIOCommon.atof( ActivityNav.getEditText( fDistEdit ) );
    		signUniqueAttr.fDist = (float)dDist;
    	}
    	signUniqueAttr.signPic = mapSign.pic;
    	signUniqueAttr.event = mapSign.mse;
    	// When GPS response is switched off but the stored event has a radius, the radius is
    	// zeroed on the object returned by ConvertUtil.copyObj, not on mapSign.mse.
    	if( (signUniqueAttr.event.nRadius > 0) && (gpsEventIndex == 0) ) {
    		signUniqueAttr.event = ConvertUtil.copyObj( signUniqueAttr.event );
    		if( signUniqueAttr.event != null )
    			signUniqueAttr.event.nRadius = 0;
    	}
    	signUniqueAttr.bClickEvent = clickEventIndex;
    	// In company favorites a pre-save for a temporary object, with bTmpObjIdSaveGroup set,
    	// returns true without writing anything; a full save goes through JNICompFavo and any
    	// non-zero error code is shown.
    	if ( JNIOMapSrv.IsObjItemFromCompFavoriteTree( groupId, true ) ) {
    		if( bTmpObjIdSaveGroup ) return true;
    		int iErr = JNICompFavo.SetObjMapSignInfo( objId, groupId, objCommonAttr, signUniqueAttr );
    		if( iErr == 0 ) return true;
    		ActivityUtils.showErrorCode(this, iErr);
    		return false;
		} else {
		
			// prepareObjSave can hand back a different id, which becomes objId before the edit and
			// write checks. The real target group is resolved from groupId and checked for write
			// access.
			int nNewObjId =  ActivityUtils.prepareObjSave( this, objId, groupId );  		
    		if( nNewObjId == 0 )
    			return false;            		
    		objId = nNewObjId;
    	
			int realGroupId = JNIOMapSrv.CheckGetRealSaveGroup(groupId, objId, bTmpObjIdSaveGroup);
			if (!ActivityUtils.checkObjEditable(this, objId, realGroupId, bTmpObjIdSaveGroup, true, 0))
    			return false;
    		if ( !ActivityUtils.checkGroupWritable(this, realGroupId) )
    			return false;	
    		
    		// 注入实体
	    	int newObjId = JNIOMapSrv.SetObjMapSignInfo( objId, groupId, objCommonAttr, signUniqueAttr, true, bTmpObjIdSaveGroup );
	    	JNIOMapSrv.CkDirectSaveCfg(true);
	    	
	    	if (newObjId != 0) {
	    		// Tested before objId is overwritten, so the main activity is told about the saved
	    		// temporary object using the new id.
	    		if ( JNIODef.IS_TMP_OBJID(objId) ){
					ActivityUtils.notifyTmpObjSaved( AppState.mainActivity, newObjId, 7 );
	    		}
	    		objId = newObjId;
	    	}	    				
			return (newObjId != 0 )? true: false;			
		}	
	}

    public void onClick(View v)
    {			
    	// Every click is ignored, with an error toast, while the sign has no map point.
    	if( mapSign.mp == null ) {
    		ActivityUtils.showToast(this, StringRes.get("未知错误"));
    		return;
    	}
     

    	// Sharing, coordinates and 3D actions check the object right with a prompt; the same check
    	// ran without a prompt in onCreate and disabled these buttons.
    	if( ( v == shareSmsButton || v == shareFndButton || v ==  getLatLngButton || v == threeDButton ) && !ActivityUtils.checkObjRight( this, objId, true ) ) 
    		return;
    	
    	if( v == saveButton || v == titleRightText || v == okButton ) {
    		// A successful save is followed by a config save and a database commit. The saved
    		// dialog then decides through onSaveChoice how the screen closes.
    		if( !saveMarkData( false ) ) return;
    		JNIOMapSrv.DbSaveCfg(true, true);
    		JNIOMapSrv.DbMapCommit();
    		if( AppSettings.fromFavorite )
    			AppSettings.saveFavGroupId( groupId );
    		ActivityUtils.showSavedDialog(this, null, (dialog, which)->onSaveChoice(v, dialog, which), false);
    		// The title still holds the temporary marker set by loadMarkData, so temporary objects
    		// on the main screen are refreshed after saving one.
    		if( ActivityNav.getViewText( titleText ).contains( StringRes.get("临时") ) )
    			ActivityUtils.refreshTmpObjs( AppState.mainActivity, true );
    	} else if( v == fullWndImage ) {	
    		AppSettings.setFullWnd( !AppSettings.fullWnd );
    		ActivityUtils.setFullWndIcon(this, fullWndImage, AppSettings.fullWnd);
		} else if( v ==  searchClassButton ) {		
    		// Actions that need a stored object pre-save a temporary one with bTmpObjIdSaveGroup =
    		// true and stop if that fails; the same pattern is used for sharing, coordinates, SMS
    		// and 3D.
    		if( JNIODef.IS_TMP_OBJID(objId)  ) {
        		
    			if( !saveMarkData( true ) ) return;
        	}
    		VcMapPoint ll = JNIOMapSrv.ChangeMapPointDataOne( mapSign.mp, (mapSign.bRealLl != 0), -1, -1 );
    		if( ll == null )
    		{
    			ActivityUtils.showToast( this, StringRes.get("未知错误") );
    	    	return ;
    		}
			
			String name = ActivityNav.getEditText( nameEdit );
			// An empty name is replaced by the raw coordinates, longitude first, with eight
			// decimals, such as "116.40000000,39.90000000".
			if(name.equals("")){
				double dLng = (mapSign.mp).lng;
				double dLat = (mapSign.mp).lat;
				name = StringRes.format("%.8f,%.8f",dLng,dLat);
			}
			String keyword = StringRes.format("%s[%s]", StringRes.get("标签"), name);
			Bundle bu = new Bundle();//标题
			bu.putString("strInfo", keyword);		
			bu.putLong(SearchPosiActivity.midXKey, ll.mapx);
			bu.putLong(SearchPosiActivity.midYKey, ll.mapy);			
			ActivityNav.start(this, SearchPosiActivity.class, bu);
			// The search screen starts centred on the converted map point, and this screen closes
			// with OK right after launching it.
			ActivityNav.finishOk(this, null);
			
			
    	} else if( v ==  deleteButton ) {
    		if( !ActivityUtils.checkObjEditable( this, objId, 0, false, true, 0 ) )
    			return ;
    		DialogInterface.OnClickListener btnOkDelete = (dialog, which)->deleteObject(dialog, which);
    		ActivityUtils.showConfirm(this, null,
    				StringRes.formatArgs(StringRes.get("确定要删除此%1吗？"), MapIdUtils.getObjTypeName(7)), btnOkDelete);
    		
    	} else if(  v == picImageButton || v == picLayout ) { // 图标
    		VcMapSignExtInfo ei = JNIOMapSrv.GetObjMapSignExtInfo(objId);
    		Bundle bu = new Bundle();
    		bu.putInt("iPicSel", mapSign.pic.iSignPic);
    		bu.putBoolean("bExtInfo", true);
    		bu.putSerializable("oPicInfo", mapSign.pic);
    		bu.putLong("idAttaExt", ei.idExt);
    		ActivityNav.startForResult(this, MapPicSelectActivity.class, REQUEST_selIcon, bu);
    	}else if( v ==  shareFndButton ) {
    		
    		if ( JNIODef.IS_TMP_OBJID(objId) ) {
        		if( !saveMarkData( true ) ) return;      		
        	}    		

    		boolean bCompFav = JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true);
    		ActivityUtils.shareToFriends(this, objId, 99, false, bCompFav);
    		
    		
    	} else if( v == routeBeginButton || v ==  routeEndButton ) {		
    		// Any running navigation is stopped before the route panel opens. The point slot is 1
    		// for the start and 2 for the end, and only the end collapses the panel.
    		if( AppSettings.navigating ) {
    			AppState.mainActivity.stopNavigation();
    		}	
   			AppState.mainActivity.showPanel(2);
   			AppState.mainActivity.routePanel.setRoutePoint( (v == routeBeginButton) ? 1:2, objId );	
   			if( v == routeEndButton )   			{
	   			AppState.mainActivity.routePanel.setExpanded( false );
   			}
   			ActivityNav.finishOk(this, null);
    	} else if(v ==  getLatLngButton ) {
    		
    		
    		if ( JNIODef.IS_TMP_OBJID(objId) ) {
        		if( !saveMarkData( true ) ) return;      		
        	}
    		
    		StringBuilder shapesText = new StringBuilder();
    		VcSrhObjItem [] iid_res = JNIOMapSrv.GetSignBelongShapeInTree( objId, true );
    		if( iid_res != null && iid_res.length > 0 ) {
    			String sep = "";
    			// Lists the shapes containing the sign, one per line. With a cap of 2 and three
    			// shapes the text is " a/b\r\n c/d\r\n ...", because the first entry has an empty
    			// separator and reaching the cap adds a trailing "...".
    			for( int i = 0; i < iid_res.length; i++ ) {
    				if( i >= JNIODef.MAX_OBJ_BELONG_SHAPE_CNT ) {
    					shapesText.append(StringRes.format("%s ...", sep));
    					break;
    				}
    				shapesText.append(StringRes.format("%s %s/%s", sep, 
    					ConvertUtil.bytesToStr(iid_res[i].strPath), ConvertUtil.bytesToStr(iid_res[i].strName)) );
    				if( sep.equals("") ) sep = "\r\n";
    			}
    		}
    		
			Bundle bu = new Bundle();
			bu.putInt( "idObj", objId );
			if( !shapesText.toString().equals("") )
				bu.putString( "strAreaIn", shapesText.toString() );
			ActivityNav.startForResult(this, GetLatLngAltiActivity.class, REQUEST_getLatlng, bu  );
		
    	} else if( v ==  this.shareSmsButton ) {	
    		if ( JNIODef.IS_TMP_OBJID(objId) ) {
        		if( !saveMarkData( true ) ) return;      		
        	}
   			String name = ActivityNav.getEditText( nameEdit );
    		VcLatLng ll = new VcLatLng();
    		ll.lng = mapSign.mp.lng;
    		ll.lat = mapSign.mp.lat;
    		if( mapSign.bRealLl == 0 )	// 如果是GL标准系坐标
    			JNIOCommon.GoogleLlToRealL( ll );
    		// A null SMS text means the feature is unsupported. The phone number is left empty for
    		// the user to fill in.
    		String str = ActivityUtils.buildSmsText(ll.lat, ll.lng, mapSign.iAltitude, name );
    		if( str ==  null )
    		{
    			ActivityUtils.showToast( this, StringRes.get("不支持该功能") );
    			return;
    		}			 
    		ActivityUtils.sendSms( this, "", str );
    	} else if( v ==  commentTempImage ) { //备注模板
    		Bundle  bu = new Bundle();
    		bu.putInt( "iSelectTemp", 1 );
    		ActivityNav.startForResult(this , CommentTempMgrActivity.class, requestTempMgr, bu);
    	} else if( v ==  commentHtmlImage ) { // 备注html
    		String comment = ActivityNav.getEditText( commentEdit );
    		openCommentEditor( comment );
    		
    	} else if( v ==  commentPhoneImage ) {
    		// phoneNumbers comes from CommentHelper.updatePhoneIcon, which is rerun after comment
    		// edits and focus loss.
    		if( phoneNumbers == null || phoneNumbers.length == 0 )
    			return;
    		TelListActivity.show(this, phoneNumbers);		
    	} else if( v ==  delSignatureButton ) {
    		final String str = StringRes.get("温馨提示");
    		final String msg = StringRes.get("确定要删除此标签的签名信息吗？");
    		
    		DialogInterface.OnClickListener btnOkDelete = (dialog,which)->removeSignature(dialog, which);
    		ActivityUtils.showConfirm(this, str, msg, btnOkDelete);
    		
			
    	} else if( v ==  showSignatureButton ) {
    		if( mapSign.idMac == 0 ) return ;
			Bundle  bu = new Bundle();
			bu.putInt( "idObj", objId );
			ActivityNav.start(this, SignatureInfoActivity.class, bu);
		} else if( v ==  attachText ) {
    		// Attachment and compass settings both need edit rights; compassMode, set in onCreate,
    		// picks which screen opens.
    		if( !ActivityUtils.checkObjEditable( this, objId, 0, false, true, 0 ) )
    			return ;  		
    		// 更多附件
    		if ( !compassMode ) { //不是罗盘
    			Bundle  bu = new Bundle();
    			bu.putInt("idObj", objId );
    			ActivityNav.startForResult(this, SignAttachSetActivity.class, REQUEST_selClassAttr,  bu );
    		} else {
    			VcMapSignExtInfo ei = mapSign.ei;
    			Bundle  bu = new Bundle();
    			bu.putSerializable("oMapSignExtInfo", ei );
    			ActivityNav.startForResult(this, CompassSetActivity.class, REQUEST_modElevation, bu);
    		}
    	} else if( v == setStyleButton )	{ //设置名称风格
    		VcMapSignExtInfo ei = JNIOMapSrv.GetObjMapSignExtInfo( objId );
    		if( ei == null )
    		{
    			LogUtil.error( this, "GetMapSignExtInfo return null" );
    			return;
    		}
    		
    		// Uses the stored mapSign.iTxtType, not the current selection. For the built-in styles
    		// 0 to 2 an unset font colour (0) is sent as white.
    		if( mapSign.iTxtType <= 2 && ei.dwFontClr == 0 )
    			ei.dwFontClr = Color.rgb(255, 255, 255);
    		Bundle  bu = new Bundle();
    		bu.putInt("idGroup", groupId);
    		bu.putSerializable("oMapSignExtInfo", ei);
    		ActivityNav.startForResult(this, SignFontSetActivity.class, MarkFontSetRequestId, bu);
	    
		} else if( v ==  groupText ) {
    		Bundle di = new Bundle();
    		di.putInt("idGroupSel", groupId);
    		di.putInt( "iCompFav", 2);
    		ActivityNav.startForResult(this, MapGroupSelActivity.class, REQUEST_groupSel, di);
    		
    		
    	} else if( v ==  showLevelButton ) {//显示级别
			ActivityUtils.showLevelPicker( this, (x, y)->setShowLevel(x, y),
					mapSign.iShowLevel, mapSign.iShowLevelMax );
    	} else if( v ==  txtStaButton ) {
    		DialogInterface.OnClickListener btnOk_class = (dialog, which)->onTxtStaSelected(dialog, which);
    		ActivityUtils.showSingleChoice(this, txtStaNames, txtStaOptions.title,
    				txtStaOptions.selIndex, btnOk_class
    		);		
    	} else if( v ==  extAppButton ) { //其他地图打开标签
    		openInExternalMap();
    	} else if( v ==  mapAppDirButton ) {
    		ActivityUtils.openThirdPartyMap( this, true, ActivityNav.getEditText(nameEdit), mapSign, false );
    	} else if( v ==  this.setEventButton )	{                //设置事件
    		
    		Bundle  bu = new Bundle();		
    		bu.putSerializable( "oSerializable", mapSign.mse );
    		bu.putBoolean("bShape", false);
    		ActivityNav.startForResult(this, MarkEventSetActivity.class, TanversalAltitudeSetRequestId, bu);
    		//设置3D视角
    	} else if( v ==  threeDButton ) {
    		if ( JNIODef.IS_TMP_OBJID(objId) ) {
    			if( !saveMarkData( true )  ) 
    				return;
    		}
			Bundle bu = new Bundle();
			bu.putInt("idObj", objId);
			bu.putSerializable(Set3dViewActivity.EXTRA_MOV3D, mapSign.mov3d);
			bu.putString(Set3dViewActivity.EXTRA_FROM , "mark");
			ActivityNav.startForResult(this, Set3dViewPadActivity.class, set3dViewRequestId, bu);
			//设置第三方地图标注
		} else if( v ==  mapAppMarkButton ) 
		{	
			ActivityUtils.openThirdPartyMap( this, false, ActivityNav.getEditText(nameEdit), mapSign, false );		
			
			 //设置显示风格
		} else if( v == txtTypeButton || v ==  txtTypeImage  ) {
    		DialogInterface.OnClickListener btnOk_t_s = (dialog,which)-> onStyleSelected(dialog, which);
    		ActivityUtils.showSingleChoiceEx(this, styleNames, StringRes.get("风格"), Gravity.CENTER,
    				txtTypeIndex, btnOk_t_s, null);
    	} else if( v ==  overlayButton ) {
    		DialogInterface.OnClickListener btnOk_class = (dialog, which)->onOverlaySelected(dialog, which);
    		ActivityUtils.showSingleChoice(this, overlayNames, StringRes.get("叠放层次"), 
    				overlayIndex, btnOk_class);			
    	} else if( v ==  gpsEventButton || v ==  this.gpsEventImage  ) {		         //设置GPS事件
    		DialogInterface.OnClickListener btnOk_gps_s = (dialog,which)-> onGpsEventSelected(dialog, which);
    		ActivityUtils.showSingleChoiceEx(this, gpsEventNames, StringRes.get("GPS事件"), Gravity.CENTER,
    				gpsEventIndex, btnOk_gps_s, null);
    	} else if( v ==  viewQrButton ) {
    		int []size = new int[1];
    		byte [] qrData = JNIOCommon.CreateObjTxtQRcodeLogoImage( objId, size );
    		// An empty byte array means the object holds too much data for a QR code. A non-empty
    		// name becomes the image file name with ".png"; otherwise no name is set.
    		if( qrData.length  == 0 ) {
    			ActivityUtils.showAlert(this, null, 
    	    			StringRes.get("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
    			return;
    		}
    		VcMemData di = JNIOCommon.ByteArrayToMemData(qrData);
    		String name = ActivityNav.getEditText( nameEdit );
    		di.sData = (  !name.equals("") )? StringRes.format("%s%s", name, ".png"):null;
    		Bundle bu = new Bundle();
    		bu.putSerializable( "oMemData", di );    	
    		bu.putBoolean( "qr", true );		
    		ActivityNav.start(this, ShowImgActivity.class, bu);
    	} else if( v ==  markGenObjButton ) {
    			Bundle bu = new Bundle();  
    			bu.putSerializable( "oMapSign", mapSign);
        		ActivityNav.start(this, MapMarkGenObjActivity.class, bu);

    	} else if( v == entireMoveButton ) {
    		// Company-favorite objects are moved on the main map after this screen closes, with
    		// the move state reset first. Other objects go through ActivityUtils.startEntireMove
    		// with a one-element id array.
    		if ( JNIOMapSrv.IsObjItemFromCompFavoriteTree( objId, true ) ) {
		   		if( !ActivityUtils.checkObjEditable( this, objId, 0, false, true, 0 ) )
	    			return;  	
		   		ActivityNav.finishOk(this, null);
		   		
		   		AppSettings.moveMode = 0;
		   		AppSettings.moveStarted = false;
		   		
		   		AppState.mainActivity.startObjMove( objId );
    		} else {
   				int [] onj_param = new int[1];
   				onj_param[0] = objId;
   				boolean bSingleObj = JNIOMapSrv.IsObjItemFromCompFavoriteTree( onj_param[0], true );
    			ActivityUtils.startEntireMove(this, onj_param, bSingleObj );
    		}
    	} else if( v ==  this.moreImage ) {	
    		// The toggle also writes moreState[0], which onCreate reads to restore the section's
    		// state next time.
    		if(moreLayout.getVisibility() == View.GONE) {
    			AppState.mainActivity.moreState[0] = 1;
    			ActivityNav.setVisible(moreLayout, View.VISIBLE);
    		}else {
    			AppState.mainActivity.moreState[0] = 0;
    			ActivityNav.setVisible(moreLayout, View.GONE);
    		}    		
    	} else if( v ==  insertEndImage ) {
    		ActivityUtils.insertAtEnd( this, this.nameEdit );
    	} else if( v == clickEventButton ) {
    		DialogInterface.OnClickListener btnOk_gps_s = (dialog,which)-> onClickEventSelected(dialog, which);
    		String title = StringRes.get("点击事件");   		
    		ActivityUtils.showSingleChoiceEx(this, clickEventNames,  title , Gravity.CENTER,
    				clickEventIndex, btnOk_gps_s, null);
    	}
    }
    
    // 输入框焦点改变
    @Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the comment field refreshes the HTML and phone icons, because typing may have
		// added or removed HTML content or phone numbers.
		if(v == commentEdit && !hasFocus)
		{
			CommentHelper.updateHtmlIcon( commentHtmlImage, commentEdit );
			phoneNumbers=CommentHelper.updatePhoneIcon( commentPhoneImage, commentEdit );
		}
	}
    
    /**
     * View references filled by initControls from the map_mark_set layout; they stay null until it
     * runs, so onCreate calls it right after setContentView and before anything touches them.
     */
    Toolbar			toolbar;
    TextView		titleText;
    TextView		titleRightText;
    Button			okButton;
    ImageView		fullWndImage;
    
    TextView		nameLabel;
    EditText		nameEdit;
    
    TextView		commentLabel;
    ImageView		commentTempImage;
    ImageView		commentHtmlImage;
    ImageView		commentPhoneImage;
    EditText		commentEdit;
    
    TextView		groupLabel;
    TextView		groupText;
    
    TextView		attachLabel;
    TextView		attachText;
    
    TextView		iconLabel;
    LinearLayout	picLayout;
    ImageButton		picImageButton;
    
    TextView	 	styleLabel;
    Button      	txtTypeButton;
    ImageView		txtTypeImage; 
    
    LinearLayout  	timeLayout;
    LinearLayout	createTimeLayout;
    TextView		createTimeLabel;
    TextView		createTimeText;
    LinearLayout	modifyTimeLayout;
    TextView		modifyTimeLabel;
    TextView		modifyTimeText;
    
    LinearLayout  	setStyleLayout;
    Button		  	setStyleButton; 
    
    TextView		overlayLabel;
    Button			overlayButton;
    
    LinearLayout	fDistLayout;
    TextView		fDistLabel;
    EditText		fDistEdit;
    
    Button		  	showLevelButton;
    
    TextView		showLevelLabel;
    TextView		txtStaLabel;
    Button			txtStaButton;
    
    TextView		gpsEventLabel;
    LinearLayout  	setEventLayout;
    Button			setEventButton;
    Button		  	gpsEventButton;
    ImageView		gpsEventImage;
    
    LinearLayout	clickEventLayout;
    TextView 		clickEventLabel;
    Button			clickEventButton;
    
    LinearLayout   	showSignatureLayout;
    Button			showSignatureButton;
    
    LinearLayout	delSignatureLayout;
    Button			delSignatureButton;    

    Button			shareFndButton;
    Button			shareSmsButton;

    Button			saveButton;
    Button			deleteButton;           
    
    Button			searchClassButton;
    Button			getLatLngButton;
    Button			routeBeginButton;
    Button			routeEndButton;
    Button			extAppButton;
    Button			mapAppDirButton;
    Button			threeDButton;
    Button			mapAppMarkButton;
    Button          viewQrButton;
    Button          entireMoveButton;
    Button          markGenObjButton;
    ImageView       insertEndImage;
    ImageView		moreImage;
    LinearLayout    markGenObjLayout;
    TextView 		fileStrText;
    TextView		saveText;
    TextView		deleteText;
    TextView		shareFndText;
    TextView		shareSmsText;
    TextView		searchClassText;
    TextView 		getLatLngText;
    TextView        routeBeginText;
    TextView        routeEndText;
    TextView		extAppText;
    TextView        mapAppDirText;
    TextView		mapAppMarkText;
    TextView        showSignatureText;
    TextView        delSignatureText;
    TextView        entireMoveText;
    TextView        markGenObjText;
    TextView        viewQrText;
    LinearLayout  	moreLayout;
    LinearLayout 	lastLineLayout;
    LinearLayout    mapAppDirLayout;
    LinearLayout    mapAppDirLayout1;
    
    /**
     * Looks up each view by id from the content view, so it works only after setContentView. Some
     * views are fetched into locals and not kept.
     */
    void initControls()
    {
    	toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title);
        titleRightText = findViewById(R.id.title_right);
        okButton = findViewById(R.id.btn_rOk);
        fullWndImage = findViewById(R.id.img_wnd_full);
        nameLabel = findViewById(R.id.textView_name);
        nameEdit = findViewById(R.id.edit_name);
        commentLabel = findViewById(R.id.textView_comment);
        commentTempImage = findViewById(R.id.img_commentTemp);
        commentHtmlImage = findViewById(R.id.img_commentHtml);
        commentPhoneImage = findViewById(R.id.img_commentPhone);
        commentEdit = findViewById(R.id.edit_comment);
        groupLabel = findViewById(R.id.textView_group);
        groupText = findViewById(R.id.edit_group);
        attachLabel = findViewById(R.id.textView_attach);
        attachText = findViewById(R.id.edit_attach);
        iconLabel = findViewById(R.id.textView_icon);
        picLayout = findViewById(R.id.linearLayout_pic);
        picImageButton = findViewById(R.id.imgbtn_pic);
        styleLabel = findViewById(R.id.textView_txtType);
        txtTypeButton = findViewById(R.id.btn_txtType);
        txtTypeImage = findViewById(R.id.img_txtType);
        setStyleButton = findViewById(R.id.btn_setStyle);
        setStyleLayout = findViewById(R.id.linearLayout_setStyle);
        timeLayout = findViewById(R.id.linearLayout_time);
        createTimeLayout = findViewById(R.id.linearLayout_mark_create_time);
        createTimeLabel = findViewById(R.id.textView_mark_create_time);
        createTimeText = findViewById(R.id.edit_mark_create_time);
        modifyTimeLayout = findViewById(R.id.linearLayout_mark_change_time);
        modifyTimeLabel = findViewById(R.id.textView_mark_change_time);
        modifyTimeText = findViewById(R.id.edit_mark_change_time);
        overlayLabel = findViewById(R.id.textView_overlay);
        overlayButton = findViewById(R.id.btn_overlay);
        fDistLayout = findViewById(R.id.relativeLayout_fDist);
        fDistLabel = findViewById(R.id.textView_fDist);
        TextView fDistUnitly = findViewById(R.id.textView_unit);
        fDistEdit = findViewById(R.id.edit_fDist);
        RelativeLayout showLevelLayout = findViewById(R.id.relativeLayout_showLevel);
        showLevelLabel = findViewById(R.id.textView_showLevel);
        showLevelButton = findViewById(R.id.btn_showLevel);
        LinearLayout txtStaLayout = findViewById(R.id.linearLayout_txtSta);
        txtStaLabel = findViewById(R.id.textView_txtSta);
        txtStaButton = findViewById(R.id.btn_txtSta);
        gpsEventLabel = findViewById(R.id.textView_gpsEvent);
        setEventLayout = findViewById(R.id.linearLayout_setEvent);
        setEventButton = findViewById(R.id.btn_setEvent);
        gpsEventButton = findViewById(R.id.btn_gpsEvent);
        gpsEventImage = findViewById(R.id.img_gpsEvent);
        clickEventLayout = findViewById(R.id.linearLayout_click_event);
        clickEventLabel = findViewById(R.id.textView_click_event);
        clickEventButton = findViewById(R.id.btn_click_event);
        showSignatureButton = findViewById(R.id.btn_showSignature);
        delSignatureButton = findViewById(R.id.btn_delSignature);
        shareFndButton = findViewById(R.id.btn_shareFnd);
        shareSmsButton = findViewById(R.id.btn_shareSMS);
        routeBeginButton = findViewById(R.id.btn_setRouteBegin);
        routeEndButton = findViewById(R.id.btn_setRouteEnd);
        saveButton = findViewById(R.id.btn_save);
        deleteButton = findViewById(R.id.btn_del);
        searchClassButton = findViewById(R.id.btn_searchClass);
        getLatLngButton = findViewById(R.id.btn_getLatlng);
        extAppButton = findViewById(R.id.btn_extApp);
        mapAppDirButton = findViewById(R.id.btn_mapAppDir);
        threeDButton = findViewById(R.id.btn_3D);
        mapAppMarkButton = findViewById(R.id.btn_mapAppMark);
        fileStrText = findViewById(R.id.textView_fileStr);
        viewQrButton = findViewById(R.id.btn_view_qr);
        entireMoveButton = findViewById(R.id.btn_entire_move);
        insertEndImage = findViewById(R.id.img_insert_end);
        markGenObjButton = findViewById(R.id.btn_mark_gen_obj);
        moreImage = findViewById(R.id.img_more);
        moreLayout = findViewById(R.id.linearLayout_more);
        LinearLayout entireMoveLayout = findViewById(R.id.linearLayout_entire_move);
        delSignatureLayout = findViewById(R.id.linearLayout_delSignature);
        showSignatureLayout = findViewById(R.id.linearLayout_showSignature);
        shareFndText = findViewById(R.id.txt_shareFnd);
        saveText = findViewById(R.id.txt_save);
        searchClassText = findViewById(R.id.txt_searchClass);
        deleteText = findViewById(R.id.txt_del);
        getLatLngText = findViewById(R.id.txt_getLatlng);
        extAppText = findViewById(R.id.txt_extApp);
        mapAppDirText = findViewById(R.id.txt_mapAppDir);
        mapAppMarkText = findViewById(R.id.txt_mapAppMark);
        markGenObjText = findViewById(R.id.txt_mark_gen_obj);
        viewQrText = findViewById(R.id.txt_view_qr);
        entireMoveText = findViewById(R.id.txt_entire_move);
        shareSmsText = findViewById(R.id.txt_shareSMS);
        routeBeginText = findViewById(R.id.txt_setRouteBegin);
        routeEndText = findViewById(R.id.txt_setRouteEnd);
        showSignatureText = findViewById(R.id.txt_showSignature);
        delSignatureText = findViewById(R.id.txt_delSignature);
        markGenObjLayout = findViewById(R.id.linearLayout_mark_gen_obj);
        lastLineLayout = findViewById(R.id.linearlayout_lastLine);
        mapAppDirLayout = findViewById(R.id.LinearLayout_mapAppDir);
        mapAppDirLayout1 = findViewById(R.id.LinearLayout_mapAppDir1);
    }
}
