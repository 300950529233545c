/*
 * Shows the remaining-flow records returned by `JNIOCommon.GetCresdaFlowInfo` as a list, with one
 * text row per record giving its creation time, expiry time, size and status. `onCreate` builds
 * the title and bottom bars and binds `Adapter` over the shared `items` list, and only then calls
 * `loadFlowInfo`. `loadFlowInfo` refills `items` and tells the adapter to redraw. Both title-bar
 * buttons close the screen. A result for request 11 writes the chosen index back into the item at
 * the returned position.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CresdaFlowInfoActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,
        CmdCallbackListener, DialogDismissListener {
    TitleBar titleBar;
    BottomBarViews pageBar;
	
	ListView listView;
	
	/**
	 * Shared by the adapter and `loadFlowInfo`; every change to it must be followed by
	 * `notifyDataSetChanged` so the list redraws.
	 */
	ArrayList<ListItem> items=new ArrayList();
	ListItemAdapter Adapter=null;
	
	/**
	 * Only cleared, in `consumeDialogDismiss`, when the dialog it holds is dismissed.
	 */
	ProgressHandle curProgDlg=null;
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A value of zero or more means the helper already handled this result, so nothing more is
		// done here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
    	
    	Bundle bd=ViewUtil.getResultBundle(resultCode, data);
    	if (null==bd) return;
    	// Request 11 returns the chosen index in "nSelect" and the list position of the item in
    	// "iData"; the item stores the choice, rebuilds itself and the list redraws.
    	if( 11==requestCode ){
    		int nSel=bd.getInt("nSelect");
    		int iData=bd.getInt("iData");
    		ListItem it=items.get(iData);
       		if( null==it ) return;
    		it.selectIndex=nSel;
    		it.refresh();
    		Adapter.notifyDataSetChanged();
    	}
	}
	  
    @Override
    public void onClick(View aView) {
    	if (aView==titleBar.backButton){ finish();
    	}else if (aView==titleBar.rightButton){ finish();
    	}
    }
    
    @Override
	public void onConfigurationChanged(Configuration aNewConfig) {
    	super.onConfigurationChanged(aNewConfig);
    } 
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          
        setContentView(R.layout.list_title_tool_bar);
      
        listView=(ListView)findViewById(R.id.listView_l);
        
        titleBar=new TitleBar(this);
        pageBar=new BottomBarViews(this);
        new ToolBarViews(this); 
        
        setTitles();
         
        listView.setOnItemClickListener(this);
         
    	titleBar.bindClickListener(this,true);
    	pageBar.bindClickListener(this,true);
    	
    	// The whole record list sits on one page, so the paging buttons are hidden.
    	pageBar.prevButton.setVisibility(View.GONE);
    	pageBar.middleButton.setVisibility(View.GONE);
    	pageBar.nextButton.setVisibility(View.GONE);
    	    	
    	// The adapter has to exist before `loadFlowInfo`, because that method calls
    	// `notifyDataSetChanged` on it.
    	Adapter= new ListItemAdapter(CresdaFlowInfoActivity.this, items);
    	listView.setAdapter(Adapter);
    	
    	loadFlowInfo();
    }
     
    @Override
    protected void onDestroy() { 
        super.onDestroy();	  
    } 
    
    @Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
    	if( parent!=listView ) return;
     
    	ListItem it=items.get(position);
    	if( null==it ) return;
    	int mIDData=it.itemType;
    	
		StringRes.logValue(mIDData); 
    	if(!AppContext.isReady(this)) return;
    	
    	if( mIDData==11 ){
	    	SingleCheckActivity.startFromItem(this, position, it);
    	}
    	 
    }
    
    @Override  
    public boolean consumeDialogDismiss(AlertDialog dlg) {
    	// Returns true only for the dialog this screen tracks, which tells the caller the
    	// dismissal is handled.
    	if (curProgDlg==dlg) {
    		curProgDlg=null;
    		return true;
    	}
    	return false;
    }
    
    
    void setTitles(){
    	ViewUtil.setText(titleBar.titleText, StringRes.get("日新图剩余流量详情"));
    	ViewUtil.setText(titleBar.rightButton,StringRes.get("确定"));
    	
    	ViewUtil.setText(pageBar.prevButton,StringRes.get("前一页"));
    	ViewUtil.setText(pageBar.nextButton,StringRes.get("后一页"));
    }
    
    @Override  
    public void onDataEvent(CmdEvent ce) {
    	int errCode=ce.errCode;
    	int iFuncId=ce.funcId;
    	int arg1=ce.arg;
    	int nPara=ce.para;
    	long lCmdId=ce.cmdId;
    	
    	// The event is only logged; it does not change the list.
    	StringRes.logEvent(errCode, iFuncId, arg1, lCmdId, nPara);
    }
    
    public void loadFlowInfo(){
    	items.clear();
    	
    	// An empty item of type -1 always sits at position 0, so record i ends up at list position
    	// i+1.
    	ListItem ifor=new ListItem("",-1);
    	items.add(ifor);
    	
    	VcCresdaFlowInfo []vc=JNIOCommon.GetCresdaFlowInfo();
    	// If there are no records, the screen closes instead of showing only the empty first row.
    	if( null==vc || 0==vc.length ){
    		finish();
    		return;
    	}
    
    	for ( int i=0; i<vc.length; i++ ) {
    		
			// IDs count from 1, so `vc[0]` shows "ID: 1". A status of 1 shows the first status
			// label and any other value shows the second.
			String str="ID: "+(i+1)+"\n"+StringRes.get("创建时间")+": "+TimeUtil.format(vc[i].tmCreate, "yyyy-mm-dd hh:mi:ss")+"\n"+
			StringRes.get("过期时间")+": "+TimeUtil.format(vc[i].tmExpire, "yyyy-mm-dd")+"\n"+
			StringRes.get("规格")+": "+vc[i].nCount+"\n"+
			StringRes.get("状态")+": "+(vc[i].iStatus==1?StringRes.get("未使用"):StringRes.get("使用中"));
			
			ListItem it=new ListItem(str,0);
	    	items.add(it);
			
		}
    	
    	Adapter.notifyDataSetChanged();
    }
     
}
