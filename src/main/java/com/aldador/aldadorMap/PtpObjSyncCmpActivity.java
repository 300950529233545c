/*
 * Shows the result of a sync comparison as a read-only list. onCreate reads the command id, hash
 * items and numeric inputs from the launching intent. It then either runs the JNIOMapLib query
 * chosen by cmdId or, for 239, takes the array already held in PtpObjSyncActivity.srhItemList.
 * fillList turns each VcSrhObjItem into a colored text row with action, type, an optional size
 * line and path lines, and caps the list at 100 rows until the bottom bar button is tapped. Back
 * returns only the command id, while OK returns the command id with the inputs and an accepted
 * flag.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class PtpObjSyncCmpActivity extends BaseActivity2 implements View.OnClickListener
{
	TitleBar toolBar;
	TextView infoView, subInfoView;
	ListView listView;
	BottomBarViews bottomBar;
	
	String title = null;
	
	ArrayList<ListItem> rows = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	/**
	 * Selects extra row content in fillList: 1 and 3 add a size line, 2 shows remote and local
	 * paths and hides OK, and 0 adds neither; onCreate sets it before the first fillList call.
	 */
	int mode = 0;
	
	VcSrhObjItem[] searchResults;
	VcSrhObjItemList srhItemList;
	VcObjHashItem meAttaItem, hashItem, hashItem2, hashItem3, findAttaItem;
	long valueLong1;
	int valueData1, valueData2 = 0;
	int cmdId;
	int hashCmd;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// Without extras there are no query inputs, so the activity closes before inflating its
		// layout.
		if( !readIntentExtras() ) {
			finish();
			return;
		}

		setContentView( R.layout.list_sync_cmp );
		
		listView = (ListView)findViewById( R.id.listView_l );
		infoView = (TextView)findViewById( R.id.textView_info );
		subInfoView = (TextView)findViewById( R.id.textView_info1 );
		
		toolBar = new TitleBar( this );
		bottomBar = new BottomBarViews( this );
		
		// bindTexts writes into the toolbar and bottom bar views, so both must be constructed
		// first.
		bindTexts();
		
		if( title != null ) {
			ViewUtil.setVisibility( subInfoView, View.VISIBLE );
			ViewUtil.setText( subInfoView, title );
		}

		toolBar.setup( this, true );
		bottomBar.setup( this, false );
		
		adapter = new ListItemAdapter( this, rows );
		listView.setAdapter( adapter );
		
		// Only these five ids assign searchResults; any other cmdId leaves it null, which gives an
		// empty list with the bottom bar hidden.
		if( cmdId == 223 ) {
			searchResults = JNIOMapLib.GetSrhAttaItemList( hashItem, hashItem2, valueLong1, false, valueData1, hashCmd );
			mode = 1;
		}else if( cmdId == 203 ) {
			searchResults = JNIOMapLib.GetSrhObjItemList( hashItem, hashItem2, valueLong1, false, valueData1, hashCmd );
		}else if( cmdId == 233 ) {
			searchResults = JNIOMapLib.GetSrhObjItemList2( hashItem, hashItem3, hashItem2, valueLong1, false, valueData1, hashCmd, valueData2 );
		}else if( cmdId == 239 ) {
        	searchResults = srhItemList.pItem;
        	mode = 2;
        }else if( cmdId == 1004 ) {
        	mode = 3;
        	searchResults = JNIOMapLib.GetSrhObjItemAndAttaItemList( hashItem3, hashItem, meAttaItem, findAttaItem, valueLong1, valueData1, valueData2 );
        }
        
        // Example: 150 results give false, so the bottom bar shows and only the first 100 rows
        // appear; 80 results, or none, give true and the bar stays hidden.
        boolean bShowAll = searchResults == null || searchResults.length <= 100;

        ViewUtil.setVisibility( bottomBar.barLayout, bShowAll ? View.GONE : View.VISIBLE );

        fillList( bShowAll );        
	}
	
	void bindTexts()
	{
		ViewUtil.setText( toolBar.titleText, StringRes.get( "同步分析" ) );
		ViewUtil.setText( toolBar.okButton, StringRes.get( "确定" ) );
		ViewUtil.setText( infoView, StringRes.get( "本次分析结果仅显示100条，如需查看更多请点击下方工具条显示全部" ) );
		ViewUtil.setText( bottomBar.leftButton, StringRes.get( "显示全部" ) );
	}
	
	boolean readIntentExtras()
	{        
    	Bundle bundle = getIntent().getExtras();	
        if( bundle == null ) {
        	LogUtil.error( this, "InitBundleData bundle == null" );
            return false;
        }
        
        // Optional; when present it is shown in the second info line.
        title = bundle.getString( "strTitle", null );
        
        // valueData1 and valueLong1 fall back to their own current values, which are 0 on a new
        // instance; valueData2 falls back to 0 explicitly.
        valueData1 = bundle.getInt( "iVaue_data1", valueData1 );
        valueData2 = bundle.getInt( "iVaue_data2", 0 );
        valueLong1 = bundle.getLong( "lVaue_data1", valueLong1 );
        hashItem = (VcObjHashItem) bundle.getSerializable( "objOhi" );
        hashItem2 = (VcObjHashItem) bundle.getSerializable( "objOhi2" );
        hashItem3 = (VcObjHashItem) bundle.getSerializable( "objOhi3" );
        
    	// The favourite keys act as fallbacks when the primary hash item keys are missing, so
    	// callers may send either name.
    	if( hashItem == null ) {
    		hashItem = (VcObjHashItem) bundle.getSerializable( "objFndFav" );
    	}
        if( hashItem3 == null ) {
    		hashItem3 = (VcObjHashItem) bundle.getSerializable( "objMeFav" );
    	}
        // Taken from a static field rather than the bundle; only the 239 branch reads it, so
        // PtpObjSyncActivity must have filled it before starting this screen.
        srhItemList = PtpObjSyncActivity.srhItemList;
        
        findAttaItem = (VcObjHashItem) bundle.getSerializable( "objFndAtta" );
        meAttaItem = (VcObjHashItem) bundle.getSerializable( "objMeAtta" );
        
        // getInt yields 0 for an absent key, which matches none of the command ids handled in
        // onCreate.
        hashCmd = bundle.getInt( "iHashCmd" );
        
        cmdId = bundle.getInt( "iCmdId" );
        
        return true;
	}
	
	@Override  
    public void onConfigurationChanged( Configuration cfg ) {
		super.onConfigurationChanged( cfg );
    }
	
	@Override
	protected void onDestroy()
	{
		// Clears the static reference kept in map settings so it no longer points at this
		// destroyed activity.
		AppContext.MapSettings.syncCmpActivity = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{		
		finishWithResult();
	}
	
	@Override
	public void onClick( View v ) 
	{
		if( v == toolBar.backButton ) {
			finishWithResult();
			return;
		}

		if( v == toolBar.okButton ) {
			
			// The comparison is reported as accepted here; the receiver reads it under bCmpOk.
			boolean bCmpOk = true;
        	
			Bundle bundle = new Bundle();
			bundle.putInt( "iHashCmd", hashCmd );
			bundle.putBoolean( "bCmpOk", bCmpOk );
			bundle.putInt( "iCmdId", cmdId );
			bundle.putInt( "iVaue_data1", valueData1 );
	    	bundle.putInt( "iVaue_data2", valueData2 );
	    	bundle.putSerializable( "objOhi", hashItem );
	    	
	    	// objOhi3 is written only when present, so the receiver sees a missing key rather than
	    	// a stored null.
	    	if( hashItem3 != null ) {
	    		bundle.putSerializable( "objOhi3", hashItem3 );
	    	}
	        
        	ViewUtil.returnResult( this, bundle );
        	return;
		}

		if( v == bottomBar.leftButton ) {
			
			// Refilling with true also hides the 100-row notice inside fillList, and the button is
			// hidden so the full list is not rebuilt twice.
			fillList( true );
            ViewUtil.setVisibility( bottomBar.leftButton, View.GONE );
            
			return;
		}
	}

	/**
	 * Shared by the toolbar back button and system back; it carries only cmdId and no bCmpOk,
	 * which lets the caller tell it apart from OK.
	 */
	public void finishWithResult()
	{		
		Bundle bundle = new Bundle();        
    	bundle.putInt( "iCmdId", cmdId );
    	
    	ViewUtil.returnResult( this, bundle );    	
	}
    
    public void fillList( boolean bFillAll )
	{		
    	// Rows are rebuilt from searchResults on every call, so a later call with true replaces
    	// the capped list.
    	rows.clear();
    	
    	ViewUtil.setVisibility( infoView, bFillAll ? View.GONE : View.VISIBLE );

    	if( searchResults != null && searchResults.length > 0 ) {
    		int iCnt = 0;
    		for( VcSrhObjItem s_item : searchResults ) {
    			String typeName = StringRes.get( "无" );
    			// Codes 1 and 6 share one label, as do 2 and 7; any code not listed keeps the
    			// default label.
    			switch( s_item.iData ) {
    			case 1:
    			case 6:
    				typeName = StringRes.get( "添加" );
    				break;
    			case 2:
    			case 7:
    				typeName = StringRes.get( "覆盖" );
    				break;
    			case 3:
    				typeName = StringRes.get( "删除" );
    				break;
    			case 4:
    				typeName = StringRes.get( "忽略" );
    				break;
    			case 5:
    				typeName = StringRes.get( "冲突" );
    				break;
    			}
    			
    			String strInfo = StringRes.get( "操作" ) + ": " + typeName + "\n" + StringRes.get( "类型" ) + ": " + StringUtil.fromNative( JNIOCommon.GetSignObjTypeName( s_item.iObjType ) );

    			if( mode == 1 || mode == 3 ) {
    				// The size value is formatted only for object type 28; other types show the
    				// label with an empty value.
    				strInfo += "\n" + StringRes.get( "大小" ) + ": " + ( s_item.iObjType == 28 ? JNIOCommon.hfmtbytes( s_item.llData ) : "" );
    			}
    			
    			// Example: strPath "a" and strName "b" give "a/b"; codes 5 to 7 use strPath alone,
    			// and type 28 uses strName alone.
    			String tmpPath = StringRes.format( "%s/%s", StringUtil.fromNative( s_item.strPath ), StringUtil.fromNative( s_item.strName ) );

    			if( s_item.iData == 5 || 
    				s_item.iData == 6 || 
    				s_item.iData == 7 )
    			{
    				tmpPath = StringUtil.fromNative( s_item.strPath );
    			}else if( s_item.iObjType == 28 ) {
    				tmpPath = StringUtil.fromNative( s_item.strName );
    			}
        		
        		if( mode == 2 ) {
        			String objPath = tmpPath;
        			String locPath = "";
        			
        			// Only code 5 entries take a local path from strPath2; all other rows show it
        			// empty.
        			if( s_item.iData == 5 ) {
        				locPath = StringUtil.fromNative( s_item.strPath2 );
        			}

        			strInfo += "\n" + StringRes.get( "对方路径" ) + ": " + objPath;
        			strInfo += "\n" + StringRes.get( "本地路径" ) + ": " + locPath;
        		}else {
        			strInfo += "\n" + StringRes.get( "路径" ) + ": " + tmpPath;
        		}

				ListItem item = new ListItem( strInfo, 0 );
				item.flags = 4096;

				// Codes 3 and 5 are red, 1 and 6 blue, 4 gray; 2, 7 and unlisted codes keep the
				// adapter's default color.
				if( s_item.iData == 3 || s_item.iData == 5 )
				{
					item.textColor = 0xffff0000;
				}else if( s_item.iData == 1 || s_item.iData == 6 )
				{
					item.textColor = 0xff0000ff;
				}else if( s_item.iData == 4 )
				{
					item.textColor = 0xff808080;
				}
				
				// 未显示全部时最多列出100条
				if( !bFillAll && ++iCnt > 100 ) {
					break;
				}
				
				rows.add( item );
			}
		}
		
    	// With OK hidden in mode 2, back is the only toolbar way to leave.
    	if( mode == 2 ) {
    		ViewUtil.setVisibility( toolBar.okButton, View.GONE );
		}

		adapter.notifyDataSetChanged();
	}
}
