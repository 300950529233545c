/*
 * Lets the user view and edit the settings of one map track object whose id arrives in the
 * launching intent, then save, delete, share or move it. onCreate reads the extras and loads a
 * working copy of the track from the native object tree. It then fills the widgets, and the
 * handlers keep the user's choices in fields: the index fields, the five ListItem selections and
 * the track copy itself. saveTrack gathers those fields into common, unique and extended attribute
 * objects. It writes them either through the company-favorite interface or through JNIOMapSrv.
 * Sub-screens are started with request codes 104, 105, 108, 202 and 1001, and onActivityResult
 * folds their answers back into the same fields.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.ShowLevelCallback;
import com.aldador.aldadorLib.StringRes;

/**
 * The activity is its own click, checked-change and focus-change listener, so onClick,
 * onCheckedChanged and onFocusChange dispatch by comparing the incoming view against the widget
 * fields below.
 */
public class MapTrackSetPadActivity extends BaseMapActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {

	Toolbar toolbar;
	TextView titleText;
	TextView titleRight;
	Button okButton;
	Button saveButton;
	Button delButton;
	ImageView fullImage;
	TextView nameLabel;
	TextView commentLabel;
	TextView groupLabel;
	EditText nameEdit;
	EditText commentEdit;
	TextView groupText;
	Button advFuncButton;
	Button showSignatureButton;
	Button delSignatureButton;
	Button shareFndButton;
	Button shareSmsButton;
	Button pubButton;
	Button btn3D;
	Button btn3dTour;
	
	LinearLayout showNameLayout;
	TextView showNameLabel;
	Button showNameButton;

	TextView showLevelLabel;
	Button showLevelButton;

	TextView attriLabel;
	Button setTrackAttriButton;

	TextView trackTypeLabel;
	Button trackTypeButton;
	LinearLayout cusTrackType1Layout;
	TextView cusTrackType1Label;
	Button cusTrackType1Button;
	LinearLayout cusTrackType2Layout;
	TextView cusTrackType2Label;
	Button cusTrackType2Button;
	LinearLayout cusTrackType3Layout;
	TextView cusTrackType3Label;
	Button cusTrackType3Button;
	LinearLayout cusTrackType4Layout;
	TextView cusTrackType4Label;
	Button cusTrackType4Button;
	LinearLayout cusData1Layout;
	TextView cusData1Label;
	Button cusData1Button;
	LinearLayout cusData2Layout;
	TextView cusData2Label;
	Button cusData2Button;

	LinearLayout overlayLayout;
	TextView overlayLabel;
	Button overlayButton;
	TextView clickEventLabel;
	Button clickEventButton;

	CheckBox editModeCheck;
	CheckBox showNameCheck;
	CheckBox closePtCheck;
	
	ImageView commentTempImg;
	ImageView commentHtmlImg;
	ImageView commentPhoneImg;
	
	TextView shareFndLabel;
	TextView showSignatureLabel;
	TextView delSignatureLabel;
	TextView advFuncLabel;
	TextView saveLabel;
	TextView viewQrLabel;
	TextView delLabel;
	TextView entireMoveLabel;
	Button viewQrButton;
    Button entireMoveButton;
    ImageView insertEndImg;
    LinearLayout moreLayout ;
    ImageView moreImg;
    TextView tour3dLabel;
    TextView fileStrLabel;
    LinearLayout showSignatureLayout;
    LinearLayout delSignatureLayout;
    
    /**
     * Object id from the extras; saveTrack may replace it with the id from prepareSaveId or from
     * the native save, and every later action uses the replaced value.
     */
    int objId;
	int groupId = 0;			//收藏夹的树ID
	/**
	 * When true, a successful save or delete also sets the record-track flag to 3 and tells the
	 * main activity that recording stopped.
	 */
	boolean stopRecord;
	/**
	 * These two flags decide whether a save or delete ends with finishWithObjId, returning objId
	 * and groupId, instead of a plain result or finish.
	 */
	boolean returnSaveId = false;
	boolean returnDelId = false;
	/**
	 * When set, onCreate opens the comment web editor at once by routing through
	 * onClick(commentHtmlImg).
	 */
	boolean showHtml = false;
	/**
	 * Working copy read in LoadTrack; draw attributes, show levels, custom data, 3D view and
	 * signature id are edited on it directly and read back by saveTrack.
	 */
	VcMapTrack track = null;
	/**
	 * Phone numbers found in the comment by updatePhoneIcon; refreshed whenever the comment may
	 * have changed and read by the phone icon handler.
	 */
	String[] phoneList = null;
	/**
	 * advAttr says which of the five style lists and two custom data fields are enabled; extStr
	 * holds the stored custom type strings that bindStyleViews matches against those lists.
	 */
	VcMapTrackExtStr  extStr;
	VcMapTrackAdvAttr advAttr;
	/**
	 * Ellipse and circle attributes loaded in LoadTrack, replaced by the SetTrackAttrActivity
	 * result and saved inside the extended attribute.
	 */
	VcMapTrackShowTypeAttr showTypeAttr = new VcMapTrackShowTypeAttr();
	
	final String[] overlayNames = AppHelper.getOverlayNames(8);
	/**
	 * Zero-based index into overlayNames; the stored overlay value is this index plus one.
	 */
	int overlayIndex = 0;
	
	String[] clickEventNames = {
			StringRes.get("默认"),
			StringRes.get("不响应事件"),
			StringRes.get("仅显示备注模板"),
			StringRes.get("仅显示轨迹信息"),
	};
	/**
	 * Index into clickEventNames, copied straight from track.bClickEvent and saved back unchanged.
	 */
	int clickEventIndex = 0;
	
	final String[] showNameNames = {
			StringRes.get("显示在头部"),
			StringRes.get("显示在中间"),
			StringRes.get("显示在尾部"),
	};
	/**
	 * Zero-based name position; the stored bShowName is 0 when the name is hidden, otherwise this
	 * index plus one.
	 */
	int showNameIndex = 0;

	/**
	 * Selected index per type button, the first for the main track type and the rest for the four
	 * custom types; all are saved as indices.
	 */
	ListItem trackTypeList = new ListItem();
	ListItem cusType1List = new ListItem();
	ListItem cusType2List = new ListItem();
	ListItem cusType3List = new ListItem();
	ListItem cusType4List = new ListItem();

