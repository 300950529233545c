/*
 * Lets the user pick a colour from a named list and returns the tapped entry's index to the
 * caller. The names and values come from BitmapUtil, and onCreate swaps in the onlyColor variant
 * when bOnlyColor is set. refreshList pairs each name with a formatted colour. Outside onlyColor
 * mode it takes the first two colours from the native map service and the last from the caller's
 * iData value. Either a row click or an action reported by the row listener writes the index as
 * nSelect into the incoming Bundle and finishes with it as the result.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SingleColorCheckActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener, OnItemActionListener
{
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	Bundle extras =null;
	
	String title = null;
	String header = null;
	/**
	 * These fields default to the non-onlyColor lists, and onCreate replaces both when bOnlyColor
	 * is set. colorValues is indexed in step with contentList, so it needs an entry for every
	 * position that reads it.
	 */
	ArrayList<String> contentList = BitmapUtil.getColorNames(false);
	int[] colorValues = oFun.toIntArray(BitmapUtil.getColorValues(false).toArray(new Integer[0]));
	int selectIndex = -1;
	/**
	 * Caller's iData, shown as the colour of the last entry whenever it is not -1.
	 */
	int dataValue = -1;
	String buttonText = null;
	boolean onlyColor = false;
	int groupId = 0;
	
	public static void start(Activity act, int requestCode, String title, int nSel, int iData,int groupId,boolean onlyColor)
	{
		Bundle bundle = new Bundle();
		
		bundle.putString( "strTitle", title );
		bundle.putInt( "nSelect", nSel );
		bundle.putInt("iData", iData);
		bundle.putInt("idGroup", groupId);
		bundle.putBoolean("bOnlyColor", onlyColor);
		
		ViewUtil.startForResult( act, SingleColorCheckActivity.class, requestCode, bundle );
	}

	@Override
	public void onItemAction( ArrayAdapter<?> adapter, int nPos, View v, ListItem it, Object option )
	{
		// Returns the same result as a row click, so the adapter's action path and onItemClick
		// agree.
		int nSelectId = it.id;
		extras.putInt( "nSelect", nSelectId );
		ViewUtil.finishWithResult( this, extras );
	}
	
	@Override
	public void onClick( View v )
	{
		if ( v == leftButton )
		{
			finish();
		}
		else if ( v == rightButton )
		{
			Bundle bundle = new Bundle();
			
			bundle.putInt( "nSelect", -1 );
			
			ViewUtil.finishWithResult( this, bundle );
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		if( AppSettings.landscapeOnly )
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		
		super.onCreate( savedInstanceState );
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if ( bundle != null )
		{
			title = bundle.getString( "strTitle" );
			selectIndex = bundle.getInt( "nSelect", -1 );
			bundle.getBoolean( "bAllowSelAny" );
			onlyColor = bundle.getBoolean( "bOnlyColor" );
			// getInt without a default gives 0 when iData is absent, so -1 only arrives if the
			// caller sends it.
			dataValue = bundle.getInt("iData");
			header = bundle.getString( "strHeader" );
			buttonText = bundle.getString( "strBtnTxt" );
			groupId = bundle.getInt( "idGroup" );
		}
		else
		{
			bundle = new Bundle();
		}
		
		extras = bundle;
		
		setContentView( R.layout.list_title_bar );
		
		titleView = (TextView) this.findViewById( R.id.textView_tTitle );
		leftButton = (Button) this.findViewById( R.id.btn_titleLeft );
		rightButton = (Button) this.findViewById( R.id.btn_titleRight );
		listView = ( (ListView) this.findViewById( R.id.listView_l ) );
		
		// This swap happens after the extras are read because it depends on bOnlyColor, and before
		// refreshList so the rows use the final lists.
		if( onlyColor ){
			contentList = BitmapUtil.getColorNames( true );
			colorValues = oFun.toIntArray(BitmapUtil.getColorValues( true ).toArray(new Integer[0]));
		}
		
		setCloseButtonText();
		
		if ( title == null )
			title = "";
		
		ViewUtil.setText( titleView, title );
		
		if ( buttonText != null )
		{
			ViewUtil.setText( rightButton, buttonText );
			ViewUtil.setVisibility( rightButton, View.VISIBLE );
		}
		
		rightButton.setOnClickListener( this );
		leftButton.setOnClickListener( this );
		listView.setOnItemClickListener( this );
		adapter = new ListItemAdapter( this, items );
		listView.setAdapter( adapter );
		
		refreshList();
		
		if ( selectIndex >= 0  && selectIndex < listView.getCount() )
			listView.setSelection( selectIndex );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		if ( parent == listView )
		{
			ListItem it = items.get( position );
			int nSelectId = it.id;
			extras.putInt( "nSelect", nSelectId );
			ViewUtil.finishWithResult( this, extras );
		}
		
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			finish();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}
	
	void setCloseButtonText(){
		ViewUtil.setText( rightButton, StringRes.translate( "关闭" ) );
	}
	
	public void refreshList()
	{
		if ( contentList == null )
			return;
		
		items.clear();
		if ( header != null )
		{
			ListItem it = new ListItem( header, -1 );
			items.add( it );
		}
		
		for ( int i = 0; i < contentList.size(); i++ )
		{
			ListItem it = new ListItem( contentList.get( i ), i );
			// Every colour row gets this flags value; the header row keeps its default.
			it.flags = 2097152;
			// In onlyColor mode, each entry but the last takes colorValues[i], and the last shows
			// dataValue, or no colour when dataValue is -1. Otherwise, entries from 2 up to the
			// one before last take colorValues[i]. For example, with 5 entries and dataValue -1,
			// the last row (i = 4) falls through to the system colour branch.
			if ( onlyColor )
			{
				if (i < contentList.size() - 1 )
					it.color = StringUtil.formatColor( colorValues[i], true );
				else if(i == contentList.size() - 1 && dataValue != -1)
					it.color = StringUtil.formatColor( dataValue, true );
			}
			else
			{
				// Entry 0 is the group colour, entry 1 the system colour, the last one the custom value
				if (i >= 2 && i < contentList.size() - 1 )
					it.color = StringUtil.formatColor( colorValues[i],true );
				else if(i == contentList.size() - 1 && dataValue != -1)
					it.color = StringUtil.formatColor( dataValue, true );
				else if(i == 0 )
					it.color = StringUtil.formatColor( JNIOMapSrv.GetMapGroupClr(groupId, false), true );
				else
					it.color = StringUtil.formatColor( JNIOMapSrv.GetMapSystemClr(), true );
			}
			
			// Only the preselected row is marked checked and given a selectColor, built by GetRgb
			// from 0, 0, 255.
			if (i == selectIndex)
			{
				it.selectColor = StringUtil.formatColor( JNIOCommon.GetRgb( 0, 0, 255 ), true );
				it.checked = true;
			}
			
			// Lets the adapter report row actions back to onItemAction.
			it.listener = this;
			items.add( it );
		}
		
		adapter.notifyDataSetChanged();
	}
}
