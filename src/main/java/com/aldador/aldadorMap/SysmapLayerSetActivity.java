/*
 * Edits one VcSysmapLayerCfg received in the launching intent under osCfgData, and returns it
 * under the same key when the title bar's right button is pressed. onCreate loads the config,
 * substitutes 0xFFFFFFFF for a zero colour, and calls loadOptions to build three editable rows
 * plus a hint row. The layer and transparency rows open SingleCheckActivity, and their choices
 * come back through onActivityResult; the colour row opens a colour dialog whose pick arrives in
 * onColorPicked. Layer and colour edits go into layerCfg at once, while transparency is held in
 * alphaPercent and merged into the colour's top byte only on confirm.
 */
package com.aldador.aldadorMap;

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

public class SysmapLayerSetActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener, OnItemActionListener,SlipButton.OnSlipChangeListener
{
	TitleBar titleBar;
    ListView  listView;
    
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    ListItemAdapter adapter = null;
	
    /**
     * Working copy that is edited in place and sent back whole; loadConfig sets it before any view
     * is built.
     */
    VcSysmapLayerCfg layerCfg;
	/**
	 * Transparency percent, equal to the selected index of the 100-entry transparency list, where
	 * index 0 is opaque.
	 */
	int alphaPercent;
    
    /**
     * Called from the colour dialog callback with the row id. It replaces the whole dwClr, alpha
     * byte included, but onClick later overwrites that byte from alphaPercent.
     */
    private void onColorPicked(int id, Object obj)
    {
    	ListItem item = ListItem.findById(items, id);
    	if( item == null )return;
    	
    	layerCfg.dwClr = (Integer)obj;
    	item.rightValue = CppDef.GetColorDisplay(layerCfg.dwClr,true);
    	adapter.notifyDataSetChanged();
    }
    
    void initTitleBar(){
		ViewUtil.setText( titleBar.titleText, StringRes.get( "叠加层设置" ) );
		ViewUtil.setText( titleBar.rightButton, StringRes.get( "确定" ) );
	}
    
    public void loadOptions()
    {
    	items.clear();
    	
    	// Only layers whose coordinate type matches that of the map type, via GetMapCoordType, are
    	// offered; the choice list starts with value 0 for no layer.
    	String mapType = TimeUtil.getMapTypeName(layerCfg.iMapType);
    	int nType = JNIOMapSrvFunc.GetMapCoordType(layerCfg.iMapType);
    	ChoiceList choiceList = new ChoiceList();
    	choiceList.add(StringRes.get( "无" ), 0);
    	VcCustomMap[] cmapList = JNIOMapSrv.GetCustomMapCfgList(-1,false);
    	// A null custom map list is treated as empty, so the loop below simply adds nothing.
    	if( cmapList == null ) cmapList = new VcCustomMap[0];
    	for( int path : JNIOCommon.GetInnerMapLayerList() )
    	{
    		if( JNIOMapSrvFunc.GetMapCoordType(path) != nType )continue;
    		String name = JNIOCommon.GetInnerMapLayerName(path);
    		choiceList.add(name,path);
    	}
    	for( VcCustomMap map : cmapList )
    	{
    		if( map.iCoordType != nType )continue;
    		// Custom maps are labelled id[name] and carry idMap as the choice value, so iLayerID
    		// may hold either an inner layer path or a custom map id.
    		choiceList.add(StringRes.format( "%d[%s]",
    				map.idMap, CppDef.GetDisplayString( map.strName ) ),map.idMap );
    	}
    	
		ListItem item = new ListItem( StringRes.get("叠加层"), 12 );
		item.mode = 32768;
		item.setChoiceList(choiceList);
		// Preselects the choice whose value matches the current layer id.
		item.selectByValue(layerCfg.iLayerID,0);
		item.updateSelection();
		items.add(item);
		
		item = new ListItem( StringRes.get("颜色"), 13 );
		item.mode = 32784;
		item.rightValue = CppDef.GetColorDisplay(layerCfg.dwClr,true);
		item.actionListener = this;
		items.add(item);
		
		// This is the same conversion the manager list uses. A top byte of 0xFF, as onCreate sets
		// for a zero colour, passes 0, and a top byte of 0x80 passes 127 to VALUE_BYTE_TO_PERCENT.
		alphaPercent = JNIODef.VALUE_BYTE_TO_PERCENT(255 - ((layerCfg.dwClr >> 24) & 0xFF), 0);
		ArrayList<String> list = new ArrayList<String>();
		list.add( StringRes.get( "不透明" ) );
		// Entries for 1 to 99 percent follow the opaque label, so list index i means i percent.
		for( int i = 1; i < 100; i++ ){
			list.add( StringRes.format( "%d%%", i ) );
		}
		item = new ListItem( StringRes.get("透明度"), 14 );
		item.mode = 32768;
		item.options = list;
		item.selectedIndex = alphaPercent;
		item.updateSelection();
		items.add(item);
		
		String info = StringRes.get( "提示：叠加层需要在自定义地图中添加，只有与[%1]相同投影类型的自定义地图才会显示在列表框中" );
		info = StringRes.formatIndexed( info, mapType );
		// Id -1 keeps this hint row from matching any id that onItemClick handles.
		item = new ListItem( info, -1 );
		items.add(item);
		
		adapter.notifyDataSetChanged();
    }
    
