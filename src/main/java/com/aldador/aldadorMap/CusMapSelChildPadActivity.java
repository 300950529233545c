/*
 * Lists the maps inside one custom-map group and lets the user switch to one of them. The group is
 * identified by a handle and a count passed in the intent extras by the parent custom-map list,
 * and rebuildItems fetches its children from JNIOMapSrv. Choosing a map asks the map activity to
 * select it and then rebuilds the list so the check mark follows the current map. Map rows are
 * enabled and selectable only when the map database engine is SQLite.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.RunnableEx;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CusMapSelChildPadActivity extends BaseMapActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	long groupId;
	int  dbEngineType, groupIndex;
	String titleText;
	TextView titleView;
	Button leftButton;

	
	Button rightButton;
	ImageView fullScreenIcon;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	MapChildAdapter adapter = null;
    private void refreshFullScreenIcon()
    {
    	ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.cusMapChildFullScreen);
    }
    
	/**
	 * Rebuilds right after selecting, so the checked row reflects the map activity's new current
	 * map.
	 */
	private void selectMapItem( ListItem item )
	{//选择地图
		AppState.mapActivity.selectCustomMap(item.intValue);
		rebuildItems( );
		
	}
	
	@Override  
    public void onClick(View v)    
    {    
        // Left button finishes without a result, right button finishes with one, and the icon
        // toggles and redraws the full-screen setting.
        if( v==leftButton )
        {
        	finish( );
        }else if(v==rightButton)
        {
        	ActivityNav.finishWithResult( this,null);
        }else if(v==fullScreenIcon)
    	{
    		AppSettings.setCusMapChildFullScreen(!AppSettings.cusMapChildFullScreen);
    		ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.cusMapChildFullScreen);
    		return;
    	}
    }
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {        
    	super.onConfigurationChanged(newConfig);

    	// Redraws the full-screen icon 250 ms after the configuration change has been applied.
    	Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
		       	refreshFullScreenIcon();
			}
		};
		handler.postDelayed(r, 250);      
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        ActivityUtils.setWindowMode(this,2);
        setContentView(R.layout.list_title_bar);
        
        long   id;
        
        int    iData;
        Bundle bl        = getIntent( ).getExtras( );
        
        // These extra keys are the ones CusMapSelPadActivity writes when it opens a group row.
        if( bl==null ) return;
        id    = bl.getLong("lVaue_data1");               
        iData = bl.getInt ("iVaue_data1");               

		groupId    = id;
		groupIndex = iData;
		titleText = bl.getString("strTitle");
		
    	titleView = (TextView)findViewById(R.id.textView_tTitle);
        leftButton = (Button)findViewById(R.id.btn_titleLeft);

        rightButton = (Button)findViewById(R.id.btn_titleRight);   
        fullScreenIcon	= (ImageView)findViewById(R.id.img_wnd_full);
        listView = (ListView)findViewById(R.id.listView_l);
        
        ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.cusMapChildFullScreen);
        updateTitles( );
        // 0 equals View.VISIBLE, so the close button is shown.
        ActivityNav.setVisibility(rightButton, 0);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        fullScreenIcon.setOnClickListener(this);
        
       
		listView.setOnItemClickListener(this);
		adapter = new MapChildAdapter(this,items);
		listView.setAdapter(adapter);
		
        // Read before rebuildItems, which uses it to enable or disable the map rows.
        dbEngineType = JNIOMapSrv.GetMapDbEngineType( );
        rebuildItems( );
        
       
    }       

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
 
       
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,long id) 
    {
    	if( parent!=listView ) return;
    	
       	ListItem item = items.get(position);
		// Only map rows (id 12) react; other ids fall out of the switch.
		if( item==null  ) return;
		
		int idItem = item.id;
		StringRes.trace(idItem);
		switch( idItem ){
		case 12:
			// Selection is ignored unless the database engine is SQLite, matching the rows'
			// enabled state.
			if( dbEngineType!=JNIODef.DB_ENGINE_TYPE_SQLITE( ) ) return;		    		
    		// runEx is called directly, so the selection runs synchronously on the UI thread.
    		new RunnableEx(){
    			public void runEx( ) {
    				selectMapItem( item ); 
    			}
    		}.runEx();    		
    		break;
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch that reaches the activity itself closes the screen.
		finish();
		return true;
	}
	
	void updateTitles( )
	{
		ActivityNav.setText( titleView, titleText);
		ActivityNav.setText( rightButton, StringRes.getString("关闭"));
	}

	public void rebuildItems( ){
		items.clear();
		VcCustomMap lpMapValue[];
		// A null result leaves the list empty.
		lpMapValue = JNIOMapSrv.GetCustomMapCfgTmpChildList(groupId,groupIndex);
		ListItem item;
		if( lpMapValue!=null )
			for( VcCustomMap mapv : lpMapValue ){
				item = new ListItem(ConvertUtil.toStr(mapv.strName),12);
				item.mask = 1;
				item.intValue = mapv.idMap;
				// Only the child whose map id equals the map activity's current map is checked.
				if(item.intValue==AppState.mapActivity.getCurMapId()) item.checked = true;
				item.enabled = dbEngineType==JNIODef.DB_ENGINE_TYPE_SQLITE( );
				items.add(item);
			}
		adapter.notifyDataSetChanged( );
	}
}
