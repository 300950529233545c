/*
 * Edits one map shape object on a pad-layout screen. onCreate reads the object id from the intent
 * extras, loads the shape from the native map service and fills the form; every click then goes
 * through onClick. Sub-screens open for results with request codes 101 to 110, and
 * onActivityResult writes what they return into the shared shape, the comment text, idParentGroup,
 * the angle fields or the display-scheme state. saveShape copies the form and the edited shape
 * into two attribute records and sends them to the company favorites interface or to the local map
 * service, after which onClick commits the configuration.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.ShowLevelCallback;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Serves as the one listener for clicks, comment focus changes and the edit-mode check box, and
 * tells sources apart by comparing the view against its fields.
 */
public class MapShapeSetPadActivity extends BaseMapActivity implements View.OnClickListener, View.OnFocusChangeListener
	, CompoundButton.OnCheckedChangeListener
{
	Toolbar toolbar;
	/**
	 * Id of the edited object. saveShape may replace it with the id the save returns, so later
	 * shares, deletes and result extras use the saved id.
	 */
	int objId ;
	/**
	 * Set when any sub-screen result carries bObjMove. exit then returns it to the caller instead
	 * of closing with no result.
	 */
	public boolean objMoved=false;
	/**
	 * Folder that holds the object. loadShape sets it from the native tree, the folder picker
	 * (request 101) can replace it, and it decides between the company favorites save path and the
	 * local one.
	 */
	int idParentGroup=0;
	/**
	 * Intent flags. The first two make a save or a delete finish with the object id instead of the
	 * usual navigation; showHtml opens the HTML comment editor once the form is filled.
	 */
	boolean returnSaveId=false;
	boolean returnDelId=false;
	boolean showHtml=false;
	
	/**
	 * Working copy of the shape: sub-screens edit it and saveShape reads its attributes. It stays
	 * null until loadShape succeeds.
	 */
	VcMapShape shape=null;
	
	TextView titleView;
	Button okButton;
	TextView titleRight;
	ImageView fullscreenImage;
	
	TextView nameEdit;
	EditText nameInput;
	
	TextView commentLabel;
	ImageView commentTempImage;
	ImageView commentHtmlImage;
	ImageView commentPhoneImage;
	/**
	 * Numbers that CommentHelper.updatePhoneIcon finds in the comment. They are refreshed when the
	 * comment loses focus or comes back from the web editor, and the phone icon click uses them.
	 */
	String[] phoneNumbers=null;
	
	EditText commentEdit;
	
	TextView setAttrLabel;
	Button setAttrButton;
	
	Button searchObjButton;
	
	TextView groupLabel;
	TextView groupText;
	
	TextView gpsEventLabel;
	Button gpsEventButton;
	Button setEventButton;
	ImageView gpsEventImage;
	LinearLayout setEventLayout;
	
	Button showPrjButton;//显示方案
	Button showPrjMgrButton;//显示方案管理器
	
	LinearLayout shapeAttrLayout;//设置图形属性布局
	TextView shapeAttrLabel;//设置图形属性标签
	Button shapeAttrButton;//设置图形属性按钮
	
	TextView overlayLabel;
	Button overlayButton;
	/**
	 * Start and end angles in the form produced by OmapAngleToCad. onCreate seeds them for shapes
	 * whose nMtp is 2, and request 109 may overwrite them.
	 */
	double angleStart=0.0,angleEnd=0.0;
	/**
	 * Becomes true only after the shape attribute screen (request 109) returns; saveShape then
	 * writes the angle and the lat/lng point.
	 */
	boolean hasAngle=false;
	double lng=0.0,lat=0.0;
	/**
	 * Names for the overlay choice list. overlayIdx is a zero-based index into this list, one
	 * below the stored overlay value.
	 */
	final String overlayLevelNames[]=ActivityUtils.getOverlayLevelNames(13);
	int overlayIdx=0;
	
	TextView clickEventLabel;
	Button clickEventButton;
	
	TextView showLevelLabel;
	Button showLevelButton;
	CheckBox editModeCheck;
	CheckBox noClickEventCheck;

	Button shareFndButton;
	Button advanceButton;
	
	Button saveButton;
	Button delButton;
	
	Button downAreaButton;
	Button mgrAreaButton;
	Button viewQrButton;
	Button button3d;
	Button entireMoveButton;
	ImageView insertEndImage;

	TextView fileStrView;
	ImageView moreImage;
	LinearLayout moreLayout;
	
	TextView shareFndText;
	TextView delText;
	TextView advanceText;
	TextView downAreaText;
	TextView mgrAreaText;
	TextView searchObjText;
	TextView viewQrText;
	TextView entireMoveText;
	
	VcShapeShowProj schemeProjs[];//配置 方案列表
	VcShapeShowProj orignalProj;//选择方案后，原始的方案数据，用以比较是否变化
	String schemeNames[];
	/**
	 * Parallel to schemeNames. Id 0 marks the default entry at index 0, so both arrays hold
	 * schemeCount plus one entries, or plus two when a placeholder is added.
	 */
	int schemeIds[];
	int schemeCount=0;
	int idxSchemeSel=0;//当前选择的方案索引
	/**
	 * Returns false when there are no extras or idObj is 0 (getInt yields 0 for an absent key);
	 * onCreate then finishes before building the form.
	 */
	boolean readIntentArgs() {
		Bundle bundle = this.getIntent().getExtras();
		if( null == (bundle) )
		{
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}

		objId = bundle.getInt("idObj");
		returnSaveId = bundle.getBoolean("bReturnSaveId");
		returnDelId=bundle.getBoolean("bReturnDelId");
		showHtml=bundle.getBoolean("bShowHtml");
		if( 0 == objId )
		{
			LogUtil.error(this, "InitBundleData idObj == 0");
			return false;
		}
		return true;
	}
	/**
	 * Runs once in onCreate after all views are looked up and before loadShape, which then
	 * replaces okButton's text with its own choice.
	 */
	void bindTexts() {
		ActivityNav.setText(okButton,StringRes.get("保存"));
		ActivityNav.setText(titleRight,StringRes.get("保存"));
		ActivityNav.setText(nameEdit,StringRes.get("名称"));
		ActivityNav.setText(commentLabel,StringRes.get("备注"));
		ActivityNav.setText(groupLabel,StringRes.join("奥维对象", "文件夹"));
		ActivityNav.setLabelText(setAttrLabel,StringRes.get("属性"));
		ActivityNav.setLabelText(setAttrButton,StringRes.get("设置图形属性"));
		ActivityNav.setText(gpsEventLabel,StringRes.get("GPS事件"));
		ActivityNav.setText(overlayLabel,StringRes.get("叠放层次"));
		ActivityNav.setText(showLevelLabel,StringRes.get("显示级别"));

		ActivityNav.setText(editModeCheck,StringRes.get("可编辑状态"));
		ActivityNav.setText(noClickEventCheck,StringRes.get("不响应点击事件"));
		ActivityNav.setText(advanceText,StringRes.get("高级"));
		ActivityNav.setText(delText,StringRes.get("删除"));
		
		ActivityNav.setText(shareFndText,StringRes.get("分享"));

		ActivityNav.setText(downAreaText,StringRes.get("下载该区域地图数据"));
		ActivityNav.setText(mgrAreaText,StringRes.get("管理该区域地图数据"));
		ActivityNav.setText(searchObjText,StringRes.get("搜索该区域内对象"));
		ActivityNav.setText(viewQrText,StringRes.get("二维码分享"));
		ActivityNav.setText(entireMoveText,StringRes.get("在地图上移动对象"));
		nameInput.setHint(StringRes.get("请输入"));
		commentEdit.setHint(StringRes.get("请输入"));
		ActivityNav.setText(shapeAttrLabel,StringRes.get("图形属性设置"));
		
		ActivityNav.setText(clickEventLabel,StringRes.get("点击事件"));
	}
	//退出前判断是否有数据修改需要返回
	public void exit()
	{
		// Only a moved object produces a result bundle; otherwise the screen closes with no
		// result.
		if( objMoved )
		{
			Bundle extras=new Bundle();
			extras.putBoolean("bObjMove", objMoved);
			ActivityNav.finishWithResult(this, extras);
		}
		else
		{
			finish();
		}
	}
	/**
	 * Validates the form, builds the attribute records and saves them, returning false after a
	 * message when any check fails. isTmp true is the preparatory save used before sharing; in a
	 * company favorites folder that case returns true without writing anything.
	 */
	public boolean saveShape(boolean isTmp)
	{
		boolean bOk=false;
		String objName=ActivityNav.getEditText(nameInput);
		String objComment=ActivityNav.getEditText(commentEdit);

		byte[] nameBa=ConvertUtil.toUtf8Bytes(objName);
		byte[] commentBa=ConvertUtil.toUtf8Bytes(objComment);
		
		// A null byte array counts as a failed conversion and is shown as an unknown error.
		if( null==nameBa || null == commentBa )
		{
			ActivityUtils.showToast(this, StringRes.get("未知错误"));
			return bOk;
		}
		// Limits are in UTF-8 bytes, not characters, and a length equal to the limit is already
		// rejected: with a limit of 64, at most 63 bytes pass.
		if(nameBa.length>=JNIODef.MAX_NAME_LEN())
		{
			CommentHelper.showLengthExceeded(this, StringRes.get("名称"), JNIODef.MAX_NAME_LEN(),
					nameBa.length);
			return bOk;
		}
		else if( commentBa.length >= JNIODef.MAX_COMMENT_LEN() )
		{
			CommentHelper.showLengthExceeded(this, StringRes.get("备注"), JNIODef.MAX_COMMENT_LEN(),
					commentBa.length);
			return bOk;
		}
		else if( !JNIOMapSrvFunc.CheckObjShowLevel(shape.iShowLevel, shape.iShowLevelMax))
		{
			ActivityUtils.showMessageDialog(this,null, StringRes.get("最大显示级别不能小于最小显示级别"));
			return bOk;
		}
		
		//改角度
		if(hasAngle)
		{
			// The stored angles are converted by OmapAngleToCad into the same form as angleStart
			// and angleEnd so that the two can be compared.
			double[] dOObjStartAngle=new double[]{shape.dStartAngle};
			double[] dOObjEndAngle=new double[]{shape.dEndAngle};
			JNIOCommon.OmapAngleToCad(dOObjStartAngle, dOObjEndAngle);//转换角度
			boolean changeAngle=false;
			
			// The angle is written only when either angle differs by more than 0.000001 and nMtp
			// equals 2. For example, 30.0 against 30.0000005 counts as unchanged.
			changeAngle=(Math.abs(angleStart-dOObjStartAngle[0])>0.000001||Math.abs(angleEnd-dOObjEndAngle[0])>0.000001)&&shape.nMtp==2?true:false;
			if(changeAngle)
			{
				JNIOMapSrv.SetObjMapShapeAngle(objId, angleStart, angleEnd);	
			}

			// The lat/lng point is written whenever the attribute screen has returned, even when
			// the angle is unchanged.
			JNIOMapSrv.SetObjMapShapePointExt(objId, 1, lat, lng, -30583, shape.bRealLl!=0,false);
		}
		// Without an overlay button the keep value is sent. Otherwise the zero-based choice
		// becomes the one-based stored value, so index 0 is sent as 1.
		int iOverlayIdx=JNIODef.DRAW_OVERLAY_KEEP();
		if( overlayButton != null ) iOverlayIdx=overlayIdx+1;
		VcMapObjCommonAttr NewAttr=new VcMapObjCommonAttr();
		NewAttr.strName=objName;
		NewAttr.strComment=objComment;	
		NewAttr.iShowLevel=shape.iShowLevel ;
		NewAttr.iShowLevelMax=shape.iShowLevelMax;
		NewAttr.bEditMode=editModeCheck.isChecked()?1:0;
		NewAttr.iOverlayIdx=iOverlayIdx;
		
		NewAttr.mov3d = shape.mov3d;
		//如果有半径，则以半径改变为准 
		int rOld=shape.mse.nRadius;
		// Maps the GPS event choice onto the radius, changing shape.mse itself: "no response"
		// clears a positive radius, "response" on a shape with no radius sets it to 1, and any
		// other case keeps the radius.
		if(rOld>0&&gpsEventIdx==0)
		{
			shape.mse.nRadius=0;
		}
		else if(rOld<=0&&gpsEventIdx>0)
		{
			shape.mse.nRadius=1;
		}


		// Copies the display attributes from the working shape; the fill transform fields are
		// narrowed to float.
		VcMapShapeUniqueAttr ShapeAttr = new VcMapShapeUniqueAttr();
		ShapeAttr.iShowFlag=shape.iShowFlag;
		ShapeAttr.dwLineClr=shape.dwLineClr;
		ShapeAttr.iLineWidth=shape.iLineWidth;
		ShapeAttr.iLineAlpha=shape.iLineAlpha;
		ShapeAttr.iAreaAlpha=shape.iAreaAlpha;
		ShapeAttr.dwAreaClr=shape.dwAreaClr;
		ShapeAttr.iFillType=shape.iFillType;
		ShapeAttr.iFillSubType=shape.iFillSubType;
		ShapeAttr.dwFillPattern=shape.dwFillPattern;
		ShapeAttr.dwFillChgClr =shape.dwFillChgClr;
		ShapeAttr.fFillRotate=(float)shape.fFillRotate;
		ShapeAttr.fFillScale=(float)shape.fFillScale;
		ShapeAttr.fFillOffsetX=(float)shape.fFillOffsetX;
		ShapeAttr.fFillOffsetY=(float)shape.fFillOffsetY;
		// The click-event list index is stored directly as the flag, and onCreate reads it back as
		// the index, so the list order must match the stored values.
		ShapeAttr.bNoClickEvent=clickEventIdx;
		ShapeAttr.event=shape.mse;
		// Index 0 stores scheme id 0, the default scheme; a placeholder entry keeps an id that
		// matches no configured scheme.
		ShapeAttr.idShowScheme = schemeIds[idxSchemeSel];//选择的显示方案ID

		if( shape.mse.nRadius > 0 && gpsEventIdx==0)
		{
			ShapeAttr.event=ConvertUtil.cloneObj(shape.mse);
			if(null!=ShapeAttr.event) ShapeAttr.event.nRadius=0;
		}
			

		// Company favorites folders save through their own interface and skip the local checks
		// below; a nonzero return code is shown as an error.
		bOk=JNIOMapSrv.IsObjItemFromCompFavoriteTree(idParentGroup,true);
		if( bOk )
		{//收藏夹,调用收藏夹接口修改
			if( isTmp )
				return true;
			int ret=JNICompFavo.SetObjMapShapeInfo(objId,idParentGroup,NewAttr,ShapeAttr);
			if( ret == 0 )
			{
				return true;
			}
			ActivityUtils.showErrorCode(this,ret);
			return false;
		}

		// getSaveObjId returns 0 to stop the save; bOk is already false here because the favorites
		// check failed.
		int idParent=ActivityUtils.getSaveObjId(this,objId,idParentGroup);
		if( 0 == idParent )
			return bOk;

		objId=idParent;
		
		// The group that is actually written to feeds only the edit and write permission checks;
		// the save call itself still passes idParentGroup.
		idParent=JNIOMapSrv.CheckGetRealSaveGroup(idParentGroup,objId, isTmp);
		bOk=ActivityUtils.checkObjEditable(this,objId,idParent,isTmp,true,0);
		if(!bOk)
			return bOk;
		bOk = ActivityUtils.checkGroupWritable(this,idParent);
		if( !bOk )
			return bOk;

		// A returned id of 0 means failure. CkDirectSaveCfg runs in either case.
		int idNewObj=JNIOMapSrv.SetObjMapShapeInfo(objId,idParentGroup,NewAttr,ShapeAttr,isTmp);
		JNIOMapSrv.CkDirectSaveCfg(true);
		if( idNewObj != 0 )
		{
			// The check uses the id from before the replacement, so only a temporary object that
			// received a new id sends the saved-temporary notice.
			if( JNIODef.IS_TMP_OBJID(objId))
			{
				ActivityUtils.onTmpObjSaved(AppState.mainActivity,idNewObj,13);
			}
			objId=idNewObj;
		}
			

		bOk=idNewObj != 0 ? true : false;
		return bOk;
	}
	
	/**
	 * Copies a scheme's colours, alphas, width and fill settings into the working shape; nothing
	 * is persisted until saveShape. The button label is read at idxSchemeSel, so callers must set
	 * that index first.
	 */
	void applyShowProj(VcShapeShowProj sPrj)
	{
		shape.dwLineClr=sPrj.dwLineClr;
		shape.dwAreaClr=sPrj.dwAreaClr;
		shape.iLineAlpha=sPrj.iLineAlpha;
		shape.iAreaAlpha=sPrj.iAreaAlpha;
		shape.iLineWidth=sPrj.iLineWidth;
		shape.dwFillChgClr=sPrj.dwFillChgClr;
		shape.iFillType=sPrj.iFillType;

		//处理线色和填充色
		shape.dwLineClr=ActivityUtils.adjustGroupColor(idParentGroup,CommentHelper.getColorIndex(shape.dwLineClr),shape.dwLineClr);
		// The line colour is always adjusted for the folder; the area colour is adjusted only when
		// iFillType is 0.
		if(shape.iFillType==0)shape.dwAreaClr=ActivityUtils.adjustGroupColor(idParentGroup,CommentHelper.getColorIndex(shape.dwAreaClr),shape.dwAreaClr);
	
		//处理填充信息
		shape.dwFillPattern=sPrj.dwFillPattern;
		shape.fFillOffsetX=sPrj.fFillOffsetX;
		shape.fFillOffsetY=sPrj.fFillOffsetY;
		shape.fFillRotate=sPrj.fFillRotate;
		shape.fFillScale=sPrj.fFillScale;
		shape.iFillSubType=sPrj.iFillSubType;
		
		ActivityNav.setText(showPrjButton,schemeNames[idxSchemeSel]);
		return;
	}
	/**
	 * Reads the shape and its folder from the native object tree. UnLockObj(true) is called on
	 * both exit paths after the tree lookup.
	 */
	boolean loadShape(){
		boolean bOk=false;

		String strTitle= StringRes.get("图形设置");
		String strButton= StringRes.get("保存");
		// Temporary objects get a bracketed suffix in the title. One that is outside the company
		// favorites tree also gets different button text, and onClick later detects that suffix in
		// the title.
		if(JNIODef.IS_TMP_OBJID(objId))
		{
			if( JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId,true))
			{
				strTitle+=StringRes.format("[%s]", StringRes.get("企业云收藏夹"));
			}
			else
			{
				strTitle+=StringRes.format("[%s]", StringRes.get("临时"));
				strButton= StringRes.get("添加到收藏夹");
			}
		}
		ActivityNav.setText(titleView,strTitle);
		ActivityNav.setText(okButton,strButton);

		VcObjItem pObjItem=new VcObjItem();
		VcObjItem pItem=JNIOMapSrv.GetObjItemFromTree1(objId,true,pObjItem);
		if( null == pItem )
		{
			JNIOMapSrv.UnLockObj(true);
			return bOk;
		}
		shape=(VcMapShape)JNIOMapSrv.GetObjItemObjSign(pItem.lpThis,0,13);
		int idParentGroup1=pItem.idParent;
		int idGroup1=JNIOCommon.CheckGetObjGroupId(objId,idParentGroup1, pObjItem.lpThis,false);

		JNIOMapSrv.UnLockObj(true);

		if( null == (shape) )
			return bOk;
		
		// A zero fill change colour is replaced with a fixed default unless iFillType is 1.
		if( shape.iFillType != 1 && shape.dwFillChgClr == 0 )
			shape.dwFillChgClr = 0xFFffFF;

		// idParentGroup is set only on success, to the group id resolved from the tree rather than
		// the raw parent.
		idParentGroup=idGroup1;
		bOk=true;

		return bOk;
	}
	/** 加载配置的所有显示方案
	 * @param bLoadPass2
	 *            是否使用传入的显示方案ID（否则使用当前选择的方案ID） */
	void loadShowSchemes(boolean bLoadPass2, int idShowScheme) {
		// When no id is passed in, the current selection's id is used so that it survives the
		// reload. This reads schemeIds, so that path needs an earlier load.
		if (!bLoadPass2) {
			idShowScheme = schemeIds[idxSchemeSel];
		}
		schemeProjs = null;
		schemeCount = 0;

		VcShapeShowProj listProj[] = JNIOMapSrv.DbCfgGetShapeShowProj();
		schemeProjs = listProj;
		if (listProj != null)
			schemeCount = listProj.length;

		// 重计算ID
		schemeProjs = JNIOMapSrvFunc.RecalcShapeShowProjId(schemeProjs);

		ArrayList<String> arrProjStr = new ArrayList<String>();
		ArrayList<Integer> arrProjId = new ArrayList<Integer>();
		// 添加一个默认方案
		arrProjStr.add(StringRes.get("默认方案"));
		// Entry 0 is always the default scheme with id 0, so list index i+1 corresponds to
		// schemeProjs[i].
		arrProjId.add(0);

		// 设置方案列表
		idxSchemeSel = 0;
		for (int i = 0; i < schemeCount; i++) {
			VcShapeShowProj pProj = schemeProjs[i];
			arrProjStr.add(ConvertUtil.fromUtf8Bytes(pProj.strName));
			arrProjId.add(pProj.idShowScheme);

			// When several schemes share the wanted id, the last match is selected.
			if (idShowScheme != 0 && pProj.idShowScheme == idShowScheme) {// 找到此方案
				idxSchemeSel = i + 1;
			}
		}
		// An id that matches no configured scheme is kept as a placeholder entry at the end and
		// selected. With 3 schemes the placeholder is index 4, and a save keeps the original id.
		if (idShowScheme != 0 && idxSchemeSel == 0) {// 没找到方案
			arrProjStr.add(StringRes.get("<方案缺失>"));
			arrProjId.add(idShowScheme);
			idxSchemeSel = schemeCount + 1;
		}

		// 列表转字符串数组
		schemeNames = arrProjStr.toArray(new String[0]);
		Integer[] iArrProjId = arrProjId.toArray(new Integer[0]);
		schemeIds = ActivityUtils.toIntArray(iArrProjId);

		ActivityNav.setText(showPrjButton,
				schemeNames[idxSchemeSel]);
		return;
	}
	/** 应用当前的选择的显示方案 */
	void applyCurrentShowScheme() {
		VcShapeShowProj pSel = new VcShapeShowProj();
		int idShowScheme = schemeIds[idxSchemeSel];
		// Id 0 fills a new record with the native defaults. Any other id is looked up among the
		// configured schemes and may not be found, which is always the case for the placeholder
		// entry.
		if (idShowScheme == 0) {// 默认方案
			JNIOmShare.InitShapeShowProj(pSel);

		} else {// 选中其它方案
			pSel = JNIOMapSrvFunc.FindShapeShowProjById(schemeProjs, idShowScheme);
		}

		if (pSel == null) {
			ActivityUtils.showToast(this, StringRes.get("方案缺失"));
			return;
		}
		applyShowProj(pSel);
		return;
	}
	//打开html编辑
	void openCommentWeb(String NewComment)
	{
		String strInitArg = JNIOMapSrvFunc.GetOmapWebInitJson(this.objId,true);

		Bundle bundle= new Bundle();
		bundle.putString(WebActivity.EXTRA_COMMENT, NewComment);
		bundle.putString(WebActivity.EXTRA_INIT_JSON, strInitArg);
		ActivityNav.startForResult(this, WebActivity.class, 105, bundle);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that the shared handler takes (a non-negative return) stop here.
		if (ActivityNav.handleCommonResult(this, requestCode, resultCode, data) >= 0)
		{
			return;
		}
		
		Bundle extras = ActivityNav.getResultBundle(resultCode, data);
		if (extras == null)
		{
			return;
		}
		// Any sub-screen may report a move. This only ever sets the flag and never clears it.
		boolean bObjMove=extras.getBoolean("bObjMove");
		if (bObjMove)
		{
			objMoved=true;
		}
		// Folder picker: a selected id of 0 keeps the current folder.
		if (requestCode == 101)
		{
			int idGroupSel = extras.getInt("idGroupSel");
			if (idGroupSel != 0) {
				idParentGroup = idGroupSel;
				CommentHelper.showGroupName(groupText, idParentGroup);
			}
		}
		else if (requestCode == 102) {
			// The attribute screen returns a whole replacement shape; a null result leaves the
			// current one in place.
			VcMapShape NewObj=ConvertUtil.castSerializable(extras.getSerializable("oMapShape"),VcMapShape.class);
			if(null== NewObj)return;
			
			shape=NewObj;
		}
		else if (requestCode == 104)
		{
			// Template picker: the chosen template name is applied to the current comment, and the
			// web editor opens with the result, which comes back as request 105.
			String strName = extras.getString("sTempName");
			if (null == strName) return;
			
			String NewComment= JNIOMapSrvFunc.ChangeCommentTemplateName(ActivityNav.getEditText(commentEdit), strName);
			openCommentWeb(NewComment);
		}
		else if (requestCode == 105) {
			// The icons and phone numbers are refreshed even when no comment came back.
			String newComment = extras.getString(WebActivity.EXTRA_COMMENT);
			if( newComment!= null)
				ActivityNav.setText(commentEdit,newComment);
			
		
			CommentHelper.updateHtmlIcon(commentHtmlImage,commentEdit);
			this.phoneNumbers=CommentHelper.updatePhoneIcon(commentPhoneImage,commentEdit);
		}
		else if (requestCode == 106)
		{
			// The event editor replaces only the event part of the shape; a null result shows an
			// error and keeps the old event.
			VcMapSignEvent NewObj=ConvertUtil.castSerializable(extras.getSerializable("oSerializable"),VcMapSignEvent.class);


			if(null== NewObj)
			{
				ActivityUtils.showToast(this,StringRes.get("未知错误"));
				return;
			}
			this.shape.mse=NewObj;
		}
		else if (requestCode == 108)
		{
			// Reads the bundle again; an absent 3D view sets mov3d to null.
			Bundle bData = ActivityNav.getResultBundle(resultCode, data);
			if( bData != null )
			{
				VcMapObj3DView movView=(VcMapObj3DView) bData.getSerializable(Set3dViewActivity.EXTRA_3D_VIEW);
				shape.mov3d = movView;
			}
		}
		else if (requestCode == 109){//设置图形角度
			// Angles default to -1.0, and both must be present to replace the current ones. The
			// position is read regardless, defaulting to 0.0, and hasAngle is set either way so
			// that saveShape writes it.
			double dAngleStart=extras.getDouble("dAngleStart", -1.0);
			double dAngleEnd=extras.getDouble("dAngleEnd", -1.0);
			this.lng=extras.getDouble("lng");
			this.lat = extras.getDouble("lat");

			if(dAngleStart!=-1.0&&dAngleEnd!=-1.0)
			{
				angleStart=dAngleStart;
				angleEnd=dAngleEnd;
			}
			
			hasAngle=true;
		}
		else if(requestCode == 110) {// 方案管理界面返回
			// Scheme manager: nothing is reloaded unless it reports a save.
			boolean bHasSave = extras.getBoolean("bHasSave", false);
			if (!bHasSave)
				return;

			// 重新加载和选择方案
			loadShowSchemes(false, 0);

			// 检测修改
			int idShowScheme = schemeIds[idxSchemeSel];
			// Compares the reloaded selected scheme with the snapshot taken when the manager
			// opened, with both ids zeroed so that only the contents count. The user confirms
			// before the changes are applied to the shape.
			if (idShowScheme != 0) {
				VcShapeShowProj pSel = JNIOMapSrvFunc
						.FindShapeShowProjById(schemeProjs, idShowScheme);
				if (pSel == null)
					return;
				pSel.idShowScheme = 0;
				boolean bChg = JNIOMapSrvFunc.MemcmpShapeShowProj(orignalProj,
						pSel);
				if (bChg) {
					ActivityUtils.showConfirmDialogWithButtons(MapShapeSetPadActivity.this, null,
							StringRes.get("检测到当前选定的图形显示方案内容已变动，是否要应用到当前窗口？"), (di, i) -> {
								onApplyProjConfirmed(pSel, di, i);
							}, StringRes.get("是"), null, StringRes.get("否"));

				}
			}
		}

	}
	/**
	 * Runs from the save-done dialog callback. With bReturnSaveId set it returns the possibly new
	 * object id and the folder; otherwise okButton goes back to the map and the other save
	 * controls just close.
	 */
	void afterSaveAction(View v, DialogInterface dialog, int id) {
		if (returnSaveId) {
			ActivityNav.finishWithObjId(this, objId, idParentGroup);
			return;
		}
		if (v==okButton)
		{
			ActivityNav.backToMap(this,null);
		}
		else
		{
			finish();
		}
	}
	
	//检测修改后应用
	private void onApplyProjConfirmed(VcShapeShowProj pSel,DialogInterface di, int i)
	{
		applyShowProj(pSel);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == editModeCheck)
		{
			if (!isChecked)
				return;

			if (clickEventIdx == 1)
			{
				clickEventIdx = 0;
				ActivityNav.setText(clickEventButton,
						clickEventNames[clickEventIdx]);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// 不是保存才检测编辑权限
		if ((v == shareFndButton || v==this.advanceButton)
				&& !ActivityUtils.checkEditPermission(this, objId,true))
			return;
		// All three save controls share this path: save, persist the config, commit the map
		// transaction, then show the done dialog, whose callback decides where to go.
		if ((v == saveButton || v == okButton || v == titleRight)) {

			if (!saveShape(false))
				return;

			JNIOMapSrv.DbSaveCfg(true, true);// 保存配置
			JNIOMapSrv.DbMapCommit();// 地图提交事务

			ActivityUtils.showSaveDone(MapShapeSetPadActivity.this, null, (di, i) -> {
				afterSaveAction(v, di, i);
			}, false);

			// The temporary suffix that loadShape put in the title is what marks the object as
			// temporary here.
			if (ActivityNav.getText(titleView).contains(StringRes.get("临时"))) {
				ActivityUtils.refreshTmpObjs(AppState.mainActivity, true);
			}
			
		} else if (v==fullscreenImage)
		{
			AppSettings.setFullscreen(!AppSettings.fullscreen);
			ActivityUtils.updateFullscreenIcon(this, fullscreenImage, AppSettings.fullscreen);
		}
		else if (v == shareFndButton) {
			// A temporary object is first saved with isTmp true; a failed save stops the share.
			if (JNIODef.IS_TMP_OBJID(objId) && !saveShape(true)) {
				return;
			}
			ActivityUtils.shareObj(this, objId,99,false,JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId,true));
		}
		else if(v== commentTempImage)
		{
			Bundle bData = new Bundle();
			bData.putInt("iSelectTemp", 1);
			// The template picker result returns as request 104.
			ActivityNav.startForResult(this, CommentTempMgrActivity.class, 104, bData);
		}
		else if(v==commentHtmlImage)
		{
			//判断html备注
			String NewComment=ActivityNav.getEditText(commentEdit);
			this.openCommentWeb(NewComment);
		}
		else if(v==this.commentPhoneImage)
		{
			String[] phoneNumbers=this.phoneNumbers;
			// Nothing happens when the comment holds no numbers.
			if( null == (phoneNumbers) || 0 == phoneNumbers.length )
				return;
			
			TelListActivity.start(this, phoneNumbers);
		}
		else if(v == delButton)
		{
			// Editability is checked before the confirm dialog, and deletability is checked again
			// inside its callback.
			if(!ActivityUtils.checkObjEditable(MapShapeSetPadActivity.this,objId, 0, false,true,0))
				return;
		
			ActivityUtils.showConfirmDialog(this, null, StringRes.formatArgs(StringRes
					.get("确定要删除此%1吗？"),MapIdUtils.getObjTypeName(13)),
					(DialogInterface dialog, int which) -> {
					if(!ActivityUtils.checkCanDeleteObj(MapShapeSetPadActivity.this,objId))
						return;

					JNIOMapSrv.DelObjItemInTree(objId, 13);
					JNIOMapSrv.CkDirectSaveCfg(true);

					if( null != AppState.mapView ) AppState.mapView.refreshView();
					// With bReturnDelId set, the deleted id and the folder are returned to the
					// caller.
					if( returnDelId )
					{
						ActivityNav.finishWithObjId(MapShapeSetPadActivity.this, objId, idParentGroup);
					}
			        else
			        {
			        	finish();
			        }
			});
		}
		else if(v==advanceButton)
		{
			Bundle bData= new Bundle();
			bData.putInt("idObj", objId);
			bData.putString("strObjName", ActivityNav.getEditText(nameInput));
			
			// Opens the advanced screen without waiting for a result, passing the name as it is
			// typed right now.
			ActivityNav.start(this, MapShapeAdvanceActivity.class, bData);
		}
		else if (v == groupText) {
			Bundle bData = new Bundle();
			bData.putInt("idGroupSel", idParentGroup);
			bData.putInt("iCompFav", 2);
			// The folder picker receives the current folder, and its choice returns as request
			// 101.
			ActivityNav.startForResult(this, MapGroupSelActivity.class, 101, bData);
		}
		else if (v== setAttrButton) {
			Bundle bData= new Bundle();
			// Changes made in the attribute screen reach this screen only through request 102,
			// which replaces shape.
			bData.putSerializable("oMapShape", shape);
			bData.putInt("idGroup", idParentGroup);
				
			ActivityNav.startForResult(this, SetShapeAttrActivity.class, 102, bData);
		}
		else if (v == downAreaButton ||v ==mgrAreaButton) {
			Bundle bData= new Bundle();
			bData.putInt("idObjInit", objId);
			if( v==downAreaButton )
			{
				// Downloading has its own permission check; the manager screen opens without one.
				if( !CommentHelper.checkDownloadAllowed(this))
					return;
		
				ActivityNav.start(this, DownloadMapActivity.class, bData);
			}
			else if(v==mgrAreaButton)
			{
				ActivityNav.start(this, MapManagerActivity.class, bData);
			}
			
		}
		else if (v == showLevelButton) 
		{
			ShowLevelCallback callback = (iMin, iMax) ->
			{
				onShowLevelSelected(iMin, iMax);
			};
			// The dialog starts from the current levels, and onShowLevelSelected stores the chosen
			// ones.
			ActivityUtils.showLevelDialog(this, callback, shape.iShowLevel, shape.iShowLevelMax);
		}
		else if (v == this.searchObjButton) 
		{
			Bundle bData= new Bundle();
			bData.putInt("idShape", objId);
			// Favorites type 2 is sent for company objects and 1 for the others.
			boolean isCompany=JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, false);
			bData.putInt("idParent", 0);
			bData.putInt("iFavType", isCompany ? 2 : 1);
			bData.putBoolean("bCompany", isCompany);
			ActivityNav.start(this, SrhMapSignActivity.class, bData);
		}
		else if (v == setEventButton)
		{	

			Bundle bData= new Bundle();
			// Opens the event editor with the current event; the result returns as request 106.
			bData.putSerializable("oSerializable", shape.mse);
			bData.putBoolean("bShape", true);
			ActivityNav.startForResult(this,MarkEventSetActivity.class,106,bData);
		}
		else if(v==button3d)
		{
			Bundle bData=new Bundle();
			bData.putInt("idObj", objId);
			bData.putSerializable(Set3dViewActivity.EXTRA_3D_VIEW,shape.mov3d);
			bData.putString(Set3dViewActivity.EXTRA_OBJ_TYPE, "shape");
			ActivityNav.startForResult(this, Set3dViewPadActivity.class, 108,bData);
		}
		else if(v==overlayButton)
		{
			DialogInterface.OnClickListener listener = (
				DialogInterface	dialog,
					int		which
			) ->
			{
				onOverlaySelected(dialog, which);
			};
			// overlayIdx pre-selects the current choice, and onOverlaySelected stores the new one.
			ActivityUtils.showSingleChoiceDialog(this, overlayLevelNames, StringRes.get("叠放层次"), overlayIdx, listener);
		}
		else if(v==shapeAttrButton)
		{
			Bundle bData=new Bundle();	
			bData.putDouble("dAngleStart",angleStart);
			bData.putDouble("dAngleEnd", angleEnd);
			// The position is passed only when both coordinates are nonzero: lat 0 with any lng
			// sends neither.
			if(lng!=0&&lat!=0)
			{
				bData.putDouble("lat", lat);
				bData.putDouble("lng", lng);
			}
			bData.putSerializable("oMapShape", shape);
			bData.putInt("idObj", objId);
			ActivityNav.startForResult(this,ShapeAttrValueActivity.class, 109,bData);
		}
		else if(v==gpsEventButton||v==gpsEventImage)
		{
			DialogInterface.OnClickListener listener = (
				DialogInterface	dialog,
					int		which
			) ->
			{
				onGpsEventSelected(dialog, which);
			};
			// onGpsEventSelected handles the choice and opens the event editor when index 1 is
			// chosen.
			ActivityUtils.showListDialog(this, gpsEventNames, StringRes.get("GPS事件"), 17, gpsEventIdx, listener, null);			
		}
		else if(v==viewQrButton)
		{
			// QR sharing stops when it is disabled, when the converted point array has more than
			// 10 entries, or when the native generator returns no bytes. The image is named after
			// the object name plus .png, or left unnamed when the name is empty.
			if( ActivityUtils.isQrShareDisabled(this, objId) )
				return;

			VcMapTrackPoint[] points = JNIOConvObj.MyGetLatLngPointArray(shape.pMtp, shape.nMtp);
			if( points == null )
				return;
			if( points.length > 10 )
			{//点太多，不能分享
				ActivityUtils.showMessageDialog(this,null, StringRes.get("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
				return;
			}
			
			int[] nDataLen = new int[1];
			byte[] data = JNIOCommon.CreateObjTxtQRcodeLogoImage(objId, nDataLen);
			if( data.length == 0 )
			{
				ActivityUtils.showMessageDialog(this,null, StringRes.get("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
				return;
			}
			VcMemData oMemData = JNIOCommon.ByteArrayToMemData(data);
			String strExt=ActivityNav.getEditText(nameInput);
			oMemData.sData= strExt.equals("") ? (null): StringRes
					.format("%s%s", strExt, ".png");
			Bundle bd = new Bundle();
			bd.putSerializable("oMemData", oMemData);
			bd.putBoolean("qr", true);
			
			ActivityNav.open(this, ShowImgActivity.class, bd);
		}
		else if (v == entireMoveButton)
		{
			// Objects in the company favorites tree are moved directly through the main activity
			// after an editability check; all others go through startObjMove.
			if( JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true))
			{
				if(!ActivityUtils.checkObjEditable(this,objId, 0, false,true,0))
					return;
				
				ActivityNav.backToMap(this,null);
		
				AppSettings.moveStartMode=0;
				AppState.mainActivity.moveObj(objId);
				return;
			}
			int[] pObjId=new int[1];
			pObjId[0]=objId;
			ActivityUtils.startObjMove(this,pObjId,JNIOMapSrv.IsObjItemFromCompFavoriteTree(pObjId[0],true));
		}
		else if(v==moreImage)
		{
			// The expanded state is stored in panelFlags[3] on the main activity, and onCreate
			// restores it on the next opening.
			if( moreLayout.getVisibility() == View.GONE )
			{
				AppState.mainActivity.panelFlags[3] = 1;
				ActivityNav.setVisibility(moreLayout, View.VISIBLE);
			}
			else
			{
				AppState.mainActivity.panelFlags[3] = 0;
				ActivityNav.setVisibility(moreLayout, View.GONE);
			}
		}
		else if(v==this.insertEndImage){
			ActivityUtils.insertTextAtEnd(this, nameInput);
		}
		else if (v == clickEventButton) 
		{
			DialogInterface.OnClickListener listener = (
				DialogInterface	dialog,
					int		which
			) ->
			{
				onClickEventSelected(dialog, which);
			};
			ActivityUtils.showListDialog(this, clickEventNames, StringRes.get("点击事件"),
			17, clickEventIdx, listener, null);
		
		} 
		else if (v == showPrjButton) 
		{
			DialogInterface.OnClickListener listener = (
				DialogInterface	dialog,
					int		which
			) ->
			{
				onShowSchemeSelected(dialog, which);
			};
			ActivityUtils.showListDialog(this, schemeNames, StringRes.get("显示方案"),
			17, idxSchemeSel, listener, null);
		
		} 
		else if (v== this.showPrjMgrButton)
		{
			// Snapshot of the selected scheme, with its id zeroed, taken before the manager opens;
			// request 110 compares against it. For the default scheme, or a scheme that is not
			// found, it stays a blank record.
			orignalProj = new VcShapeShowProj();
			int idShowScheme = schemeIds[idxSchemeSel];
			if( idShowScheme != 0 ) {
				VcShapeShowProj pSel=JNIOMapSrvFunc.FindShapeShowProjById(schemeProjs, idShowScheme);
				if(pSel!=null)
				{
					orignalProj=pSel;
					orignalProj.idShowScheme = 0;
				}
			}
			ActivityNav.startForResult(this, ShapeShowProjMgrActivity.class, 110, null);	
		}
	}
	//重写旋转事件，全屏图标需要及时更新
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // Refreshes the fullscreen icon 250 ms after a configuration change.
	    Runnable runnable2 = () ->
		{
			refreshFullscreenIcon();
		};
	    new Handler().postDelayed(runnable2, 250);
	  
	}
	void refreshFullscreenIcon() {
		ActivityUtils.updateFullscreenIcon(MapShapeSetPadActivity.this,
				fullscreenImage, AppSettings.fullscreen);
	}
	private void onNavigationClick(View v)
	{
		exit();
	}

	//设置显示级别
	private void onShowLevelSelected(Integer iMin, Integer iMax)
	{
		// The minimum arrives as a dialog index and is converted to a level; the maximum is stored
		// as given. The button text then shows the new range.
		shape.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(iMin);
		shape.iShowLevelMax = iMax;
		ActivityNav.setText(showLevelButton,
				JNIOCommon.GetMapObjShowLevelTxt(shape.iShowLevel, shape.iShowLevelMax));
	}

	
	//设置叠放层次
	private void onOverlaySelected(DialogInterface dialog, int idx)
	{
		// Stores the zero-based index; saveShape adds one when it writes the value.
		overlayIdx = idx;

		ActivityNav.setText(overlayButton,overlayLevelNames[idx]);
		dialog.dismiss();
	}
	/**
	 * Two-entry list. Index 1 shows the event layout and opens the event editor, and saveShape
	 * maps the index onto the event radius.
	 */
	String[] gpsEventNames={StringRes.get("不响应"),StringRes.get("响应")};
	int gpsEventIdx=0;
	//设置gps事件
	private void onGpsEventSelected(DialogInterface dialog, int id)
	{
		gpsEventIdx = id;
		ActivityNav.setText(gpsEventButton,gpsEventNames[id]);
		updateGpsEventLayout();
		// Choosing index 1 goes straight into the event editor through the same click path.
		if( gpsEventIdx == 1 )
		{// 响应
			onClick(setEventButton);
		}
		dialog.dismiss();
	}

	/**
	 * saveShape stores the index as bNoClickEvent and onCreate reads it back as an index, so the
	 * stored flag must be within 0 to 3 to fit this list.
	 */
	String[] clickEventNames ={ StringRes.get("默认"),
			StringRes.get("不响应事件"), StringRes.get("仅显示备注模板"), StringRes.get("仅显示图形信息") };
	int clickEventIdx=0;
	//设置点击事件
	private void onClickEventSelected(DialogInterface dialog, int id)
	{
		clickEventIdx = id;
		ActivityNav.setText(clickEventButton,clickEventNames[id]);
		dialog.dismiss();		
	}
	//显示方案的选择回调
	private void onShowSchemeSelected(DialogInterface dialog, int id) {
		// A chosen scheme is applied to the working shape at once but is persisted only with the
		// rest of the form.
		idxSchemeSel = id;
		applyCurrentShowScheme();
		dialog.dismiss();
	}
	void updateGpsEventLayout()
	{
		// The event settings row is visible only while index 1 is selected.
		int nVisibility =(gpsEventIdx == 1) ? View.VISIBLE : View.GONE;

		ActivityNav.setVisibility(setEventLayout,nVisibility);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the comment field refreshes the HTML icon and the phone numbers.
		if ((v == commentEdit) && !hasFocus)
		{
			CommentHelper.updateHtmlIcon(commentHtmlImage,commentEdit);
			this.phoneNumbers=CommentHelper.updatePhoneIcon(commentPhoneImage,commentEdit);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug(this, " function onCreate");

		// Missing or invalid extras end the screen before any layout is set.
		if (!readIntentArgs()) {
			finish();
			return;
		}
		ActivityUtils.setActivityMode(this,2);
		setContentView(R.layout.map_shape_set);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView=(TextView)findViewById(R.id.title);
		titleRight=(TextView)findViewById(R.id.title_right);
		okButton=(Button)findViewById(R.id.btn_rOk);
		fullscreenImage=(ImageView)this.findViewById(R.id.img_wnd_full);
		
		nameEdit=(TextView)findViewById(R.id.textView_name);
		nameInput=(EditText)this.findViewById(R.id.edit_name);
		commentLabel=(TextView)findViewById(R.id.textView_comment);
		commentTempImage=(ImageView)this.findViewById(R.id.img_commentTemp);
		commentHtmlImage=(ImageView)this.findViewById(R.id.img_commentHtml);
		commentPhoneImage=(ImageView)this.findViewById(R.id.img_commentPhone);
		commentEdit=(EditText)this.findViewById(R.id.edit_comment);
		setAttrLabel=(TextView)findViewById(R.id.textView_setShapeAttr);
		setAttrButton=(Button)findViewById(R.id.btn_setShapeAttr);
		groupLabel=(TextView)findViewById(R.id.textView_group);
		groupText=(TextView)this.findViewById(R.id.edit_group);
		gpsEventLabel=(TextView)findViewById(R.id.textView_gpsEvent);
		gpsEventButton=(Button)findViewById(R.id.btn_gpsEvent);
		setEventButton=(Button)findViewById(R.id.btn_setEvent);
		gpsEventImage=(ImageView)this.findViewById(R.id.img_gpsEvent);
		setEventLayout=(LinearLayout)findViewById(R.id.linearLayout_setEvent);

		//显示方案
		showPrjButton = (Button) findViewById(R.id.btn_shape_show_prj);
		showPrjMgrButton = (Button) findViewById(R.id.btn_shape_show_prj_mgr);
		TextView showPrjLb = (TextView) findViewById(R.id.textView_shape_show_prj);

		LinearLayout clickEventLayout=(LinearLayout)findViewById(R.id.linearLayout_click_event);
		clickEventLabel=(TextView)findViewById(R.id.textView_click_event);
		clickEventButton=(Button)findViewById(R.id.btn_click_event);
		shapeAttrLayout=(LinearLayout)findViewById(R.id.linearLayout_shapeAttrSet);
		shapeAttrLabel=(TextView)findViewById(R.id.textView_shapeAttrSet);

		overlayLabel=(TextView)findViewById(R.id.textView_overlay);
		overlayButton=(Button)findViewById(R.id.btn_overlay);
		shapeAttrButton=(Button)findViewById(R.id.btn_shapeAttrSet);
		RelativeLayout showLevelLayout=(RelativeLayout)findViewById(R.id.relativeLayout_showLevel);
		showLevelLabel=(TextView)findViewById(R.id.textView_showLevel);
		showLevelButton=(Button)findViewById(R.id.btn_showLevel);
		editModeCheck=(CheckBox)findViewById(R.id.check_editMode);
		noClickEventCheck=(CheckBox)findViewById(R.id.check_noClickEvent);
		shareFndButton=(Button)findViewById(R.id.btn_shareFnd);
		advanceButton=(Button)findViewById(R.id.btn_advance);
		saveButton=(Button)findViewById(R.id.btn_save);
		delButton=(Button)findViewById(R.id.btn_del);
		entireMoveButton=(Button)findViewById(R.id.btn_entire_move);
		insertEndImage=(ImageView)this.findViewById(R.id.img_insert_end);
		downAreaButton=(Button)findViewById(R.id.btn_downArea);
		mgrAreaButton=(Button)findViewById(R.id.btn_mgrArea);
		searchObjButton=(Button)findViewById(R.id.btn_srhObj);
		button3d=(Button)this.findViewById(R.id.btn_3D);
		viewQrButton = (Button) findViewById(R.id.btn_view_qr);
		fileStrView=(TextView)findViewById(R.id.textView_fileStr);
		moreImage=(ImageView)findViewById(R.id.img_more);
		moreLayout=(LinearLayout)findViewById(R.id.linearLayout_more);
		
		
		shareFndText=(TextView)findViewById(R.id.txt_shareFnd);
		TextView saveText=(TextView)findViewById(R.id.txt_save);
		viewQrText=(TextView)findViewById(R.id.txt_view_qr);
		delText=(TextView)findViewById(R.id.txt_del);
		advanceText=(TextView)findViewById(R.id.txt_advance);
		downAreaText=(TextView)findViewById(R.id.txt_downArea);
		mgrAreaText=(TextView)findViewById(R.id.txt_mgrArea);
		searchObjText=(TextView)findViewById(R.id.txt_srhObj);
		entireMoveText=(TextView)findViewById(R.id.txt_entire_move);

		LinearLayout entireMoveLayout=(LinearLayout)findViewById(R.id.linearLayout_entire_move);

		// Labels are bound before loadShape so that loadShape's title and button text take
		// precedence.
		bindTexts();
		// A shape that cannot be loaded closes the screen before any listener is attached.
		if( !loadShape()) {finish();return;}
		ActivityUtils.updateFullscreenIcon(this, fullscreenImage, AppSettings.fullscreen);
		int shapeAttrLayoutVisibility = View.GONE;
		ActivityNav.setVisibility(shapeAttrLayout,shapeAttrLayoutVisibility);
		// Only shapes whose nMtp is 2 show the attribute row and get starting angles; others keep
		// 0.0.
		if(shape.nMtp==2)
		{
			shapeAttrLayoutVisibility =View.VISIBLE;
			ActivityNav.setVisibility(shapeAttrLayout,shapeAttrLayoutVisibility);
			double[] dOObjStartAngle=new double[]{shape.dStartAngle};
			double[] dOObjEndAngle=new double[]{shape.dEndAngle};
			JNIOCommon.OmapAngleToCad(dOObjStartAngle, dOObjEndAngle);//转换角度
			angleStart = dOObjStartAngle[0];
			angleEnd = dOObjEndAngle[0];
		}

		toolbar.setNavigationOnClickListener((v) ->
		{
			onNavigationClick(v);
		});
		titleRight.setOnClickListener(this);
		okButton.setOnClickListener(this);
		this.fullscreenImage.setOnClickListener(this);
		commentTempImage.setOnClickListener(this);
		commentHtmlImage.setOnClickListener(this);
		commentPhoneImage.setOnClickListener(this);
		groupText.setOnClickListener(this);
		showLevelButton.setOnClickListener(this);
		setAttrButton.setOnClickListener(this);
		setEventButton.setOnClickListener(this);
		gpsEventImage.setOnClickListener(this);
		clickEventButton.setOnClickListener(this);
		shareFndButton.setOnClickListener(this);
		advanceButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		entireMoveButton.setOnClickListener(this);
		insertEndImage.setOnClickListener(this);
		delButton.setOnClickListener(this);
		downAreaButton.setOnClickListener(this);
		mgrAreaButton.setOnClickListener(this);
		searchObjButton.setOnClickListener(this);
		button3d.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		shapeAttrButton.setOnClickListener(this);
		gpsEventButton.setOnClickListener(this);
		showPrjButton.setOnClickListener(this);
		showPrjMgrButton.setOnClickListener(this);
		viewQrButton.setOnClickListener(this);
		moreImage.setOnClickListener(this);

		String strName= ConvertUtil.fromUtf8Bytes(shape.strName);
		// The name and comment bytes on the shape are cleared once shown; saveShape takes both
		// from the inputs instead.
		shape.strName=null;
		ActivityNav.setText(nameInput,strName);

		String strComment=ConvertUtil.fromUtf8Bytes(shape.pstrComment);
		ActivityNav.setText(commentEdit, strComment);
		ActivityUtils.initCommentEdit(commentEdit);
		commentEdit.setOnFocusChangeListener(this);
		shape.pstrComment=null;
		
		phoneNumbers=CommentHelper.updatePhoneIcon(commentPhoneImage,commentEdit);
		CommentHelper.showGroupName(groupText,idParentGroup);
		ActivityNav.setText(showLevelButton,
				JNIOCommon.GetMapObjShowLevelTxt(shape.iShowLevel, shape.iShowLevelMax));
		
		// Derived state: a positive radius selects index 1. The overlay value is converted to a
		// zero-based index, so a helper result of 3 selects index 2.
		gpsEventIdx=shape.mse.nRadius>0?1:0;
		ActivityNav.setText(gpsEventButton,gpsEventNames[gpsEventIdx]);
		clickEventIdx=shape.bNoClickEvent;
		ActivityNav.setText(clickEventButton,clickEventNames[clickEventIdx]);
		overlayIdx=JNIODef.CK_GET_OVERLAY_VALUE(shape.iOverlayIdx, 13)-1;
		ActivityNav.setText(overlayButton,overlayLevelNames[overlayIdx]);
		editModeCheck.setChecked(shape.bEditMode!=0);
		noClickEventCheck.setChecked(shape.bNoClickEvent!=0);
		ActivityHelper.initActivity(this);
		updateGpsEventLayout();

		//根据备注判断是否显示html
		CommentHelper.updateHtmlIcon(commentHtmlImage,commentEdit);
		// The HTML editor opens only after the comment is filled in, because it sends the current
		// comment text.
		if(showHtml)this.onClick(commentHtmlImage);
		
		if( !"".equals( StringRes.format("%d", objId) ) )
		{
			byte[] visible=new byte[1];
			// A nonzero visible flag shows the plain hidden message; otherwise a returned group
			// name is added in brackets.
			String group=CommentHelper.getObjHideState(objId,visible);
			if(visible[0]!=0)
			{
				fileStrView.setVisibility(View.VISIBLE);
				ActivityNav.setText(fileStrView,StringRes.get("此对象处于隐藏状态"));
			}
			else if(group!=null)
			{
				fileStrView.setVisibility(View.VISIBLE);
				ActivityNav.setText(fileStrView,StringRes.format("%s[%s]",StringRes.get("此对象处于隐藏状态"),group));
			}
		}

		moreLayout.setVisibility(AppState.mainActivity.panelFlags[3]==1?View.VISIBLE:View.GONE);
		//初始化显示方案配置
		loadShowSchemes(true,shape.idShowScheme);
		// The listener is attached after setChecked, so setting the initial state does not reset
		// the click-event choice.
		editModeCheck.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		LogUtil.debug(this, " function onDestroy");
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key goes through exit so that a move is still reported.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			exit();
			return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view handles close the screen through exit, so a move is reported as on
		// back.
		exit(); 
		return true;
	}
}