    void showColorPicker(int itemId)
    {
    	final int iType = itemId;
   		final SysmapLayerSetActivity act = this;
    	
    	// Only the colour row, id 13, opens the dialog; any other id does nothing. The row id is
    	// captured so the callback can find the row to update.
    	if( itemId == 13 ){
   			oFun.showColorDialog( this, layerCfg.dwClr, obj -> act.onColorPicked(iType, obj) );
   		}
    }
    
    @Override
	public void onItemAction(ArrayAdapter<?> adpter,int position,View view, ListItem item,Object object ) {
		showColorPicker(item.id);
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);  	
    	if( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 ){
    		return;
    	}
    	Bundle bundle = ViewUtil.getResultBundle( resultCode, data );
		if( null == bundle ){
			return;
		}
		
    	// The request codes checked here equal the ids of the layer and transparency rows that
    	// onItemClick hands to SingleCheckActivity. iData is used as an index into items, so it
    	// must be a valid position, since ArrayList.get throws rather than returning null.
    	if( requestCode == 12
    		|| requestCode == 14
    		)
    	{
    		int select = bundle.getInt("nSelect");
    		int iData = bundle.getInt("iData");
    		ListItem item = items.get(iData);
    		
    		if(item == null) return;
    		
    		item.selectedIndex = select;
    		item.updateSelection(); 
    		// For the layer row, the stored choice value, not the index, becomes iLayerID; for
    		// transparency the index itself is the percent.
    		if( requestCode == 12 ){
    			layerCfg.iLayerID = item.getSelectedValue();
    		}else {
        		alphaPercent = select;
    		}
    		adapter.notifyDataSetChanged();
    	}
    }
    
	@Override
	public void onClick(View v) {
		if( v == titleBar.backButton ){
			finish();
		}else if( v == titleBar.rightButton ){
			// Confirm merges in the transparency. For example, alphaPercent 30 is converted by
			// VALUE_PERCENT_TO_BYTE, subtracted from 255 and shifted into bits 24 to 31, while the
			// low 24 colour bits of dwClr are kept.
			int iValue = alphaPercent;
  			int value = 255 - JNIODef.VALUE_PERCENT_TO_BYTE(iValue, 0);
  			layerCfg.dwClr = (layerCfg.dwClr&0xffffff) | value<<24; 
  			Bundle bundle = new Bundle();
  			bundle.putSerializable("osCfgData", layerCfg);
  			ViewUtil.finishWithResult( this, bundle );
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
	
		// Without a config in the intent there is nothing to edit, so the activity closes before
		// any layout is set.
		if( !loadConfig() ){
			finish();
			return;
		}
		
		this.setContentView( R.layout.list_title_bar );
		listView	= (ListView)this.findViewById(R.id.listView_l);
		
		titleBar = new TitleBar( this );
		initTitleBar();
		listView.setOnItemClickListener(this);
				
		titleBar.setClickListener( this, true );
		
		// The adapter is created before loadOptions, which notifies it.
		adapter = new ListItemAdapter(this, items);
	    listView.setAdapter(adapter);
	    
	    // A zero colour becomes 0xFFFFFFFF, whose top byte is 0xFF, so loadOptions computes 255 -
	    // 255 = 0 before converting it to a percent.
	    if( layerCfg.dwClr == 0 )layerCfg.dwClr = 0xFFFFFFFF;
	    
	    this.loadOptions();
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
			
			// checkbox rows toggle their slip button
			if( item.mode == 2 ){
				item.slipListener.onSlipChange(item.slipView, !item.checked);
			}
			
			int itemId = item.id;
            StringRes.trackId(itemId); 
            
            // Ids 12 and 14 go to SingleCheckActivity along with the row position; id 13 opens the
            // colour dialog.
            if( itemId == 12 || itemId == 14 ){
            	SingleCheckActivity.startFromItem(this, position, item);
            }else if( itemId == 13 ){
            	showColorPicker(itemId);
            }
		}
	}
	
	@Override
	public void onSlipChange(View view,boolean bCheck){
		ListItem item = ListItem.fromView(view);
		if( item == null )return;
		int itemId = item.id;
        StringRes.trackId(itemId); 
        if( itemId == 15 ){
        	item.checked = bCheck;
        	layerCfg.bTxtLayerLast = bCheck ? 1 : 0;
        	adapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * Logs and returns false when the extras are missing or osCfgData does not yield a
	 * VcSysmapLayerCfg.
	 */
	boolean loadConfig() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.logError(this, "InitBundleData bundle == null");
			return false;
		}
		layerCfg = CppDef.GetValueFromObject(bundle.getSerializable("osCfgData"), VcSysmapLayerCfg.class);
		if (null == layerCfg) {
			LogUtil.logError(this, "InitBundleData data = null");
			return false;
		}
		return true;
	}
}
