/*
 * Shows the top-level custom-map list: a manager row, a separator, then the entries returned by
 * JNIOMapSrv.MakeCustomMapGroup. Entries with map id 0 are groups that open
 * CusMapSelChildPadActivity, and the rest are maps selected directly through the map activity.
 * Returning from the manager or a group rebuilds the list. A repeating timer and a scroll listener
 * share the scroll counters and idle flag, so the fast-scroll bar is switched off once scrolling
 * has stopped for a while.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.RunnableEx;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CusMapSelPadActivity extends BaseMapActivity implements View.OnClickListener,AdapterView.OnItemClickListener, RepeatTimer.Callback
{
	TextView titleView;
	Button leftButton,rightButton;
	ImageView fullScreenIcon;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	MapListAdapter adapter = null;
	
	/**
	 * Scroll listener and timer tick share these: the listener counts scroll events and records
	 * the count when scrolling goes idle, and the timer compares them.
	 */
	boolean isIdle	= false;
	int scrollCount	= 0;
	int scrollCountAtIdle = 0;
	int callbackCount = 0;
	int dbEngineType;  //地方数据引擎
	RepeatTimer refreshTimer = new RepeatTimer(this);

	/** 计时器回调函数 */
	@Override
	public void onTimerTick( final RepeatTimer timer )
	{
        callbackCount++;
        // Checked on every tenth tick only, so the bar stays visible for a short time after
        // scrolling stops.
        if( isIdle && (callbackCount % 10)==0 )
        { // 滑动停止后关闭快速滚动条
            // An unchanged count means no scroll event arrived since the idle state, so the list
            // really is at rest.
            if( scrollCount==scrollCountAtIdle )
            {
                if( !listView.isFastScrollEnabled() ){ 	
                }else{
                	listView.setFastScrollEnabled(false);
                }
            }
        }
	}
	
	private void selectMapItem( ListItem item )
	{
		AppState.mapActivity.selectCustomMap(item.intValue);
		// In either full-screen mode, selecting a map closes the list with a result instead of
		// refreshing it.
		if( AppSettings.mapSelFullScreen || AppSettings.cusMapFullScreen ){
			ActivityNav.finishWithResult( this, null);
			return;
		}
		rebuildItems( );
		
	}
	private void refreshFullScreenIcon()
    {
    	ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.cusMapFullScreen);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
    	if( ActivityNav.handleResult(this,requestCode,resultCode, intent)>=0 ) return;
        // Returning from the manager (request 10) or a group (request 11) rebuilds the list,
        // because the custom maps or the selected map may have changed there.
        if(requestCode==10 || requestCode==11){
			rebuildItems( );
		}
	}

    @Override
	public void onBackPressed(){
		// Back, the left button and outside touches all close through ActivityNav.close instead of
		// a plain finish.
		closeActivity();
	}
   

	@Override
   
    public void onClick(View v)    
    {    
        if( v==leftButton )
        {
        	closeActivity();
        	
        }else if(v==rightButton)
        {
        	ActivityNav.finishWithResult( this, null);
        }else if(v==fullScreenIcon)
    	{
    		AppSettings.setCusMapFullScreen(!AppSettings.cusMapFullScreen);
    		ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.cusMapFullScreen);
    		return;
    	}
        
    }
   	
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {       
    	super.onConfigurationChanged(newConfig);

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

    	titleView = (TextView)findViewById(R.id.textView_tTitle);
    	leftButton = (Button)findViewById(R.id.btn_titleLeft);
    	rightButton = (Button)findViewById(R.id.btn_titleRight);   
    	fullScreenIcon	= (ImageView)findViewById(R.id.img_wnd_full);
        listView = (ListView)findViewById(R.id.listView_l);

        updateTitles( );
        ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.cusMapFullScreen);
        ActivityNav.setVisibility(rightButton, 0);
        
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        fullScreenIcon.setOnClickListener(this);
        
        listView.setOnItemClickListener(this);
        {
           	// Any touch or fling turns the fast-scroll bar on; the idle state only records the
           	// count, leaving the timer to turn it off.
           	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	           @Override
	           public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) 
	           {
	           	   scrollCount++;
	           }
	
	           @Override
	           public void onScrollStateChanged(AbsListView view, int scrollState) 
	           {
	        	   switch(scrollState)
	        	   {
	        	   case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  //     手指做了抛的动作（手指离开屏幕前，用力滑了一下）
	        	   case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  //   手指在持续滑动
	        		   {
	        			   isIdle	= false;
	        			   if( !listView.isFastScrollEnabled() )
	        			   {   listView.setFastScrollEnabled(true);  }
	        			   break;
	        		   }
	        	   case AbsListView.OnScrollListener.SCROLL_STATE_IDLE : //     滑动停止
	        			   isIdle	= true;
	        		       scrollCountAtIdle = scrollCount;
	        		       break;	        		   
	        	   }
	           }
	        });
        };

		// The adapter must exist before rebuildItems, which notifies it at the end.
		adapter = new MapListAdapter(this,items);
		listView.setAdapter(adapter);

        // Read before rebuildItems, which uses it to enable or disable the map rows.
        dbEngineType = JNIOMapSrv.GetMapDbEngineType( );
        rebuildItems( );

        // The timer is stopped in onDestroy so its ticks end with the activity.
        refreshTimer.start(100, 100);
    }

    
    @Override
    protected void onDestroy()
    {
    	refreshTimer.stop( );
        super.onDestroy();
    }
    
        
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,long id) 
    {
    	Bundle bl;
    	
    	if( parent!=listView ) return;
    	
       	ListItem item = items.get(position);
		if( item==null  ) return;
		int idItem = item.id;
		
		StringRes.trace(idItem);
		switch( idItem ){
		case 10:
			// Request code 10 makes onActivityResult rebuild the list when the manager returns.
			CusMapMgrActivity.startCusMapMgr( this,10 );
			break;
			
		case 11:
			bl = new Bundle();
			// The group's child-list handle and count travel under the keys
			// CusMapSelChildPadActivity reads, with the row text as its title and request code 11.
			bl.putLong("lVaue_data1", item.longValue );
			bl.putInt ("iVaue_data1", item.intValue );
			bl.putString("strTitle", item.text );
			ActivityNav.startForResult( this,CusMapSelChildPadActivity.class,idItem,bl);
			break;
			
		case 12:
			
			// Map rows are selectable only with the SQLite engine, matching their enabled flag.
			if( dbEngineType!=JNIODef.DB_ENGINE_TYPE_SQLITE( ) ) return;	
		    		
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
		closeActivity();
		return true;
	}

	void updateTitles( )
	{
		ActivityNav.setText( titleView, StringRes.getString("自定义地图"));
		ActivityNav.setText( rightButton, StringRes.getString("关闭"));
	}
	
	// 销毁界面
	public void closeActivity( ){
		
		ActivityNav.close(this);
	}

    public void rebuildItems( )
    {
    	items.clear();
    	ListItem item;
    	
		item = new ListItem( StringRes.getString("自定义地图管理"),10);
		item.mask = 2;
		items.add( item );

		item = new ListItem( "",-1 ); 
		items.add( item );
		
    	VcCustomMap[] lpMapValue;
    	
    	lpMapValue = JNIOMapSrv.MakeCustomMapGroup( );
   
    	VcCustomMap[] lpMapChild;
    	if( lpMapValue!=null )
    		for( VcCustomMap mapv : lpMapValue )
    		{
    			// A map id of 0 marks a group entry; its lpTmpChild and nTmpChild identify the
    			// child list.
    			if( mapv.idMap==0 )
    			{    item  = new ListItem(ConvertUtil.toStr(mapv.strName),11);
    				 item.mask = 2;
    				 item.longValue = mapv.lpTmpChild;
        			 item.intValue = mapv.nTmpChild;
    				 // A group is checked when any of its children is the current map; the loop
    				 // stops at the first match.
    				 lpMapChild = JNIOMapSrv.GetCustomMapCfgTmpChildList(item.longValue,item.intValue);
    				 item.checked = false;
        			 if( lpMapChild!=null )
        				for( VcCustomMap mapc : lpMapChild )
        				{
        					if( mapc.idMap==AppState.mapActivity.getCurMapId( ))
        					{
        						 item.checked = true;
        						 break;
        					}
        				}
        			 items.add( item );
        			 
    			}else{
    				item  = new ListItem(ConvertUtil.toStr(mapv.strName),12);
    				
    				item.mask = 1;
    				item.intValue = mapv.idMap;
    				item.tag = "ID_ITEM_MAP_SEL";
    				if(item.intValue==AppState.mapActivity.getCurMapId())
    					item.checked = true;
    				// Rows are shown disabled when the engine is not SQLite, the same rule
    				// onItemClick applies.
    				item.enabled = dbEngineType==JNIODef.DB_ENGINE_TYPE_SQLITE( );
    			 	items.add( item );
    			}
    		}
    	adapter.notifyDataSetChanged();
    }

}
