/*
 * Lists the titles of SubclassingParcelable entries passed in the "spa" extra and opens the class
 * of a tapped entry as an activity. onCreate reads the extras, sets up the title bar and adapter,
 * then refreshList builds one ListItem per parcelable. An entry gets type 1, or -1 when its title
 * is null, and only type 1 entries react to taps. The right button closes with a null result, and
 * the left one just finishes.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SubclassingActivity extends BaseActivity2 implements OnItemClickListener, OnClickListener
{
    TextView titleView;
    Button leftButton;
    Button rightButton;
    ListView listView;
    
    /**
     * Backs the adapter and is kept in the same order and length as parcelables, so a list
     * position is also a parcelable index.
     */
    ArrayList<ListItem> optionList = new ArrayList<>();
    FileListAdapter listAdapter = null;
     String title = "";
     ArrayList<SubclassingParcelable> parcelables = null;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);

    }
    
    @Override
    public void onClick(View v)
    {
        if( v == leftButton )
        {
            finish();
        }
        else if( v == rightButton )
        {
            ViewUtil.closeWithResult(this, null);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        
        Bundle bd = getIntent().getExtras();
        if( bd != null ) 
        {
        	// getString returns null when the key is absent, which keeps the placeholder from
        	// setupTitleBar. With no extras at all, title stays "" and the title text is cleared.
        	title  = bd.getString("strTitle");
        	parcelables = bd.getParcelableArrayList("spa");
        }
        
        setContentView(R.layout.list_title_bar);
		titleView = (TextView)findViewById(R.id.textView_tTitle);
		leftButton = (Button)findViewById(R.id.btn_titleLeft);
		rightButton = (Button)findViewById(R.id.btn_titleRight);        
        listView = (ListView)findViewById(R.id.listView_l);
        
        setupTitleBar();
        ViewUtil.setVisibility(rightButton, View.VISIBLE);
        
		if( title != null) ViewUtil.setText(titleView,title);
        
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        
        listAdapter = new FileListAdapter(this, optionList);
        listAdapter.showCheck = true;
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        
      	refreshList(); 
  	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View childView, int index, long arg3)
	{
		if( adapterView != listView ) return;
		ListItem it = optionList.get(index);
		// Entries built from a null title have type -1 and ignore taps.
		if( it == null
			|| it.type != 1 )
		{
			return;
		}
		
		// The index is valid because refreshList adds exactly one item per parcelable, in order.
		SubclassingParcelable sp = parcelables.get(index);
		if( sp == null ) return;
		
		// An entry without a class does nothing; otherwise the activity is launched with no
		// extras.
		if( sp.cls != null )
        {
    		ViewUtil.launchActivity(this, sp.cls, null);
        }
	}

	void setupTitleBar()
	{
		// Placeholder text, replaced in onCreate whenever title is not null.
		ViewUtil.setText(titleView,"spa");
		ViewUtil.setText(rightButton,StringRes.localize("关闭"));
	}
	
	public void refreshList()
	{
		// Rebuilds the list from scratch, then notifies the adapter.
		optionList.clear();
		
		if(parcelables != null)
		{
			for( SubclassingParcelable sp : parcelables )
			{
				String strTitle = "";
				int nType =1;
				if( sp.strTitle != null) strTitle = sp.strTitle;
				else{
					nType = -1;
				}			
				ListItem it = new  ListItem(strTitle,nType);
				optionList.add(it);
			}
		}

		listAdapter.notifyDataSetChanged();
	}
}
