/*
 * Shows a screen that lists two VIP purchase options and sends a tap to the matching purchase
 * flow. onCreate builds the title bar and binds a GuideAdapter to the shared items list, then
 * calls loadItems to fill it. onItemClick reads the tapped item's type code, reports it as an
 * event, and either opens the in-app purchase screen or a web link.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LibUtil;

import java.util.ArrayList;

public class BuyVipGuideActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    TitleBar titleBar;
	ListView listView;
	
	GuideAdapter adapter;
	/**
	 * The adapter holds this same list object, and loadItems edits it in place; assigning a new
	 * list here would leave the adapter showing the old one.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	adapter = null;
    	
    	setContentView(R.layout.list_title_bar);
    	listView = (ListView) findViewById(R.id.listView_l);

    	titleBar = new TitleBar(this);
    	setupTitleBar();
    	
    	listView.setOnItemClickListener(this);

    	titleBar.setClickListener(this, true);
    	
		adapter = new GuideAdapter(this, items);
		adapter.showImages = true;
		listView.setAdapter( adapter );
		
		// This must come after the adapter is created, because loadItems calls
		// notifyDataSetChanged on it.
		loadItems(); // load items
    }

	protected void onDestroy() {
	    super.onDestroy();
	}
	
	public void onClick(View v) {
        if (v == titleBar.backButton) 
        {
            finish();
        }
        else if (v == titleBar.closeButton) {
        	ActivityHelper.closeActivity(this, null);
        }
	}

	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		if( a != listView ) return;
		// position indexes items directly, since the adapter is backed by this same list.
		ListItem item = items.get( position );
		if( item == null ) return;
		int type = item.type;
		
		// The event is reported for every tap, including type codes that fall through to default.
		LibUtil.reportEvent(type);
		switch (type) {
		case 21: // 应用内购买
			// If canBuy returns false, the purchase screen is not opened.
			if( false == PurchaseHelper.canBuy(this, null, null) ) break;
			Bundle bl = new Bundle();
			bl.putInt("iBuyType", 1);
			ActivityHelper.startActivity(this,AppBuyActivity.class, bl);
			break;
		case 31: // 网页购买
			PurchaseHelper.openUrl(this, JNIOCommon.GetUrlCustomLink(JNIODef.URL_CUSTOM_LINK_ALILAY_UPGRADE));
			break;
		default:
			break;
		}
	}

    void setupTitleBar()
    {
    	ActivityHelper.setText( titleBar.titleText,LibUtil.translate("购买VIP"));
    	ActivityHelper.setText( titleBar.closeButton, LibUtil.translate("关闭") );
    }	
	
	public void loadItems() {
		// Clearing first keeps repeated calls from adding the two entries again.
		items.clear();
		ListItem item;
		
        item = new ListItem(LibUtil.translate("应用内购买"), 21);
        item.textSize = 16;
        item.imageRes = R.drawable.sr_img_table_detail;
        items.add(item);
        
        item = new ListItem(LibUtil.translate("网页购买"), 31);
        item.textSize = 16;
        item.imageRes = R.drawable.sr_img_table_detail;
        items.add(item);
        adapter.notifyDataSetChanged();
	}

}
