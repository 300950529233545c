/*
 * Lists a unit's run statistics. Query parameters are copied from AppState.runCountParams into
 * static fields, then loadCounts fetches UnitLlCount rows through JNIOMapLib.DbGetUnitLlCount and
 * fills the list. Tapping a row shows it on the map, a stay as a temporary sign and anything else
 * as a temporary track segment, then returns to the map. The back key notifies the main activity
 * and clears AppState.runCountOwner.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.Lang;

import java.util.ArrayList;

public class UnitRunResultActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
    TextView textTitle;
    Button btnBack;
    ListView listView;
    ArrayList items = new ArrayList();
    RunResultAdapter adapter = null;
    /**
     * These query parameters are static, so when runCountParams is null onCreate reuses the values
     * from the previous instance.
     */
    static long unitId;
    static int trackType;
    static int statusFilter;
    static int startTime;
    static int endTime;
    static int mapType;
	public final int defaultMode = 1;
	
    void refreshTexts(){
    	textTitle.setText(Lang.get("UTF8_RUN_STATISTICAL_RESULT"));
    	btnBack.setText(Lang.get("UTF8_BACK"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_title_bar_div);
        
    	if( AppState.runCountParams != null )
    	{
    		unitId = AppState.runCountParams.unitId;
    		trackType = AppState.runCountParams.trackType;
    		statusFilter = AppState.runCountParams.statusFilter;
    		mapType = AppState.runCountParams.mapType;
    		startTime = AppState.runCountParams.startTime;
    		endTime = AppState.runCountParams.endTime;
    	}
        
        textTitle = (TextView)findViewById(R.id.textView_tTitle);
        btnBack = (Button)findViewById(R.id.btn_titleLeft);
        listView = (ListView)findViewById(R.id.listView_l);
        
        refreshTexts();
    	
    	btnBack.setOnClickListener(this);
    	adapter = new RunResultAdapter( this, this,R.layout.item_text5_img, items );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadCounts();
    }
    @Override protected void onDestroy() {
    	
    	super.onDestroy();
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    public void loadCounts()
    {
    	items.clear();
    	// A null result gives an empty list, and null rows are skipped, so every item is a
    	// non-null UnitLlCount.
    	UnitLlCount unitLlCount[] = JNIOMapLib.DbGetUnitLlCount(unitId, startTime, endTime, trackType, statusFilter, mapType);
    	if( unitLlCount != null )
    	{
	    	for( int i = 0; i < unitLlCount.length; i++ )
	    	{
	    		if( unitLlCount[i] == null ) continue;
	    		items.add( unitLlCount[i] );
	    	}
    	}
    	adapter.notifyDataSetChanged();
    }
	@Override
	public void onClick(View v) {
		if( v == btnBack ){
			finish();
		}
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if( parent == listView )
			onRowClick(view, position);
	}
	public void onRowClick(View view, int position) {
		// With statusFilter 1, rows do not open the map; the size check guards positions past the
		// loaded items.
		if( statusFilter == 1 || position >= items.size() ) return;
		UnitLlCount unitLlCount = (UnitLlCount)items.get(position);
		if( unitLlCount.iStatus == 1 )
		{
			// a stay point is shown as a temporary sign, a run as a temporary track
			String pTitle = Lang.format("%s %s", Lang.get("UTF8_STAY"), AppState.formatDuration(unitLlCount.iStatusTm));
			// The row's first text view supplies the sign's note; if it is missing the note is
			// empty.
			TextView textTitle = (TextView) view.findViewById(R.id.textView_txt1);
			String pCont = textTitle != null ? textTitle.getText().toString() : "";
			byte[] pTitleScan = ByteUtil.stringToBytes(pTitle);
			byte[] pNote = ByteUtil.stringToBytes(pCont);
            // Earlier temporary objects are cleared so only this stay point is drawn.
            JNIOMapLib.ResetTmpObject();
            JNIOMapLib.AddTmpMapSign(unitLlCount.lng, unitLlCount.lat, pTitleScan, pNote, 0x01);
        	DialogUtil.moveMapTo( unitLlCount.lng,unitLlCount.lat, 0, false);
		}
		else
		{
	        // Draws the logged track between sidx and eidx and centres on the returned point at
	        // the returned zoom level.
	        VcLatLngLv viewCenter = JNIOMapLib.SetUnitLlTmpTrack(unitId, unitLlCount.idLog, trackType, unitLlCount.sidx, unitLlCount.eidx, mapType);
	        DialogUtil.moveMapTo(viewCenter.lng, viewCenter.lat, viewCenter.iLevel, false);
		}
        // After the map is positioned, control returns to the map and the main activity is told
        // which screen it came from.
        ViewUtil.returnToMap(this, null);
		AppState.mainActivity.showFrom(getClass(), null );
	}
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
    	// The main activity is notified and the owner cleared, then the key still goes to super so
    	// the default back handling runs.
    	if( keyCode == KeyEvent.KEYCODE_BACK  )
    	{
    		AppState.mainActivity.onSubActivityBack();
			AppState.runCountOwner = null;
    	}
    	return super.onKeyDown( keyCode, event );
    }
}
