/*
 * Shows a checkable list of maps and returns the ids of the checked ones to the caller. onCreate
 * reads the current map id, slot index and edit flag from the intent, keeps only map ids whose
 * name lookup is non-empty, and rebuildItems turns the parallel itemIds/itemNames lists into
 * ListItems with the current map prechecked. In edit mode exactly one map must be checked, and the
 * result also carries back the slot index the screen was opened with.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapListSelActivity extends BaseActivity2 implements View.OnClickListener,ListView.OnItemClickListener {
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;

	int mapType = 0;
	ArrayList<ListItem> items=new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	/**
	 * Parallel to itemNames: index i of both lists describes one map, and rebuildItems relies on
	 * the two having equal length.
	 */
	ArrayList<Integer> itemIds = new ArrayList<Integer>();
	ArrayList<String> itemNames=new ArrayList<String>();
	int mapId =0 ;
	/**
	 * Stays -1 when the intent has no extras; in edit mode it is returned unchanged in the result
	 * bundle.
	 */
	int selectIndex = -1;
	boolean changeMode = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);

		Bundle bundle=getIntent().getExtras();
		if( bundle != null ){
			mapId = bundle.getInt("mapId");
			selectIndex = bundle.getInt("selectIndex");
			changeMode = bundle.getBoolean("bChange");
		}
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		listView = (ListView)findViewById(R.id.listView_l);

		updateTitles();
		ViewUtil.setVisibility(rightButton,View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter=new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		ArrayList<Integer> ids = oFun.getMapIdList();
		for( int i=0; i<ids.size(); i++){
			String sCacheName = TimeUtil.getMapName(ids.get(i));
			// Maps whose name lookup is empty are skipped and never listed.
			if(sCacheName.isEmpty())
				continue;
			itemIds.add(ids.get(i));
			itemNames.add(sCacheName);
		}
		rebuildItems();
	}

	@Override
	public void onClick(View v) {
		if( v == leftButton ){
			finish();
		}else if( v == rightButton ){
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for( ListItem item : items ){
				if( !item.checked )
					continue;
				ids.add(item.id);
			}
			// Edit mode needs exactly one checked map, so both zero and two or more checked items
			// stop here with a message.
			if( changeMode && ids.size()!=1 ){
				oFun.showToast(this, StringRes.get("请选择一个条目"));
				return;
			}
			if( !ids.isEmpty() ){
				int[] pList = StringUtil.toIntArray(ids);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mapList", pList);
				if( changeMode ){
					bundle.putBoolean("bChange", true);
					bundle.putInt("selectIndex", selectIndex);
				}
				ViewUtil.finishWithResult(this, bundle);
			}else{
				oFun.showToast(this, StringRes.get("请至少选择一个条目"));
			}
		}
	}
	
	void updateTitles(){
		String title0 = StringRes.get("地图列表");
		String title1 = StringRes.format("[%s]", StringRes.get(changeMode?"编辑":"添加"));
		String title = title0 + title1;
		ViewUtil.setText(titleView, title);
		
		ViewUtil.setText(rightButton, StringRes.get("确定"));
	}

	public void rebuildItems(){
		items.clear();
		if( itemNames!=null && !itemNames.isEmpty() ){
			for( int i = 0; i < itemNames.size(); i++ ){
				String name = itemNames.get(i);
				ListItem item = new ListItem(name, mapType);	
				item.viewFlags = 4096; 
				item.id = itemIds.get(i);
				// Prechecks the map passed in as mapId; with the default 0 nothing is prechecked
				// unless a listed id is 0.
				item.checked = (mapId==itemIds.get(i));
				items.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		if( parent != listView )
			return;
		ListItem item = items.get(position);
		if( item == null )
			return;
		// Edit mode keeps at most one checked item: every other checked item is cleared before the
		// clicked one is toggled.
		if(changeMode){
			for( ListItem item2 : items ){
				if( item2.checked && item2!=item )
					item2.checked = false;
			}
		}
		int id = item.type;
		StringRes.typeName(id);
		if( id==mapType ){
			item.checked = !item.checked;
			adapter.notifyDataSetChanged();
		}
	}

}
