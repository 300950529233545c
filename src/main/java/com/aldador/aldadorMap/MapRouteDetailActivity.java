/*
 * Shows the route directions of one map object as an expandable list and can send the same
 * directions as an SMS draft. The object id comes from the idObj extra. addDirections and
 * buildDirectionsText both walk the route's three levels (title, steps, sub-steps) through native
 * calls: one builds ListItem nodes and the other builds tab-indented text. Each object lookup
 * passes true and is paired with UnLockObj(true) on every exit after a non-null result.
 * reloadItems rebuilds the item tree and refreshes ExpandableItemAdapter, and a click toggles a
 * node.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapRouteDetailActivity extends BaseActivity2 
		implements AdapterView.OnItemClickListener , View.OnClickListener {

	ListView listView = null;
	
	int objId;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ExpandableItemAdapter adapter = null;
	
	TextView titleView;
	Button rightButton;
	Button leftButton;
	
	Bitmap expanderIcons[];

	public MapRouteDetailActivity() {
		super();
		objId = 0;
		expanderIcons = null;
	}
	
	void setTitles()
	{
		ViewUtil.setText(titleView, StringRes.translate("路线详情"));
		ViewUtil.setText(rightButton, StringRes.translate("发送"));
	}
	
	/**
	 * Returns empty text when the object is missing, has no buffer or is not type 11. Otherwise it
	 * returns the title line, each step on a new line after one tab, and each sub-step after two
	 * tabs.
	 */
	public String buildDirectionsText(int obj) {
		String text = "";
		StringBuilder sb = new StringBuilder();
		
		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(obj, true);
		if (objItem == null) {
			return text;
		}
		// 11: route object type
		if (objItem.lpObjBuf == 0 || objItem.iType != 11) {
			JNIOMapSrv.UnLockObj(true);
			return text;
		}
		
		// piStepNum is an out parameter reused at each level: after the title call it holds the
		// step count, and after each step call it holds that step's sub-step count.
		int[] piStepNum = {0};
		byte[] title = JNIOMapLib.GetMapDirectionsTitle(objItem.lpObjBuf, piStepNum);
		if( title != null && piStepNum[0] >= 0 ) {
			final int iMapStepNum = piStepNum[0];

			sb.append(StringUtil.bytesToString(title));

			for (int i = 0; i < iMapStepNum; i++) {
				byte[] bufTitle2 = JNIOMapLib.GetMapDirectionsTitleS(objItem.lpObjBuf, i, piStepNum);
				// An empty step ends the whole walk, while an empty sub-step is only skipped.
				if( bufTitle2 == null || bufTitle2.length == 0 )
					break;
				final int nTitle3 = piStepNum[0];
				
				sb.append("\n\t");
				sb.append(StringUtil.bytesToString(bufTitle2));
				
				for (int j = 0; j < nTitle3; j++) {
					byte[] bufTitle3 = JNIOMapLib.GetMapDirectionsTitleSS(objItem.lpObjBuf, i, j, piStepNum);
					
					if (bufTitle3 == null || bufTitle3.length == 0)
						continue;
					sb.append("\n\t\t");
					sb.append(StringUtil.bytesToString(bufTitle3));
				}
			}
		}
		
		JNIOMapSrv.UnLockObj(true);
		
		text = sb.toString();
		return text;
	}
	
	public void refresh() {
		reloadItems();
	}
	
	/**
	 * Same walk as buildDirectionsText, but the title becomes a top-level entry in items, the
	 * steps become its children and the sub-steps become their children.
	 */
	public void addDirections(int objId, boolean divideLine) {

		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(objId, true);		
		if (objItem == null) {
			return;
		}
		
		// 11: route object type
		if (objItem.lpObjBuf == 0 || objItem.iType != 11) {
			JNIOMapSrv.UnLockObj(true);
			return;
		}

		int[] piStepNum = {0};
		byte[] title_a = JNIOMapLib.GetMapDirectionsTitle(objItem.lpObjBuf, piStepNum);
		if( title_a != null && piStepNum[0] >= 0 ) {
			final int iMapStepNum = piStepNum[0];

			String aTitle = StringUtil.bytesToString(title_a);
			ListItem tItem = new ListItem(aTitle);
			items.add(tItem);
			
			for (int i = 0; i < iMapStepNum; i++) {
				byte[] title_s = JNIOMapLib.GetMapDirectionsTitleS(objItem.lpObjBuf, i, piStepNum);
				if( title_s == null || title_s.length == 0 )
					break;
				final int iMapStepNum2 = piStepNum[0];
				
				String sTitle = StringUtil.bytesToString(title_s);
				ListItem sItem = new ListItem(sTitle);
				tItem.addChild(sItem);
				
				for (int j = 0; j < iMapStepNum2; j++) {
					byte[] title_ss = JNIOMapLib.GetMapDirectionsTitleSS(objItem.lpObjBuf, i, j, piStepNum);
					
					if( title_ss == null || title_ss.length == 0 )
						continue;
					String ssTitle = StringUtil.bytesToString(title_ss);
					sItem.addChild(new ListItem(ssTitle));
				}
			}
		}
		JNIOMapSrv.UnLockObj(true);
	}

	@Override
	public void onClick(View v) {
		// The text goes into an SMS compose screen with no recipient; if starting it throws, for
		// example when no app handles it, a toast is shown instead.
		if (v == rightButton) {
			try {
				String text = buildDirectionsText(objId);
				Uri uri = Uri.parse("smsto:");   
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);   
				it.putExtra("sms_body", text);   
				startActivity(it);			
			} catch(Exception e) {
				oFun.showToast(this, StringRes.translate("当前设备不支持发送短信"));
			}

		} else if (v == leftButton) {
			finish();
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without a valid idObj the activity closes before any layout is set.
		if( !loadArgs() ) {
			finish();
			return;
		}
		
		setContentView(R.layout.list_title_bar_div);
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		rightButton = (Button)findViewById(R.id.btn_titleRight);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		listView = (ListView)findViewById(R.id.listView_l);
		
		setTitles();
		
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		// Index 0 is the collapsed icon and 1 the expanded one, both handed to the adapter.
		expanderIcons = new Bitmap[2];
		expanderIcons[0] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.ic_expander_minimized);
		expanderIcons[1] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.ic_expander_maximized);

		adapter = new ExpandableItemAdapter(this, items, expanderIcons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// refresh runs after the adapter is attached because reloadItems notifies it.
		refresh();


	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the node at the clicked position, then redraws the list.
		ListItem.toggle(items, position, 3);
		adapter.notifyDataSetChanged();
	}
	
	public void reloadItems()
	{
		// items is cleared first so that a reload does not append to the old tree.
		items.clear();
		addDirections(objId, false);
		ListItem.refreshTree(items);
		adapter.notifyDataSetChanged();
	}
	
	boolean loadArgs() {
		Bundle bundle = getIntent().getExtras();
		if(bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}

		// A missing key yields 0 and is rejected like an explicit 0.
		objId = bundle.getInt("idObj");
		if(objId == 0) {
			LogUtil.error(this, "InitBundleData idObj == 0");
			return false;
		}
		
		return true;
	}

}
