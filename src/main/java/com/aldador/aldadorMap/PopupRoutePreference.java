/*
 * Shows a popup list of fixed strings and toasts whichever entry is tapped. Only the four-argument
 * constructor finds listView_preference in the given content view, fills it from getListData and
 * registers the popup as its click listener. The other two constructors leave context, the list
 * view and listData null. show then places the popup at the centre of the anchor's window.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PopupRoutePreference extends PopupWindow implements OnItemClickListener{
	
	Context context = null;
	
    ListView listView_preference = null;
    ArrayAdapter<String> listAdapter  = null;
    
    LayoutInflater mInflater;
    View mRootView;
    
    public PopupRoutePreference(Context context, AttributeSet attrs) {
    	super(context,attrs);
    	
    }
    
	public PopupRoutePreference(Context context)
	{
		super(context);
	}
	
	public PopupRoutePreference(View contentView, int width,int height, boolean focusable) 
	{
		super(contentView,width,height,focusable);
        context=contentView.getContext();

        listView_preference=(ListView)contentView.findViewById(R.id.listView_preference);
        // listData must be set before the adapter is built, because onItemClick reads positions
        // from this same list.
        listData=getListData();
        listAdapter=new ArrayAdapter<String>( contentView.getContext(),android.R.layout.simple_expandable_list_item_1,listData);
        listView_preference.setAdapter(listAdapter);
        listView_preference.setOnItemClickListener(this);
	}
	List<String> listData;
	
	
	private List<String> getListData()
	{
	    List<String> data= new ArrayList<String>();
	    String[] strTmp={"123","456"};
		// Null entries are skipped, so the list holds the remaining strings in array order, here
		// two items.
		for(int i=0;i<strTmp.length;i++)
		{
			if(strTmp[i]==null)
				continue;
			data.add(strTmp[i]);
		}
	    return data;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == listView_preference)
		{
			// The position indexes listData directly because the adapter shows that list
			// unchanged.
			String strQuery = listData.get(position);
			MyStaMem.showMyToast(strQuery, context);
		}
	}
	
    public void show(View anchor)
    {
    	this.setBackgroundDrawable(new BitmapDrawable());
    	this.setOutsideTouchable(false);
        this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        update();
    }
}
