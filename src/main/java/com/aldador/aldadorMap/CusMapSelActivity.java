/*
 * Lists custom maps from the native map service and switches the current map when a selectable
 * entry is tapped. loadMapList fills `items` with a management row (type 10), a blank row, group
 * rows (type 11) for entries with idMap 0, and map rows (type 12). onItemClick dispatches by type
 * to the management page, the child picker or selectMap. A 100 ms CountdownTimer works with the
 * scroll listener to turn fast scroll off again once the list stays still.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

public class CusMapSelActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CountdownTimer.Callback {
	
	TextView titleView;
	Button leftButton;
	Button rightButton;
    ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>();

	MapSelAdapter adapter = null;
	
	/**
	 * `scrolling` turns true when the list reaches the idle state and false while it is touched or
	 * flung; onScroll bumps scrollCount, and lastScrollCount stores its value at idle.
	 */
	boolean 	scrolling 		= false;
	int			scrollCount 	= 0;
	int 		lastScrollCount	= 0;
	
	int 		refreshTicks	= 0;
	CountdownTimer refresher = new CountdownTimer(this);
	
	int currentMapId;
	int dbEngineType;
	
	public void loadMapList(){
		items.clear();
		
		ListItem item;
		item = new ListItem(StringRes.translate("\u81ea\u5b9a\u4e49\u5730\u56fe\u7ba1\u7406"), 10); item.flags = 2;
		items.add(item);
		item = new ListItem("", -1);
		items.add(item);
		
		 VcCustomMap[] grp = JNIOMapSrv.MakeCustomMapGroup();
		 if(grp != null) {
			 for (VcCustomMap vMap : grp) {
				 
					// An idMap of 0 marks a group; it is checked when any child returned for its
					// lpTmpChild and nTmpChild has the current map id.
					if(vMap.idMap == 0) {
						item = new ListItem(StringUtil.toText(vMap.strName), 11);  item.flags = 2;
						item.dataValue = vMap.lpTmpChild;
						item.mapId 	= vMap.nTmpChild;
						
						boolean checked = false; // 默认不选中
						VcCustomMap[] list = JNIOMapSrv.GetCustomMapCfgTmpChildList(vMap.lpTmpChild, vMap.nTmpChild);
						
						if(list != null) for (VcCustomMap c : list) {
							if(c.idMap == currentMapId) {
								checked = true;
								break;
							}
						}
						
						item.checked = checked;
						items.add(item);
						continue;
					}
				 
				item = new ListItem(StringUtil.toText(vMap.strName), 12); item.flags = 1;
				item.mapId 	= vMap.idMap; item.tag = "ID_ITEM_MAP_SEL";
				if(item.mapId == currentMapId) item.checked = true;
				// Map rows can be picked only under the SQLite engine; onItemClick repeats this
				// check.
				item.selectable = (dbEngineType == JNIODef.DB_ENGINE_TYPE_SQLITE());
				items.add(item);
				
			}
		 }
		
		adapter.notifyDataSetChanged();
		
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.list_title_bar);
    	
    	titleView= (TextView)findViewById(R.id.textView_tTitle);
    	leftButton = (Button)findViewById(R.id.btn_titleLeft);
    	rightButton = (Button)findViewById(R.id.btn_titleRight);
    	listView = (ListView)findViewById(R.id.listView_l);
    	
    	applyLabels();
    	
    	ViewUtil.setVisibility(rightButton, View.VISIBLE);
    	
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    	
    	listView.setOnItemClickListener(this);
    	
    	listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				switch(scrollState)
				{				
				case 0:// SCROLL_STATE_IDLE
                    scrolling 		= true;
                                        
                    lastScrollCount = scrollCount;
                    break;
                    
				case 1:// SCROLL_STATE_TOUCH_SCROLL, fall through
				case 2:// SCROLL_STATE_FLING
					scrolling = false;					
					if( !listView.isFastScrollEnabled() ) {
						listView.setFastScrollEnabled(true);	
					}					
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) 
			{
				++scrollCount;
			}
		});    
        
        
    	
    	adapter = new MapSelAdapter(this, items);
        listView.setAdapter(adapter);

        // Both values are read by loadMapList, so they must be set before it runs.
        currentMapId = AppContext.MapSettings.TourSession();
        dbEngineType = JNIOMapSrv.GetMapDbEngineType();
        
        loadMapList();
    	
    	
		// Ticks every 100 ms after a 100 ms delay until onDestroy stops it.
		refresher.start(100L, 100L);
        
    }
    
    @Override
    public void onCountdownTick( CountdownTimer timer )
    {        
		++refreshTicks;
		
    	// Every tenth tick, about once a second, fast scroll is switched off if no scroll event
    	// has come since the list went idle.
    	if( scrolling && refreshTicks % 10 == 0 ) {	
			if( scrollCount == lastScrollCount && listView.isFastScrollEnabled() ) {
				listView.setFastScrollEnabled(false);
			}
    	}
    }
    
    @Override
    protected void onDestroy() {
    	refresher.stop();
    	super.onDestroy();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-negative result means ViewUtil handled the result; otherwise a return from the
		// management page (request 10) reloads the list.
		int ret = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if( ret >= 0 ) return;
		
		if(requestCode == 10){
			loadMapList();
		}
		 
		

	}
    
	@Override
    public void onBackPressed() 
	{
    	goBack();	
    }
    
	@Override
	public void onClick(View view) {
		if( view == leftButton){
			goBack();
		}
		else if( view == rightButton){
			ViewUtil.openMainMap(this, null);
		}
	}
	
	public void goBack()
	{
		ViewUtil.finishPage(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> list, View view, int iItem, long id) {
		
		if(list!=listView) return;
        
		ListItem item = items.get(iItem);
        if(item == null) return;

        int type = item.type;
        StringRes.markClick(type);
		
		if(type == 10){
			CusMapMgrActivity.startCusMapMgr( CusMapSelActivity.this, 10 );
		}
		else if(type == 11){
            Bundle bundle = new Bundle();
            bundle.putLong("lVaue_data1", item.dataValue);
            bundle.putInt("iVaue_data1", item.mapId);
            bundle.putString("strTitle", item.title);
            ViewUtil.startActivityForResult(this, CusMapSelChildActivity.class, 11, bundle);
		}
		else if(type == 12){	

			if(dbEngineType != JNIODef.DB_ENGINE_TYPE_SQLITE())
				return;
			
			// The callback is invoked at once, so selection happens synchronously within the
			// click.
			VoidCallback cb = () -> selectMap( item );
			cb.call();
			
		}
	}
	
	private void selectMap(ListItem item){//选择地图
		
		// Stores the picked id as the current map before opening the main map screen.
		AppContext.MapSettings.setCurrentMapId(item.mapId);
		
		ViewUtil.openMainMap(CusMapSelActivity.this, null);
	}
	
	void applyLabels()
	{
		ViewUtil.setText( titleView, StringRes.translate("\u81ea\u5b9a\u4e49\u5730\u56fe") );
		ViewUtil.setText( rightButton, StringRes.translate("\u5173\u95ed") );
	}

}
