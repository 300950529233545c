/*
 * Lets the user read and change a device's location-report interval and open the SOS and whitelist
 * setup screens. onCreate reads the device id and type from the intent extras, and finishes if
 * they are missing. It then fills the interval options, disables OK, registers for type 506
 * command callbacks and sends a query with interval 0. The first matching reply sets intervalSec
 * and enables OK. After that, OK sends the chosen interval and disables itself, and the next reply
 * shows a result dialog that closes the activity. refreshItems rebuilds every row from intervalSec
 * and the OK button's enabled state.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class UnitArgvInfoActivity extends BaseActivity2
	implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener
{
	TitleBar titleBar;
	ListView listView;
	long deviceId;
	int deviceType;
    ArrayList<ListItem> items = new ArrayList<ListItem>();    
    ListItemAdapter adapter = null;
    /**
     * Interval in seconds. It stays 0 until the device replies or the user picks a value, and OK
     * refuses to send 0.
     */
    int intervalSec;
    OptionList intervalOptions = new OptionList();
    /**
     * Tells the first mode reply (the answer to the query) apart from later ones (the result of a
     * change).
     */
    boolean hasQueried = false;

	void setupTitleBar()
	{
        ViewUtil.setText(titleBar.titleView, StringRes.translate("设置设备参数") );    
        ViewUtil.setText(titleBar.okButton, StringRes.translate("确定") );
	}

	public void refreshItems()
	{
		items.clear();
		
		ListItem item = new ListItem("", -1);
		items.add(item);
		// The OK button's enabled state is shared by all rows. It is true only after a valid query
		// reply and before a change has been sent.
		boolean bEnable = titleBar.okButton.isEnabled();
        item = new ListItem(StringRes.translate("定位间隔"), 21);
        item.type = 32768;
        item.setOptions(intervalOptions);
        item.selectValue( intervalSec, -1 );
        item.enabled = bEnable;
        item.refreshText();
        items.add(item);
        
        item = new ListItem("", 22);
        item.type = 128;
        item.buttonText = StringRes.translate("设置SOS号码");
        item.enabled = bEnable;
        item.actionListener = this;
        items.add(item);
        
        // The whitelist button row is added only for these two device types.
        if( deviceType == CoordConst.DEV_TYPE_WHITELIST || deviceType == CoordConst.DEV_TYPE_SOS_WHITELIST )
        {
            item = new ListItem("", 23);
            item.type = 128;
            item.buttonText = StringRes.translate("设置白名单");
            item.enabled = bEnable;
            item.actionListener = this;
            items.add(item);        	
        }
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemAction(ArrayAdapter<?> a, int position, View v, ListItem item, Object param) 
	{
        int sid = item.itemId;
        switch( sid )
        {
        case 22:
        case 23:
        	// Ignored while OK is disabled, that is, before the first reply or after a change was
        	// sent.
        	if( !titleBar.okButton.isEnabled() )
        	{
        		break;
        	}
        		
        	Bundle bundle= new Bundle();
        	bundle.putLong("idDev", deviceId);
        	bundle.putInt("iDevType",deviceType);
        	
        	if( sid == 22 )
        	{
        		bundle.putBoolean(UnitArgvSosActivity.EXTRA_WHITELIST, false);
        		ViewUtil.startActivity(this, UnitArgvSosActivity.class, bundle);
        	}
        	else
        	{
        		// SOS-whitelist devices reuse the SOS screen with the whitelist flag set. The only
        		// other type that gets row 23 goes to the whitelist screen.
        		if( deviceType == CoordConst.DEV_TYPE_SOS_WHITELIST )
        		{
        			bundle.putBoolean(UnitArgvSosActivity.EXTRA_WHITELIST, true);
            		ViewUtil.startActivity(this, UnitArgvSosActivity.class, bundle);      			
        		}
        		else
        		{
        			ViewUtil.startActivity(this, UnitArgvWhitelistActivity.class, bundle);
        		}
        	}
        	break;
        }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Results that ViewUtil handles itself (a return of 0 or more) stop here.
		if( ViewUtil.handleActivityResult(this, requestCode, resultCode, intent) >= 0 )
			return;
		
		Bundle bd = ViewUtil.getResultBundle(resultCode, intent);
		
		if( bd == null )
			return;
		
        switch(requestCode)
        {
        case 21:
        {
        	// nSelect is the chosen option index and iData is the list position of the row that
        	// opened the picker.
        	int sel = bd.getInt("nSelect");
        	int idx = bd.getInt("iData");
            ListItem item = items.get(idx);
            if( item == null ) 
            	return;
            item.selectedIndex = sel;
            // intervalSec follows the selection, so OK sends what the user picked.
            intervalSec = item.getSelectedValue();
            item.refreshText(); 
            adapter.notifyDataSetChanged();
            break;
        }
        default:
            break;
        }		
	}
	
	public void onClick(View v) 
	{
		if( v == titleBar.backButton )
			finish();
		else if( v == titleBar.okButton )
		{
			if( intervalSec == 0 )
			{
				String text = StringRes.translate("请选择定位间隔");
				oFun.showMessage(this, text);
				return;
			}
			
			// Disabling OK greys out every row after refreshItems. Because hasQueried is already
			// true, the next reply is treated as the result of this change.
			JNIOmClient.SendUserDevCmdMode(deviceId, deviceType, intervalSec);
			ViewUtil.setEnabled(titleBar.okButton, false);
			refreshItems();
		}
	}

	private void finishAfterDialog(DialogInterface dialog, int which)
	{
		ViewUtil.finishActivity(this);
	}
	
	@Override
	public void onCmdCallback(CmdEvent p) 
	{
        int nTyp = p.cmdType;
        int nID1 = p.id1;
        int nID2 = p.id2;
        long lP = p.dataPtr;
        int nLen = p.dataLen;
        StringRes.log(nTyp, nID1, nID2, lP, nLen);

        // Only type 506 is handled. A reply that cannot be decoded shows an error and changes
        // nothing.
        if( nTyp == 506 )
        {
        	String text;
    		VcOutDevCmd devCmd = JNIODeco.decodeOutDevCmd(lP, nLen);
    		if( devCmd == null )
          	{
    			text = StringRes.translate("未知错误");
    			oFun.showMessage(this, text);
          		return;
          	}
    		// Replies for other command ids are ignored.
    		if( devCmd.iCmdID != CoordConst.CMD_ID_DEV_MODE )
    			return;
    		
    		if( !hasQueried )
    		{
    			hasQueried = true;
    	   		intervalSec = JNIOmClient.GetUserDevCmdMode(devCmd.lpCmd, deviceType);
    	   		// A non-positive interval shows an error and leaves OK disabled, so no change can
    	   		// be sent.
    	   		if( intervalSec <= 0 )
    	   		{
    	   			text = StringRes.translate("获取参数出错");
    	   			oFun.showMessage(this, text);
    	   		}
    	   		else
    	   		{
    	   			ViewUtil.setEnabled(titleBar.okButton, true);
    	   			refreshItems();
    	   		}
    		}
    		else
    		{
    			String cmdString = StringUtil.toStr(devCmd.strCmd);
    			// A later reply reports success, or failure together with the raw command text.
    			// The dialog's button closes the activity.
    			if( JNIOmClient.GetUserDevCmdOk(devCmd.strCmd, deviceType) )
    			{
    				text = StringRes.translate("操作成功");
    			}
    			else
    			{
    				text = StringRes.format("%s: %s", StringRes.translate("操作失败"), cmdString);
    			}
	           	DialogInterface.OnClickListener clickListener = (dlg, which) -> {
	           		finishAfterDialog(dlg, which);
	           	};
	       		oFun.showDialog(this, null, text, clickListener, null);
    		}
        }
	}

    public void onItemClick(AdapterView<?> a, View v, int position, long arg3) 
    {
    	int idx = 0;
    	
    	if( a == listView )
        {
    		idx= position;
    		ListItem item = items.get(idx);
    		if( item == null ) 
    			return;

    		int sid = item.itemId;
    		StringRes.log(sid);

    		switch( sid )
    		{
    		// Only the interval row opens a picker. Rows 22 and 23 act through onItemAction
    		// instead.
    		case 21:
    			SingleCheckActivity.startFromItem(this, idx, item);
    			break;
    		case 22:
    			break;
    		case 23:
    			break;
    		default:
    			break;
    		}
        }    	
    }    

    boolean loadArgs()
    {
		Intent callerIntent = getIntent();
       	Bundle bd = callerIntent.getExtras();
       	if (bd == null)
       	{
       		LogUtil.error(this, "InitBundleData bundle == null");
       		return false;
       	}
       	
      	deviceId = bd.getLong("idDev");
      	deviceType = bd.getInt("iDevType");
      		
      	// A zero device id counts as missing, and onCreate then finishes the activity.
      	if( deviceId == 0 )
      	{
      		LogUtil.error(this, "InitBundleData data == 0");      		
      		return false;
      	}
      	return true;
    }
    
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if( !loadArgs() )
		{
			finish();
			return;
		}

        setContentView(R.layout.list_title_bar);
        listView = (ListView)this.findViewById(R.id.listView_l);        
        
        titleBar=new TitleBar(this);		
        setupTitleBar();

        listView.setOnItemClickListener(this);
        titleBar.setOnClick(this, true);    
        
        adapter = new ListItemAdapter(this, items);        
        listView.setAdapter(adapter);
        
        {
	        // Candidate intervals in seconds. DEV_TYPE_WHITELIST starts at index 2, so its options
	        // begin at 30 and leave out 10 and 20.
	        int aIntervalSec[] = { 10, 20, 30, 60, 120, 180, 300, 600, 1200, 1800, 3600 };
	        if( deviceType == CoordConst.DEV_TYPE_WHITELIST )
	        {
	        	for( int i = 2; i < aIntervalSec.length; i++ )
	        	{
	        		String text = JNIOCommon.GetTimeSecText(aIntervalSec[i]);
	        		intervalOptions.add(text, aIntervalSec[i]);
	        	}
	        }
	        else
	        {
	        	for( int i = 0; i < aIntervalSec.length; i++ )
	        	{
	        		String text = JNIOCommon.GetTimeSecText(aIntervalSec[i]);
	        		intervalOptions.add(text, aIntervalSec[i]);
	        	}
	        }
        }
        ViewUtil.setEnabled(titleBar.okButton, false);
        refreshItems();
       
        // The listener is registered before the query is sent, so it is in place when the reply
        // arrives.
        OmCmdCallback.SetCmdCallback(506, true, 0, this);
        // Interval 0 is sent as a query. A false return shows a message, and OK stays disabled.
        if(!JNIOmClient.SendUserDevCmdMode(deviceId, deviceType, 0))
        {
        	String text = StringRes.translate("设备不在线, 无法设置参数");
			oFun.showMessage(this, text);
        }
	}

	protected void onDestroy() 
	{
		// Removes the registration made in onCreate so that no later callbacks reach this
		// instance.
		OmCmdCallback.SetCmdCallback(506, false, 0, this);
		super.onDestroy();
	}
}