	/**
	 * Order matters here: the extras are read before the layout, so a bad intent finishes without
	 * inflating anything. LoadTrack runs after the labels are set but before any widget is filled
	 * from track, and it finishes the screen when the object cannot be read.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(this, " function onCreate");
        
        if(!InitBundleData()){
        	finish();
        	return;
        }
        
		AppHelper.setWindowMode(this, 2);
        setContentView(R.layout.map_track_set);

		toolbar = this.findViewById(R.id.toolbar);
        titleText = (TextView)this.findViewById(R.id.title);
        titleRight = (TextView)this.findViewById(R.id.title_right);
        okButton = (Button)this.findViewById(R.id.btn_rOk);
        fullImage = (ImageView)this.findViewById(R.id.img_wnd_full);
		nameLabel = (TextView)this.findViewById(R.id.textView_name);
        nameEdit = (EditText)this.findViewById(R.id.edit_name);
        commentLabel = (TextView)this.findViewById(R.id.textView_comment);
        commentTempImg = (ImageView)this.findViewById(R.id.img_commentTemp);
        commentHtmlImg = (ImageView)this.findViewById(R.id.img_commentHtml);
        commentPhoneImg = (ImageView)this.findViewById(R.id.img_commentPhone);
        commentEdit = (EditText)this.findViewById(R.id.edit_comment);
        groupLabel = (TextView)this.findViewById(R.id.textView_group);
        groupText = (TextView)this.findViewById(R.id.edit_group);

        showNameLayout = (LinearLayout)this.findViewById(R.id.linearLayout_showName);
        showNameLabel = (TextView)this.findViewById(R.id.textView_showName);
        showNameButton = (Button)this.findViewById(R.id.btn_showName);

		LinearLayout showLevelLayout = (LinearLayout)this.findViewById(R.id.linearLayout_showLevel);
		showLevelLabel = (TextView)this.findViewById(R.id.textView_showLevel);
		showLevelButton = (Button)this.findViewById(R.id.btn_showLevel);

		attriLabel = (TextView)this.findViewById(R.id.textView_attri);
		setTrackAttriButton = (Button)this.findViewById(R.id.btn_setTrackAttri);

		trackTypeLabel = (TextView)this.findViewById(R.id.textView_trackType);
		trackTypeButton = (Button)this.findViewById(R.id.btn_trackType);
		cusTrackType1Layout = (LinearLayout)this.findViewById(R.id.linearLayout_cusTrackType1);
		cusTrackType1Button = (Button)this.findViewById(R.id.btn_cusTrackType1);
		cusTrackType1Label = (TextView)this.findViewById(R.id.textView_cusTrackType1);
		cusTrackType2Layout = (LinearLayout)this.findViewById(R.id.linearLayout_cusTrackType2);
		cusTrackType2Button = (Button)this.findViewById(R.id.btn_cusTrackType2);
		cusTrackType2Label = (TextView)this.findViewById(R.id.textView_cusTrackType2);
		cusTrackType3Layout = (LinearLayout)this.findViewById(R.id.linearLayout_cusTrackType3);
		cusTrackType3Button = (Button)this.findViewById(R.id.btn_cusTrackType3);
		cusTrackType3Label = (TextView)this.findViewById(R.id.textView_cusTrackType3);
		cusTrackType4Layout = (LinearLayout)this.findViewById(R.id.linearLayout_cusTrackType4);
		cusTrackType4Button = (Button)this.findViewById(R.id.btn_cusTrackType4);
		cusTrackType4Label = (TextView)this.findViewById(R.id.textView_cusTrackType4);
		cusData1Layout = (LinearLayout)this.findViewById(R.id.linearLayout_cusData1);
		cusData1Button = (Button)this.findViewById(R.id.btn_cusData1);
		cusData1Label = (TextView)this.findViewById(R.id.textView_cusData1);
		cusData2Layout = (LinearLayout)this.findViewById(R.id.linearLayout_cusData2);
		cusData2Button = (Button)this.findViewById(R.id.btn_cusData2);
		cusData2Label = (TextView)this.findViewById(R.id.textView_cusData2);

		overlayLayout = (LinearLayout)this.findViewById(R.id.linearLayout_overlay);
		overlayLabel = (TextView)this.findViewById(R.id.textView_overlay);
		overlayButton = (Button)this.findViewById(R.id.btn_overlay);
		LinearLayout clickEventLayout = (LinearLayout)this.findViewById(R.id.linearLayout_click_event);
		clickEventLabel = (TextView)this.findViewById(R.id.textView_click_event);
		clickEventButton = (Button)this.findViewById(R.id.btn_click_event);

		editModeCheck = (CheckBox)this.findViewById(R.id.check_editMode);
		showNameCheck = (CheckBox)this.findViewById(R.id.check_showName);
		closePtCheck = (CheckBox)this.findViewById(R.id.check_closePt);
		
		showSignatureButton = (Button)this.findViewById(R.id.btn_showSignature);
		delSignatureButton = (Button)this.findViewById(R.id.btn_delSignature);
		shareFndButton = (Button)this.findViewById(R.id.btn_shareFnd);
		shareSmsButton = (Button)this.findViewById(R.id.btn_shareSMS);
		saveButton = (Button)this.findViewById(R.id.btn_save);
		delButton = (Button)this.findViewById(R.id.btn_del);
		advFuncButton = (Button)this.findViewById(R.id.btn_advFunc);
		pubButton = (Button)this.findViewById(R.id.btn_pub);
		btn3D =(Button)this.findViewById(R.id.btn_3D);
		btn3dTour = (Button)this.findViewById(R.id.btn_3d_tour);
		fileStrLabel = (TextView)this.findViewById(R.id.textView_fileStr);
        viewQrButton = (Button)this.findViewById(R.id.btn_view_qr);
        entireMoveButton = (Button)this.findViewById(R.id.btn_entire_move);
        insertEndImg = (ImageView)this.findViewById(R.id.img_insert_end);
        moreLayout = (LinearLayout)this.findViewById(R.id.linearLayout_more);
        moreImg = (ImageView)this.findViewById(R.id.img_more);
        
        LinearLayout  entireMoveLayout = (LinearLayout)this.findViewById(R.id.linearLayout_entire_move);

		shareFndLabel = (TextView)this.findViewById(R.id.txt_shareFnd);
        saveLabel = (TextView)this.findViewById(R.id.txt_save);
        viewQrLabel = (TextView)this.findViewById(R.id.txt_view_qr);
        delLabel = (TextView)this.findViewById(R.id.txt_del);
        advFuncLabel = (TextView)this.findViewById(R.id.txt_advFunc);
        tour3dLabel = (TextView)this.findViewById(R.id.tx_3d_tour);
        entireMoveLabel = (TextView)this.findViewById(R.id.txt_entire_move);
        showSignatureLabel = (TextView)this.findViewById(R.id.txt_showSignature);
        delSignatureLabel = (TextView)this.findViewById(R.id.txt_delSignature);
        delSignatureLayout = (LinearLayout)this.findViewById(R.id.linearLayout_delSignature);
        showSignatureLayout = (LinearLayout)this.findViewById(R.id.linearLayout_showSignature);

        initLabels();
        if(!LoadTrack()){
        	finish();
        	return;
        }
        AppHelper.applyFullScreen(this, fullImage, AppConfig.fullScreen);
        // Advanced attributes come through a native pointer; a zero pointer or a failed conversion
        // leaves a default VcMapTrackAdvAttr, so advAttr is non-null from here on.
        long lpTmp = JNIOMapSrv.GetMapTrackAdvAttrP(true);
        if(lpTmp != 0)
        	advAttr = JNIOConvObj.GetMapTrackAdvAttrObj(lpTmp);
        if(advAttr == null)
        	advAttr = new VcMapTrackAdvAttr();
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onNavigationClick(v);
            }
        });

        titleRight.setOnClickListener(this);
        commentTempImg.setOnClickListener(this);
        commentHtmlImg.setOnClickListener(this);
        commentPhoneImg.setOnClickListener(this);
        groupText.setOnClickListener(this);
        showLevelButton.setOnClickListener(this);
		setTrackAttriButton.setOnClickListener(this);
		trackTypeButton.setOnClickListener(this);
		cusTrackType1Button.setOnClickListener(this);
		cusTrackType2Button.setOnClickListener(this);
		cusTrackType3Button.setOnClickListener(this);
		cusTrackType4Button.setOnClickListener(this);
		cusData1Button.setOnClickListener(this);
		cusData2Button.setOnClickListener(this);
		showSignatureButton.setOnClickListener(this);
		delSignatureButton.setOnClickListener(this);
		shareFndButton.setOnClickListener(this);
		shareSmsButton.setOnClickListener(this);	
		saveButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		advFuncButton.setOnClickListener(this);
		pubButton.setOnClickListener(this);
		showNameButton.setOnClickListener(this);
		btn3D.setOnClickListener(this);
		btn3dTour.setOnClickListener(this);
		overlayButton.setOnClickListener(this);
		clickEventButton.setOnClickListener(this);
		
		viewQrButton.setOnClickListener(this);
		entireMoveButton.setOnClickListener(this);
		
		insertEndImg.setOnClickListener(this);
		
		moreImg.setOnClickListener(this);
		
		okButton.setOnClickListener(this);
        fullImage.setOnClickListener(this);

        String str = StrUtil.fromBytes(track.strName);
		// Fallback name for an unnamed temporary track with a non-zero start time. For objId 212
		// it comes from GetMacTmName; otherwise the start time is formatted as date and time.
		if(str.length() == 0 && JNIODef.IS_TMP_OBJID(objId)) {
			if(track.iTime0 != 0) {
				if(objId==212){
					str = JNIOMapSrv.GetMacTmName(track.iTime0);
				}else{
					str = FormatUtil.formatTime(track.iTime0,"yyyy-mm-dd hh:mi:ss");					
				}
			}
		}
		
        ViewUtil.setVisibility(pubButton,View.GONE);
		ViewUtil.setText(nameEdit, str);
		
		str = StrUtil.fromBytes(track.pstrComment);
		ViewUtil.setText(commentEdit, str);

        AppHelper.initCommentEdit(commentEdit);
        commentEdit.setOnFocusChangeListener(this);
		// The comment text now lives only in commentEdit, and saveTrack reads it from there, so
		// the byte copy on track is dropped.
		track.pstrComment = null;	//不用再存储
		phoneList = ObjViewUtil.updatePhoneIcon(commentPhoneImg, commentEdit);
		
		ObjViewUtil.showGroupName(groupText, groupId);
		
		ViewUtil.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(track.iShowLevel, track.iShowLevelMax));
		
		// When overlays follow the default and this track is at the default level, the row is
		// hidden and overlayButton set to null, which saveTrack reads as keep the current level.
		// Otherwise a stored value of 3 shows overlayNames[2].
		int nOverlayIdx = JNIODef.CK_GET_OVERLAY_VALUE(track.iOverlayIdx, 8);
		if(AppHelper.isOverlayFollowDefault() && JNIODef.IS_DEFAULT_OVERLAY_LEVEL(nOverlayIdx, 8)){
			ViewUtil.setVisibility(overlayLayout, View.GONE);
			overlayButton = null;
		}else{
			overlayIndex = nOverlayIdx - 1;
			ViewUtil.setText(overlayButton, overlayNames[overlayIndex]);
		}
		
		clickEventIndex = track.bClickEvent;
		ViewUtil.setText(clickEventButton, clickEventNames[clickEventIndex]);
		
		// Each check is set before its listener is attached, so loading the stored state does not
		// run the signature check in onCheckedChanged.
		editModeCheck.setChecked(track.bEdit != 0);
		editModeCheck.setOnCheckedChangeListener(this);
		showNameCheck.setChecked(track.bShowName != 0);
		closePtCheck.setChecked(track.mtd.bClose != 0);
		showNameCheck.setOnCheckedChangeListener(this);

		updateDeleteVisibility();
		
		// A bShowName of 0 keeps position 0 and hides the row; a value of 2 selects
		// showNameNames[1]. Math.max keeps the index from going negative.
		if(track.bShowName != 0) {
			showNameIndex = track.bShowName- 1;
			showNameIndex = Math.max(0, showNameIndex);
			ViewUtil.setText(showNameButton, showNameNames[showNameIndex]);
		}
		ViewUtil.setVisibility(showNameLayout, track.bShowName != 0 ? View.VISIBLE : View.GONE);

		// Indices start from the stored track values; bindStyleViews may then override them with
		// indices matched from the custom type strings.
		trackTypeList.selectedIndex = track.iTrackType;
		cusType1List.selectedIndex = track.iCustomType1;
		cusType2List.selectedIndex = track.iCustomType2;
		cusType3List.selectedIndex = track.iCustomType3;
		cusType4List.selectedIndex = track.iCustomType4;
		extStr = JNIOCommon.GetMapTrackBufExtStr(objId);
		// The object lock is released only after the extension strings are read.
		JNIOMapSrv.UnLockObj(true);
		bindStyleViews();
		refreshButtonTexts();

        ActivityHelper.applyStyle(this);

		ObjViewUtil.updateHtmlIcon(commentHtmlImg, commentEdit);
		if(showHtml)
			onClick(commentHtmlImg);
		
		//是否隐藏
		if(!"".equals(StringRes.format("%d", objId))){
			byte[] value = new byte[1];
			String fileStr = ObjViewUtil.getHiddenState(objId, value);
			// getHiddenState fills value[0]; non-zero shows the plain hidden notice, else a
			// non-null file string is appended in brackets, and with neither the label is left as
			// the layout set it.
			if(value[0] != 0) {
				fileStrLabel.setVisibility(View.VISIBLE);
				ViewUtil.setText(fileStrLabel, StringRes.get("此对象处于隐藏状态"));	
			}else if(fileStr != null){
				fileStrLabel.setVisibility(View.VISIBLE);
				ViewUtil.setText(fileStrLabel, StringRes.format("%s[%s]", StringRes.get("此对象处于隐藏状态"), fileStr));	
			}
		}

		// Restores the expanded or collapsed state of the extra buttons from the shared panel flag
		// that moreImg toggles.
		moreLayout.setVisibility(AppGlobal.mainActivity.panelFlags[1]!=1?View.GONE:View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
    	LogUtil.debug(this, " function onDestroy");
    	super.onDestroy();

    }

    public void closeActivity() {
        finish();
    }
    /**
     * Back closes without saving; other keys get the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK){
			closeActivity();
			return true;
        }
		else{
			return super.onKeyDown(keyCode, event);
        }
	}

	/**
	 * Returning true marks the touch as consumed.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	this.finish();	//点击任意画面，关闭
		return true; 
    }

	/**
	 * Missing extras or an id of 0 return false and make onCreate finish. Absent boolean extras
	 * read as false.
	 */
	boolean InitBundleData() {
		Bundle bundle = this.getIntent().getExtras();
        if(bundle == null){
    		LogUtil.warn(this,"InitBundleData bundle == null");
        	return false;
        }
    	stopRecord = bundle.getBoolean("bStopRecord");
    	objId = bundle.getInt("idObj");
    	returnSaveId = bundle.getBoolean("bReturnSaveId");
    	returnDelId = bundle.getBoolean("bReturnDelId");
    	showHtml = bundle.getBoolean("bShowHtml");

    	if(objId == 0)
    	{
    		LogUtil.warn(this,"InitBundleData idObj == 0");
    		return false;
    	}
        return true;
	}
    
