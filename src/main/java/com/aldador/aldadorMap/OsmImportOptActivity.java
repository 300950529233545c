/*
 * Lets the user set import options for an OSM file and returns them to the caller. onCreate reads
 * the file path from the intent, seeds the working fields from a new VcOsmConfig and builds the
 * list rows. Switch rows write back through onSlipChanged. Value rows open TextInfoActivity, and
 * onActivityResult parses its reply. The fields skipShapeLoad, showText, alpha and fontSize hold
 * the edits, and rebuildItems runs after each change because the rows format those fields when
 * built. Confirming checks the ranges, copies the fields into the config and finishes with the
 * path and config as the result.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class OsmImportOptActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener,
		SlipButton.OnSlipChangeListener, ListItemActionListener {
	
	VcOsmConfig osmConfig;

	int fontSize;
	boolean skipShapeLoad;
	boolean showText;
	int alpha;
			
	String path = null;
	
	ListView listView;  
	ArrayList<ListItem> items = new ArrayList<ListItem>();  
	ListItemAdapter adapter = null;
	
	TitleBar titleBar;
	
	/**
	 * Fails only when the intent carries no extras; a missing "strPath" becomes an empty string,
	 * which is passed back unchanged in the result.
	 */
	boolean loadBundleArgs()
	{
		Bundle bundle = getIntent().getExtras();
		if( bundle == null ) 
		{
			LogUtil.error( this, "InitBundleData bundle == null" );
			return false;
		}
		path = bundle.getString("strPath", "");
		return true;
	}

	void updateTitles()
	{
		ViewUtil.setText( titleBar.titleText, StringRes.format( "Osm%s", StringRes.get( "导入参数" )) );
		
		ViewUtil.setText( titleBar.rightButton, StringRes.get( "确定" ));
	}
	
    /**
     * Recreates every row from the current fields and needs the adapter, so it can only run once
     * onCreate has created it; rows with key -1 match no case in the click handlers.
     */
    public void rebuildItems()
    {
    	ListItem listItem;

    	items.clear();
    	
    	items.add( new ListItem( "", -1 ) );

    	items.add( listItem = new ListItem( StringRes.get( "只加载图形轮廓" ), 11 ) );
    	listItem.itemType = 2;	// on/off switch row
    	listItem.slipListener = this;
    	listItem.checked = skipShapeLoad;
    	
    	// The anonymous subclass formats alpha only when updateValue runs, so the shown text
    	// changes only when the rows are rebuilt.
    	items.add( listItem = new ListItem( StringRes.get( "轨迹和图形的不透明度" ), 12 ) {
    		public void updateValue()
    		{
    			valueText = StringRes.format( "%d", alpha );
    		}
    	} );
    	listItem.itemType = 32768;	// row showing a value
    	listItem.updateValue();
    	
    	items.add( new ListItem( StringRes.get( "标签设置" ), -1 ) );
    	
    	items.add( listItem = new ListItem( StringRes.get( "加载文字" ), 13 ) );
    	listItem.itemType = 2;
    	listItem.slipListener = this;
    	listItem.checked = showText;
    	
    	items.add( listItem = new ListItem( StringRes.get( "字体大小" ), 14 ) {
    		public void updateValue()
    		{
    			valueText = StringRes.format( "%d", fontSize );
    		}
    	} );
    	listItem.itemType = 32768;
    	listItem.updateValue();
    	
    	adapter.notifyDataSetChanged();
    }
	
	@Override
	public void onItemToggle( ArrayAdapter<?> adapterItem, int iSlipButtonId, View vwClicked, ListItem li, Object oTag )
	{
		switch( li.key )
		{
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		// A non-negative return from handleActivityResult ends processing here.
		if( 0 <= ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) )
			return;
		
		Bundle bdRes = ViewUtil.getResultBundle( resultCode, data );
		if( null == bdRes )
			return;

		switch( requestCode )
		{
		// Request codes equal the row keys sent from onItemClick, so 14 returns the font size and
		// 12 the opacity; for example, a reply of "30" for 14 sets fontSize to 30 and the rebuilt
		// row shows 30.
		case 14:
		case 12:
			{
				String strInfo = bdRes.getString("strTxtInfo");
				if( requestCode == 14 )
					fontSize = JNIOCommon.atoi( strInfo );
				else
					alpha = JNIOCommon.atoi( strInfo );
				rebuildItems();
			}
			break;
		}
	}
	
	@Override
	public void onClick( View v )
	{
		if( v == titleBar.leftButton )
			finish();
		else if( v == titleBar.rightButton )
		{
			// An out-of-range value stops the confirm; the alert's callback resets opacity to 50
			// and rebuilds the rows, and the user must confirm again.
			if( alpha < 0 || alpha > 100 )
			{
				oFun.showAlert( this, null, StringRes.formatIndexed( StringRes.get( "不透明度范围必须在(%1 - %2)之间" ), 0, 100 ),
						(dialog, which) -> resetAlpha( dialog, which ) );
				return;
			}
			// Same pattern for font size, which must be 12 to 48 inclusive and resets to 24;
			// opacity is checked first, so only one alert shows per tap.
			if( fontSize < 12 || fontSize > 48 )
			{
				oFun.showAlert( this, null, StringRes.formatIndexed( StringRes.get( "字体大小范围必须在(%1 - %2)之间" ), 12, 48 ),
						(dialog, which) -> resetFontSize( dialog, which ) );
				return;
			}
			
			// The switch asks whether to skip shapes, so it is inverted here, just as onCreate
			// inverts bLoadShape when seeding.
			osmConfig.bLoadShape = !skipShapeLoad;
			osmConfig.bShowTxt = showText;
			osmConfig.iAlpha = alpha;
			// When text loading is off, the config keeps the font size it was created with.
			if( osmConfig.bShowTxt )
				osmConfig.iFontSize = fontSize;
			
			Bundle bd = new Bundle();
			bd.putString( "strPath", path );
			bd.putSerializable( "oOsmConfig", osmConfig );
			ViewUtil.finishWithResult( this, bd );
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Without extras the screen closes before any view is built.
		if( !loadBundleArgs() )
		{
			finish();
			return;
		}
		
		setContentView( R.layout.list_title_bar );
		
		listView = (ListView)findViewById( R.id.listView_l );
		titleBar = new TitleBar( this );

		updateTitles();
		
		// 标签的监听事件
		listView.setOnItemClickListener( this );

		titleBar.bindButtons( this, true );
		
		adapter = new ListItemAdapter( this, items );  
		listView.setAdapter( adapter );
		
		showText = true;
		// Every edited field starts from the new config's values and must be set before
		// rebuildItems reads it.
		osmConfig = new VcOsmConfig();
		skipShapeLoad = !osmConfig.bLoadShape;
		fontSize = osmConfig.iFontSize;
		alpha = osmConfig.iAlpha;
		showText = osmConfig.bShowTxt;
		
		rebuildItems();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private void resetAlpha( DialogInterface dialoginterface, int i )
	{
		alpha = 50;
		rebuildItems();
	}

	private void resetFontSize( DialogInterface dialoginterface, int i )
	{
		fontSize = 24;
		rebuildItems();
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position,
			long id )
	{ 
		if( parent != listView )
			return;
		
		ListItem li = items.get( position );
		if( li == null )
			return;
		
    	String strInfo;
		
		// A tap anywhere on a switch row flips it through the same listener the switch uses, so
		// the field updates happen in one place.
		if( li.itemType == 2 )
		{
			li.slipListener.onSlipChanged( li.slipView, !li.checked );
		}
		
		int iKey = li.key;
		StringRes.logKey( iKey );
		
		// If canProceed refuses, a switch toggle has already been applied, but no editor opens.
		if( !AppContext.canProceed( this ) )
			return;
		
		switch( li.key )
		{
		case 12:
		case 14:
			{
				Bundle bd;
				
				bd = new Bundle();
				bd.putString( "sTitle", li.title );
				// The current value is sent as text, and the row key is the request code, so
				// onActivityResult knows which field to update.
				strInfo = StringRes.format( "%d", iKey == 14 ? fontSize : alpha  );
				if( null == strInfo )
					strInfo = "";
				bd.putString( "strTxtInfo", strInfo );
				bd.putBoolean( "bEditable", true );
				bd.putBoolean( "bSingleLine", true );
				ViewUtil.startForResult( this, TextInfoActivity.class, iKey, bd );
			}
			break;
		}
	}

	@Override
	public void onSlipChanged( View vwClicked, boolean bChecked ) {
    	// The switch's oData must hold its ListItem; the row key then picks the field, 11 for
    	// shape skipping and 13 for text loading.
    	SlipButton sb = (SlipButton) vwClicked;
    	ListItem li = (ListItem)sb.oData;
    	li.checked = bChecked;
		
		int iKey = li.key;
		switch( iKey )
		{
		case 11:
			skipShapeLoad = bChecked;
			break;
		case 13:
			showText = bChecked;
			break;
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

}
