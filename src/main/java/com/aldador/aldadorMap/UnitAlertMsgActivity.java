/*
 * Shows a list of rail alert records that were placed in the static pendingAlerts array before the
 * activity was created. onCreate takes that array and clears the static slot. It then builds the
 * title bar and an AlertAdapter over the alerts list, and finally copies the non-null entries into
 * that list through setAlerts. AlertAdapter turns each record into up to five labelled text lines:
 * time, unit name, action, message and read status. A line is hidden when its value is null. The
 * back button closes the activity, and tapping a row does nothing.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class UnitAlertMsgActivity extends BaseActivity2
implements AdapterView.OnItemClickListener, View.OnClickListener
{
	TitleBar titleBar;
	ListView listView;
	ArrayList<DbUnitRailAlert> alerts = new ArrayList<DbUnitRailAlert>();
	
	AlertAdapter adapter = null;
	/**
	 * Hand-off slot for the alerts to show. It must be set before the activity is created, because
	 * onCreate reads it once and then resets it.
	 */
	public static DbUnitRailAlert[] pendingAlerts;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
    }

	 protected void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_alert_msg);
		
		DbUnitRailAlert[] alertsTmp = pendingAlerts;
		// Without handed-over alerts only the layout is shown. The title bar, adapter and
		// listeners are never set up.
		if( alertsTmp == null )
		{
			return;
		}
		
		// Cleared so that a later instance does not show the same alerts again.
		pendingAlerts = null;
		
		listView = (ListView)this.findViewById(R.id.listView_unitAlertMsg);
		
		titleBar = new TitleBar(this);
		setupTitle();
		titleBar.setOnClick(this, false);
		
		// The adapter wraps the alerts list itself, so setAlerts refills that list in place and
		// only has to notify the adapter.
		adapter = new AlertAdapter(this, R.layout.item_text5_img, alerts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		setAlerts(alertsTmp);
	}
	 
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	void setupTitle()
	{
        ViewUtil.setText(titleBar.titleView, StringRes.translate("报警统计结果") );
	}
	
	/**
	 * Replaces the list contents and skips null entries; for example, [a, null, b] gives two rows.
	 * It relies on adapter having been created in onCreate.
	 */
	public void setAlerts( DbUnitRailAlert[] ziList )
	{
		alerts.clear();
		for( DbUnitRailAlert zi : ziList )
		{
			if( zi != null )
			{
				alerts.add(zi);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
    class AlertAdapter extends ArrayAdapter<DbUnitRailAlert> 
    {
    	LayoutInflater inflater;
		List<DbUnitRailAlert> items;
		int layoutId;    	
    	
		public AlertAdapter(Context context, int layoutId, List<DbUnitRailAlert> items)
		{
			super(context, layoutId, items);
			inflater = LayoutInflater.from(context);
			this.items = items;
			this.layoutId = layoutId;
        }
    	
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View view;
	    	if( convertView == null )
	    		view = inflater.inflate(layoutId, null);
	    	else
	    		view = convertView;
	    	DbUnitRailAlert item = items.get(position);

            TextView lTxt1, lTxt2, lTxt3, lTxt4, lTxt5;
            ImageView detail;
            lTxt1 = (TextView)view.findViewById(R.id.textView_txt1);
            lTxt2 = (TextView)view.findViewById(R.id.textView_txt2);
            lTxt3 = (TextView)view.findViewById(R.id.textView_txt3);
            lTxt4 = (TextView)view.findViewById(R.id.textView_txt4);
            lTxt5 = (TextView)view.findViewById(R.id.textView_txt5);
            //右边详细内容  暂不用
            detail = (ImageView)view.findViewById(R.id.imageView_detail);
            ViewUtil.setVisibility(detail, View.GONE);

            TextView lTxtList[] = {lTxt1,lTxt2,lTxt3,lTxt4,lTxt5};

            ViewUtil.setVisibility(detail, View.GONE);
            String strText[] = new String[5];
            String time = TimeUtil.format(item.iTime, "yyyy/mm/dd hh:mi:ss");
            // Unit looked up by idUnit. When none is found, uname stays null and the device line
            // is hidden.
            VcUnitList unit=JNIOmClient.GetUnitListItem(true, item.idUnit);
    		String uname=unit!=null?StringUtil.toStr(unit.strUname) : null;
    		String[] typeStr={ "", StringRes.translate("进入"),StringRes.translate("离开"),StringRes.translate("移动"),StringRes.translate("静止")};
            int nIdx =item.iType;
            // iType 1 to 4 selects a translated action label. 0 gives an empty string, which still
            // shows the line because it is not null. Any other value gives null and hides the
            // line.
            String type=nIdx>=0&&nIdx<5?typeStr[nIdx]:null;
            String msg=StringUtil.toStr(item.strMsg!=null ? item.strMsg : null);
            // For types 3 and 4 the record's own message is replaced by a fixed state text.
            if(item.iType == 3) msg = StringRes.translate("进入移动状态");
    		else if((item.iType) == 4) msg = StringRes.translate("进入静止状态");
            String readStatus=null;
    		// readStatus is non-null only when iReadFlag is 0, so the status line appears only for
    		// unread alerts.
    		if(item.iReadFlag!= 0) readStatus=null;
            else readStatus=StringRes.translate("未读");

            String[] miaoshuCN={StringRes.translate("时间"), StringRes.translate("设备"), StringRes.translate("动作"), StringRes.translate("内容"), StringRes.translate("状态")};

            strText[0]=(time);
            strText[1]= uname;
            strText[2]=type;
            strText[3]=msg;
            strText[4]=readStatus;
            // Line j shows "label : value" using miaoshuCN[j] and strText[j], and is hidden when
            // strText[j] is null.
            for( int j = 0; j < 5; j++ )
            {
                ViewUtil.setVisibility(lTxtList[j], strText[j] != null ? View.VISIBLE : View.GONE );

                if( strText[j] != null )
                    ViewUtil.setText(lTxtList[j], StringRes.format("%s : %s",  miaoshuCN[j], strText[j] ));
            }
            return view;
	    }
    }

	public void onClick(View v) 
	{
		if( v == titleBar.backButton )
		{
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long arg3) 
	{
	}
}
