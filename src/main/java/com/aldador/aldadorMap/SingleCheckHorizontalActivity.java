/*
 * Presents a list of text choices with one entry checked and returns the tapped entry's index as
 * nSelect to the calling activity. The start methods put the title, choices, preselected index and
 * caller data into a Bundle. onCreate reads these values, and refreshList builds one ListItem per
 * choice. onItemClick then writes the index into that same Bundle before finishing, so the caller
 * also gets its own keys back.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SingleCheckHorizontalActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener
{
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	CoopMenuAdapter adapter = null;
	/**
	 * Launch extras, reused as the result Bundle so keys such as iData return with nSelect.
	 */
	Bundle extras =null;
	
	String title = null;
	String header = null;
	ArrayList<String> contentList = null;
	int selectIndex = -1;
	boolean allowSelectAny = false;
	String buttonText = null;
	
	public static void start(Activity act, int requestCode, String title, ArrayList<String> list, int nSel, int iData )
	{
		startWithOptions( act, requestCode, title, list, nSel, iData, false );
	}
	
	public static void startWithOptions(Activity act, int requestCode, String title, ArrayList<String> list, int nSel, int iData, boolean bAllowSelAny )
	{
		Bundle bundle = new Bundle();
		
		bundle.putString( "strTitle", title );
		bundle.putStringArrayList( "strContentList", list );
		bundle.putInt( "nSelect", nSel );
		bundle.putInt("iData", iData);
		bundle.putBoolean("bAllowSelAny", bAllowSelAny);
		
		ViewUtil.startForResult( act, SingleCheckHorizontalActivity.class, requestCode, bundle );
	}

	public static void startFromItem(Activity act, int requestCode, ListItem it )
	{
		// Reads the item's optionList and selectIndex directly, uses its id as the request code
		// and sends the caller's requestCode as iData.
		SingleCheckHorizontalActivity.start(act, it.id, it.title, it.optionList, it.selectIndex, requestCode );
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
			
			// A fresh Bundle, so this result holds only nSelect = -1 without the caller's keys.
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
		super.onCreate( savedInstanceState );
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if ( bundle != null )
		{
			title = bundle.getString( "strTitle" );
			contentList = bundle.getStringArrayList( "strContentList" );
			selectIndex = bundle.getInt( "nSelect", -1 );
			allowSelectAny = bundle.getBoolean( "bAllowSelAny" );
			header = bundle.getString( "strHeader" );
			buttonText = bundle.getString( "strBtnTxt" );
		}
		else
		{
			// Keeps extras non-null so onItemClick can always write into it.
			bundle = new Bundle();
		}
		
		extras = bundle;
		
		setContentView( R.layout.list_title_bar );
		
		titleView = (TextView) this.findViewById( R.id.textView_tTitle );
		leftButton = (Button) this.findViewById( R.id.btn_titleLeft );
		rightButton = (Button) this.findViewById( R.id.btn_titleRight );
		listView = ( (ListView) this.findViewById( R.id.listView_l ) );
		
		setCloseButtonText();
		
		if ( title == null )
			title = "";
		
		ViewUtil.setText( titleView, title );
		
		if ( buttonText != null )
		{
			// The caller's label replaces the text from setCloseButtonText and shows the right
			// button.
			ViewUtil.setText( rightButton, buttonText );
			ViewUtil.setVisibility( rightButton, View.VISIBLE );
		}
		
		rightButton.setOnClickListener( this );
		leftButton.setOnClickListener( this );
		listView.setOnItemClickListener( this );
		adapter = new CoopMenuAdapter( this, items );
		listView.setAdapter( adapter );
		
		refreshList();
		
		// Runs after refreshList so getCount reflects the built rows; out-of-range indexes skip
		// setSelection.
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
			// Without allowSelectAny, a tap on the already checked entry is ignored and the screen
			// stays open.
			if (!allowSelectAny && it.checked)
				return;
			// A content row's id is its index in contentList; a header row, if any, yields -1.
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
		// A null choice list leaves items and the adapter untouched.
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
			// Content rows get flags 1, and only the row at selectIndex is marked checked.
			it.flags = 1;
			if (i == selectIndex)
				it.checked = true;
			items.add( it );
		}
		
		adapter.notifyDataSetChanged();
	}
}
