/*
 * Lists sign types read through JNIOMapLib, grouped under their description text, and lets the
 * user pick one. onCreate reads the route type, looks up the views, then calls loadSignItems,
 * which fills both items and icons. The adapter is built only after that, because it is handed the
 * icons array and would get null before the load. A tap on a group row opens or closes it, and a
 * tap on a leaf row either returns its index or just closes the screen, depending on the route
 * type.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangText;

import java.util.ArrayList;
import java.util.Arrays;

public class MarkSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	TextView titleView;
	ListView listView;
	Button backButton;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ImageTextCheckAdapter adapter = null;
	Bitmap icons[] = null; 
	int routeType = 0;
	
	// 加载分类信息
	private void loadSignItems()
	{
		icons = new Bitmap[3];
		icons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expander_minimized);
		icons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expander_maximized);
		icons[2] = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark);
		
		// vTp receives a count per category from GetSignTypeNumInfo, but the outer loop below
		// reads only category 0.
		int i, j, vTp[] = new int[6];
		if(JNIOMapLib.GetSignTypeNumInfo(vTp))
		{
			i = 0;
			byte[] bufNearName = new byte[512];
			byte[] bufDesc = new byte[1024];
			int[] vLv = new int[2];
			String strDesc;
			
			// The j < 1 bound stops the walk after category 0, so every leaf made here gets
			// checkState 1.
			for ( j = 0; j < vTp.length && j < 1; j++ ) 
			{
				for ( i = 0; i < vTp[j]; i++ ) 
				{
					// The buffers are reused for every item, so they are cleared before each call
					// rather than keeping the previous item's bytes.
					Arrays.fill(bufNearName, (byte) 0);
					Arrays.fill(bufDesc, (byte) 0);
					Arrays.fill(vLv, 0);
					if(JNIOMapLib.GetSignTypeItemInfo(j,i,bufNearName,bufDesc,vLv))
					{
						String strNearName = ByteUtil.bytesToStr( bufNearName );
						strDesc = ByteUtil.bytesToStr( bufDesc );
						
						// An item whose level equals JNIODef.MaxLevel() gets the localized hide
						// label appended, for example "Name (hide text)".
						if( vLv[0] == JNIODef.MaxLevel() &&
							strNearName != null )
						{
							strNearName += LangText.format(" (%s)", LangText.get("UTF8_HIDE"));
						}
						
						ListItem li = new ListItem(strNearName);
						li.imageType = 1;
						// A nonzero checkState marks a leaf row, while addOrFindItem and
						// onItemClick treat 0 as a group row.
						li.checkState = j+1;
						li.itemIndex = i;
						
						// Items with no description go straight to the top level, and the rest are
						// placed under a group titled with the description.
						if(strDesc == null || strDesc.length() == 0)
						{
							items.add(li);
						}
						else
						{
							ListItem lp = new ListItem(strDesc);
							lp = addOrFindItem(lp);
							lp.addChild(li);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Scans items for a group row, that is one with checkState 0, whose title matches and returns
	 * it, else appends li and returns li. Leaf rows with the same title never match because their
	 * checkState is nonzero.
	 */
	public ListItem addOrFindItem(ListItem li)
	{
		for(int i = 0; i < items.size(); i++)
		{
			ListItem liP = items.get(i);
			if(liP.title.equals(li.title) && liP.checkState == 0)
				return liP;
		}
		items.add(li);
		return li;
	}

	void setTexts()
	{
		ViewUtil.setText(titleView, LangText.get("UTF8_SELECT_MARK_POSITION") ); 
		ViewUtil.setText(backButton, LangText.get("UTF8_BACK"));
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton)
		{
			this.finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_select);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			routeType = extras.getInt("nRouteType");
		}
		titleView = (TextView)findViewById(R.id.textView_title);
		listView = (ListView)findViewById(R.id.listView_mark);
		backButton = (Button)findViewById(R.id.btn_back);
		
		setTexts();
		backButton.setOnClickListener(this);
		loadSignItems();
		
		adapter = new ImageTextCheckAdapter(this, R.layout.item_img_text_check, items, icons );
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == listView)
		{
			// position is used directly as an index into items, so the adapter must show items in
			// the same order.
			ListItem li = items.get(position);
			int nTp = li.checkState, nIdx = li.itemIndex;
			if(nTp == 0)
			{
				// group row: expand or collapse
				ListItem.changeState(items, position, 3);
				adapter.notifyDataSetChanged();
			}
			else
			{
				// With route type 0 the leaf's itemIndex goes back as "index"; any other route
				// type closes the screen without a result.
				if(routeType == 0)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("index", nIdx);
					ViewUtil.finishWithResult(this, bundle);
				}
				else
				{
					this.finish();
				}
			}
		}
	}
}
