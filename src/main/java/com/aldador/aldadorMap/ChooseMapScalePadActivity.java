/*
 * Builds a scale and font-size picker whose rows depend on the map engine's mode. In full 3D mode
 * it lists 3D font sizes and a 3D scale picker, in 3D-to-2D mode only a scale picker, and
 * otherwise the 2D scales and a 2D font picker. A big-font toggle row is always added last.
 * Tapping a direct row applies the value through JNIOMapSrv or AppSettings at once and closes with
 * a result. Picker rows (ids 200, 300, 500) open SingleCheckActivity with the row id as request
 * code, and onActivityResult applies the chosen option when it returns.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class ChooseMapScalePadActivity extends BaseMapActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	TextView titleView;
	Button leftButton,rightButton;
	ImageView fullScreenIcon;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();	
	ListItemAdapter adapter = null;
	/**
	 * Row id 100+i stands for scales2d[i], so list order and this array's order must match.
	 */
	double scales2d[] = ActivityUtils.getScaleList(true);
	/**
	 * Index 0 is skipped when building the 3D-to-2D options, because that slot is shown as the
	 * "default" entry with value 0.
	 */
	double scales3dToDefault2d[] = ActivityUtils.getScaleList(false);
	/**
	 * Once the first (default) scale row matches the current scale, later rows with an equal value
	 * are not checked as well.
	 */
	boolean defaultSelected = false;
	OptionList fontScaleOptions = null;  //下拉框选择二三维字体大小选项
    private void refreshFullScreenIcon()
    {
    	ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.scaleFullScreen);
    }	
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
    	// A result that ActivityNav handles itself (return >= 0) is not a picker result.
    	if( ActivityNav.handleResult(this,requestCode,resultCode, intent)>=0 ) return;
        Bundle b = ActivityNav.getResultBundle(resultCode,intent);
        if( b==null ) return;		
        
        int nSelect = b.getInt("nSelect"); 
		int iData = b.getInt("iData"); 
        // iData is the list position handed to SingleCheckActivity.startForItem in onItemClick.
        ListItem item = items.get(iData);
        // The row at that position must still be the one that launched this request; if the list
        // changed meanwhile, the result is dropped.
        if( item==null||item.id!=requestCode ) return;
		item.selIndex = nSelect;

		item.applySelection();
        if( requestCode==200 ){
			// Option values are scale times ten, so choosing "150%" (value 15) passes 1.5, and the
			// "default" option (value 0) passes 0.0.
			JNIOMapSrv.Set3dEngineType(-1, (double)item.getSelValue()/10, -1);
        	AppState.mapActivity.refresh3dMap();
			// Only the 3D-to-2D picker closes this screen after applying; requests 500 and 300
			// stay open and refresh the list below.
			ActivityNav.finishWithResult( this,null);
        }else if(requestCode==500){
        	JNIOMapSrv.Set3dEngineType(-1, -1, (double)item.getSelValue()/10);
        	AppState.mapActivity.refresh3dMap();
		}else if(requestCode==300)
        {
        	JNIOMapSrv.Set2dFontScale(item.getSelValue());
        }
		adapter.notifyDataSetChanged();
	}
	
	@Override  
    public void onClick(View v)    
    {    
        // Left button finishes without a result; right button finishes through ActivityNav with a
        // result; the icon only toggles the full-screen setting.
        if( v==leftButton )
        {
        	finish( );
        }else if(v==rightButton)
        {
        	ActivityNav.finishWithResult( this,null);
       }else if(v==fullScreenIcon)
    	{
    		AppSettings.setScaleFullScreen(!AppSettings.scaleFullScreen);
    		ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.scaleFullScreen);
    		return;
    	}
        
    }
   	
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {        
        	super.onConfigurationChanged(newConfig);
        	
        	// The icon is redrawn 250 ms later rather than at once, after the new configuration
        	// has been applied.
        	Handler handler = new Handler();
    		Runnable r = new Runnable() {
    			public void run() {
    		       	refreshFullScreenIcon();
    			}
    		};
    		handler.postDelayed(r, 250);      
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityUtils.setWindowMode(this,2);
        setContentView(R.layout.list_title_bar);

    	titleView = (TextView)findViewById(R.id.textView_tTitle);
    	leftButton = (Button)findViewById(R.id.btn_titleLeft);
    	rightButton = (Button)findViewById(R.id.btn_titleRight);  
    	fullScreenIcon	= (ImageView)findViewById(R.id.img_wnd_full);
        listView = (ListView)findViewById(R.id.listView_l);

        ActivityUtils.setFullScreenIcon(this, fullScreenIcon, AppSettings.scaleFullScreen);
        updateTitles( );
        ActivityNav.setVisibility(rightButton, View.VISIBLE);
        
        fullScreenIcon.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

		// The adapter must exist before rebuildItems, which calls adapter.notifyDataSetChanged at
		// its end.
		adapter = new ListItemAdapter(this,items);
		listView.setAdapter(adapter);
		rebuildItems( );
		listView.setOnItemClickListener(this);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
        
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,long id) 
    {
		if( parent==listView )
		{
			ListItem item = items.get(position);
			int idItem = item.id;
			// Negative ids are header and separator rows and do nothing.
			if( idItem<0 ) return;
			
			double scales2d[] = this.scales2d;
			int scaleCnt = scales2d.length;
			
			// The 3D font rows are the default plus 50..200 in steps of 10, i.e. 17 options with
			// ids 400..416; idItem-400 indexes fontScaleOptions.
			if( idItem>=400 && idItem<=416  )//三维字体
			{
				// fontScaleOptions is null until rebuildItems has run in a mode that fills it.
				if ( fontScaleOptions==null ) return;
         		
            	JNIOMapSrv.Set3dFontScale(fontScaleOptions.values.get(idItem-400));
           	
			}else if(  idItem>=100 && idItem<scaleCnt+100 ) //选择地图比例
			{
				AppSettings.setMapScale(scales2d[idItem-100]);
				AppState.mapActivity.applyMapScale();
				AppState.mapView.invalidate();
				// When the map follows the position or a route is active, the view is recentered
				// so the new scale applies around the current location.
				if( AppSettings.followMode || AppState.isNavigating()	|| JNIOMapSrv.IsBeelineNaviMode())
					AppState.mapActivity.recenter();
			}
			else if(idItem==600) //选择大字体模式
        	{
        		AppState.mapActivity.toggleBigFont( );
        	}
        	else if( idItem==200 || idItem==300 || idItem==500)
        	{
        		// Picker rows return here without closing; the choice is applied in
        		// onActivityResult.
        		SingleCheckActivity.startForItem(this, position, item);
        		return;
        	}
			// All direct selections (3D font, 2D scale, big font) close the screen after being
			// applied.
			ActivityNav.finishWithResult( this,null );
		}
    }
 

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch that reaches the activity itself, outside the list's views, closes the screen.
		finish();
		return true;
	}

	void updateTitles( )
	{
		ActivityNav.setText( titleView, StringRes.getString("显示比例"));
		ActivityNav.setText( rightButton, StringRes.getString("关闭"));
	}


    public void rebuildItems( )
    {
    	// Rows are rebuilt from scratch, so ids and positions are recomputed on every call.
    	items.clear();
    	ListItem item;
    	
    	if(JNIOMapSrv.Is3DFullMode())
    	{//增加选择3D字体
    	    item = new ListItem( StringRes.getString("3D字体大小"),-1);
    	    items.add(item);
    	    fontScaleOptions = new OptionList( );
        	// Value 0 stands for the default font size and is labelled 100%.
        	fontScaleOptions.add( StringRes.format("%s(%s%%)", StringRes.getString("默认"), "100"), 0);
    	    for( int ii=50; ii<=200; ii+=10 )
    		{	
    			fontScaleOptions.add( StringRes.format("%d%%", ii),ii);
    		}  
    			
        	for( int ii=0; ii<fontScaleOptions.values.size(); ii++ )
        	{
        		item = new ListItem( fontScaleOptions.names.get(ii),ii+400);
        		
        		item.mask = 4096;
        		// The row whose value equals the engine's current 3D font scale gets the check
        		// mark.
        		if( JNIOMapSrv.Get3dFontScale( )==fontScaleOptions.values.get(ii) )
        				item.checked = true;
        		items.add( item );
        	}
        	
        	ArrayList<String>list3 = new ArrayList<String>();
    		ArrayList<Integer>list4 = new ArrayList<Integer>();
        	for(int i=0; i<1; i++)
        	{
        		// A single default entry with value 0; its label shows the engine's default scale,
        		// e.g. 1.2 becomes "(120%)".
        		int x = (int)(JNIOMapSrv.Get3dMapDefaultScale(false)*100);
        		list3.add( StringRes.format("%s(%d%%)", StringRes.getString("默认"),x));
        		list4.add(Integer.valueOf(0));
        	}

    		// Options 100%..400% with values 10..40, i.e. the scale times ten.
    		for(int i=10; i<=40; i++)
    		{
    			list3.add(StringRes.format("%d%%", i*10));
    			list4.add(Integer.valueOf(i));
    		}

    		item = new ListItem("",-1);
    		items.add(item);
    		item = new ListItem( StringRes.getString("地图缩放比例(3D)"),500);
    		item.mask  =  32768;
    		item.optionNames = list3;
    		item.optionValues = list4;
    		// The current 3D scale is turned into the same tenths, e.g. 2.0 becomes 20, so
    		// setSelValue can find the matching option.
    		int nScale = JNIOCommon.d2i(JNIOMapSrv.Get3dScaleSet() * 10);
    		item.setSelValue( nScale, 0);
    		item.applySelection();
    		items.add( item );
    		
    	}else if(JNIOMapSrv.Is3DTo2DMode())
    	{
    		ArrayList<String>list3 = new ArrayList<String>();
    		ArrayList<Integer>list4 = new ArrayList<Integer>();
    		for(int ii=0; ii<1; ii++)
        	{
        		int x = (int)(JNIOMapSrv.Get3dMapDefaultScale(true)*100);
        		list3.add( StringRes.format("%s(%d%%)", StringRes.getString("默认"),x));
        		list4.add(Integer.valueOf(0));
        	}
    		// Starts at 1 because index 0 is replaced by the default entry above; a scale of 1.5
    		// gives label "150%" and value 15.
    		for(int ii=1; ii<scales3dToDefault2d.length; ii++)
    		{
    	        list3.add( StringRes.format("%d%%", (int)(scales3dToDefault2d[ii]*100)));
    	        list4.add((int)(scales3dToDefault2d[ii]*10));
    		}
    		
        	// Current 2D scale in tenths, matched against the option values just built.
        	int nCur = JNIOCommon.d2i(JNIOMapSrv.Get2dScaleSet() * 10);//3d转2d时显示2d的比例
        	item = new ListItem(StringRes.getString("地图缩放比例(3D转2D)"), 200);
        	item.optionNames = list3;
        	item.optionValues = list4;
        	item.setSelValue(nCur, 0);
        	item.applySelection();
    		items.add(item);
    		
    	}else  //2D
    	{
    		item = new ListItem( StringRes.getString("地图缩放比例(2D)"),-1);
    	    items.add(item);
    	    double nCur = AppSettings.mapScale;

    		// The first row is labelled as the default, e.g. a scale of 1.0 gives "默认(100%)" with
    		// id 100.
    		for( int ii=0; ii<scales2d.length; ii++ )
    		{	
    			int x = (int)(scales2d[ii]*100);
    			String sRef = StringRes.format("%d%%", x);

		    	if( ii==0 )
		    	{
		    		sRef = StringRes.format("%s(%d%%)", StringRes.getString("默认"),x);
		    	}
    		
    			item = new ListItem( sRef,ii+100);
	    		item.mask = 4096;

	    		// Doubles are compared with a tolerance instead of ==, so a stored 1.5 still
	    		// matches the list's 1.5.
	    		if(Math.abs(scales2d[ii]-nCur )<0.000001)
	    		{
	    			if(ii==0)
	    			{
	    				item.checked = true;
	    				defaultSelected = true;
	    			}
	    			else if(ii > 0 )
	    			{
	    				item.checked = !defaultSelected? true : item.checked;
	    			}

	    		}
	    		items.add( item );
    		}
    		
    		//分隔线--增加选择2D字体
        	item = new ListItem( "",-1);
       	    items.add(item);
       	    fontScaleOptions = new OptionList( );
       	    fontScaleOptions.add( StringRes.format("%s(%s%%)", StringRes.getString("默认"), "100"), 0);
       	    for( int ii=50; ii<=200; ii+=10 )
       		{	
       			fontScaleOptions.add( StringRes.format("%d%%", ii),ii);
       		}  
       		
       		
       			item = new ListItem( StringRes.format("2D%s", StringRes.getString("字体大小")),300);
       			item.mask  =  32768;
       			item.setOptions(fontScaleOptions);
       			// Preselects the option whose value equals the engine's current 2D font scale.
       			item.setSelValue( JNIOMapSrv.Get2dFontScale(),0);
       			item.applySelection();
       			items.add( item );
    	}
    	
		//分隔线
       	item = new ListItem( "",-1);
   	    items.add(item);
    	
    	item = new ListItem( StringRes.getString("大字体模式"),600);
    	// The big-font row shows the engine's current state; tapping it toggles that state.
    	item.checked = JNIOMapSrv.IsBigFont( );
		item.mask = 4096;
		items.add(item);
    	adapter.notifyDataSetChanged();
    }
    
}
