/*
 * Edits one stored map area, chosen by the "index" extra. onCreate loads the area with GetMapArea
 * and fills the name, comment, group and three check boxes. saveArea turns the fields into bytes,
 * checks the name or clears a same-named object, and checks whether saving is allowed. It then
 * writes through SetMapAreaInfo inside a StartRecordObjOpt/EndRecordObjOpt pair, replacing index
 * with the returned value. Buttons save and close, save then open the download or friend-sharing
 * screens, delete after confirmation, pick a group, or show the stored comment as HTML.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityUtil;
import com.aldador.aldadorLib.LangUtil;

public class MapAreaSetActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SaveCallback
{
	Button backButton;
	EditText nameEdit;
	EditText commentEdit;
	Button addFavoriteButton;
	Button deleteButton;
	Button shareButton;
	Button saveButton;
	Button downloadAreaButton;
	TextView titleView;
	CheckBox showAreaCheck;
	CheckBox editModeCheck;
	CheckBox showSizeCheck;
	TextView nameLabel;
	TextView commentLabel;
	Button commentHtmlButton;
	TextView groupLabel;
	Button selectGroupButton;
	
    /**
     * Position of the area in the store. SetMapAreaInfo may replace it, and the download, share
     * and HTML actions use the updated value.
     */
    int index;
	/**
	 * Group text as loaded. A notifying save compares it with the current group to decide whether
	 * to call AdjustIndexBySameGroup.
	 */
	String originalGroup = null;
	
    /**
     * Set to 4 in onCreate. It is passed as "hotedType" when sharing and mapped to a type name for
     * the delete prompt.
     */
    int signType;
    /**
     * Request codes that tell results apart in onActivityResult; only the group selection result
     * is handled here directly.
     */
    public final int shareRequestCode = 99;
    public final int selectGroupRequestCode = 101;
    int lastIndex;
    
    void applyLabels()
    {
		saveButton.setText(LangUtil.get("UTF8_SAVE"));
		backButton.setText(LangUtil.get("UTF8_BACK"));
		addFavoriteButton.setText(LangUtil.get("UTF8_ADD_TO_FAVORITES"));
		deleteButton.setText(LangUtil.get("UTF8_DELETE"));
		nameLabel.setText(LangUtil.get("UTF8_NAME"));
		commentLabel.setText(LangUtil.get("UTF8_COMMENT"));
    	downloadAreaButton.setText(LangUtil.get("UTF8_DOWNLOAD_THIS_AREA_MAP"));
		shareButton.setText(LangUtil.get("UTF8_SHARE_WITH_FRIENDS"));
		
		showAreaCheck.setText(LangUtil.get("UTF8_SHOW_AREA"));
		
		groupLabel.setText(LangUtil.get("UTF8_GROUP"));
		selectGroupButton.setText(LangUtil.get("UTF8_SELECT_GROUP"));
		
		editModeCheck.setText(LangUtil.get("UTF8_EDITABLE_STATUS"));
		showSizeCheck.setText(LangUtil.get("UTF8_SHOW_AREASIZE"));
    }
    
	@Override
	public void saveAndNotify(boolean bSave, boolean bNotify)
	{
		// Passes bDoCheckName false, so saveArea takes the branch that needs an existing
		// same-named object and a temporary index.
		saveArea(bSave, bNotify, false);
	}
    
    public boolean saveArea(boolean bSave, boolean bNotify, boolean bDoCheckName)
    {
    	byte [] strName=ByteUtil.toTextBytes(nameEdit.getText().toString());
    	byte [] strComment=ByteUtil.toTextBytes(commentEdit.getText().toString());
    	String groupStr = DialogUtil.getGroupText(selectGroupButton);
		byte[] strGroup = ByteUtil.toTextBytes(groupStr);
    	// If either conversion yields null, nothing is saved and the method returns false.
    	if (null == strName || null == strComment)
    	{
    		return false;
    	}
    	boolean bAreaOn=showAreaCheck.isChecked();
    	boolean bEditMode=editModeCheck.isChecked();
		boolean bShowSize=showSizeCheck.isChecked();
		
		if (bDoCheckName)
		{
			// The duplicate-name dialog check runs only for non-permanent saves (bSave false); a
			// true result stops the save.
			if (!bSave && DialogUtil.checkDuplicateName(this, 10, strName, index, bSave, bNotify))
			{
				return false;
			}
		}else
		{
			// Without a name check, an object with the same name must exist and the current index
			// must be temporary. SignTextUtil.clearObject is then applied to that object before
			// the write.
			int idx = JNIOMapSrv.GetObjectIndexByName(10, strName);
			if (idx < 0 || !JNIOMapLib.IsTmpIndex(index))
			{
				return false;
			}
			SignTextUtil.clearObject(10, idx);
		}
		
		// Mode 2 applies to a non-permanent save of a temporary index and mode 3 to everything
		// else. Example: bSave false with a temporary index gives 2.
		if (!DialogUtil.canSaveObject(this, 10,
				(!bSave && JNIOMapLib.IsTmpIndex(index)) ? 2 : 3))
		{
			return false;
		}
		
		JNIOMapSrv.StartRecordObjOpt();
		// index is reassigned, so the download and share code after a successful save use the
		// returned position.
		index = JNIOMapSrv.SetMapAreaInfo(index, strName, strComment, strGroup, bAreaOn, bEditMode, bShowSize, bSave);
		JNIOMapSrv.EndRecordObjOpt();

		ObjItemMgrPadActivity.refreshActive();
		
		// Only notifying saves close the screen. Saves from download and share pass bNotify false,
		// so the activity stays open.
		if (bNotify)
		{
			if (!groupStr.equals(originalGroup))
			{
				JNIOMapSrv.AdjustIndexBySameGroup();
			}
			
			ViewUtil.finishWithResult(this, null);
		}
		
		return true;
    }
	
	public void exit()
	{
		finish();
	}
	  
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The shared handler returns a non-negative value when it has handled the result itself.
		if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
		{
			return;
		}
		
		Bundle bundle = ViewUtil.getResultExtras(resultCode, data);

		if( null == bundle )
		{
			return;
		}
		
		if(requestCode == selectGroupRequestCode)
		{
			DialogUtil.applyGroupResult(this, bundle, selectGroupButton);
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
	    
	    DebugLog.e(getClass().getSimpleName(), " function onCreate");
	    
		Bundle bundle = getIntent().getExtras();
		
		if( null == bundle )
		{
			DebugLog.d(getClass().getSimpleName(), "onCreate bundle == null");
			finish();
			return;
		}
		
		// Bundle.getInt yields 0 when the key is missing.
		index = bundle.getInt("index");
		signType = 4;
		
		long beginTime;
		long t1, t2, t3, t4;
		beginTime = System.currentTimeMillis();
		  
	    MapArea info = JNIOMapSrv.GetMapArea(index);
	    
	    if(null == info)
	    {
	    	finish();
	    	return;
	    }
	    
	    String strName=ByteUtil.toText(info.strName);
	    String strComment=ByteUtil.toText(info.pstrComment);
	    // A 256-byte buffer is passed to IsCommentUseHtml; only the boolean result is used here.
	    byte []ht=new byte [256];
	    boolean bUseHtml=JNIOCommon.IsCommentUseHtml(10, index, ht);
	    originalGroup = ByteUtil.toText(info.strGroup);
	    
	    setContentView(R.layout.map_area_set);

	    t1 = System.currentTimeMillis();
	    DebugLog.e(getClass().getSimpleName(), LangUtil.format("setContentView use:%d ms", t1-beginTime));
	    
	    titleView = (TextView)findViewById(R.id.textView_title);
	    backButton = (Button)findViewById(R.id.btn_back);
	    nameEdit = (EditText)findViewById(R.id.edit_name);
	    commentEdit = (EditText)findViewById(R.id.edit_comment);
	    addFavoriteButton = (Button)findViewById(R.id.btn_save);
	    deleteButton = (Button)findViewById(R.id.btn_del);
	    shareButton = (Button)findViewById(R.id.btn_shareFnd);
	    saveButton = (Button)findViewById(R.id.btn_finish);
	    downloadAreaButton = (Button)findViewById(R.id.btn_downloadArea);
	    showAreaCheck = (CheckBox)findViewById(R.id.check_showArea);
	    editModeCheck = (CheckBox)findViewById(R.id.check_editMode);
	    showSizeCheck = (CheckBox)findViewById(R.id.check_showSize);
	    nameLabel = (TextView)findViewById(R.id.textView_name);
		commentLabel = (TextView)findViewById(R.id.textView_comment);
		commentHtmlButton = (Button)findViewById(R.id.btn_commentHtml);
		groupLabel = (TextView)findViewById(R.id.textView_group);
		selectGroupButton = (Button)findViewById(R.id.btn_selGroup);
    	
    	applyLabels();
    	
	    backButton.setOnClickListener(this);
	    addFavoriteButton.setOnClickListener(this);
	    deleteButton.setOnClickListener(this);
	    shareButton.setOnClickListener(this);
	    saveButton.setOnClickListener(this);
	    downloadAreaButton.setOnClickListener(this);
	    selectGroupButton.setOnClickListener(this);
	    commentHtmlButton.setOnClickListener(this);
	    
	    if(bUseHtml)
	    {
	    	ViewUtil.setVisibility(commentHtmlButton, View.VISIBLE);
	    }

	    t2 = System.currentTimeMillis();

	    // An iShowLevel of 0 checks "show area"; the other two boxes are checked by any nonzero
	    // flag.
	    showAreaCheck.setChecked(info.iShowLevel==0);
	    editModeCheck.setChecked(info.bEditMode!=0);
	    showSizeCheck.setChecked(info.bShowSize!=0);
	    // The listener is attached after setChecked, so loading a stored true value does not run
	    // the feature check.
	    showSizeCheck.setOnCheckedChangeListener(this);
	    
	    String tis=LangUtil.get("UTF8_AREA");
	    setTitle(tis);
	    titleView.setText(tis);

	    t3 = System.currentTimeMillis();

	    nameEdit.setText(strName);
	    commentEdit.setText(strComment);
	    DialogUtil.setGroupText(selectGroupButton, originalGroup);
	    
	    ActivityUtil.setup(this);
	    
	    t4 = System.currentTimeMillis();
	    
	    lastIndex = index;
	    DebugLog.e(getClass().getSimpleName(), LangUtil.format("%d %d %d %d", t1-beginTime, t2-t1, t3-t2, t4-t3));
	}
	
	@Override  
	protected void onDestroy() 
	{
		DebugLog.e(getClass().getSimpleName(), " function onDestroy");
		super.onDestroy();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
	    // The back key closes the screen without saving, the same as the back button.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	exit();
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
	  
	@Override  
	public void onClick(View v) 
	{
		if(v == backButton)
		{
			exit();
		}else if(v == addFavoriteButton || v == saveButton)
		{
	    	// Saves with bSave false, notifying and with a name check. On success saveArea
	    	// finishes the activity itself.
	    	if (!saveArea(false, true, true))
	    	{
				return;
	    	}
		}else if(v == downloadAreaButton)
		{
			if(saveArea(true, false, true))
			{
				Intent intent = new Intent(MapAreaSetActivity.this, DownloadMapActivity.class);
				Bundle bundle = new Bundle();
				// A non-negative index is passed one higher and a negative one unchanged. Example:
				// 3 becomes 4, and -1 stays -1.
				bundle.putInt("index", index>=0? index+1:index);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else if(v == deleteButton)
		{
			String str=SignTextUtil.getTypeName(JNIOCommon.SignTypeToMsgType(signType));
			DialogUtil.showConfirm(
					MapAreaSetActivity.this, 
					null, 
					LangUtil.getFormat("UTF8_FMT_SURE_TO_DEL_THIS_S",
					new Object[]{str}), 
					new DialogInterface.OnClickListener() 
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// After confirmation the clone object is attached, the area is deleted
							// with ACTION_JUST_DEL_OBJ, and the screen finishes.
							JNIOMapSrv.AttachCloneObj(
									10, 
									index, 
									false);
							JNIOMapSrv.DbDeleteObj(10, 
									index, 
									1, 
				    				0, 
				    				JNIODef.ACTION_JUST_DEL_OBJ);
					    	
				    		ViewUtil.finishWithResult(MapAreaSetActivity.this, null);
						}
					}
					);
		}else if(v == shareButton)
		{
			// Sharing needs a successful save first, and then checkShareAllowed must pass before
			// FndSelectActivity opens with shareRequestCode.
			if (saveArea(true, false, true))
			{
				if(!DialogUtil.checkShareAllowed(this, null, null))
				{
					return;
				}
				
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				bundle.putInt("hotedType", signType);
				bundle.putInt("nFriendListUse", 1);
				
				ViewUtil.startForResult(
						this, 
						FndSelectActivity.class, 
						shareRequestCode,
						bundle);
			}
		}else if (v == selectGroupButton)
		{
			// If the group selector opens, its result comes back through onActivityResult;
			// otherwise a text input for the group is shown instead.
			if (DialogUtil.openGroupSelect(this, selectGroupRequestCode, 
					4, DialogUtil.getGroupText(selectGroupButton) ))
			{
				return;
			}
			
			DialogUtil.showGroupInput(this, selectGroupButton);
		}else if (v == commentHtmlButton)
		{
			// The comment is read from the store, not from commentEdit, so unsaved edits are not
			// shown.
			MapArea info = JNIOMapSrv.GetMapArea(index);
			if (info == null || info.pstrComment == null)
			{
				return;
			}
			
			String html = ByteUtil.toText(info.pstrComment);
			Bundle bundle = new Bundle();
			bundle.putString("strHtml", html);
			ViewUtil.startWithExtras(this, WebActivity.class, bundle);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Only turning the box on is checked. If the feature is unsupported, the box is reset, and
		// the resulting callback with false is ignored.
		if(buttonView == showSizeCheck && isChecked)
		{
			if(!DialogUtil.checkFeatureSupported(this, 
					LangUtil.get("UTF8_NORMAL_VERSION_NO_SUPPORT_DISPLAY_AREASIZE")))
			{
				showSizeCheck.setChecked(false);
			}
		}
	}
}
