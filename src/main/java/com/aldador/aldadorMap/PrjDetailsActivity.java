/*
 * Shows the details of a coordinate system in a list: the system name arrives in the intent
 * extras, and the key/value pairs come from the native `JNIOMapLib.ReadCrs`. Each pair becomes a
 * `SettingItem` in the shared `items` list, which the adapter displays. The slip switch sets
 * `useParam` and rebuilds the list. The WKT button fetches WKT text from the native library and
 * opens `PrjShowWktActivity` with it and the name. `onCreate` must load the extras first and build
 * the adapter before the first reload.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

public class PrjDetailsActivity extends BaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnToggleListener
{
	TitleBar titleBar;
	ListView listView;
	TextView hideEmptyText;
	SlipButton slipSwitch;
	Button wktButton;
	
	/**
	 * Passed to `ReadCrs` on every reload; starts true, and `onCreate` sets the switch from it.
	 */
	boolean useParam = true;
	/**
	 * Cleared and refilled in place, never replaced, because the adapter holds this same list.
	 */
	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;
	String projSysName = "";
	
	final int itemType = 11;	
	
	/**
	 * Returns false only when there are no extras, and `onCreate` then finishes. A missing name
	 * key leaves `projSysName` null, because `Bundle.getString` returns null.
	 */
	boolean loadBundleData( )
	{
		Bundle bundle;
		bundle = getIntent( ).getExtras( );
	    if ( bundle == null )
	    {
	        LogUtil.logError( this,"InitBundleData bundle == null" );
	        return false;
	    }
	    
		projSysName = bundle.getString( "mProjSysName" );
	    
		return true;
	}
	
	void initTexts( )
	{
		ViewUtil.setText( titleBar.titleText, StrUtil.translate( "坐标系详细信息" ) );
		ViewUtil.setText( hideEmptyText, StrUtil.translate( "隐藏部分空值参数" ) );
		ViewUtil.setText( wktButton, StrUtil.translate( "显示WKT文本" ) );
	}
	
	/**
	 * Needs `adapter` to be built first. If `ReadCrs` returns null, the list stays empty but the
	 * adapter is still notified, so stale rows disappear.
	 */
	public void reloadCrsItems( )
	{
		VcCrsKVPair crsTags[];
		items.clear( ); 
		crsTags = JNIOMapLib.ReadCrs( useParam );
		if ( crsTags != null )
		{
			for ( VcCrsKVPair itemCrs : crsTags )
		    {
				SettingItem pItem = new SettingItem( itemCrs.strKey, itemType );
				pItem.valueText = itemCrs.strVal;
				pItem.textMode = 32768;
				items.add( pItem );
		    }
		}
		adapter.notifyDataSetChanged( );
	}
	
    //开关状态改变时的响应函数  
	@ Override
	public void onToggle( View v, boolean on )
	{
		// Stored before the reload, because `reloadCrsItems` reads `useParam`.
		useParam = on;
		reloadCrsItems( );
	}
	
	@ Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // A non-negative return means `ViewUtil` already handled this result.
        if ( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 )
        {
        	return;
        }

        ViewUtil.getResultBundle( resultCode, data );
        return;
	}

    public void onClick( View v )
    {
    	if ( v == titleBar.backButton )
    	{
    		finish( );
    		return;
    	}
    	if ( v == wktButton )
    	{
			Bundle bundle = new Bundle( );
	
			// The WKT is read from the native library on each click and sent together with the
			// name received at startup.
			String projWkt = StringUtil.bytesToStr( JNIOMapLib.GetCrsWkt( ) );
			bundle.putString( "mProjSysName", projSysName );
			bundle.putString( "mProjWkt", projWkt );
			ViewUtil.startActivity( this, PrjShowWktActivity.class, bundle );
		   	return;
    	}
    }
    
    public void onConfigurationChanged( Configuration newConfig )
    {
    	super.onConfigurationChanged( newConfig );
    	return;
    }
    
	@ Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The extras are loaded before the layout is set, so a missing bundle ends the activity
		// without building any views.
		if ( !loadBundleData( ) )
		{
			finish( );
			return;
		}
		setContentView( LayoutRes.prj_details );
		
		listView = ( ListView )findViewById( ResourceIds.listView_crsDetails );
		slipSwitch = ( SlipButton )findViewById( ResourceIds.slipButton_hideEmpty );
		hideEmptyText = ( TextView )findViewById( ResourceIds.textView_hideEmpty );
		wktButton = ( Button )findViewById( ResourceIds.btn_showWkt );
		
		titleBar = new TitleBar( this );
		
		initTexts( );
		//设置监听器
		listView.setOnItemClickListener( this );
		titleBar.bindClickListener( this, false );
		wktButton.setOnClickListener( this );
		slipSwitch.setOnSlipChangedListener( this );
	
	    // The adapter must exist before `reloadCrsItems`, which calls `notifyDataSetChanged` on
	    // it.
	    adapter = new SettingItemAdapter( this, items );
	    	    
		slipSwitch.setCheck( useParam );
		listView.setAdapter( adapter );
		reloadCrsItems( );
		return;
	}

    @Override
    protected void onDestroy( )
    {
    	super.onDestroy( );
    	return;
    }

	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		// Clicks are taken only from this activity's list.
		if ( parent != listView ) return;
		
		SettingItem pItem = ( SettingItem )items.get( position );
	}
}
