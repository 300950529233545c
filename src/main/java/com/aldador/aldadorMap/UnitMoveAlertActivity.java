/*
 * Edits a unit's move-alarm setting. The unit comes from FndListTabActivity.selectedUnit, and its
 * flag word seeds a spinner and two checkboxes. Command 89 requests the stored alert, and the
 * command 90 reply fills the phone field and the owner id. Saving packs the spinner position and
 * checkboxes back into a flag word and sends it through JNIOMapLib while a wait dialog shows;
 * reply 92 closes the screen. If another user owns an active alarm, the user must confirm before
 * anything is sent.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldador.aldadorLib.Lang;
import com.aldador.aldadorLib.WaitDialog;

import java.util.ArrayList;

public class UnitMoveAlertActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, 
CompoundButton.OnCheckedChangeListener, CmdListener, DialogDismissListener
{
	/**
	 * Taken from the list screen's static selection in onCreate; when it is null the activity
	 * finishes before any view is created.
	 */
	UnitList unit = null;
    /**
     * Owner of the stored alert, filled from the command 90 reply; it stays 0 until then, and a
     * value of 0 or less skips the confirmation in onClick.
     */
    long idUser;
    TextView textTitle;
    Button btnBack;
    Button btnFinish;
    TextView textOpenOpt;
    Spinner spinnerAlertOpt;
    CheckBox checkLoop;
    CheckBox checkMail;
    EditText editMail;
    TextView textNote;
	public final int defaultMode = 1;
	
    void refreshTexts(){
    	textTitle.setText(Lang.get("UTF8_MOVE_ALARM"));
    	btnBack.setText(Lang.get("UTF8_BACK"));
    	btnFinish.setText(Lang.get("UTF8_SAVE"));
    	textOpenOpt.setText(Lang.get("UTF8_ENABLE_OPTION"));
    	checkLoop.setText(Lang.get("UTF8_LOOP_ALARM"));
    	checkMail.setText(Lang.get("UTF8_ENABLE_SMS_NOTIFICATION"));
    	editMail.setHint(Lang.get("UTF8_TEL_NUMBER"));
    	textNote.setText(Lang.get("UTF8_DEVICE_SMS_COST_TIPS"));
    }
    /**
     * Only the owner id and the decoded phone bytes are applied here; the spinner and checkboxes
     * keep the values read from unit.iMoveAlertFlag in onCreate.
     */
    public void setAlert(UnitMoveAlert alert) {
    	idUser = alert.idUser;
    	editMail.setText(ByteUtil.bytesToString(alert.strAlertTel));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	unit = FndListTabActivity.selectedUnit;
    	if( unit == null )
    	{
    		finish();
    		return;
    	}
        setContentView(R.layout.unit_move_alert);
        
        textTitle = (TextView)findViewById(R.id.textView_title);
        btnBack = (Button)findViewById(R.id.btn_back);
        btnFinish = (Button)findViewById(R.id.btn_finish);
        checkLoop = (CheckBox)findViewById(R.id.check_loop);
        checkMail = (CheckBox)findViewById(R.id.check_mail);
        editMail = (EditText)findViewById(R.id.edit_mail);
        textNote = (TextView)findViewById(R.id.textView_note);
        textOpenOpt = (TextView)findViewById(R.id.textView_openOpt);
        spinnerAlertOpt = (Spinner)findViewById(R.id.spinner_alertOpt);
        
        refreshTexts();
        
        // The entry order matches the two low flag bits: 0 is off, 1 is still to move, 2 is move
        // to still, and 3 is any change. Both setSelection and submitAlert rely on position
        // equalling the mode.
        ArrayList<String> arrList = new ArrayList<String>();
        arrList.add(Lang.get("UTF8_TURN_OFF_MOVE_ALARM"));
        arrList.add(Lang.get("UTF8_ALARM_WHEN_STILL_BECOMES_MOVE"));
        arrList.add(Lang.get("UTF8_ALARM_WHEN_MOVE_BECOMES_STILL"));
        arrList.add(Lang.get("UTF8_ALARM_WHEN_STATUS_CHANGES"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, arrList );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerAlertOpt.setAdapter(adapter);
        
    	btnBack.setOnClickListener(this);
    	btnFinish.setOnClickListener(this);
    	spinnerAlertOpt.setOnItemSelectedListener(this);
    	checkMail.setOnCheckedChangeListener(this);
        
        // bits 0-1: alert mode, bit 2: loop alarm, bit 3: SMS notification
        spinnerAlertOpt.setSelection(unit.iMoveAlertFlag&0x03);
        if( ((unit.iMoveAlertFlag>>2)&0x01) != 0 ) checkLoop.setChecked(true);
        if( ((unit.iMoveAlertFlag>>3)&0x01) != 0 ) checkMail.setChecked(true);
        
        // Applies the visibility rules once to the state just read from the flag.
        updateVisibility();

		// The listeners for 90 (stored alert) and 92 (save acknowledgment) are registered before
		// request 89 is sent, so a reply cannot arrive unheard. onDestroy removes them with the
		// same numbers.
		OmCmdCallback.SetCmdCallback(90, true, 0, this);
		OmCmdCallback.SetCmdCallback(92, true, 0, this);
		JNIOmClient.SendCmd(89, 0, AppContext.longToBytes(unit.idUnit));
    }
    @Override protected void onDestroy() {
    	OmCmdCallback.SetCmdCallback(90, false, 0, this);
    	OmCmdCallback.SetCmdCallback(92, false, 0, this);
    	
    	super.onDestroy();
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if( buttonView == checkMail ) updateVisibility();
    }
    @Override
	public void onCommandResult(final CmdMessage msg) {
		int cmd = msg.cmd;
		Object obj = msg.obj;
	    // Every incoming command gives the wait dialog a chance to close if it matches the command
	    // it waits on. The field is cleared so onDialogDismissed no longer claims it.
	    if(pendingDialog != null && pendingDialog.dismissIfCmd(cmd, null)) pendingDialog = null;

		switch( cmd ) 
		{
		case 90:
		{
			// A null payload leaves the owner id and phone field unchanged.
			if( obj == null ) break;
	    	UnitMoveAlert alert = (UnitMoveAlert)obj;
	    	setAlert(alert);
			break;
		}
		case 92:
			finish();
			break;
		}
	}

	@Override
	public boolean onDialogDismissed(AlertDialog dialog) {
		// Claims the dismissal only for the wait dialog this activity opened, and forgets it.
		if( pendingDialog == dialog )
		{
			pendingDialog = null;
			return true;
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView parent, View arg1, int pos, long arg3) {
		if( parent == spinnerAlertOpt ) 
		{
			updateVisibility();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
	/**
	 * The loop and SMS boxes appear only when the spinner is past position 0. The phone field and
	 * cost note also need SMS checked; e.g. position 2 with SMS unchecked shows both boxes but
	 * hides the field and the note.
	 */
	public void updateVisibility()
	{
		int visChk = View.GONE;
		int visEd = View.GONE;
		if( spinnerAlertOpt.getSelectedItemPosition() > 0 )
		{
			visChk = View.VISIBLE;
	    	if( checkMail.isChecked() ) visEd = View.VISIBLE;
		}
		ViewUtil.setVisibility(checkLoop, visChk);
		ViewUtil.setVisibility(checkMail, visChk);
		ViewUtil.setVisibility(editMail, visEd);
		ViewUtil.setVisibility(textNote, visEd);
	}
	
	/**
	 * Wait dialog opened by submitAlert; null when none is showing.
	 */
	WaitDialog pendingDialog = null;
	
	public void submitAlert()
	{   
    	UnitMoveAlert alert = new UnitMoveAlert();
    	alert.idUnit = unit.idUnit;
    	// Position 0-3 fills bits 0-1 directly, then bits 2 and 3 are ORed in; e.g. position 3
    	// with loop on and SMS off gives 3|4 = 7.
    	alert.iMoveAlertFlag = spinnerAlertOpt.getSelectedItemPosition();
    	
    	boolean bLoop = checkLoop.isChecked();
    	boolean bMail = checkMail.isChecked();
    	if( bLoop ) alert.iMoveAlertFlag |= (0x01<<2);
    	if( bMail ) alert.iMoveAlertFlag |= (0x01<<3);
    	alert.strAlertTel = ByteUtil.stringToBytes(editMail.getText().toString());
    	
		// The dialog is shown before the command is sent, so it already exists when the reply is
		// dispatched to onCommandResult.
		pendingDialog = DialogUtil.showWaitDialog( this, Lang.get("UTF8_SUBMITTING_DATA_TO_SERVER,_PLEASE_WAIT_DOT"), 91, null, false);
		JNIOMapLib.SendSetUnitMoveAlertCmd( alert );
    }

	@Override
	public void onClick(View v) {
		if( v == btnBack ){
			finish();
		}else if( v == btnFinish ){
			int iAlertOpt = spinnerAlertOpt.getSelectedItemPosition();
			UserInfo ui = JNIOMapLib.GetUserInfo();
			// Submits at once when the stored alarm is off, the new choice is off, the owner is
			// unknown, or the owner is the current user. Otherwise it shows a confirmation with
			// the owner id in both placeholders, and MoveAlertConfirmListener handles the confirm
			// button.
			if( (unit.iMoveAlertFlag&0x03) <= 0 || iAlertOpt <= 0 || idUser <= 0 || idUser == ui.id ){
				submitAlert();
				return;
			}
			String sNot = Lang.getFormat("UTF8_FMT_SURE_SET_ELECTRONIC_FENCE_TIPS_D_D", new Object[]{idUser, idUser});
			new AlertDialog.Builder(this)
					.setTitle(Lang.get("UTF8_MODIFICATION_REMINDER"))
					.setMessage(sNot)
					.setPositiveButton(Lang.get("UTF8_CONFIRM"), new MoveAlertConfirmListener(this))
					.setNegativeButton(Lang.get("UTF8_CANCEL"), DialogUtil.cancelListener())
					.show();
		}
	}
}