    /**
     * Sets fixed localized captions only; values from the track are filled in later by onCreate.
     */
    void initLabels() {
        ViewUtil.setText(titleRight, StringRes.get("保存"));
        ViewUtil.setText(nameLabel, StringRes.get("名称"));
        ViewUtil.setText(commentLabel, StringRes.get("备注"));
        ViewUtil.setText(groupLabel, StringRes.getPair("奥维对象", "文件夹"));
        ViewUtil.setText(attriLabel, StringRes.get("属性"));
        ViewUtil.setText(trackTypeLabel, StringRes.get("轨迹类别"));
        ViewUtil.setText(setTrackAttriButton, StringRes.get("设置轨迹属性"));
        ViewUtil.setText(overlayLabel, StringRes.get("叠放层次"));
        ViewUtil.setText(showLevelLabel, StringRes.get("显示级别"));
	    ViewUtil.setText(editModeCheck, StringRes.get("可编辑状态"));
	    ViewUtil.setText(showNameCheck, StringRes.get("显示名称"));
	    ViewUtil.setText(closePtCheck, StringRes.get("闭合"));
	    ViewUtil.setText(showSignatureLabel, StringRes.get("显示签名"));
		ViewUtil.setText(delSignatureLabel, StringRes.get("删除签名"));
		ViewUtil.setText(saveLabel, StringRes.get("添加到收藏夹"));
		ViewUtil.setText(delLabel, StringRes.get("删除"));

	    ViewUtil.setText(shareSmsButton, StringRes.get("短信分享"));
	    ViewUtil.setText(shareFndLabel, StringRes.get("分享"));
		ViewUtil.setText(viewQrLabel, StringRes.get("二维码分享"));
		ViewUtil.setText(entireMoveLabel, StringRes.get("在地图上移动对象"));
		ViewUtil.setText(advFuncLabel, StringRes.get("高级"));
		ViewUtil.setText(pubButton, StringRes.get("发布"));
		ViewUtil.setText(tour3dLabel, StringRes.get("轨迹游览动画"));
		ViewUtil.setVisibility(shareSmsButton, View.GONE);
		ViewUtil.setText(showNameLabel, StringRes.get("名称显示位置"));
		
		nameEdit.setHint(StringRes.get("请输入"));
		commentEdit.setHint(StringRes.get("请输入"));

		ViewUtil.setText(clickEventLabel, StringRes.get("点击事件"));
    }

