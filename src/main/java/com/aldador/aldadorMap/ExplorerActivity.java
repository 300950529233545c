/*
 * Shows a fixed menu of explorer actions and handles each tap: toggling the public map info layer,
 * opening one of three ranking lists, or opening object search when AppConfig.showSearchObj is
 * set. Every tap first needs MapStateUtil.checkMap to pass and reads the current level from
 * MapStateUtil.mapActivity. The menu is built once in onCreate, after the adapter exists.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

public class ExplorerActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	ListView	listView;
	TitleBar	titleBar;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ExplorerAdapter adapter =null;
	
	@Override
	public void onClick(View v) {
		if( v	== titleBar.leftButton )
		{
			finish();
		}else if( v	==	titleBar.rightButton  ){
			ActivityUtil.close(this, null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The row id picks the action: 21 toggles the layer, 22 to 24 open rankings, and 25 opens
		// search.
		if( l != listView )return;
		
		ListItem item = items.get(position);
		if( null	==	item	)return;
		int type = item.id;
		LangStrings.note(type);
		
		if( false	==	MapStateUtil.checkMap(this) )return;
		
		aldadorMapActivity m = MapStateUtil.mapActivity;
		if( type == 21){
			int level = m.getMapLevel();
			// Turning the layer on is refused above level 16, while turning it off is always
			// allowed; the screen closes after the toggle, so the checked row is not rebuilt here.
			if( false == JNIOMapSrv.IsMapPubInfoShow()	&&	level >16){
				AppDialogs.showMessage(this,  LangStrings.formatKey("UTF8_FMT_D_LEVEL_NO_EXPORE_MAP",16));
				return;
			}
			JNIOMapSrv.ChangeMapPubInfoShow(false == JNIOMapSrv.IsMapPubInfoShow());
			ActivityUtil.close(this, null);
		}else if( type ==22 || type == 23 || type ==24 ){
			
			// Rows 22, 23 and 24 map to reply ids 234, 232 and 230, which RankingListActivity
			// receives as iCmdReply.
			int iCmdReply;
			if( type == 22 )
			{
				iCmdReply = 234;
			}else if( type	==	23	){
				iCmdReply = 232;
			}else{
				iCmdReply = 230;
			}
			
			int level = m.getMapLevel();
			// the area ranking needs the public map info layer to be shown
			if( iCmdReply == 230
					&& false == JNIOMapSrv.IsMapPubInfoShow() )
			{
				if( level >16 )
				{
					AppDialogs.showMessage(this,  LangStrings.formatKey("UTF8_FMT_D_LEVEL_NO_EXPORE_MAP",16));
					return;
				}
				JNIOMapSrv.ChangeMapPubInfoShow(true);
			}
			
			Bundle bd;
			bd = new Bundle();
			bd.putInt("iCmdReply", iCmdReply );
			// The level is capped, so a map at level 18 opens the ranking for level 16.
			bd.putInt("iLevel", level <=16 ? level : 16 );
			ActivityUtil.launch(this, RankingListActivity.class, bd );
		}else if( type == 25	){
			ActivityUtil.launch(this, SrhOvobjActivity.class, null );
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		
		listView = (ListView)findViewById(R.id.listView_l);
		
		titleBar = new TitleBar(this);
		
		initTitleBar();
		
		listView.setOnItemClickListener( this);
		titleBar.setClickListener(this, true);
		
		adapter = new ExplorerAdapter(this, items);
		listView.setAdapter(adapter);

		buildItems();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void initTitleBar()
	{
		ActivityUtil.setText( titleBar.titleText,  LangStrings.get("UTF8_EXPLORER"));
		ActivityUtil.setText( titleBar.rightButton,  LangStrings.get("UTF8_CLOSE"));
	}
	public void buildItems(){
		
		items.clear();
		ListItem item = null;
		
		item = new ListItem(LangStrings.get("UTF8_DISCOVER_MAP"),21);
		item.style = 1;
		// The checked state mirrors the layer as it is when the list is built.
		item.checked = JNIOMapSrv.IsMapPubInfoShow();
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_USR_RANK_LIST"),22);
		item.style = 2;
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_SIGNA_CONTRIBUTE_RANK_LIST"),23);
		item.style = 2;
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_AREA_CONTRIBUTE_RANK_LIST"),24);
		item.style = 2;
		items.add(item);
		
		// The search row exists only when AppConfig.showSearchObj is set, so the list has four or
		// five rows.
		if( AppConfig.showSearchObj ){
			item = new ListItem(
					LangStrings.format("%s%s", 
							LangStrings.get("UTF8_SEARCH"),
							LangStrings.getTail("UTF8_OVI_OBJ")
							),
							25);
			item.style = 2;
			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}
}
