/*
 * Lists the built-in map overlay configurations read from JNIOMapSrv and lets the user open one
 * for editing. loadLayers rebuilds items from native state and refreshes the IconListAdapter that
 * onCreate attaches. A row tap or row action sends that row's VcSysmapLayerCfg to
 * SysmapLayerSetActivity under request code 1002 and key osCfgData. The edited config returned in
 * onActivityResult is written back to JNIOMapSrv, the map is refreshed, and the list is rebuilt
 * from native state again.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SysmapLayerMgrActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener, OnItemActionListener
{
	TitleBar titleBar;
    ListView  listView;
    
    /**
     * Backing list shared with the adapter; loadLayers clears and refills it in place, so the
     * adapter keeps the same list object and only needs notifyDataSetChanged.
     */
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    IconListAdapter adapter = null;
    
    /**
     * Does the same launch as onItemClick: a row whose data is not a VcSysmapLayerCfg is ignored,
     * otherwise the config goes to the editor with request code 1002, which onActivityResult
     * matches.
     */
    @Override
	public void onItemAction(ArrayAdapter<?> adpter,int position,View view, ListItem item,Object object ) {
		VcSysmapLayerCfg data = CppDef.GetValueFromObject(item.data,VcSysmapLayerCfg.class);
		if( null == data ){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("osCfgData", data);
		ViewUtil.startForResult(this, SysmapLayerSetActivity.class,1002, bundle);
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);  	
    	// A non-negative return from ViewUtil.handleActivityResult ends processing here; the
    	// result bundle is read only otherwise.
    	if( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 ){
    		return;
    	}
    	Bundle bundle = ViewUtil.getResultBundle( resultCode, data );
		if( null == bundle ){
			return;
		}
		
    	if( requestCode == 1002 ){
    		// The editor sends the config back under the same osCfgData key that was used to
    		// launch it.
    		VcSysmapLayerCfg cfg = CppDef.GetValueFromObject(bundle.getSerializable("osCfgData"),VcSysmapLayerCfg.class);
    		if( null == cfg ){
    			return;
    		}
			// The fields are pushed to native storage first, so the loadLayers call below re-reads
			// the saved values rather than this local copy.
			JNIOMapSrv.SetSysmapLayerCfg(cfg.iMapType, cfg.iLayerID, cfg.dwClr, cfg.bTxtLayerLast);
			AppContext.MapSettings.refreshMap();
			
			loadLayers();
    	}
    }
    
	@Override
	public void onClick(View v) {
		if( v == titleBar.backButton ){
			finish();
		}else if( v == titleBar.rightButton ){
			ViewUtil.closeActivity( this, null );
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		this.setContentView( R.layout.list_title_bar );
		listView	= (ListView)this.findViewById(R.id.listView_l);
		
		titleBar = new TitleBar( this );
		initTitleBar();
		listView.setOnItemClickListener(this);
		
		titleBar.setClickListener( this, true );
		
		// The adapter must exist before loadLayers runs, because loadLayers calls
		// notifyDataSetChanged on it.
		adapter = new IconListAdapter(this, items,R.drawable.sr_img_detail_disclosure);
	    listView.setAdapter(adapter);
	    
		loadLayers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		if( parent == listView ){
			ListItem item = items.get(position);
			if( item == null )return;
			
            StringRes.trackId(item.id);
            
            VcSysmapLayerCfg data = CppDef.GetValueFromObject(item.data,VcSysmapLayerCfg.class);
    		if( null == data ){
    			return;
    		}
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("osCfgData", data);
    		ViewUtil.startForResult(this, SysmapLayerSetActivity.class,1002, bundle);
            
		}
	}
	
	void initTitleBar(){
		ViewUtil.setText( titleBar.titleText, StringRes.get( "设置内置地图叠加层" ) );
		ViewUtil.setText( titleBar.rightButton, StringRes.get( "关闭" ) );
	}
	
	public void loadLayers()
	{
		items.clear();
		
		// GetnSlc is re-queried on every pass. Entries that are null or that IsSysmapLayerCfgShow
		// rejects are left out, so list positions may not match native indexes; each row keeps its
		// config in item.data instead.
		for( int i = 0; i < JNIOMapSrv.GetnSlc(); i++ )
		{
			VcSysmapLayerCfg cfg = JNIOMapSrv.GetSysmapLayerCfgByIndex(i);
			if( cfg == null )continue;
			if( !JNIOMapSrv.IsSysmapLayerCfgShow(i) )continue;
			
			String mapType = TimeUtil.getMapTypeName(cfg.iMapType);
			String layer = "";
			String color = "";
			String alpha = "";
			
			// Layer, colour and transparency stay empty unless a layer id above 0 is set; 0 is the
			// value of the first, no-layer choice in SysmapLayerSetActivity.
			if( cfg.iLayerID > 0 )
			{
				layer = JNIOCommon.GetSysmapLayerName(cfg.iLayerID);
				if( cfg.iMapType == 6 
					&& cfg.bTxtLayerLast != 0 )
				{
					layer += "↑";
				}
				
				// Colour is shown only when dwClr is neither 0 nor exactly 0x00FFFFFF. For
				// example, dwClr 0x80FF0000 shows colour 0XFF0000 and passes 255 - 0x80 = 127 to
				// VALUE_BYTE_TO_PERCENT; a top byte of 0xFF passes 0.
				if( cfg.dwClr != 0 && cfg.dwClr != 0xFFFFFF )
				{
					color = StringRes.format( "0X%06X", cfg.dwClr & 0xFFFFFF );
					int iAlpha = JNIODef.VALUE_BYTE_TO_PERCENT(255 - ((cfg.dwClr >> 24) & 0xFF), 0);
					alpha = StringRes.format( "%d%%", iAlpha );
					// A 0 percent result is replaced with the opaque label, which matches index 0
					// of the editor's transparency list.
					if( iAlpha == 0 ){
						alpha = StringRes.get( "不透明" );
					}
				}
			}
			
			String info = StringRes.format( "%s: %s\n%s: %s\n%s: %s\n%s: %s",
					  StringRes.get( "名称" ), mapType,
					  StringRes.get( "叠加层" ), layer,
					  StringRes.get( "颜色" ), color,
					  StringRes.get( "透明度" ), alpha );
			// Every row uses id 12, and that id is what onItemClick passes to StringRes.trackId.
			ListItem item = new ListItem(info, 12);
			item.actionListener = this;
			item.data = cfg;
			items.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}
}
