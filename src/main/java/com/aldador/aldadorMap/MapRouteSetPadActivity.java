/*
 * Edits one map route object. onCreate reads the object id from the intent extras and loads the
 * directions record through JNIOMapSrv. It then fills the name, comment, folder, colour, width,
 * opacity, overlay and display-level controls, and sends every button to the single onClick.
 * Saving runs checkAndSave, which validates the form, builds attribute objects and writes them
 * through JNICompFavo or JNIOMapSrv; the write may replace objectId with a new id. Sub-screens are
 * started with request codes, and their results come back through onActivityResult, which updates
 * the shared fields groupId, directions and the comment text.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import com.aldador.aldadorLib.StringUtil;
import com.aldador.aldadorLib.ShowLevelCallback;
import com.aldador.aldadorLib.ValueCallback;

public class MapRouteSetPadActivity extends BaseMapActivity implements View.OnClickListener, View.OnFocusChangeListener
{
	Toolbar toolbar;
	TextView	titleText;
	TextView	titleRightText;
	Button	okButton;
	ImageView fullScreenButton;

	TextView	nameLabel;
	EditText	nameEdit;
	TextView	commentLabel;
	ImageView	commentTempButton;
	ImageView	commentHtmlButton;
	ImageView	commentPhoneButton;
	EditText	commentEdit;
	TextView	groupLabel;
	TextView	groupEdit;
	TextView	lineColorLabel;
	ImageButton	lineColorButton;
	TextView	lineWidthLabel;
	EditText	lineWidthEdit;
	TextView	pixelLabel;
	TextView	opacityLabel;
	EditText	opacityEdit;
	TextView  overlayLabel;
	Button    overlayButton;
	TextView	showLevelLabel;
	Button	showLevelButton;
	Button	detailRouteButton;
	Button	routePreviewButton;
	Button	shareFndButton;
	Button	makeAreaButton;
	Button	saveButton;
	Button	deleteButton;
	Button	convertTrackButton;
	Button	navigateButton;
	Button  button3D;
	Button entireMoveButton;
	TextView	fileStrLabel;
	ImageView moreButton;
	LinearLayout	moreLayout;


	TextView shareFndLabel;
	TextView  saveLabel;
	TextView detailRouteLabel;
	TextView deleteLabel;
	TextView  routePreviewLabel;
	TextView convertTrackLabel;
	TextView  makeAreaLabel;
	TextView navigateLabel;
	TextView entireMoveLabel;

	ImageView insertEndButton;

	// Bundle 里的参数
	int objectId = 0;	// 路线id
	/**
	 * Folder that receives the object. loadObject sets it, the folder picker result (request 101)
	 * replaces it, and every save and finishWithObjId call passes it.
	 */
	int groupId = 0;		// idGroupSel
	boolean returnSaveId	= false;	// 保存后是否返回对象id
	boolean returnDelId		= false;	// 删除后是否返回对象id
	/**
	 * When set, onCreate opens the HTML comment editor as soon as the screen is filled.
	 */
	boolean showHtml		= false;

	/**
	 * Stays null until loadObject succeeds. onCreate finishes the activity when loading fails and
	 * registers listeners only afterwards, so the click handlers that read it run only once it is
	 * set.
	 */
	VcMapDirections directions = null;
	/**
	 * Phone numbers that CommentHelper.updatePhoneIcon finds in the comment. They are refreshed
	 * when the comment loses focus or returns from the web editor, and the phone button reads
	 * them.
	 */
	String[] phones = null;
	/**
	 * Labels for the overlay choice list; overlayIndex indexes this array.
	 */
	final String[] overlayNames = ActivityUtils.getOverlayNames(11);

	/**
	 * Last colour painted on lineColorButton by setLineColor; checkAndSave reads it as the colour
	 * to store.
	 */
	int lineColor;
	/**
	 * Zero-based position in overlayNames. onCreate derives it as the stored value minus one, and
	 * checkAndSave saves it plus one: a stored value of 3 gives index 2 and is written back as 3.
	 */
	int overlayIndex = 0;

	
	/**
	 * Runs when the user accepts the prompt after a download shape was built. It opens the detail
	 * screen for the new shape with type code 13 and then closes this screen.
	 */
	private void onOpenShapeSettingsConfirmed(final int iShapeResId, DialogInterface dialog, int i) {
		dialog.dismiss();
		ActivityUtils.openObjDetail(this, 13, iShapeResId);
		finish();
	}

	/**
	 * With returnSaveId set, the saved id and group are returned instead of just closing. Only
	 * okButton goes through ActivityNav.backToMap; the other save buttons simply finish.
	 */
	private void onSaveConfirmed(View v, DialogInterface dialog, int which) {
		if (returnSaveId) {
			ActivityNav.finishWithObjId(MapRouteSetPadActivity.this, objectId, groupId);
			return;
		}

		if( v == okButton )
		{
			ActivityNav.backToMap(MapRouteSetPadActivity.this, null);
		}
		else
		{
			finish();
		}
	}

	/**
	 * Removes the object only after checkCanDelete passes, then saves the configuration and
	 * redraws the main map view if a map activity exists. The id returned under returnDelId is
	 * objectId as it stood at delete time.
	 */
	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		if (ActivityUtils.checkCanDelete(this, objectId) == false)
			return;

		JNIOMapSrv.DelObjItemInTree(objectId, 11);
		JNIOMapSrv.CkDirectSaveCfg(true);
		MapView mv = AppContext.mapActivity != null ? AppContext.mapActivity.mapView : null;
		if (mv != null)
			mv.redraw();

		if (returnDelId) {
			ActivityNav.finishWithObjId(MapRouteSetPadActivity.this, objectId, groupId);
			return;
		}
		ActivityNav.backToMap(MapRouteSetPadActivity.this, null);
	}

	/**
	 * Opens the detail screen for the converted object using type code 8, the target type given to
	 * ConvertObjMapObjType; this screen stays open.
	 */
	private void onConvertConfirmed(final int shapeId, DialogInterface dialog, int which) {
		ActivityUtils.openObjDetail(this, 8, shapeId);
	}

	/**
	 * The dialog's level index is converted with OBJ_MAP_LEVEL_IDX_TO_LV, while the maximum is
	 * kept as given. Both go straight into directions, and checkAndSave later validates the pair
	 * with CheckObjShowLevel.
	 */
	private void onShowLevelPicked(Integer levelIdx, Integer maxLevel) {
		directions.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(levelIdx);
		directions.iShowLevelMax = maxLevel;

		ActivityNav.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(directions.iShowLevel, directions.iShowLevelMax));
	}

	private void onOverlayPicked(DialogInterface dialog, int which) {
		// which is the zero-based row of overlayNames, so it is stored directly as overlayIndex.
		overlayIndex = which;
		ActivityNav.setText(overlayButton, overlayNames[which]);
		dialog.dismiss();
	}

	private void onLineColorPicked(Object selection) {
		// The picker returns the colour in stored form; setLineColor with notify false converts it
		// for display and updates lineColor.
		directions.dwLineClr = (Integer) selection;
		// 刷新颜色按钮
		setLineColor(directions.dwLineClr, false, lineColorButton);
	}

	private void refreshFullScreenIcon() {
		// Called from the delayed runnable posted in onConfigurationChanged.
		ActivityUtils.setFullScreenIcon(this, fullScreenButton, AppSettings.routeSetFullScreen);
	}

	private void onNavigationBack(View view) {
		finish();
	}

	//以下是自定义函数
	//解析Bundle中传递的参数
	public boolean initBundleData()
	{		
		// Missing extras or an id of 0 return false, and onCreate then finishes before any view is
		// set up. groupId is not read here; loadObject supplies it.
		Bundle bundle = this.getIntent().getExtras();
		if( null == bundle )
		{
			LogUtil.debug(this, "InitBundleData bundle == null");
			return false;
		}
		this.objectId = bundle.getInt("idObj");
		this.returnSaveId =bundle.getBoolean("bReturnSaveId");
		this.returnDelId = bundle.getBoolean("bReturnDelId");
		this.showHtml = bundle.getBoolean("bShowHtml");
		if( 0 == this.objectId )
		{
			LogUtil.debug(this, "InitBundleData idObj == 0");
			return false;
		}
		return true;
	}
	//初始化控件文字
	void initTexts()
	{
		// The title-bar text and okButton both start as the save label; loadObject may later
		// replace okButton's text.
		ActivityNav.setText(titleRightText, StringRes.get("保存"));
		ActivityNav.setText(okButton, StringRes.get("保存"));
		ActivityNav.setText(nameLabel, StringRes.get("名称"));
		ActivityNav.setText(commentLabel, StringRes.get("备注"));
		ActivityNav.setText(groupLabel, StringRes.getInContext("奥维对象", "文件夹"));
		ActivityNav.setText(lineColorLabel, StringRes.get("线条颜色"));
		ActivityNav.setText(lineWidthLabel, StringRes.get("线条宽度"));
		ActivityNav.setText(pixelLabel, StringRes.get("像素"));
		ActivityNav.setText(opacityLabel, StringRes.get("不透明度"));
		ActivityNav.setText(overlayLabel, StringRes.get("叠放层次"));
		ActivityNav.setText(showLevelLabel, StringRes.get("显示级别"));
		ActivityNav.setText(detailRouteLabel, StringRes.get("查看详细信息"));
		ActivityNav.setText(routePreviewLabel, StringRes.get("路线预览"));
		ActivityNav.setText(deleteLabel, StringRes.get("删除"));
		ActivityNav.setText(saveLabel, StringRes.get("添加到收藏夹"));
		ActivityNav.setText(shareFndLabel, StringRes.get("分享"));
		ActivityNav.setText(makeAreaLabel, StringRes.get("生成下载区域"));
		ActivityNav.setText(convertTrackLabel, StringRes.get("转换成轨迹"));
		ActivityNav.setText(navigateLabel, StringRes.get("使用此路线导航"));
		ActivityNav.setText(entireMoveLabel, StringRes.get("在地图上移动对象"));
		
		nameEdit.setHint(StringRes.get("请输入"));
		commentEdit.setHint(StringRes.get("请输入"));		
	}
	
	public boolean checkAndSave(boolean bCheckOnly)
	{
		// Validates the form and, unless bCheckOnly is set, writes it, returning true on success.
		// Checks run in this order: UTF-8 encoding, name and comment byte lengths, the show-level
		// pair, width 1..30, opacity 1..100. The first failure shows a message and returns false.
		// Lengths count UTF-8 bytes, so a three-byte character counts as 3 toward the limit.
		String strName = ActivityNav.getText(nameEdit);
		String strComment = ActivityNav.getText(commentEdit);
		byte[] name = ConvertUtil.toUtf8Bytes(strName);
		byte[] comment = ConvertUtil.toUtf8Bytes(strComment);
		if( null == name || null == comment )
		{
			ActivityUtils.showToast(this, StringRes.get("未知错误"));
			return false;
		}
		// The limit is exclusive: a name of exactly MAX_NAME_LEN bytes is rejected.
		if( name.length >= JNIODef.MAX_NAME_LEN() )
		{
			CommentHelper.showLengthError(this, StringRes.get("名称"), JNIODef.MAX_NAME_LEN(), name.length);
			return false;
		}
		
		if( comment.length >= JNIODef.MAX_COMMENT_LEN() )
		{
			CommentHelper.showLengthError(this, StringRes.get("备注"), JNIODef.MAX_COMMENT_LEN(), comment.length);
			return false;
		}
		
		if( !JNIOMapSrvFunc.CheckObjShowLevel( directions.iShowLevel, directions.iShowLevelMax ) )
		{
			ActivityUtils.showAlert(this, null,
					StringRes.get("最大显示级别不能小于最小显示级别"));
			return false;
		}
		// 叠放层次
		int iOverlayIdx = JNIODef.DRAW_OVERLAY_KEEP();
		// When the layout has an overlay button, the one-based position from overlayIndex replaces
		// DRAW_OVERLAY_KEEP.
		if (overlayButton != null) {
			iOverlayIdx = overlayIndex + 1;
		}
		
		// lineColor holds the value that setLineColor passed through StringUtil.convertColor(..., true). It
		// goes through StringUtil.convertColor(..., false) before it is stored.
		int color_t = StringUtil.convertColor(lineColor, false);

		int iLineWidth;
		int iLineAlpha;
		try
		{
			// Any exception from atoi, such as one caused by non-numeric text, is reported as a
			// request for an integer.
			iLineWidth = JNIOCommon.atoi(ActivityNav.getText(lineWidthEdit));
			iLineAlpha = JNIOCommon.atoi(ActivityNav.getText(opacityEdit));
		}
		catch (Exception e) {
			LogUtil.d(this, e.toString());
			AppState.showToast(StringRes.get("请输入一个整数"), this);
			return false;
		}
		// For example, widths of 0 and 31 are rejected, while 1 and 30 pass.
		if( iLineWidth < 1 || iLineWidth > 30 )
		{
			AppState.showToast(StringRes.format(StringRes.get("线条宽度为%1-%2像素"), 1, 30), this);
			return false;
		}
		if( iLineAlpha < 1 || iLineAlpha > 100 )
		{
			AppState.showToast(StringRes.format(StringRes.get("线条不透明度为%1-%2"), 1, 100), this);
			return false;
		}
		
		// Besides the form text, the common fields come from directions, so the show level, edit
		// mode and 3D view reflect what the dialogs and sub-screens set earlier.
		VcMapObjCommonAttr sa = new VcMapObjCommonAttr();
		sa.strName= strName;
		sa.strComment= strComment;
		sa.iShowLevel = directions.iShowLevel;
		sa.iShowLevelMax = directions.iShowLevelMax;
		sa.bEditMode = directions.bEdit;
		sa.iOverlayIdx = iOverlayIdx;
		sa.mov3d = directions.mov3d;
		
		VcMapDirectionsUniqueAttr ua = new VcMapDirectionsUniqueAttr();
		ua.iLineWidth = iLineWidth;
		ua.iLineAlpha = iLineAlpha;
		ua.dwLineClr = color_t;

		// 判断是服务器对象
		if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true))
		{
			// Objects in this tree skip prepareSaveObj and the editable and writable checks, and a
			// check-only call returns true straight away.
			if (bCheckOnly) return true;

			// Here 0 means success and any other value is an error code, the reverse of the
			// JNIOMapSrv path below, where 0 means failure.
			int idSave = JNICompFavo.SetObjMapDirectionsInfo(objectId, groupId, sa, ua);
			if (0 == idSave)
				return true;

			ActivityUtils.showErrorCode(this, idSave);
			return false;
		}

		int idSave;
		// prepareSaveObj gives the id to save under, which can differ from the current one; a
		// result of 0 aborts the save.
		if ((idSave = ActivityUtils.prepareSaveObj(this, objectId, groupId))!= 0)
		{
			objectId = idSave;
		}
		else
		{
			return false;
		}

		// idGroup is used only for the permission checks; the save call below still passes
		// groupId.
		int idGroup = JNIOMapSrv.CheckGetRealSaveGroup(groupId, objectId, bCheckOnly);
		if (false == ActivityUtils.checkObjEditable(MapRouteSetPadActivity.this, objectId, idGroup,
				bCheckOnly, true, 0)) {
			return false;
		}

		if (false == ActivityUtils.checkGroupWritable(MapRouteSetPadActivity.this, idGroup)) {
			return false;
		}

		// A nonzero result is the id of the saved object. If it differs, updateObjectReference
		// runs before objectId is replaced, because it compares the map activity's references
		// against the old id.
		idSave = JNIOMapSrv.SetObjMapDirectionsInfo(objectId, groupId, sa, ua, bCheckOnly);
		JNIOMapSrv.CkDirectSaveCfg(true);

		if (0 != idSave) {
			if (objectId != idSave)
				updateObjectReference(idSave);
			objectId = idSave;
		}

		return (0 != idSave);
	}

	void updateObjectReference(int newId) {
		// Keeps the main map activity in step when a save gives the route a new id. Under flag 4
		// it calls setMainTitlebar(2). Under 0x40000 a preview id equal to the old objectId
		// becomes newId. Under 0x30000 a matching navigation id leads to setMainTitlebar(65535).
		// It must run while objectId still holds the old id.
		if( (MyStaMem.nMainTitlebarType & 4) != 0 )
		{
			AppContext.mapActivity.setMainTitlebar(2);
		}
		if( (MyStaMem.nMainTitlebarType & 0x40000) != 0 )
		{
			if( AppContext.mapActivity.previewRouteId == objectId )
			{
				AppContext.mapActivity.previewRouteId = newId;
			}
		}
		if ((MyStaMem.nMainTitlebarType & 0x30000) != 0) {
			if (AppContext.mapActivity.naviRouteId == objectId) {
				AppContext.mapActivity.setMainTitlebar(65535);
			}
		}
	}
	
	boolean loadObject()
	{
		// Temporary ids in the IsObjItemFromCompFavoriteTree tree get that tree's label in the
		// title. Other temporary ids get a temporary tag, and okButton offers adding to favourites
		// instead of saving.
		String strTitle = StringRes.get("路线设置");
		String strOK = StringRes.get("保存");

		// 判断是临时对象
		if (JNIODef.IS_TMP_OBJID(objectId)) {
			// 服务端文件夹
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objectId, true))
				strTitle += StringRes.format("[%s]", StringRes.get("企业云收藏夹"));
			else {
				strTitle += StringRes.format("[%s]", StringRes.get("临时"));
				strOK = StringRes.get("添加到收藏夹");
			}
		}
		
		ActivityNav.setText(titleText, strTitle);
		ActivityNav.setText(okButton, strOK);
			
		VcObjItem oiObj = new VcObjItem();
		// UnLockObj(true) follows GetObjItemFromTree1 on both the failure and the success path,
		// before any early return.
		VcObjItem obj = JNIOMapSrv.GetObjItemFromTree1(objectId, true, oiObj);
		if( null == obj )
		{
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		directions = (VcMapDirections)JNIOMapSrv.GetObjItemObjSign(obj.lpThis,0,11);
		JNIOMapSrv.UnLockObj(true);
		if (null == directions)
			return false;

		// The parent id is only a starting value that CheckGetObjGroupId may replace.
		groupId = obj.idParent;
		groupId = JNIOCommon.CheckGetObjGroupId(objectId, groupId, oiObj.lpThis, false);

		return true;
	}

	//设置线条颜色
	public void setLineColor( int color, boolean notify, ImageButton btn )
	{		
		// With notify false, color is in stored form and is converted for display; with notify
		// true it is used as given. Only lineColorButton updates lineColor, and a null btn just
		// skips painting.
		if (!notify)
		{
			color = StringUtil.convertColor(color, true);
		}

		if (btn == lineColorButton) {
			lineColor = color;
		}

		if (null != btn) {
			btn.setBackgroundColor(color);
		}
	}

	void openCommentWeb(String strHtml) {
		// Sends the given HTML and a JSON config for this object to WebActivity under request 105;
		// the edited text comes back in onActivityResult.
		String str = JNIOMapSrvFunc.GetOmapWebInitJson(objectId, true);
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.EXTRA_HTML, strHtml);
		bundle.putString(WebActivity.EXTRA_JSON_CFG, str);

		ActivityNav.startActivityForResult(MapRouteSetPadActivity.this, WebActivity.class, 105, bundle);
	}
	
	//跳转到其他activity后返回的数据	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A value of 0 or more from ActivityNav.handleActivityResult means the result was already handled here.
		if (ActivityNav.handleActivityResult(MapRouteSetPadActivity.this, requestCode, resultCode, data) >= 0)
			return;

		// Without a result bundle nothing changes.
		Bundle bundle = ActivityNav.getResultBundle(resultCode, data);
		if (null == bundle)
			return;
		
		// Request 102 comes from the download-area screen. Its scope and strategy build a shape
		// from this route, and a nonzero shape id counts as success and offers to jump to that
		// shape.
		if( requestCode == 102 )
		{
			double fScope = bundle.getDouble("fScope");
			int iStrategy = bundle.getInt("iStrategy");
			int[] pIdNew = new int[1]; 
			final int iShapeResId = JNIOMapSrv.MakeObjDownloadShape(objectId, fScope, iStrategy, pIdNew );
			if( 0 != iShapeResId )
			{
				ActivityUtils.showConfirm(
						MapRouteSetPadActivity.this, null,
						StringRes.get("操作成功") +
								StringRes.format("\n%s",
								StringRes.get("是否关闭本窗口并跳转到图形设置窗口？"))
												,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										onOpenShapeSettingsConfirmed(iShapeResId, dialog, which);
									}
								});
			}
			else
			{
				ActivityUtils.showToast(this, StringRes.get("操作失败"));
			}
		}
		else if( requestCode == 101 )
		{
			// Request 101 is the folder picker; an id of 0 keeps the current folder. The new
			// folder is written only by the next save.
			int idSel = bundle.getInt("idGroupSel");
			if( 0 == idSel )
			{
				return;
			}
			groupId = idSel;
			CommentHelper.showGroupName(groupEdit, idSel);
		}
		else if( requestCode == 104 )
		{
			// Request 104 returns a template name. The current comment is rewritten with that
			// template and opened in the HTML editor, whose result returns as request 105.
			String strTempName = bundle.getString("sTempName");
			if( null == strTempName )
			{
				return;
			}
			String strHtml = JNIOMapSrvFunc.ChangeCommentTemplateName(ActivityNav.getText(commentEdit), strTempName);
			openCommentWeb(strHtml);			
		}
		else if( requestCode == 105 )
		{
			// Request 105 returns edited HTML. The HTML and phone icons are refreshed even when no
			// text came back.
			String sHtml = bundle.getString(WebActivity.EXTRA_HTML);
			if (null != sHtml) {
				ActivityNav.setText(commentEdit, sHtml);
			}
			CommentHelper.updateHtmlIcon(commentHtmlButton, commentEdit);
			phones = CommentHelper.updatePhoneIcon(commentPhoneButton, commentEdit);
		} else if (requestCode == 108) {
			// Request 108 carries the 3D view settings from Set3dViewPadActivity; they replace
			// directions.mov3d and are saved by the next checkAndSave.
			Bundle map3dBundle = ActivityNav.getResultBundle(resultCode, data);
			if (map3dBundle != null) {
				directions.mov3d = (VcMapObj3DView) map3dBundle.getSerializable(Set3dViewActivity.mov3dKey);
			}
		}
	}
	//按钮回调函数
	@Override
	public void onClick(View v)
	{
		// Sharing and building a download area both need checkShareAllowed first; on refusal the
		// click ends here.
		if( v == shareFndButton  || v == makeAreaButton )
		{
			if(	false == ActivityUtils.checkShareAllowed(this, objectId, true) )
			{
				return;
			}
		}
		
		// The title-bar text, okButton and saveButton all save the same way. The database is
		// flushed and committed only after checkAndSave succeeds, and onSaveConfirmed picks the
		// next screen once the result dialog is answered.
		if (v == saveButton || v == okButton || v == titleRightText) {
			// -------------------------------save/back -------------------------------
			if( checkAndSave(false) == false )
			{
				return;
			}
			
			JNIOMapSrv.DbSaveCfg(true, true);
			JNIOMapSrv.DbMapCommit();

			ActivityUtils.showSaveResult(MapRouteSetPadActivity.this, null,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onSaveConfirmed(v, dialog, which);
						}
					}, false);
			
		}else if (v == fullScreenButton) {
			// The toggled setting is persisted through AppSettings, and the icon is then redrawn
			// from it.
			AppSettings.setRouteSetFullScreen(!AppSettings.routeSetFullScreen);
			ActivityUtils.setFullScreenIcon(this, fullScreenButton,
					AppSettings.routeSetFullScreen);
		} else if (v == deleteButton) {
			// Deletion is refused while the route is in use on the map, then requires editability,
			// then a confirmation whose accept runs onDeleteConfirmed.
			String reason = getDeleteBlockReason();
			if (reason != null) {
				ActivityUtils.showToast(this, reason);
				return;
			}
			if (ActivityUtils.checkObjEditable(MapRouteSetPadActivity.this, objectId, 0, false, true, 0) == false)
				return;

			ActivityUtils.showConfirm(this,
							null,
							StringRes.format(StringRes.get("确定要删除%1吗？"),
									MapIdUtils.getObjTypeName(11)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									onDeleteConfirmed(dialog, which);
								}
							});
		}
		else if( v == shareFndButton )
		{
			// A temporary object is only validated before sharing, not saved, so invalid form
			// input blocks the share.
			if( JNIODef.IS_TMP_OBJID(objectId) )
			{
				if( false == checkAndSave(true) )
				{
					return;
				}
			}
			ActivityUtils.shareToFriend(this, objectId,
					99, false,
					JNIOMapSrv.IsObjItemFromCompFavoriteTree(objectId, true) ? true : false);
		}
		else if( v == convertTrackButton )
		{
			// Only objectId is passed, so unsaved form edits are not part of the conversion; a
			// result of 0 means failure.
			final int iShapeResId = JNIOMapSrv.ConvertObjMapObjType( objectId, 11, 8 );
			if( 0 != iShapeResId )
			{
				ActivityUtils.showConfirm(
						MapRouteSetPadActivity.this, null,
						StringRes.format("%s, %s", StringRes.get("操作成功"), StringRes.get("是否跳转到轨迹设置窗口？")),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										onConvertConfirmed(iShapeResId, dialog, which);

									}
								});
			}
			else
			{
				ActivityUtils.showToast(this, StringRes.get("操作失败"));
			}
		} else if (v == navigateButton) {
			// The map is brought forward first; navigation then starts on the map activity if one
			// exists.
			ActivityNav.backToMap(MapRouteSetPadActivity.this, null);
			
			aldadorMapActivity omc = AppContext.mapActivity;
			if( null != omc )
			{
				omc.startNavigation(objectId);
			}
		}
		else if( v == detailRouteButton )//查看详细信息
		{
			Bundle bundle = new Bundle();
			bundle.putInt("idObj", objectId);
			ActivityNav.startActivity(MapRouteSetPadActivity.this, MapRouteDetailActivity.class, bundle);
		}
		else if( v == routePreviewButton )//路线预览
		{
			ActivityNav.backToMap(MapRouteSetPadActivity.this, null);
			// 262144 equals 0x40000, the same flag that getDeleteBlockReason and
			// updateObjectReference test on MyStaMem.nMainTitlebarType.
			AppContext.mapActivity.setMainTitlebar(262144);
			AppContext.mapActivity.previewRoute(objectId);
		}
		else if( v == makeAreaButton )//生成下载区域
		{
			Bundle bundle = new Bundle();
			// The bundle is empty; the scope choice comes back as request 102.
			ActivityNav.startActivityForResult(MapRouteSetPadActivity.this, MapAreaScopeSetActivity.class, 102,  bundle);
		}
		else if( v == commentTempButton )
		{
			Bundle map3dBundle = new Bundle();
			// The template manager is opened with iSelectTemp 1, and the chosen name comes back as
			// request 104.
			map3dBundle.putInt("iSelectTemp", 1);
			ActivityNav.startActivityForResult(MapRouteSetPadActivity.this, CommentTempMgrActivity.class, 104, map3dBundle);
		}
		else if( v == commentHtmlButton )
		{
			openCommentWeb(ActivityNav.getText(commentEdit));
		}
		else if( v == commentPhoneButton )
		{
			// When no phone numbers were found in the comment, the button does nothing.
			if (null == phones || 0 == phones.length)
				return;
			TelListActivity.show(this, phones);
		}
		else if( v == groupEdit )
		{
			Bundle bundle = new Bundle();
			// The current folder is preselected, and iCompFav 2 is passed to the picker unchanged.
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			ActivityNav.startActivityForResult(MapRouteSetPadActivity.this, MapGroupSelActivity.class, 101, bundle);
		}
		else if( v == showLevelButton )
		{
			ActivityUtils.showLevelDialog(MapRouteSetPadActivity.this,
					new ShowLevelCallback() {
						@Override
						public void onSelected(Integer selectIndex, Integer maxLevel) {
							onShowLevelPicked(selectIndex, maxLevel);
						}
					}, directions.iShowLevel, directions.iShowLevelMax
			);
		}else if( v == button3D )
		{
			Bundle map3dBundle = new Bundle();
			// The current 3D settings go out serialized, and the edited ones return as request
			// 108.
			map3dBundle.putInt("idObj", objectId);
			map3dBundle.putSerializable(Set3dViewActivity.mov3dKey, directions.mov3d);
			map3dBundle.putString(Set3dViewActivity.typeKey, "route");
			ActivityNav.startActivityForResult(MapRouteSetPadActivity.this, Set3dViewPadActivity.class, 108, map3dBundle);
		}else if (v == overlayButton) {
			DialogInterface.OnClickListener ly = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onOverlayPicked(dialog, which);
				}
			};
			ActivityUtils.showSingleChoice(this, overlayNames, StringRes.get("叠放层次"), overlayIndex, ly);
		} else if (v == entireMoveButton) {
			// Objects in the IsObjItemFromCompFavoriteTree tree cannot be moved; any other object
			// is passed on as a one-element id array.
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objectId, true)) {
				ActivityUtils.showAlert(this, null,
						StringRes.get("企业云收藏夹对象无法执行此操作"));
				return;
			}
			int[] objectIds = new int[1];
			objectIds[0] = objectId;
			ActivityUtils.moveObjs(MapRouteSetPadActivity.this, objectIds, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objectId, true));
		} else if (v == moreButton) {
			// The expanded state is kept in AppContext.mapActivity.panelFlags[2], so a later instance restores it in
			// onCreate.
			if (moreLayout.getVisibility() == View.GONE) {
				AppContext.mapActivity.panelFlags[2] = 1;
				ActivityNav.setVisibility(moreLayout, View.VISIBLE);
			}else {
				AppContext.mapActivity.panelFlags[2] = 0;
				ActivityNav.setVisibility(moreLayout, View.GONE);
			}
		}
		else if (v == lineColorButton)
		{
		    ValueCallback callback = new ValueCallback() {
				@Override
				public void onComplete(Object value) {
					onLineColorPicked(value);
				}
			};

		    // The picker starts from the stored colour in directions, not from lineColor.
		    ActivityUtils.showColorPicker(MapRouteSetPadActivity.this, directions.dwLineClr, callback);
		}
		else if(v == insertEndButton)
		{
			ActivityUtils.showInsertEndMenu(this,nameEdit);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration )
	{
		super.onConfigurationChanged(configuration);
		Runnable r = new Runnable() {
			public void run() { refreshFullScreenIcon(); } };
		// The full-screen icon is refreshed 250 ms after the configuration change rather than at
		// once.
		new Handler().postDelayed(r, 250);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		LogUtil.d(this," function onCreate");
		
		// Without a valid id the activity finishes before setContentView, so none of the view
		// fields are set.
		if( initBundleData() == false )
		{
			finish();
			return;
		}
		ActivityUtils.initWindow(MapRouteSetPadActivity.this, 2);
		
		setContentView(R.layout.map_route_set);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleText = (TextView) findViewById(R.id.title);
		titleRightText = (TextView) findViewById(R.id.title_right);;
		okButton = (Button)findViewById(R.id.btn_rOk);
		fullScreenButton = (ImageView)findViewById(R.id.img_wnd_full);
		nameLabel   = (TextView) findViewById(R.id.textView_name);
		nameEdit   = (EditText) findViewById(R.id.edit_name);
		commentLabel = (TextView) findViewById(R.id.textView_comment);
		commentTempButton = (ImageView)findViewById(R.id.img_commentTemp);
		commentHtmlButton = (ImageView)findViewById(R.id.img_commentHtml);
		commentPhoneButton = (ImageView)findViewById(R.id.img_commentPhone);
		commentEdit  = (EditText)findViewById(R.id.edit_comment);
		groupLabel = (TextView) findViewById(R.id.textView_group);
		groupEdit   = (TextView)findViewById(R.id.edit_group);
		lineColorLabel = (TextView) findViewById(R.id.textView_lineColor);
		lineColorButton    = (ImageButton)findViewById(R.id.imgbtn_lineColor);
		lineWidthLabel   = (TextView) findViewById(R.id.textView_lineWidth);
		lineWidthEdit    = (EditText)findViewById(R.id.edit_lineWidth);
		pixelLabel   = (TextView) findViewById(R.id.textView_pixel);
		opacityLabel = (TextView) findViewById(R.id.textView_opacity);
		opacityEdit   = (EditText)findViewById(R.id.edit_opacity);
		overlayLabel = (TextView) findViewById(R.id.textView_overlay);
		overlayButton = (Button)findViewById(R.id.btn_overlay);
		RelativeLayout relativeLayout_showLevel = (RelativeLayout)findViewById(R.id.relativeLayout_showLevel);
		showLevelLabel = (TextView) findViewById(R.id.textView_showLevel);
		showLevelButton = (Button)findViewById(R.id.btn_showLevel);
		detailRouteButton = (Button)findViewById(R.id.btn_detailRoute);
		routePreviewButton = (Button)findViewById(R.id.btn_routePreview);
		shareFndButton = (Button)findViewById(R.id.btn_shareFnd);
		makeAreaButton = (Button)findViewById(R.id.btn_makeArea);
		saveButton = (Button)findViewById(R.id.btn_save);
		deleteButton = (Button)findViewById(R.id.btn_del);
		convertTrackButton = (Button)findViewById(R.id.btn_convertTrack);
		navigateButton = (Button)findViewById(R.id.btn_navigateRoute);
		button3D = (Button) findViewById(R.id.btn_3D);
		entireMoveButton = (Button) findViewById(R.id.btn_entire_move);
		insertEndButton = (ImageView)findViewById(R.id.img_insert_end);
		fileStrLabel = (TextView)findViewById(R.id.textView_fileStr);
		moreButton = (ImageView)findViewById(R.id.img_more);
		moreLayout = (LinearLayout)findViewById(R.id.linearLayout_more);
		LinearLayout relativeLayout_entire_move = (LinearLayout) findViewById(R.id.linearLayout_entire_move);

		shareFndLabel = (TextView) findViewById(R.id.txt_shareFnd);
		saveLabel= (TextView) findViewById(R.id.txt_save);
		detailRouteLabel = (TextView) findViewById(R.id.txt_detailRoute);
		deleteLabel = (TextView)findViewById(R.id.txt_del);
		routePreviewLabel= (TextView) findViewById(R.id.txt_routePreview);
		convertTrackLabel= (TextView) findViewById(R.id.txt_convertTrack);
		makeAreaLabel= (TextView) findViewById(R.id.txt_makeArea);
		navigateLabel= (TextView) findViewById(R.id.txt_navigateRoute);
		entireMoveLabel= (TextView) findViewById(R.id.txt_entire_move);

		//初始化Layout控件文字
		initTexts();

		//读取对象信息
		if( !loadObject() )
		{
			// Loading must come before the listener setup and field filling below, which read
			// directions.
			finish();
			return;
		}
		ActivityUtils.setFullScreenIcon(this, fullScreenButton, AppSettings.routeSetFullScreen);
		ActivityNav.setVisibility(okButton, View.VISIBLE);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigationBack(v);
			}
		});
		titleRightText.setOnClickListener(this);
		okButton.setOnClickListener( this );
		fullScreenButton.setOnClickListener(this);
		commentTempButton.setOnClickListener(this);
		commentHtmlButton.setOnClickListener(this);
		commentPhoneButton.setOnClickListener(this);
		groupEdit.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);
		showLevelButton.setOnClickListener(this);
		detailRouteButton.setOnClickListener(this);
		routePreviewButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareFndButton.setOnClickListener(this);
		makeAreaButton.setOnClickListener(this);
		convertTrackButton.setOnClickListener(this);
		navigateButton.setOnClickListener(this);
		button3D.setOnClickListener(this);
		entireMoveButton.setOnClickListener(this);
		insertEndButton.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// The name and comment byte arrays are decoded once and then cleared from directions. From
		// here on the edit fields hold the text, and checkAndSave reads it from them.
		String strName = ConvertUtil.fromUtf8Bytes(directions.strName);
		directions.strName = null;
		ActivityNav.setText(nameEdit, strName);
		String strComment = ConvertUtil.fromUtf8Bytes(directions.pstrComment);
		ActivityNav.setText(commentEdit, strComment);
		ActivityUtils.initCommentEdit(commentEdit);
		commentEdit.setOnFocusChangeListener(this);
		directions.pstrComment = null;
		phones = CommentHelper.updatePhoneIcon(commentPhoneButton, commentEdit);
		CommentHelper.showGroupName(groupEdit, groupId);


		// The stored colour is converted for display and also sets lineColor, which checkAndSave
		// converts back when saving.
		setLineColor(directions.dwLineClr, false, lineColorButton);

		ActivityNav.setText(lineWidthEdit, StringRes.format("%s", directions.iLineWidth));

		ActivityNav.setText(opacityEdit, StringRes.format("%s", directions.iLineAlpha));

		ActivityNav.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt( directions.iShowLevel, directions.iShowLevelMax));
		// CK_GET_OVERLAY_VALUE yields a one-based value, so subtracting one gives the index into
		// overlayNames.
		overlayIndex = JNIODef.CK_GET_OVERLAY_VALUE(directions.iOverlayIdx, 11) - 1;
		ActivityNav.setText(overlayButton, overlayNames[overlayIndex]);

		com.aldador.aldadorLib.ActivityHelper.setup(this);

		CommentHelper.updateHtmlIcon(commentHtmlButton, commentEdit);

		if( showHtml )
		{
			// The HTML editor is opened by running the same click path as its button.
			onClick(commentHtmlButton);
		}

		if (!"".equals(StringRes.format("%d", objectId)))
		{
			byte[] pbHide = new byte[1];
			// pbHide is an out parameter. A nonzero first byte shows the plain hidden notice;
			// otherwise a returned name is shown in brackets after that notice.
			String sInvisibleName = CommentHelper.getObjPath(objectId, pbHide);
			if( 0 != pbHide[0] )
			{
				fileStrLabel.setVisibility(View.VISIBLE);
				ActivityNav.setText(fileStrLabel, StringRes.get("此对象处于隐藏状态"));
			}
			else if( null != sInvisibleName )
			{
				fileStrLabel.setVisibility(View.VISIBLE);
				ActivityNav.setText(fileStrLabel, StringRes.format("%s[%s]", StringRes.get("此对象处于隐藏状态"), sInvisibleName));
			}
		}
		// Restores the expanded state of the extra actions that the more button records in
		// panelFlags[2].
		moreLayout.setVisibility(AppContext.mapActivity.panelFlags[2] == 1 ? View.VISIBLE : View.GONE);
	}
    
    @Override
    protected void onDestroy()
    {
    	LogUtil.d(this, " function onDestroy");
    	super.onDestroy();
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The icons and phones are refreshed only when the comment loses focus, so they reflect
		// the text as last edited.
		if (v == commentEdit && !hasFocus)
		{
			CommentHelper.updateHtmlIcon(commentHtmlButton, commentEdit);
			phones = CommentHelper.updatePhoneIcon(commentPhoneButton, commentEdit);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen without saving.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that reach the activity instead of a child view close it without saving.
		finish();
		return true;
	}


	public String getDeleteBlockReason() {
		// Returns a message when deletion must be blocked, or null otherwise. The navigation check
		// under 0x30000 runs first, then the preview check under 0x40000, then the
		// temporary-directory check under flag 4, and the first match wins.
		if ((MyStaMem.nMainTitlebarType & 0x30000) != 0) {
			if (AppContext.mapActivity.naviRouteId == objectId) {
				return StringRes.get("正在使用该路线导航, 不能删除");
			}
		}
		if ((MyStaMem.nMainTitlebarType & 0x40000) != 0) {
			if (AppContext.mapActivity.previewRouteId == objectId) {
				return StringRes.get("正在预览该路线, 不能删除");
			}
		}
		if ((MyStaMem.nMainTitlebarType & 4) != 0) {
			if (JNIOMapSrv.IsTmpDirObjId(objectId) != false) {
				return StringRes.get("临时路线正在使用, 不能删除");
			}
		}
		return null;
	}
}
