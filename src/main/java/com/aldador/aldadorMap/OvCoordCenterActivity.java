/*
 * Edits a coordinate origin (latitude, longitude, a unit in metres and integer X/Y offsets) and
 * returns it to the caller. The origin comes from the intent or, when absent, from
 * GetAldadorCoordCenter, and is held in coordCenter, which the row formatters read. Numeric rows
 * open an input dialog whose text applyInput parses into coordCenter. The switch row sets
 * gcjCoords, and the select row opens MapObjSelActivity, whose selection onActivityResult reads
 * from its static lastObjIds. On confirm, with the switch off, latitude and longitude are
 * converted before the result is returned.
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
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class OvCoordCenterActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,
		SlipButton.OnSlipChangeListener {
	
	VcOvCoordCenter coordCenter;
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;
	
	/**
	 * State of the GCJ-02 switch; it starts on, is changed by the switch or by a selected sign,
	 * and on confirm decides whether the coordinates are converted.
	 */
	boolean gcjCoords = true;
	
	/**
	 * Always returns true. With no extras or no "oOvCoordCenter", coordCenter stays null and
	 * onCreate loads GetAldadorCoordCenter().
	 */
	boolean loadBundleArgs()
	{
		Bundle bundle = getIntent().getExtras();
		if( bundle == null ) 
		{
			return true;
		}
		coordCenter = StringUtil.getSerializable( bundle, "oOvCoordCenter", VcOvCoordCenter.class );
		return true;
	}
	
	void updateTitles()
	{
		ViewUtil.setText( titleView, StringRes.get("奥维坐标原点") );
		ViewUtil.setText( rightButton, StringRes.get("完成") );
	}
	
    /**
     * Recreates every row; each value row reads coordCenter when updateValue runs, so coordCenter
     * must be non-null, which onCreate ensures before the first call.
     */
    public void rebuildItems()
    {
    	int iStat_edit;
    	ListItem listItem;

    	items.clear();
    	
    	items.add( new ListItem( StringRes.get("坐标单位表示每个单位对应的米数, 默认为1"), -1 ) );
    	
    	// clickable row that opens an editor
    	iStat_edit = 112;

    	// Keys must match applyInput: 13 is longitude, 12 latitude, 15 unit, and 16 and 17 the
    	// offsets.
    	items.add( listItem = new ListItem( StringRes.get("经度"), 13 ) {
    		public void updateValue()
    		{
    			valueText = JNIOCommon.FormatFloatTextD( coordCenter.cLng );
    		}
    	} );
    	listItem.itemType = iStat_edit;
    	listItem.updateValue();
    	
    	items.add( listItem = new ListItem( StringRes.get("纬度"), 12 ) {
    		public void updateValue()
    		{
    			valueText = JNIOCommon.FormatFloatTextD( coordCenter.cLat );
    		}
    	} );
    	listItem.itemType = iStat_edit;
    	listItem.updateValue();

    	items.add( listItem = new ListItem( StringRes.get("GCJ-02坐标"), 14 ) );
    	listItem.itemType = 111;	// on/off switch row
    	listItem.slipListener = this;
    	listItem.checked = gcjCoords;
    	
    	items.add( listItem = new ListItem( StringRes.format( "%s(m)", StringRes.get("坐标单位")  ), 15 ) {
    		public void updateValue()
    		{
    			valueText = JNIOCommon.FormatFloatTextD( coordCenter.fUnit );
    		}
    	} );
    	listItem.itemType = iStat_edit;
    	listItem.updateValue();

    	items.add( listItem = new ListItem( StringRes.format( "%s X", StringRes.get("原点坐标") ), 16 ) {
    		public void updateValue()
    		{
    			valueText = StringRes.format( "%d", coordCenter.iOffX );
    		}
    	} );
    	listItem.itemType = iStat_edit;
    	listItem.updateValue();

    	items.add( listItem = new ListItem( StringRes.format( "%s Y", StringRes.get("原点坐标") ), 17 ) {
    		public void updateValue()
    		{
    			valueText = StringRes.format( "%d", coordCenter.iOffY );
    		}
    	} );
    	listItem.itemType = iStat_edit;
    	listItem.updateValue();

    	items.add( new ListItem( "", -1 ) );
    	
    	// Opens the map object picker through key 21 in onItemClick.
    	items.add( listItem = new ListItem( StringRes.get("选择标签"), 21 ) );
    	listItem.itemType = 112;
    	
    	
    	adapter.notifyDataSetChanged();
    }

	/**
	 * The dialog starts with the row's shown text, and the callback captures key and row, so the
	 * reply lands in the right field and refreshes only that row.
	 */
	void showEditDialog( ListItem li )
	{
		int iKey = li.key;
		String strDefault = li.valueText;
		InputCallback callback = (name) -> applyInput( iKey, li, name );
		// The offset rows pass a different input mode to the dialog than the decimal rows.
		boolean bHasIp = ( iKey == 16 || iKey == 17 );
		InputDialog.show( this, callback,
				li.title, StringRes.format( "%s:", StringRes.get("请输入") ), strDefault,
				null, null, bHasIp ? 4 : 2 );
	}
    
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		if( 0 <= ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) )
			return;
		
		Bundle bdRes = ViewUtil.getResultBundle( resultCode, data );
		if( null == bdRes )
			return;
		
		switch( requestCode )
		{
		case 21104:
			// Only a single selected object is used; no selection or several leave the origin
			// unchanged and skip the rebuild.
			if( MapObjSelActivity.lastObjIds != null && MapObjSelActivity.lastObjIds.length == 1 )
			{
				VcMapSign pSign = JNIOMapSrv.GetObjMapSign( MapObjSelActivity.lastObjIds[0], true );
				if( pSign != null )
				{
					coordCenter.cLat = pSign.mp.lat;
					coordCenter.cLng = pSign.mp.lng;
					// A sign whose bRealLl is 0 turns the switch on; any other value turns it off.
					gcjCoords = pSign.bRealLl == 0;
					// Offsets come from the sign's comment decoded as two numbers and cast to int,
					// which drops the fraction (12.9 gives 12); if decoding yields null, the old
					// offsets stay.
					double[] dPnt = JNIOCommon.DecodeTwoDouble( pSign.pstrComment );
					if( dPnt != null )
					{
						coordCenter.iOffX = (int)dPnt[0];
						coordCenter.iOffY = (int)dPnt[1];
					}
				}
				rebuildItems();
			}
			break;
		}

	}
	
	@Override
	public void onClick( View v )
	{
		if( v == leftButton )
			finish();
		else if( v == rightButton )
		{
			// With the switch on, the edited origin is returned as is.
			VcOvCoordCenter coordCenter2 = coordCenter;
			// With the switch off, the converted latitude and longitude go into the object from
			// CopyOvCoordCenter, not into coordCenter, so the values on screen stay as entered.
			if( !gcjCoords )
			{
				VcLatLng latLng = new VcLatLng();
				latLng.lat = coordCenter2.cLat;
				latLng.lng = coordCenter2.cLng;
				JNIOCommon.RealLlToGoogleL( latLng );
				coordCenter2 = JNIOCommon.CopyOvCoordCenter( coordCenter2 );
				coordCenter2.cLat = latLng.lat;
				coordCenter2.cLng = latLng.lng;
			}
			Bundle bd = new Bundle();
			bd.putSerializable( "oOvCoordCenter", coordCenter2 );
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
		
		if( !loadBundleArgs() )
		{
			finish();
			return;
		}
		
		setContentView( R.layout.list_title_bar );
		
		titleView = (TextView)findViewById( R.id.textView_tTitle );
		leftButton = (Button)findViewById( R.id.btn_titleLeft );
		rightButton = (Button)findViewById( R.id.btn_titleRight );
		listView = (ListView)findViewById( R.id.listView_l );
		
		updateTitles();
		
		ViewUtil.setVisibility( rightButton, View.VISIBLE );
		
		// 标签的监听事件
		leftButton.setOnClickListener( this );
		rightButton.setOnClickListener( this );
		listView.setOnItemClickListener( this );

		// Falls back to the stored origin when the caller passed none.
		if( coordCenter == null )
		{
			coordCenter = JNIOMapSrv.GetAldadorCoordCenter();
		}
		
		
		adapter = new SettingItemAdapter( this, items );  
		listView.setAdapter( adapter );
		
		rebuildItems();
	}

	@Override
	protected void onDestroy()
	{
		// Clears the static selection so that a later use of this screen cannot read it.
		if( MapObjSelActivity.lastObjIds != null )
			MapObjSelActivity.lastObjIds = null;
		
		super.onDestroy();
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
		
		// A tap on the switch row flips it just as the switch itself would.
		if( li.itemType == 111 )
		{
			li.slipListener.onSlipChanged( li.slipView, !li.checked );
		}
		
		StringRes.logKey( li.key );
		
		switch( li.key )
		{
		case 12:
		case 13:
		case 15:
		case 16:
		case 17:
			showEditDialog( li );
			break;
		case 21:
			MapObjSelActivity.startMapObjSel( this, 0 );
			break;
		}
	}
	

    private void applyInput( int iKey, ListItem li, String name ) {
    	// Empty input leaves the field as it was.
    	if( name.isEmpty() )
    		return;
		byte[] btText = StringUtil.toBytes( name );
    	
    	// Latitude, longitude and unit are parsed as doubles from the input's bytes.
    	if( iKey == 12 || iKey == 13 || iKey == 15 )
    	{
    		double d = JNIOCommon.batof( btText );
    		if( iKey == 12 )
    			coordCenter.cLat = d;
    		else if( iKey == 13 )
    			coordCenter.cLng = d;
    		else
    		{
    			// The unit must be positive: "0" or "-2" shows a message and returns before the
    			// row is refreshed, while "0.5" sets fUnit to 0.5.
    			if( d <= 0 )
    			{
    				oFun.showMessage( this, StringRes.get("坐标单位必须大于0") );
    				return;
    			}
    			coordCenter.fUnit = d;
    		}
    	}
    	if( iKey == 16 || iKey == 17 )
    	{
    		// The offsets are parsed as integers.
    		int i = JNIOCommon.batoi( btText );
    		if( iKey == 16 )
    			coordCenter.iOffX = i;
    		else
    			coordCenter.iOffY = i;
    	}
		
		// Only the edited row is reformatted, so no full rebuild is needed.
		li.updateValue();
		adapter.notifyDataSetChanged();
    }

	@Override
	public void onSlipChanged( View vwClicked, boolean bChecked ) {
    	// If the view does not map back to a ListItem, the toggle is ignored.
    	ListItem li = ListItem.fromView( vwClicked );
    	if( li == null )
    		return;
    	
    	li.checked = bChecked;
		// This is the only switch row, so every toggle sets the GCJ-02 state.
		gcjCoords = bChecked;
		adapter.notifyDataSetChanged();
	}
}
