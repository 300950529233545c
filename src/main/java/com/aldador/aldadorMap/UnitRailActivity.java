/*
 * Edits a unit's electronic fence: enable and SMS checkboxes seeded from unit.bAreaFlag, a phone
 * field, and a list of up to five map areas. Command 81 requests the stored fence, and reply 82
 * carries the unit area followed by its map areas, which replace the list. Areas are added through
 * AreaSelectActivity with request code 1, and are viewed, renamed or deleted from a context menu.
 * Saving turns the checkboxes into a flag of 1 or 2 and sends it with every listed area behind a
 * wait dialog; reply 84 closes the screen. If another user owns an active fence, the user must
 * confirm first.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.Lang;
import com.aldador.aldadorLib.WaitDialog;

import java.util.ArrayList;

public class UnitRailActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, 
CmdListener, DialogDismissListener
{
	/**
	 * Holds MapArea objects and is the same list the adapter displays; every change must be
	 * followed by notifyDataSetChanged, and context-menu positions index it directly.
	 */
	ArrayList areas = new ArrayList();
	AreaListAdapter adapter = null;
	ListView listRail;
	UnitList unit = null;
	/**
	 * Owner of the stored fence, filled from the command 82 reply; it stays 0 until then.
	 */
	long idUser;
    TextView textTitle;
    Button btnBack;
    Button btnFinish;
    Button btnAddFence;
    CheckBox checkRail;
    CheckBox checkMail;
    EditText editMail;
    TextView textNote;
    TextView textFenceSettings;
	public final int defaultMode = 1;
	/**
	 * Item ids shared by the context menu and the options menu; onContextItemSelected and
	 * onOptionsItemSelected switch on them.
	 */
	public final int menuView = 51;
	public final int menuEdit = 52;
	public final int menuDelete = 53;
	public final int menuAdd = 54;

    void refreshTexts(){
    	textTitle.setText(Lang.get("UTF8_ELECTRONIC_FENCE"));
    	btnFinish.setText(Lang.get("UTF8_SAVE"));
    	btnBack.setText(Lang.get("UTF8_BACK"));
    	btnAddFence.setText(Lang.get("UTF8_ADD_ELECTRONIC_FENCE"));
    	checkRail.setText(Lang.get("UTF8_ENABLE_ELECTRONIC_FENCE"));
    	checkMail.setText(Lang.get("UTF8_ENABLE_SMS_NOTIFICATION"));
    	editMail.setHint(Lang.get("UTF8_TEL_NUMBER"));
    	textNote.setText(Lang.get("UTF8_DEVICE_SMS_COST_TIPS"));
    	textFenceSettings.setText(Lang.get("UTF8_ELECTRONIC_FENCE_SETTING"));
    }
    /**
     * Replaces the whole list with the server's areas; a null array leaves it empty. The phone
     * field is overwritten with the decoded stored number.
     */
    public void setArea(UnitArea unitArea, MapArea mapAreas[]) {
    	idUser = unitArea.idUser;
    	areas.clear();
    	if( mapAreas != null ) for( int i = 0; i < mapAreas.length; i++ )
		{
			areas.add( mapAreas[i] );
		}
    	adapter.notifyDataSetChanged();
    	editMail.setText(ByteUtil.bytesToString(unitArea.strAlertTel));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Without a selected unit there is nothing to edit, so the activity finishes before
    	// inflating the layout.
    	unit = FndListTabActivity.selectedUnit;
    	if( unit == null )
    	{
    		finish();
    		return;
    	}
        setContentView(R.layout.unit_rail);
        
        textTitle = (TextView)findViewById(R.id.textView_title);
        listRail = (ListView)findViewById(R.id.listView_rail);
        btnBack = (Button)findViewById(R.id.btn_back);
        btnFinish = (Button)findViewById(R.id.btn_finish);
        btnAddFence = (Button)findViewById(R.id.btn_addElectronicFence);
        checkRail = (CheckBox)findViewById(R.id.check_rail);
        checkMail = (CheckBox)findViewById(R.id.check_mail);
        editMail = (EditText)findViewById(R.id.edit_mail);
        textNote = (TextView)findViewById(R.id.textView_note);
        textFenceSettings = (TextView)findViewById(R.id.textView_fenceSettings);
        
        refreshTexts();
        
    	btnBack.setOnClickListener(this);
    	btnFinish.setOnClickListener(this);
    	btnAddFence.setOnClickListener(this);
    	
        // The adapter wraps the areas list itself, so additions and removals show after
        // notifyDataSetChanged.
        adapter = new AreaListAdapter(this, this, R.layout.item_text_menu, areas);
        listRail.setAdapter(adapter);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listRail);
        
        // 1: fence enabled, 2: fence with SMS notification
        if(unit.bAreaFlag >= 1) checkRail.setChecked(true);
        if(unit.bAreaFlag >= 2) checkMail.setChecked(true);
        
    	// The listeners are attached after the checkboxes are seeded, so seeding does not run
    	// updateVisibility; the explicit call below applies the initial state once.
    	checkRail.setOnCheckedChangeListener(this);
    	checkMail.setOnCheckedChangeListener(this);
    	
        updateVisibility();

		// Listens for 82 (stored fence) and 84 (save acknowledgment) before sending request 81
		// with the unit id; onDestroy unregisters both.
		OmCmdCallback.SetCmdCallback(82, true, 0, this);
		OmCmdCallback.SetCmdCallback(84, true, 0, this);
		JNIOmClient.SendCmd(81, 0, AppContext.longToBytes(unit.idUnit));
        
		ActivityHelper.setup( this );
    }
    @Override protected void onDestroy() {
    	OmCmdCallback.SetCmdCallback(82, false, 0, this);
    	OmCmdCallback.SetCmdCallback(84, false, 0, this);
    	
    	super.onDestroy();
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if( buttonView == checkRail || buttonView == checkMail ) updateVisibility();
    }
    @Override
	public void onCommandResult(final CmdMessage msg) {
		int cmd = msg.cmd;
		Object obj = msg.obj;
	    // Any reply may close the wait dialog when it matches the awaited command.
	    if(pendingDialog != null && pendingDialog.dismissIfCmd(cmd, null)) pendingDialog = null;

		switch(cmd) {
		case 82:
		{
			// first element is the unit area, the rest are its map areas
			Object objs[] = (Object[])obj;
			// Example: a three-element array gives the unit area plus two map areas from objs[1]
			// and objs[2]. A one-element array leaves mapAreas null, which setArea treats as no
			// areas.
			UnitArea unitArea = (UnitArea)objs[0];
			MapArea mapAreas[] = null;
			if(objs.length > 1) {
				mapAreas = new MapArea[objs.length - 1];
				for(int j = 0; j < objs.length - 1; j++)
					mapAreas[j] = (MapArea)objs[j + 1];
			}
			setArea(unitArea, mapAreas);
			break;
		}
		case 84:
			finish();
			break;
		}
	}

	@Override
	public boolean onDialogDismissed(AlertDialog dialog) {
		if( pendingDialog == dialog )
		{
			pendingDialog = null;
			return true;
		}
		return false;
	}
	
	/**
	 * The SMS checkbox shows only while the fence is enabled, and the phone field and cost note
	 * only when both boxes are checked.
	 */
	public void updateVisibility()
	{
		int visChk = View.GONE;
		int visEd = View.GONE;
		if( checkRail.isChecked() )
		{
			visChk = View.VISIBLE;
	    	if( checkMail.isChecked() ) visEd = View.VISIBLE;
		}
		ViewUtil.setVisibility(checkMail, visChk);
		ViewUtil.setVisibility(editMail, visEd);
		ViewUtil.setVisibility(textNote, visEd);
	}
	
	WaitDialog pendingDialog = null;
	/**
	 * Builds the request from the current widgets and the listed areas, in list order. Fence plus
	 * SMS gives flag 2 and fence alone gives 1; with the fence unchecked, iAreaFlag keeps its
	 * initial value.
	 */
	public void submitArea()
	{   
    	UnitArea unitArea = new UnitArea();
    	unitArea.idUnit = unit.idUnit;

    	boolean bRail = checkRail.isChecked();
    	boolean bMail = checkMail.isChecked();
		if( bRail && bMail ) unitArea.iAreaFlag = 2;
		else if( bRail  ) unitArea.iAreaFlag = 1;
    	unitArea.strAlertTel = ByteUtil.stringToBytes(editMail.getText().toString());
    	
    	MapArea mapAreas[] = new MapArea[areas.size()];
    	for(int i = 0; i < areas.size(); i++)
    		mapAreas[i] = (MapArea)areas.get(i);
    	
		// The dialog waits on 84, the same reply that finishes this activity.
		pendingDialog = DialogUtil.showWaitDialog( this, Lang.get("UTF8_SUBMITTING_DATA_TO_SERVER,_PLEASE_WAIT_DOT"), 84, null, false);
		JNIOMapLib.SendSetUnitCmd( unitArea, mapAreas );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1 is handled, and missing extras or an empty list return
        // with no change. Only the first selected entry is used, reduced by one before GetMapArea;
        // e.g. 3 looks up area 2.
        switch (resultCode)
        {
          case RESULT_OK:
            switch (requestCode)
            {
              case 1:
                Bundle extras = data.getExtras();
                if (extras == null) {
                  return;
                }
                int[] mapAreas = extras.getIntArray("MapAreaList");
                if ((mapAreas == null) || (mapAreas.length < 1)) {
                  return;
                }
                MapArea ma = JNIOMapSrv.GetMapArea(mapAreas[0] - 1);
                areas.add(ma);
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

	@Override
	public void onClick(View v) {
		if( v == btnBack ){
			finish();
		}
		else if( v == btnFinish ){
			boolean bRail = checkRail.isChecked();
			boolean bMail = checkMail.isChecked();
			int flag = 0;
			// Same flag rule as submitArea: both checked gives 2, fence only gives 1, otherwise 0.
			if( bRail && bMail ) flag = 2;
			else if( bRail  ) flag = 1;
			UserInfo ui = JNIOMapLib.GetUserInfo();
			// Confirmation is needed only when the stored fence was on, stays on, and is owned by
			// a known user other than the current one; every other case submits directly.
			if( unit.bAreaFlag > 0 && flag > 0 && idUser > 0 && idUser != ui.id  ){
				String sNot = Lang.getFormat("UTF8_FMT_SURE_SET_ELECTRONIC_FENCE_TIPS_D_D", new Object[]{idUser, idUser});
				new AlertDialog.Builder(this)
						.setTitle(Lang.get("UTF8_MODIFICATION_REMINDER"))
						.setMessage(sNot)
						.setPositiveButton(Lang.get("UTF8_CONFIRM"), new RailConfirmListener(this))
						.setNegativeButton(Lang.get("UTF8_CANCEL"), DialogUtil.cancelListener())
						.show();
			}
			else
				submitArea();
		}else if( v == btnAddFence ){
			// The five-area limit is checked before the selector opens, so at most five areas can
			// be added this way.
			if( areas.size() < 5 )
			{
				// A six-slot array is filled by the native call; the selector opens only when at
				// least one user area exists.
				int[] stCnt = new int[6];
				JNIOMapLib.GetSignTypeNumInfo(stCnt);
				// index 4 holds the number of user areas
				if(stCnt[4] > 0 ){
					// Request code 1 is the one onActivityResult handles; selection type 2 is
					// passed to the selector.
					Intent i=new Intent(this, AreaSelectActivity.class);
					Bundle ex = new Bundle();
					ex.putInt("nAreaSelType", 2);
					i.putExtras(ex);			
					startActivityForResult(i, 1);
				}else{
					AppState.showMessage(Lang.get("UTF8_PLEASE_SET_USER_AREA_FIRST"), this);
				}
			}
			else AppState.showMessage(Lang.get("UTF8_MOST_CAN_ONLY_ADD_5_MONITOR_AREA"), this);
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the fence list gets these three entries.
		if( v instanceof ListView )
		{
			if( v == listRail ) {
				menu.add(0, menuView, 0, Lang.get("UTF8_VIEW"));
	    		menu.add(0, menuEdit, 0, Lang.get("UTF8_MODIFY_NAME"));
				menu.add(0, menuDelete, 0, Lang.get("UTF8_DELETE"));
			}
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if( menuInfo instanceof AdapterView.AdapterContextMenuInfo )
		{
			AdapterView.AdapterContextMenuInfo mi;
			mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The row position indexes areas directly because the adapter shows that same list.
			int row = mi.position;
			DebugLog.e(getClass().getSimpleName(), "onContextItemSelected, pos:" + row );
			MapArea ma = (MapArea)areas.get(row);
			if( ma == null )
				return false;
			switch (item.getItemId()) {
			// Loads the area as a temporary map object and centres the map on the returned point.
			// It then closes the host activity, if one is set, and this one so the map is
			// revealed.
			case menuView:
        		VcLatLngLv vla = JNIOMapLib.SetTmpMapArea( ma );
        		DialogUtil.moveMapTo( vla.lng, vla.lat, 0, false );
				if(AppState.hostActivity != null) { AppState.hostActivity.finish(); }
				finish();
				return true;
			case menuEdit:
	    		// AreaNameInputListener gets the MapArea itself, so a rename changes the listed
	    		// object and is sent on the next save.
	    		InputDialogUtil.showInputDialog(this, new AreaNameInputListener(this, ma), 
					 Lang.get("UTF8_EDIT"), Lang.get("UTF8_NAME")+":", ByteUtil.bytesToString(ma.strName), null, null, false);
                return true;
			case menuDelete:
				// Removal is local only; the server sees it when the list is saved.
				areas.remove(row);
				adapter.notifyDataSetChanged();
                return true;
			}
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, menuAdd, 0, Lang.get("UTF8_ADD_ELECTRONIC_FENCE"));
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case menuAdd:
        	// Reuses the button handler, so the five-area limit and user-area check also apply to
        	// the menu path.
        	onClick(btnAddFence);
        	return true;
        }
		return false;
	}
}
