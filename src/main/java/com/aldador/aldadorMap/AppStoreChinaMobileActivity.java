/*
 * Shows a titled list that holds a single "no longer supported" entry in place of in-app purchase
 * options. onCreate checks for extras, binds the title-bar views, attaches the adapter and then
 * fills the list. The adapter must exist before addUnsupportedItem runs, because that method
 * notifies it.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class AppStoreChinaMobileActivity extends BaseActivity2 implements View.OnClickListener
{
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	TextView title;
	Button leftButton, rightButton;
	ListView listView;
	
	void setTitles()
	{       
		ViewUtil.setText(title, StringRes.translate("应用内支付"));//应用内支付
        ViewUtil.setText(rightButton, StringRes.translate("购买"));//购买
	}
	
	/**
	 * On missing extras it finishes the activity itself and returns false, so onCreate only needs
	 * to return.
	 */
	boolean readBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle)
		{
			LogUtil.logError(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Clears the list before adding, so repeated calls leave exactly one entry. Type 65536 is
	 * passed to ListItemAdapter as it stands.
	 */
	public void addUnsupportedItem()
	{
		items.clear();
		
		ListItem item = new ListItem(StringRes.translate("该功能不再支持"), 0);//该功能不再支持
		item.type = 65536; 
		items.add(item);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{     
		super.onActivityResult(requestCode, resultCode, intent);
		// Results the shared handler accepts stop here. Otherwise the returned iData picks the
		// list item, and nothing changes if no item matches.
		if (0 <= ViewUtil.handleActivityResult(this, requestCode, resultCode, intent))
        	return;
    	
    	Bundle bundle = ViewUtil.getResultBundle(resultCode, intent);
		if (null == bundle)
			return;
		int nSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");

		ListItem item = (ListItem) StringUtil.getListItem(items, iData);
		if (null == item)
			return;
		
		StringRes.markUsed(nSelect);

		adapter.notifyDataSetChanged(); 
	}
	
	/**
	 * Only the left title button acts; taps on the right button fall through with no effect.
	 */
	@Override
	public void onClick(View v) 
	{
		if(leftButton == v)
		{
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState); 
        
        if (!readBundleData())
			return; 
        setContentView(R.layout.list_title_bar);

        title = (TextView)findViewById(R.id.textView_tTitle);
        leftButton = (Button)findViewById(R.id.btn_titleLeft);
        rightButton = (Button)findViewById(R.id.btn_titleRight);
	    listView = (ListView)findViewById(R.id.listView_l);
       
	    setTitles();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
	    
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);  

		//更新list
		addUnsupportedItem();
	}

	@Override
	protected void onDestroy() 
	{
        super.onDestroy();
    }	
	
	 @Override
	protected void onResume()
	{
		super.onResume();
	}
}