    void onNavigationClick(View view) {
    	closeActivity();
	}
    
    /**
     * Temporary ids get a title suffix: items in the company-favorite tree are marked as such, and
     * other temporary ones are marked temporary with the OK button relabeled to add to favorites.
     * onClick later looks for that temporary marker in the title.
     */
    boolean LoadTrack() {
		String strTitle = StringRes.get("轨迹设置");
		String strSave = StringRes.get("保存");
		if (JNIODef.IS_TMP_OBJID(objId)) {
			if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
				strTitle += StringRes.format("[%s]", StringRes.get("企业云收藏夹"));
			} else {
				strTitle += StringRes.format("[%s]", StringRes.get("临时"));
				strSave = StringRes.get("添加到收藏夹");
			}
		}
		ViewUtil.setText(titleText, strTitle);
		ViewUtil.setText(okButton, strSave);

    	// Each exit after the tree lookup calls UnLockObj(true). pOutItem is an out parameter
    	// whose lpThis feeds the group-id check.
    	VcObjItem pOutItem = new VcObjItem();
		VcObjItem pObjItem = JNIOMapSrv.GetObjItemFromTree1(objId, true, pOutItem);
		if (pObjItem == null) {
			JNIOMapSrv.UnLockObj(true);
			return false;
		}
		// Reads the track payload and, on success, the ellipse and circle attributes. A null track
		// returns false after unlocking, and groupId is set only on success.
		track = (VcMapTrack)JNIOMapSrv.GetObjItemObjSign (pObjItem.lpThis, 0, 8);
    	if(track != null) {
			showTypeAttr.ellipseAttr = JNIOMapSrvFunc.GetMapTrackBufEllipseAttr(pObjItem.lpObjBuf, 0);
			showTypeAttr.circleAttr = JNIOMapSrvFunc.GetMapTrackBufCircleAttr(pObjItem.lpObjBuf, 0);
		}
		int idParent = pObjItem.idParent;
		int nGroupId = JNIOCommon.CheckGetObjGroupId(objId, idParent, pOutItem.lpThis, false);
    	JNIOMapSrv.UnLockObj(true);
    	if(track ==null)
    		return false;
    	groupId = nGroupId;
    	return true;
    }

	/**
	 * The main type list starts as the default list; when style 0 is enabled, its label and items
	 * come from advAttr, built with start offset 1 so entry 0 is not a style. idType receives the
	 * index that matches the stored custom string, and a negative value keeps the index read from
	 * the track.
	 */
	void bindStyleViews() {
		trackTypeList.items = ObjViewUtil.newDefaultTypeList();
		int[] idType = new int[1];
		if (advAttr.bUseStyle0 != 0) {
			ViewUtil.setPlainText(trackTypeLabel, StrUtil.fromBytes(advAttr.sNameStyle0));
			trackTypeList.items = ObjViewUtil.buildStyleList(advAttr.pTrackStyle0, advAttr.nCntStyle0,
					1, extStr.pstrCustomType0, idType);
			if(idType[0] >= 0)
				trackTypeList.selectedIndex = idType[0];
		}
		// Custom lists 1 to 4 are built with offset 0, so each list index equals its style index.
		if (advAttr.bUseStyle1 != 0) {
			ViewUtil.setPlainText(cusTrackType1Label, StrUtil.fromBytes(advAttr.sNameStyle1));
			cusType1List.items = ObjViewUtil.buildStyleList(advAttr.pTrackStyle1, advAttr.nCntStyle1,
					0, extStr.pstrCustomType1, idType);
			if(idType[0] >= 0)
				cusType1List.selectedIndex = idType[0];
		}
		if (advAttr.bUseStyle2 != 0) {
			ViewUtil.setPlainText(cusTrackType2Label, StrUtil.fromBytes(advAttr.sNameStyle2));
			cusType2List.items = ObjViewUtil.buildStyleList(advAttr.pTrackStyle2, advAttr.nCntStyle2,
					0, extStr.pstrCustomType2, idType);
			if(idType[0] >= 0)
				cusType2List.selectedIndex = idType[0];
		}
		if (advAttr.bUseStyle3 != 0) {
			ViewUtil.setPlainText(cusTrackType3Label, StrUtil.fromBytes(advAttr.sNameStyle3));
			cusType3List.items = ObjViewUtil.buildStyleList(advAttr.pTrackStyle3, advAttr.nCntStyle3,
					0, extStr.pstrCustomType3, idType);
			if(idType[0] >= 0)
				cusType3List.selectedIndex = idType[0];
		}
		if (advAttr.bUseStyle4 != 0) {
			ViewUtil.setPlainText(cusTrackType4Label, StrUtil.fromBytes(advAttr.sNameStyle4));
			cusType4List.items = ObjViewUtil.buildStyleList(advAttr.pTrackStyle4, advAttr.nCntStyle4,
					0, extStr.pstrCustomType4, idType);
			if(idType[0] >= 0)
				cusType4List.selectedIndex = idType[0];
		}
		if (advAttr.bTypeData1 != 0) {
			ViewUtil.setPlainText(cusData1Label, StrUtil.fromBytes(advAttr.sNameData1));
		}
		if (advAttr.bTypeData2 != 0) {
			ViewUtil.setPlainText(cusData2Label, StrUtil.fromBytes(advAttr.sNameData2));
		}

		// Rows for disabled custom types and data fields are removed from the layout.
		ViewUtil.setVisibility(cusTrackType1Layout, advAttr.bUseStyle1 != 0 ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(cusTrackType2Layout, advAttr.bUseStyle2 != 0 ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(cusTrackType3Layout, advAttr.bUseStyle3 != 0 ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(cusTrackType4Layout, advAttr.bUseStyle4 != 0 ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(cusData1Layout, advAttr.bTypeData1 != 0 ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(cusData2Layout, advAttr.bTypeData2 != 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Re-derives every type and data caption from the current selections and from track.dwCustom1
	 * and dwCustom2, so callers only update the model and then call this.
	 */
	void refreshButtonTexts() {
		ViewUtil.setPlainText(trackTypeButton, trackTypeList.getSelectedText());
		ViewUtil.setPlainText(cusTrackType1Button, cusType1List.getSelectedText());
		ViewUtil.setPlainText(cusTrackType2Button, cusType2List.getSelectedText());
		ViewUtil.setPlainText(cusTrackType3Button, cusType3List.getSelectedText());
		ViewUtil.setPlainText(cusTrackType4Button, cusType4List.getSelectedText());
		String str = JNIOCommon.GetMapTrackCustomDataTxt(advAttr.bTypeData1, track.dwCustom1);
		ViewUtil.setPlainText(cusData1Button, str);
		str = JNIOCommon.GetMapTrackCustomDataTxt(advAttr.bTypeData2, track.dwCustom2);
		ViewUtil.setPlainText(cusData2Button, str);
	}

	/**
	 * INVISIBLE keeps the rows' space in the layout; onDeleteTagConfirm sets idMac to 0 and calls
	 * this again to hide them.
	 */
	void updateDeleteVisibility() {
		int value = track.idMac > 0 ? View.VISIBLE : View.INVISIBLE;
		ViewUtil.setVisibility(showSignatureLayout, value);
		ViewUtil.setVisibility(delSignatureLayout, value);
	}

	/**
	 * Picks the list, style array, count and enable flag of the clicked type button and copies
	 * them to finals for the dialog lambda. iStart is 1 only for the main type button.
	 */
	void onCustomButtonClick(View view) {
		if (view == trackTypeButton || view == cusTrackType1Button || view == cusTrackType2Button ||
				view == cusTrackType3Button || view == cusTrackType4Button) {
			ListItem showList;
			long lpMapTrackStyleArray;
			int nCntStyle;
			byte bUseStyle;
			if (view == trackTypeButton) {
				showList = trackTypeList;
				lpMapTrackStyleArray = advAttr.pTrackStyle0;
				nCntStyle = advAttr.nCntStyle0;
				bUseStyle = advAttr.bUseStyle0;
			} else if (view == cusTrackType1Button) {
				showList = cusType1List;
				lpMapTrackStyleArray = advAttr.pTrackStyle1;
				nCntStyle = advAttr.nCntStyle1;
				bUseStyle = advAttr.bUseStyle1;
			} else if (view == cusTrackType2Button) {
				showList = cusType2List;
				lpMapTrackStyleArray = advAttr.pTrackStyle2;
				nCntStyle = advAttr.nCntStyle2;
				bUseStyle = advAttr.bUseStyle2;
			} else if (view == cusTrackType3Button) {
				showList = cusType3List;
				lpMapTrackStyleArray = advAttr.pTrackStyle3;
				nCntStyle = advAttr.nCntStyle3;
				bUseStyle = advAttr.bUseStyle3;
			} else {
				showList = cusType4List;
				lpMapTrackStyleArray = advAttr.pTrackStyle4;
				nCntStyle = advAttr.nCntStyle4;
				bUseStyle = advAttr.bUseStyle4;
			}
			final ListItem list = showList;
			final long lpStyles = lpMapTrackStyleArray;
			final int nCnt = nCntStyle;
			final byte bUse = bUseStyle;
			final int iStart = view == trackTypeButton ? 1 : 0;
			String strTitle = StringRes.get("轨迹类别");
			if (view == trackTypeButton && advAttr.bUseStyle0 != 0)
				strTitle = StrUtil.fromBytes(advAttr.sNameStyle0);
			// Dialog items and preselection come from the chosen ListItem, so the index which maps
			// back into that same list.
			String[] arr = list.choiceTexts().toArray(new String[0]);
			DialogInterface.OnClickListener listener = (dialog, which) ->
					onTrackTypeSelected(list, view, lpStyles, nCnt, iStart, bUse, arr, dialog, which);
			AppHelper.showSingleChoice(this, arr, strTitle, list.selectedIndex, listener);
		} else if (view == cusData1Button || view == cusData2Button) {
			int iType = advAttr.bTypeData1;
			int dwCustom = track.dwCustom1;
			if (view == cusData2Button) {
				iType = advAttr.bTypeData2;
				dwCustom = track.dwCustom2;
			}
			if (iType == 1) {
				InputDialog.showNumberInput(this, dwCustom,
						value -> onCustomIntSet(view, value),
						null, false);
			} else if (iType == 2) {
				InputDialog.showTextInput(this,
						value -> onCustomStringSet(view, value),
						StringRes.get("数据"), StringRes.get("整数"),
						StringRes.format("%d", dwCustom), null, null, 1
				);
			}
		}
	}

	/**
	 * Stores the choice, then copies a linked style's draw attributes into track.mtd. In the main
	 * list index 0 has no style, so which 3 maps to trackClasses[2], while custom lists fetch
	 * index iStart + which. Each attribute is copied only when its bClose flag is 0; for example,
	 * bCloseLineWidth 1 keeps the current width.
	 */
	private void onTrackTypeSelected(ListItem showList, View view, long lpMapTrackStyleArray, int nCntStyle,
			int iStart, byte bUseStyle, String[] arr, DialogInterface dialog, int which) {
		showList.selectedIndex = which;
		VcTrackClass trackClass = null;
		if (advAttr.bUseStyle0 == 1 || advAttr.bUseStyle1 == 1 || advAttr.bUseStyle2 == 1 ||
			advAttr.bUseStyle3 == 1 || advAttr.bUseStyle4 == 1) {
			if (view == trackTypeButton) {
				VcTrackClass[] trackClasses = JNIOConvObj.GetTrackClassObjArr(lpMapTrackStyleArray, nCntStyle);
				if (which > 0 && trackClasses != null && trackClasses.length > 0)
					trackClass = trackClasses[which - 1];
			} else {
				trackClass = JNIOConvObj.GetTrackClassObj(lpMapTrackStyleArray, nCntStyle, iStart + which);
			}
		}
		if (trackClass != null && bUseStyle != 0 && trackClass.iLinkAttr != 0) {
			if (trackClass.bCloseLineClr == 0)
				track.mtd.dwLineClr = trackClass.iLineClr;
			if (trackClass.bCloseLineWidth == 0)
				track.mtd.iLineWidth = trackClass.iLineWidth;
			if (trackClass.bCloseOpacity == 0)
				track.mtd.iLineAlpha = trackClass.iOpacity;
			if (trackClass.bCloseLineType == 0)
				track.mtd.iLineType = trackClass.iLineType;
			if (trackClass.bCloseTrackStyle == 0)
				track.mtd.iShowType = trackClass.iTrackStyle;
		}
		// Sets the caption from the dialog item, then refreshButtonTexts rewrites all captions
		// from the lists.
		ViewUtil.setText((Button) view, arr[which]);
		refreshButtonTexts();
		dialog.dismiss();
	}

	/**
	 * Only the two data buttons change the track; any other view returns without refreshing.
	 */
	void onCustomIntSet(View view, int value) {
		if (view == cusData1Button) {
			track.dwCustom1 = value;
		} else if (view == cusData2Button) {
			track.dwCustom2 = value;
		} else {
			return;
		}
		refreshButtonTexts();
	}

	void onCustomStringSet(View view, String value) {
		// The text is converted with the native batoi before the view check.
		int parsed = JNIOCommon.batoi(StrUtil.toBytes(value));
		if (view == cusData1Button) {
			track.dwCustom1 = parsed;
		} else if (view == cusData2Button) {
			track.dwCustom2 = parsed;
		} else {
			return;
		}
		refreshButtonTexts();
	}
	
	/**
	 * Returns true when the data is written; for a company-favorite group with bSaveToTmp it
	 * returns true without writing. Validation stops at the first failure, and each failure shows
	 * its own message.
	 */
	public boolean saveTrack(boolean bSaveToTmp){
		String cName = ViewUtil.getEditText(nameEdit);
		String cCommet = ViewUtil.getEditText(commentEdit);
		byte[] pbName = StrUtil.toBytes(cName);
    	byte[] pbStrComment = StrUtil.toBytes(cCommet);
    	if(pbName == null || pbStrComment == null){
    		AppHelper.showToast(this, StringRes.get("未知错误"));  
    		return false;
    	}
    	// Because of >=, a name whose byte length equals MAX_NAME_LEN is already rejected; the
    	// comment check works the same way.
    	if(pbName.length >= JNIODef.MAX_NAME_LEN()){ 
    		ObjViewUtil.showLengthLimit(this, 
    			StringRes.get("名称"), JNIODef.MAX_NAME_LEN(), pbName.length);
			return false;
		}
		if(pbStrComment.length >= JNIODef.MAX_COMMENT_LEN()){ 
    		ObjViewUtil.showLengthLimit(this, 
    			StringRes.get("备注"), JNIODef.MAX_COMMENT_LEN(), pbStrComment.length);
			return false;
		} 
		// Rejects a maximum show level that is below the minimum.
		if(!JNIOMapSrvFunc.CheckObjShowLevel(track.iShowLevel, track.iShowLevelMax)) { 
			AppHelper.showMessage(this, null, 
            	StringRes.get("最大显示级别不能小于最小显示级别"));
			return false;
	    }
        // DRAW_OVERLAY_KEEP is saved when the overlay row was hidden (overlayButton null);
        // otherwise index 2 is saved as 3.
        int iOverlayIdx = JNIODef.DRAW_OVERLAY_KEEP();
		if (null != overlayButton) // 可单独设置叠放层次时不为空
			iOverlayIdx = overlayIndex + 1;

		VcMapObjCommonAttr pMapObjCommAttr = new VcMapObjCommonAttr();
		pMapObjCommAttr.strName = cName;
    	pMapObjCommAttr.strComment = cCommet;
    	pMapObjCommAttr.iShowLevel = track.iShowLevel;
    	pMapObjCommAttr.iShowLevelMax = track.iShowLevelMax;
    	pMapObjCommAttr.bEditMode = editModeCheck.isChecked() ? 1 : 0;
        pMapObjCommAttr.iOverlayIdx = iOverlayIdx;
        pMapObjCommAttr.mov3d = track.mov3d;

        VcMapTrackUniqueAttr trackUniqueAttr = new VcMapTrackUniqueAttr();
		trackUniqueAttr.iTrackType = trackTypeList.selectedIndex;
    	// A checked name at showNameIndex 2 saves 3; an unchecked name saves 0 whatever the index.
    	trackUniqueAttr.bShowName = showNameCheck.isChecked() ? (showNameIndex+1): 0;
    	trackUniqueAttr.bClose = closePtCheck.isChecked() ? 1 : 0;
    	trackUniqueAttr.iLineWidth = track.mtd.iLineWidth;
    	trackUniqueAttr.iLineAlpha = track.mtd.iLineAlpha;
    	trackUniqueAttr.iCircleWidth = track.mtd.iCircleWidth;
        trackUniqueAttr.dwLineClr = track.mtd.dwLineClr;
        trackUniqueAttr.dwCircleClr = track.mtd.dwCircleClr;
		trackUniqueAttr.iShowType = track.mtd.iShowType;
		trackUniqueAttr.iLineType = track.mtd.iLineType;
		trackUniqueAttr.bClickEvent = clickEventIndex;

		VcMapTrackCustomAttr cusAttr = new VcMapTrackCustomAttr();
		cusAttr.iCustomType1 = cusType1List.selectedIndex;
		cusAttr.iCustomType2 = cusType2List.selectedIndex;
		cusAttr.iCustomType3 = cusType3List.selectedIndex;
		cusAttr.iCustomType4 = cusType4List.selectedIndex;
		cusAttr.dwCustom1 = track.dwCustom1;
		cusAttr.dwCustom2 = track.dwCustom2;

		VcMapTrackExtAttr pMapTrackExtAttr = new VcMapTrackExtAttr();
		pMapTrackExtAttr.cusAttr = cusAttr;
		// extStr is updated from the selected indices before it is attached, so it agrees with
		// cusAttr.
		JNIOCommon.SetMapTrackExtStr1(extStr, advAttr, trackTypeList.selectedIndex, cusAttr.iCustomType1,
				cusAttr.iCustomType2, cusAttr.iCustomType3, cusAttr.iCustomType4);
		pMapTrackExtAttr.extStr = extStr;
		pMapTrackExtAttr.showAttr = showTypeAttr;
		trackUniqueAttr.extAttr = pMapTrackExtAttr;

        // Company-favorite path: a temporary-save request returns true at once; otherwise
        // JNICompFavo writes, 0 means success, and any other code shows an error and returns
        // false.
        if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true)) {
        	if(bSaveToTmp)
        		return true;
        	int err = JNICompFavo.SetObjMapTrackInfo(objId, groupId, pMapObjCommAttr, trackUniqueAttr);
        	if(err == 0)
        		return true;
        	AppHelper.showCompFavError(this, err);
        	return false;
        }
        // prepareSaveId may yield a new id, and 0 aborts. objId is replaced before the editable
        // and group checks use it.
        int new_id = AppHelper.prepareSaveId(this, objId, groupId);
        if(new_id == 0)
        	return false;
    	objId = new_id;

    	// The real target group can differ from groupId; the editable and save-group checks
    	// examine it, while SetObjMapTrackInfo still receives groupId.
    	int group_id1 = JNIOMapSrv.CheckGetRealSaveGroup(groupId, objId, bSaveToTmp);
		if(!AppHelper.checkObjEditable(this, objId, group_id1, bSaveToTmp, true, 0))     		
    		return false;

		if(!AppHelper.checkSaveGroup(this, group_id1))
			return false;

		int id_new = JNIOMapSrv.SetObjMapTrackInfo(objId, groupId, pMapObjCommAttr, trackUniqueAttr, bSaveToTmp);
		
		// The config save runs whether or not an id came back. On success, a temporary objId shows
		// the new object on the map, the name bytes are kept on track, and objId becomes the
		// returned id.
		JNIOMapSrv.CkDirectSaveCfg(true);
        if(id_new != 0) {
            if(JNIODef.IS_TMP_OBJID(objId))
            	AppHelper.showObjOnMap(AppGlobal.mainActivity, id_new, 8);
            track.strName = pbName;
        	objId = id_new;
        }
        return id_new != 0;
    }
    
    /**
     * Share, advanced and publish buttons are first gated by checkCanShare. Each branch compares
     * the view with a field, and a view matching none falls through to onCustomButtonClick.
     */
    @Override
	public void onClick(View v) {
    	if( (v == shareSmsButton
    			|| v == shareFndButton
    			|| v == advFuncButton
    			|| v == pubButton ) &&
    			!AppHelper.checkCanShare(this, objId, true))
    		return;
    	// Save, OK and title-right all save to the final store, commit, optionally end recording,
    	// then show the saved tip, whose button runs onSaveConfirm. The temporary-object refresh
    	// runs right after the tip is shown and depends on the title set in LoadTrack.
    	if( (v == saveButton || v == okButton || v == titleRight) ) {
			if(!saveTrack(false) )
				return;
			JNIOMapSrv.DbSaveCfg(true, true);
			JNIOMapSrv.DbMapCommit();
	    	if(stopRecord) {
	    		JNIOMapSrv.SetRecordTrackFlag(3);
				AppGlobal.mainActivity.onRecordTrackStopped();
        	}
        	AppHelper.showSavedTip(this,  null, 
        		(dialog, which) -> onSaveConfirm(v, dialog, which),
        		false);
           	if(ViewUtil.getTextViewText(titleText).contains(StringRes.get("临时")))
				AppHelper.refreshTmpObjs(AppGlobal.mainActivity, true);
        }
		else if(v == fullImage) {
			// Flips the global full-screen setting and reapplies it to this window and icon.
			AppConfig.setFullScreen(!AppConfig.fullScreen);	
			AppHelper.applyFullScreen(this, fullImage, AppConfig.fullScreen);
		}
   	 	else if(v == shareSmsButton){
   	 		// A null buffer ends here with a message naming the 20-point limit that is passed to
   	 		// the native call.
   	 		byte pbBuf[] = JNIOMapSrv.GetObjTrackPolylineInfo(objId, 20);
			if (pbBuf == null) {
				String strFmt = (v==shareSmsButton) ? "用于短信分享的轨迹不能超过%1个点" : "用于微信分享的轨迹不能超过%1个点";
				AppHelper.showMessage(this, null, 
					StringRes.replaceArg(StringRes.getForCount(strFmt, 20L), 20));
				return;
			}
	   		String cMsg = StrUtil.fromBytes(pbBuf);
	   		if(v == shareSmsButton)
	   			AppHelper.sendSms(this, "", AppHelper.makeSmsText(cMsg));
    	}
		else if(v == delButton) {
			// Editability is checked before the confirmation; the deletion itself is in
			// onDeleteConfirm.
			if(!AppHelper.checkObjEditable(this, objId, 0, false, true, 0))
	    		return;
        	AppHelper.showConfirm(this, null,
        		StringRes.replaceArg(StringRes.get("确定要删除此%1吗？"), FormatUtil.getObjTypeName(8)),
        		(dialog, which) -> onDeleteConfirm(dialog, which));
        }else if(v == shareFndButton){
			// A temporary track is first saved with bSaveToTmp true, and sharing stops if that
			// save fails.
			if (JNIODef.IS_TMP_OBJID(objId) && !saveTrack(true))
				return;
			AppHelper.shareToFriend(this, objId, 201,
					false, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
        }else if(v == commentTempImg){
        	// The template picker answers under 104; onActivityResult then opens the web editor
        	// with the template applied.
        	Bundle bundle = new Bundle();
        	bundle.putInt("iSelectTemp", 1);
        	ViewUtil.startForResult(this, CommentTempMgrActivity.class, 104, bundle);
        }else if(v == commentHtmlImg){
        	String cMsg = ViewUtil.getEditText(commentEdit);
        	shareComment(cMsg);
        }else if(v == commentPhoneImg){
        	// phoneList comes from the last updatePhoneIcon call; nothing opens when it holds no
        	// numbers.
        	String strs[] = phoneList;
        	if(strs == null || strs.length == 0) 
        		return;
            TelListActivity.show(this, strs);
        }else if(v == setTrackAttriButton){
        	// The sub-screen receives the current draw and type attributes and answers under 1001.
        	Bundle bundle = new Bundle();
			bundle.putSerializable("oDrawAttr", track.mtd);
			bundle.putSerializable("oTypeAttr", showTypeAttr);
			bundle.putInt("idGroup", groupId);
			bundle.putInt("idObj", objId);
			ViewUtil.startForResult(this, SetTrackAttrActivity.class, 1001, bundle);
        }else if(v == delSignatureButton){
        	AppHelper.showConfirm(this, StringRes.get("温馨提示"),
            	StringRes.get("确定要删除此轨迹的签名信息吗？"),
            	(dialog, which) -> onDeleteTagConfirm(dialog, which));
        }else if(v == showSignatureButton){
        	// Nothing opens for an unsigned track, where idMac is 0.
        	if(track.idMac == 0L)
        		return;
        	Bundle bundle = new Bundle();
        	bundle.putInt("idObj", objId);
			ViewUtil.startActivity(this, SignatureInfoActivity.class, bundle);
        }else if(v == advFuncButton){
  	      	Bundle bundle = new Bundle();
  	      	bundle.putInt("idObj", objId);
  	      	bundle.putInt("idGroup", groupId);
  	      	bundle.putString("strObjName", ViewUtil.getEditText(nameEdit));
	        ViewUtil.openActivity(this, MapTrackAdvanceActivity.class, bundle);
		}else if(v == groupText) {

			// The folder picker answers under 202 with idGroupSel.
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", groupId);
			bundle.putInt("iCompFav", 2);
			ViewUtil.startForResult(this, MapGroupSelActivity.class, 202, bundle);
		} else if(v == showLevelButton) {	
				ShowLevelCallback callback = this::onShowLevelSelected;
				AppHelper.showLevelPicker(this, callback, track.iShowLevel, track.iShowLevelMax);
		} else if(v == btn3D) {				//3d 浏览视角
				// Edits track.mov3d; the result under 108 replaces it, and saveTrack copies it
				// into the common attribute.
				Bundle bundle = new Bundle();
				bundle.putInt("idObj", objId);
				bundle.putSerializable( Set3dViewActivity.EXTRA_VIEW, track.mov3d);
				bundle.putString(Set3dViewActivity.EXTRA_OBJ_TYPE, "track");
				ViewUtil.startForResult(this, Set3dViewPadActivity.class, 108, bundle);
		} else if(v == btn3dTour) {
			// This screen finishes first and any visible tour is closed. A temporary script is
			// built from the track, and the track and script ids are recorded only when its id is
			// non-zero and startMapScript succeeds.
			ViewUtil.finishWithResult(this, null);
	        aldadorMapActivity pMapActivity = AppGlobal.mainActivity;
	        if(pMapActivity != null) {
                if (ViewUtil.isShown(pMapActivity.tourCtrl.tourView)) {
                    AppGlobal.mainActivity.tourCtrl.close();
                }
                int youId = JNIOMapSrv.MakeTmpMapScripFromTrack(objId);
	        	if(youId != 0 && AppHelper.startMapScript(this, youId)) {
	        		AppGlobal.mainActivity.tourCtrl.trackId = objId;
	        		AppConfig.tourScriptId = youId;
	        	}
	    	}
		} else if(v == overlayButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> onOverlaySelected(dialog, which);
			AppHelper.showSingleChoice(this, overlayNames, StringRes.get("叠放层次"), overlayIndex, listener);
		} else if(v == viewQrButton) {
			// QR sharing needs at least 2 points and at most 10 converted points; more than 10
			// points, or an empty image, shows the limit message. The image is named after the
			// track plus .png, or left unnamed when the name is empty.
			if((track.nMtp >= 2)) {
				VcMapTrackPoint[] pArrTrackPt = JNIOConvObj.MyGetLatLngPointArray(track.pMtp, track.nMtp);
				if(pArrTrackPt != null) {
					if (pArrTrackPt.length <= 10) {
						int[] pSize = new int[1];
						byte[] bytes = JNIOCommon.CreateObjTxtQRcodeLogoImage(objId, pSize);
						if (bytes.length != 0) {
							VcMemData memData = JNIOCommon.ByteArrayToMemData(bytes);
							String name = ViewUtil.getEditText(nameEdit);
							memData.sData = name.equals("")
									? null
									: StringRes.format("%s%s", name, ".png");
							Bundle bundle = new Bundle();
							bundle.putSerializable("oMemData", memData);
							bundle.putBoolean("qr", true);
							ViewUtil.startActivity(this, ShowImgActivity.class, bundle);
						} else {
							AppHelper.showMessage(this, null,
									StringRes.get("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
						}
					} else {
						AppHelper.showMessage(this, null,
								StringRes.get("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
					}
				}
			}
		} else if(v == entireMoveButton) {
		    // Company-favorite objects are moved by the main activity after this screen finishes,
		    // with moveMode set to 0; others go through startMoveObj with a one-element id array.
		    if(JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)){
		    	if(!AppHelper.checkObjEditable(this, objId, 0, false, true, 0))
					return;
        		AppConfig.moveMode = 0;
        		if(!AppHelper.checkObjEditable(this, objId, 0, false, true, 0) )
            		return;
        		ViewUtil.finishWithResult(this, null);
        		AppGlobal.mainActivity.startCompObjMove(objId);
        		return;
		    }
    		int[] pIdGroupFrom = {objId};
			AppHelper.startMoveObj(this, pIdGroupFrom, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
		} else if(v == moreImg) {
            // Toggles the extra panel and stores its state in panelFlags[1], which onCreate reads
            // on the next open.
            if(moreLayout.getVisibility()==View.GONE){
                AppGlobal.mainActivity.panelFlags[1]=1;
                ViewUtil.setVisibility(moreLayout,View.VISIBLE);
            }else{
                AppGlobal.mainActivity.panelFlags[1]=0;
                ViewUtil.setVisibility(moreLayout,View.GONE);
            }
        } else if(v == insertEndImg){
			AppHelper.moveCursorToEnd(this, nameEdit);
		} else if(v == showNameButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> onShowNameSelected(dialog, which);
			AppHelper.showSingleChoice(this, showNameNames, StringRes.get("名称显示位置"), showNameIndex, listener);
		} else if(v == clickEventButton) {
			DialogInterface.OnClickListener listener = (dialog, which) -> onClickEventSelected(dialog, which);
			AppHelper.showSingleChoiceEx(this, clickEventNames, StringRes.get("点击事件"),
					17, clickEventIndex, listener, null);
		} else {
			onCustomButtonClick(v);
		}
    }

	/**
	 * returnSaveId takes precedence and returns objId and groupId, which saveTrack may have
	 * replaced; OK returns an empty result, and the other save buttons just finish.
	 */
	private void onSaveConfirm(View v, DialogInterface dialog, int which) {
		if(returnSaveId){
			ViewUtil.finishWithObjId(MapTrackSetPadActivity.this, objId, groupId);
			return;
		} else if (v == okButton) {
			ViewUtil.finishWithResult(MapTrackSetPadActivity.this, null);
		} else {
			finish();
		}
	}

	/**
	 * The final permission check happens here, after confirmation. The deletion is followed by the
	 * config save, the optional recording stop and a map refresh before the screen closes.
	 */
	private void onDeleteConfirm(DialogInterface dialog, int which) {
		if(!AppHelper.checkCanDelete(this, objId)) return;
		JNIOMapSrv.DelObjItemInTree(objId, 8);
		JNIOMapSrv.CkDirectSaveCfg(true);
		if(stopRecord) {
			JNIOMapSrv.SetRecordTrackFlag(3);
			if(AppGlobal.mainActivity != null){
				AppGlobal.mainActivity.onRecordTrackStopped();
			}
		}
		if(AppGlobal.mapView != null)
				AppGlobal.mapView.refreshObjects();
		if(returnDelId ){
			ViewUtil.finishWithObjId(MapTrackSetPadActivity.this, objId, groupId);
			return;
		}
		finish();
	}

	/**
	 * Removes the signature natively, then clears idMac so updateDeleteVisibility hides the
	 * signature rows.
	 */
	private void onDeleteTagConfirm(DialogInterface dialog, int which) {
		JNIOMapSrv.UnSignatureObjMapTrack(objId);
		track.idMac = 0L;
		updateDeleteVisibility();
	}

	/**
	 * The minimum arrives as a picker index and is converted with OBJ_MAP_LEVEL_IDX_TO_LV; the
	 * maximum is stored as received, and saveTrack validates the pair.
	 */
	private void onShowLevelSelected(Integer showLevel, Integer showLevelMax) {
		track.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(showLevel);
		track.iShowLevelMax = showLevelMax;
		ViewUtil.setText(showLevelButton, JNIOCommon.GetMapObjShowLevelTxt(track.iShowLevel, track.iShowLevelMax));
	}

	/**
	 * These single-choice handlers store the chosen index, update the caption and close the
	 * dialog; saveTrack reads the stored index.
	 */
	private void onOverlaySelected(DialogInterface dialog, int which) {
		overlayIndex = which;
		ViewUtil.setText(overlayButton, overlayNames[which]);
		dialog.dismiss();
	}

	private void onShowNameSelected(DialogInterface dialog, int which) {
		showNameIndex = which;
		ViewUtil.setText(showNameButton, showNameNames[which]);
		dialog.dismiss();
	}

	private void onClickEventSelected(DialogInterface dialog, int which) {
		clickEventIndex = which;
		ViewUtil.setText(clickEventButton, clickEventNames[which]);
		dialog.dismiss();
	}

	/**
	 * Opens the web comment editor with the text and an init JSON for this object; the edited text
	 * comes back under 105.
	 */
	void shareComment(String cMsg) {
		String str = JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.EXTRA_CONTENT, cMsg);
        bundle.putString(WebActivity.EXTRA_INIT_JSON, str);
        ViewUtil.startForResult(this, WebActivity.class, 105, bundle);
	}

	void updateFullScreenIcon() {
		AppHelper.applyFullScreen(this, fullImage, AppConfig.fullScreen);
	}

	/**
	 * The full-screen icon is reapplied 250 ms later through a new Handler.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        new Handler().postDelayed(() -> updateFullScreenIcon(), 250L);
    }
    
	/**
	 * Results go first to ViewUtil.handleActivityResult, and a non-negative return ends
	 * processing. Without result extras nothing changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
		if(bundle == null)
			return;
		if(requestCode == 1001){
			VcMapTrackDraw drawAttr = StrUtil.getSerializable(bundle, "oDrawAttr", VcMapTrackDraw.class);
			VcMapTrackShowTypeAttr typeAttr =  StrUtil.getSerializable(bundle, "oTypeAttr", VcMapTrackShowTypeAttr.class);
			// The draw and type attributes are replaced only together, and only when neither they
			// nor their circle and ellipse parts are null.
			if(drawAttr!=null && typeAttr != null && typeAttr.circleAttr != null && typeAttr.ellipseAttr != null) {
				track.mtd = drawAttr;
				showTypeAttr = typeAttr;
			}else
				AppHelper.showToast(this, StringRes.get("未知错误"));
		} else if(requestCode == 202) {
			int idGroupSel = bundle.getInt("idGroupSel");
			// 0 means no folder was chosen, so the current folder stays.
			if(idGroupSel == 0)
				return;
			groupId = idGroupSel;
			ObjViewUtil.showGroupName(groupText, idGroupSel);
		}else if(requestCode == 104){  //选择模板
            String cTempTitle =  bundle.getString("sTempName");
            if(cTempTitle == null) return;
			String str = ViewUtil.getEditText(commentEdit);
			// The template name is merged into the current comment, then the web editor opens on
			// the result.
			shareComment(JNIOMapSrvFunc.ChangeCommentTemplateName(str, cTempTitle));

            }else if(requestCode == 105){
            String cMsgRet =  bundle.getString(WebActivity.EXTRA_CONTENT);

            if(cMsgRet != null)
                ViewUtil.setText(commentEdit, cMsgRet);

			// The icons and phoneList are refreshed even when no text came back.
			ObjViewUtil.updateHtmlIcon(commentHtmlImg, commentEdit);
			phoneList = ObjViewUtil.updatePhoneIcon(commentPhoneImg, commentEdit);
        }else if (requestCode == 108){
			Bundle bundle2 = ViewUtil.getResultExtras(resultCode, data);
			if(bundle2 != null){
				track.mov3d = (VcMapObj3DView)bundle2.getSerializable(Set3dViewActivity.EXTRA_VIEW);
			}
		}
    }

	/**
	 * Turning edit mode on is refused for a signed track: the box is unchecked, which re-enters
	 * this method with isChecked false and does nothing more. Otherwise a click event index of 1
	 * is reset to 0. The name check shows or hides the position row.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == editModeCheck) {
			if(isChecked){
				if(JNIOMapSrv.IsObjMapTrackSignature(objId)) {
					// 已带签名不能编辑
					editModeCheck.setChecked(false);
					AppHelper.showToast(this, StringRes.get("请先删除签名再进行编辑"));
					return;
				}
				if (clickEventIndex == 1) {
					clickEventIndex = 0;
					ViewUtil.setText(clickEventButton, clickEventNames[0]);
				}
			}
		} else if(buttonView == showNameCheck) {
			showNameLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
		
	}

	/**
	 * Leaving the comment box refreshes the HTML and phone icons and phoneList, since the text may
	 * have changed.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v == commentEdit && !hasFocus){
			ObjViewUtil.updateHtmlIcon(commentHtmlImg, commentEdit);
			phoneList = ObjViewUtil.updatePhoneIcon(commentPhoneImg, commentEdit);
		}
	}
}
