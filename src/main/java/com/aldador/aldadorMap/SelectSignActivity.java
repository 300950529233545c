/*
 * Shows a checkable list of signs and hands the selection on in one of three ways. When the
 * launching intent carries a nonzero message handle under KEY_FND_MSG, loadItems lists that
 * message's entries as flat, pre-checked rows, and the right button imports the checked ones,
 * optionally after an import-type dialog. Otherwise the rows are type headers with child signs
 * read per type. The right button then returns either parallel type and index lists (selType
 * MODE_LIST) or a newly built message handle under KEY_FND_MSG. The items list is shared with the
 * adapter, so each change is followed by notifyDataSetChanged, and an incoming handle is freed in
 * onDestroy.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.Lang;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectSignActivity extends Activity 
implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Compared with selType in onClick; a missing KEY_SEL_TYPE extra reads as 0, which takes the
	 * MODE_DEFAULT path.
	 */
	public static int MODE_DEFAULT = 0;
	public static int MODE_LIST = 1;

	/**
	 * Extra keys read in readExtras; KEY_FND_MSG is also the key under which buildFndMsg's handle
	 * is returned as the result.
	 */
	public static String KEY_BTN_TEXT = "strRBtnTxt";
	public static String KEY_FND_MSG = "pFndMsg";
	public static String KEY_SEL_TYPE = "iSelType";
	public static String KEY_OBJ_TYPE = "iObjType";
	public static String KEY_SHOW_IMPORT_TYPE = "bShowImportType";
	
	TextView textTitle;
	Button btnBack, btnRight;
	ListView listView;
	
    /**
     * Flat row list the adapter draws. Level-0 rows are headers or message entries, and child
     * signs hang off headers through addChild, so the first objTypes.length rows stay the headers
     * that loadItems indexes by type.
     */
    ArrayList items = new ArrayList();
    SignCheckAdapter adapter = null;
    final int bufSize = 1024*64;
    /**
     * Set once rows come from an incoming message; onItemClick then toggles checks on level-0 rows
     * instead of expanding them.
     */
    boolean fromFndMsg = false;
    
    ArrayList extraList = new ArrayList();
    
    /**
     * Native message handle from the intent, 0 when absent; it selects the message path in
     * loadItems and onClick and is released in onDestroy.
     */
    long fndMsgId = 0;
    String btnText = null;
    int objTypes[] = null;
    int selType;
    boolean showImportType = false;
    
    
	void setLabels()
	{
		ViewUtil.setText(textTitle, Lang.get("UTF8_SELECTE_SIGN"));
		ViewUtil.setText(btnBack, Lang.get("UTF8_BACK"));
    	ViewUtil.setText(btnRight, Lang.get("UTF8_SEND"));
	}
    
    /**
     * Bundle getters fall back to 0, null or false for missing keys, so an absent extra leaves the
     * default mode with no handle; the method returns true in every case.
     */
    boolean readExtras()
    {
    	Bundle bundle = getIntent().getExtras();

    	if( null != bundle )
    	{
    		fndMsgId = bundle.getLong(KEY_FND_MSG);
			btnText = bundle.getString(KEY_BTN_TEXT);
			objTypes = bundle.getIntArray(KEY_OBJ_TYPE);
			selType = bundle.getInt(KEY_SEL_TYPE);
			showImportType = bundle.getBoolean(KEY_SHOW_IMPORT_TYPE);
    	}
    	return true;
    }

	@Override
	protected void onDestroy()
	{		
		// Reset to 0 after release so no later check in this class treats the handle as live.
		if( 0!=fndMsgId )
		{
			JNIOMapSrv.FreeSrvMsg(fndMsgId, 1);
			fndMsgId = 0;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if( !readExtras() ){
			return;
		}
		setContentView(R.layout.list_title_bar_div);
		
		textTitle = (TextView) findViewById(R.id.textView_tTitle);
		
		btnBack = (Button) findViewById(R.id.btn_titleLeft);
		btnRight = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);

		setLabels();
		ViewUtil.setVisibility(btnRight, View.VISIBLE);
		
		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter wraps the same items list, so loadItems below fills it in place and only has
		// to notify the adapter.
		adapter = new SignCheckAdapter(this, R.layout.item_img_text_check, items, AppState.listStyle);
		listView.setAdapter(adapter);
		
		// Runs after setLabels so a caller-supplied label replaces the default send text.
		if( null != btnText ){
			btnRight.setText(btnText);
		}
		loadItems();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
		
	void showImportChoice()
	{
		String importList[] = {
				Lang.get("UTF8_IMPORT_COVERT"), 
				Lang.get("UTF8_IMPORT_DIRECTLY")
				};
		
		// The two choices reach ImportTypeListener by position, 0 and 1 in the order of
		// importList.
		new AlertDialog.Builder(this)   
		.setTitle(Lang.get("UTF8_IMPORT"))
		.setItems(importList, new ImportTypeListener(this))
		.setNegativeButton(Lang.get("UTF8_BACK"), DialogUtil.dismissListener())
		.show();
	}
	
	void confirmClearAll()
	{
		DialogUtil.showConfirm(this, null, 
				Lang.fmt("%s, %s?",
				Lang.get("UTF8_THIS_OPERATE_WILL_EMPTY_ALL_LOCAL_OVOBJ"), 
				Lang.get("UTF8_SURE_TO_CONTINUE")), 
				new ClearConfirmListener(this));
	}
	
	void sendFndMsg()
	{
		// Without the import-type option, entries are imported straight away and existing objects
		// are not cleared first.
		if( showImportType ){
	    	showImportChoice();			
		}else{
			importSigns(false);
		}
	}
	
	public void loadItems()
	{
		// Message path: one pre-checked level-0 row per entry, with its position i as intValue. A
		// null buffer ends the loop early, so fewer than iCnt rows can appear. Each row's list
		// index still equals its entry index, which checkFndMsgSigns and importSelected rely on.
		if( 0!=fndMsgId )
		{
			adapter.selPos = -1;
			fromFndMsg = true;
			int iCnt = JNIOMapSrv.GetFndMsgCnt(fndMsgId);
			int[] lenR = new int[1];
			lenR[0] = 0;
			for(int i=0; i<iCnt; i++)
			{			
				byte[] strName = JNIOCommon.GetFndMsgBufShow(fndMsgId, lenR);
				if( null == strName ){
					break;
				}
				
				String itemName = ByteUtil.toStr(strName);
				ListItem item = new ListItem(itemName, i);
		    	item.checked = true;
		    	item.level = 0;
				
				items.add(item);
			}
			adapter.notifyDataSetChanged();
			return;
		}
		// With no type list passed in, a fixed set of five type codes is listed.
		if( null == objTypes) 
		{
			objTypes = new int[]{7, 10, 11, 8, 13};
		}
		
		int[] idxEntry = new int[objTypes.length];
		for(int i=0; i<objTypes.length; i++)
		{
			// The header's intValue holds the converted sign type; buildFndMsg and sendSignTypes
			// convert it back with SignTypeToMsgType.
			idxEntry[i] = JNIOCommon.MsgTypeToSignType(objTypes[i]);
			//add list item
	    	String typeStr = SignTextUtil.typeName(objTypes[i]);
	    	
	    	ListItem item = new ListItem(typeStr, idxEntry[i]);
	    	item.level = 0;
			
	    	items.add(item);
		}
		
		byte[] strName = new byte[512];
		int[] pDataR = new int[2];
		for(int i=0; i<objTypes.length; i++)
		{
			ListItem itemParent = (ListItem) items.get(i);
			int iCnt = JNIOCommon.GetSignObjCount(objTypes[i]);
			for(int j=0; j<iCnt; j++)
			{			
				// Both buffers are cleared before each native call so no value from the previous
				// sign carries over. Entries the call rejects are skipped, which leaves gaps in
				// the child j values.
				Arrays.fill(strName, (byte)0);
				Arrays.fill(pDataR, 0);
				if( !JNIOMapLib.GetSignTypeItemInfo(idxEntry[i], j, strName, null, pDataR) )
				{
					continue;
				}
				String itemName = ByteUtil.toStr(strName);
				// A sign whose first returned value equals MaxLevel gets a hidden suffix on its
				// name.
				if( pDataR[0] == JNIODef.MaxLevel() && itemName != null ){
					itemName += Lang.fmt(" (%s)", Lang.get("UTF8_HIDE"));
				}
		    	ListItem item = new ListItem(itemName, j);
				
				itemParent.addChild(item);
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean bRet = false;
    	// Back closes the screen and reports the key as handled; other keys go to the default
    	// handling.
    	if ( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		finish();
    		bRet = true;
		}
		else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
    	return bRet;
    }

	@Override
	public void onClick(View v)
	{
		if( v == btnBack )
		{
			finish();
		}
		else if( v == btnRight)
		{
			// List mode returns type and index lists. Otherwise an incoming handle means import;
			// without one a new handle is built and returned, or nothing happens when buildFndMsg
			// found no selection.
			if( selType == MODE_LIST ){
				sendSignTypes();
			}else{
				if( 0!=fndMsgId ){
					sendFndMsg();
					return;
				}
				long pFndMsg = buildFndMsg();
				if( 0!=pFndMsg ){
					Bundle b = new Bundle();
					b.putLong(KEY_FND_MSG, pFndMsg);
					ViewUtil.returnResult(this, b);
				}
			}
		}
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id)
	{
		if( parent == listView )
		{
			ListItem item = (ListItem) items.get(position);
			// Default-mode headers expand or collapse; child rows and message rows flip their
			// check.
			if( item.level == 0 && !fromFndMsg  ){
				ListItem.toggleExpand(items, position, 3);
			}
			else{
				item.checked = !item.checked;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	public void importSigns(boolean bClear)
	{
		// The waiting indicator and a sort context sized to the row count bracket the check and
		// the import, and both are released after either branch.
		DialogUtil.setWaiting(AppGlobals.waitCtx, true);
		if(bClear)
		{
			// bClear empties all local objects before importing.
			JNIOMapSrv.DbCleanAllObj();
		}
		
		int count = items.size();
		JNIOMapSrv.CreateNameTypeSortCtx(count);

		if( checkFndMsgSigns() ){
			importSelected();
		}else{
			ImportConfirmListener l = new ImportConfirmListener(SelectSignActivity.this, count);
			DialogUtil.showConfirmWithButton(SelectSignActivity.this, null, 
					Lang.get("UTF8_IMPORT_SIGN_EXISTS_CONTINUE_WILL_OVERRIDE"), l, Lang.get("UTF8_CONTINUE"));				
		}
		
		JNIOMapSrv.FreeNameTypeSortCtx();
		DialogUtil.setWaiting(AppGlobals.waitCtx, false);
	}
	
	public boolean checkFndMsgSigns()
	{
		// Returns false at the first checked entry the native check rejects with a negative
		// result; an empty or unchecked list yields true.
		boolean bRet = false;
		int[] nType = new int[1];
		nType[0] = 0;
		for(int i=0; i<items.size(); i++) 
		{
			ListItem item = (ListItem) items.get(i);
			if( item.level != 0 ){
				continue;
			}
			if( item.checked &&
				JNIOMapSrv.CheckFndMsgWithSign(fndMsgId, i, nType) < 0)
			{
				return bRet;
			}
		}
		
		bRet = true;
		return bRet;
	}
	
	public void importSelected()
	{
		int count = 0;
		int iExceedCnt = 0;
		int iNoImportCnt = 0;
		int nType[] = new int[1];
		nType[0] = 0;
		
		//vip/vip5
		int addAttach = 0;
		int font5 = 0;
		for(int i=0; i<items.size(); i++) 
		{
			ListItem item = (ListItem) items.get(i);
			if( item.level != 0 ){
				continue;
			}
			if( item.checked )
			{
				// A ret above 0 counts as imported, with 2 and 3 also flagging the attachment and
				// custom-font notes; 0 counts as over the limit, and a negative value as
				// unsupported.
				int ret = JNIOMapSrv.AddSignByFndMsg(fndMsgId, i, nType);
				if( ret > 0){
					count ++;
					if(ret == 2 && addAttach == 0){
						addAttach = 1;
					}
					if(ret == 3 && font5 == 0){
						font5 = 1;
					}
				}else if(ret == 0){
					iExceedCnt++;
				}else{
					iNoImportCnt++;
				}
			}
		}
		// Over-limit entries are not in this sum: with three checked entries all returning 0, the
		// no-selection toast appears instead of a summary.
		if( count+iNoImportCnt == 0 ) 
		{
			AppState.showToast(Lang.get("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), this);
		}
		else 
		{
			// Example: results 1, 0 and -1 give one imported, one unsupported and one over limit,
			// joined with commas in that order.
			String strMsg = Lang.getFmt("UTF8_FMT_IMPORT_N_OBJECTS", count);
			String strNoImport = Lang.getFmt("UTF8_FMT_N_OBJECTS_UNSUPPORT", iNoImportCnt);
			String strExceedCnt = Lang.getFmt("UTF8_FMT_N_OBJECTS_BEYOND_LIMIT_AND_NO_IMPORTED", iExceedCnt);

			if( 0!=iNoImportCnt ){
				strMsg += ", "+strNoImport;
			}
			if( 0!=iExceedCnt ){
				strMsg += ", "+strExceedCnt;
			}
			// VIP notes are added only when such content was imported and the account lacks that
			// level.
			if(addAttach != 0 && !JNIOMapSrv.IsVip()){
				String strMsgVip = Lang.fmt("%s, %s", 
				Lang.get("UTF8_OVOBJ_IMPORTED_CONTAINS_SIGN_ATTACH"),
				Lang.get("UTF8_ONLY_VIP_USR_CAN_VIEW_DISPLAY_SIGN_ATTACH"));
				strMsg += "\n"+strMsgVip;
			}
			if(font5 != 0 && !JNIOMapSrv.IsVip5()){
				String strMsgFont5 = Lang.getFmt("UTF8_OVOBJ_IMPORTED_CONTAINS_S", 
						Lang.get("UTF8_CUSTOM_FONT"));
				strMsgFont5 = Lang.fmt("%s, %s", strMsgFont5, Lang.get("UTF8_FONT_FUNC_NEED_VIP5"));
				strMsg += "\n"+strMsgFont5;
			}
			
			new AlertDialog.Builder( this )   
			.setTitle(Lang.get("UTF8_WARM_PROMPT"))
			.setMessage(strMsg)   
			.setCancelable(false)   
			.setPositiveButton(Lang.get("UTF8_CLOSE"), new ImportResultListener(this, count))
			.show(); 
		}
	}
	
	public long buildFndMsg()
	{
		// Only checked children are added. A handle with no accepted sign is freed and 0 is
		// returned, while a nonzero handle passes to the caller, which puts it in the result
		// bundle.
		long pMsg = JNIOMapSrv.NewFndMsg();		
		int count = 0;
		for(int i=0; i<items.size(); i++) 
		{
			ListItem entryItem = (ListItem) items.get(i);
			if( entryItem.level > 0 ){
				continue;
			}
			int targetType = JNIOCommon.SignTypeToMsgType(entryItem.intValue);
			ArrayList itemList = entryItem.getChildren();
			
			for(int j=0; j<itemList.size(); j++ )
			{
				ListItem item = (ListItem) itemList.get(j);
				
				if( item.checked )
				{
					boolean bRet = JNIOMapSrv.AddFndMsgSign(pMsg, item.intValue, targetType);
					if( bRet ) { count ++; }
				}
			}
		}
		
		if( count <= 0 ) 
		{
			JNIOMapSrv.FreeSrvMsg(pMsg, 1);
			pMsg = 0;
			AppState.showToast(Lang.get("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), this);
		}
		return pMsg;
	}
	
	public boolean sendSignTypes()
	{
		boolean bRet = false;
		// Parallel lists: position k pairs a message type with a child index, so both always have
		// the same length.
		ArrayList listType = new ArrayList();
		ArrayList listIndex = new ArrayList();
		
		for(int i=0; i<items.size(); i++) 
		{
			ListItem entryItem = (ListItem) items.get(i);
			if( entryItem.level > 0 ){
				continue;
			}
			int targetType = JNIOCommon.SignTypeToMsgType(entryItem.intValue);
			ArrayList itemList = entryItem.getChildren();
			
			for(int j=0; j<itemList.size(); j++ )
			{
				ListItem item = (ListItem) itemList.get(j);
				
				if( item.checked )
				{
					int index = item.intValue;
					
					listType.add(Integer.valueOf(targetType));
					listIndex.add(Integer.valueOf(index));
				}
			}
		}
		
		// With nothing checked, a toast is shown and false is returned without setting a result.
		if( listType.size() <= 0 ) 
		{
			AppState.showToast(Lang.get("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), this);
		}
		else
		{
			Bundle b = new Bundle();
			b.putIntegerArrayList("listType", listType);
			b.putIntegerArrayList("listIndex", listIndex);
			ViewUtil.returnResult(this, b);
			bRet = true;
		}
		return bRet;
	}
}
