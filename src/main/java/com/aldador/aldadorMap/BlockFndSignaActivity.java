/*
 * Lists the map areas that JNIOMapSrv.GetFndGoAreas returns for the map and level passed in the
 * intent, and opens BlockSignaActivity when an area is tapped. onCreate reads the intent, binds
 * the views, attaches the adapter to the items list, sets the title and then fills items through
 * loadAreas. The user id that is passed on comes from JNIOMapSrv.getIdFndGoArea, and the same
 * value picks the title.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

public class BlockFndSignaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
		
    int level;
    int mapId;
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    ListItemAdapter adapter = null;
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_title_bar);
        // readIntent finishes the activity when there are no extras; returning here leaves the
        // views unbound and loads nothing.
        if (!this.readIntent()) return;

        titleText = (TextView) findViewById(R.id.textView_tTitle);
        leftButton = (Button) findViewById(R.id.btn_titleLeft);
        rightButton = (Button) findViewById(R.id.btn_titleRight);
        listView = (ListView) findViewById(R.id.listView_l);
        
        setLabels();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        
        listView.setOnItemClickListener(this);

        // The adapter wraps the same items list that loadAreas refills, so loadAreas has to run
        // after this line or its notifyDataSetChanged would find a null adapter.
        adapter = new ListItemAdapter(this,items,R.drawable.sr_img_table_detail);
        listView.setAdapter(adapter);

        long fndUid = JNIOMapSrv.getIdFndGoArea();
        // This replaces the title that setLabels set. Only a nonzero id equal to the logged-in
        // user's id gives the own-blocks label, so an id of 0 gives the friend label.
        String name = (fndUid != 0 && fndUid == JNIOmClient.GetLoginUserId())?LangStrings.get("UTF8_ME_SIGNA_BLOCK"):LangStrings.get("UTF8_FND_SIGNA_BLOCK");
		ActivityUtil.setText(titleText, name);

        this.loadAreas();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        if(v == leftButton)
        {
            this.finish();
        }
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(parent == listView)
		{
			// The id is read again at click time rather than kept from onCreate.
			long fndUid = JNIOMapSrv.getIdFndGoArea();
			// An id of 0 shows an error message and does not open the signature list.
			if ( fndUid==0 ){
	           AppDialogs.showMessage(this, LangStrings.get("UTF8_UNKNOWN_ERR"));
	           return;
			}
		   ListItem	listItem = items.get(position);
		   Bundle bundle = new Bundle();
		   // The row's data holds the iMapID stored by loadAreas; it is cast to int for the idMap
		   // extra that BlockSignaActivity reads.
		   bundle.putInt("idMap", (int) listItem.data);
		   bundle.putLong( "lVaue_idUser", fndUid);

		   ActivityUtil.startActivity(this, BlockSignaActivity.class, bundle);
		}
	}
	
	boolean readIntent(){
		Bundle extras = getIntent().getExtras();
        if (extras == null) {
        	DebugLog.log(this,"InitBundleData bundle == null");
        	this.finish();
        	return false;
        }

        level=extras.getInt("iLevel");
        mapId=extras.getInt("idMap");
        
        return true;
	}

	void setLabels(){
		ActivityUtil.setText(titleText, LangStrings.get("UTF8_FND_SIGNA_BLOCK"));
		ActivityUtil.setText(rightButton, LangStrings.get("UTF8_OK"));
	}
	
	public void loadAreas( ){
	    items.clear();

	    int nGoCnt = 1000;

		VcFndGoArea []pArea =  JNIOMapSrv.GetFndGoAreas( mapId, level, nGoCnt );
		int n =ArrayStrUtil.getLength( pArea );
		for (int i =0;i<n;i++){
			String str=LangStrings.get("UTF8_SEQUENCE")+": "+(i+1)+"\n";
			// The sequence counts from 1, so i=0 shows "1". The area id is shown as
			// level-high-low, using getIntH and getIntL of iMapID.
			str+=LangStrings.get("UTF8_MAP_AREA_ID")+": "+pArea[i].iLevel+"-"+JNIOMapLib.getIntH(pArea[i].iMapID)+"-"+ JNIOMapLib.getIntL(pArea[i].iMapID);
			ListItem	listItem = new ListItem(str,0);
			listItem.data = pArea[i].iMapID;
			items.add(listItem);
		}
		adapter.notifyDataSetChanged();
	}
}
