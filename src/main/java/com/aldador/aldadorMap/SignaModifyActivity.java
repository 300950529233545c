/*
 * Edits one sign summary, loaded by the nIndex extra through JNIOMapSrv.GetSignSummaryOne. The
 * name and comment fields are prefilled from it, and its text id becomes the selection. onCreate
 * registers for reply 216 and requests the list of signature texts; when they arrive, they are
 * stored and the matching text is shown. Tapping the content row opens a picker over those texts.
 * The title-right button sends the chosen text id with the edited name and comment, waits for
 * reply 276 and finishes after the success dialog.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.PendingRequest;
import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

public class SignaModifyActivity extends BaseActivity implements View.OnClickListener, DialogDismissListener, CmdCallbackListener
{
	TextView titleText;				//标题
	Button btnTitleLeft;
	Button btnTitleRight;
	TextView contentLabel;
	TextView contentValue;
	TextView nameLabel;
	TextView toolText;
	EditText nameEdit;
	EditText commentEdit;
	LinearLayout contentLayout;
	
	int summaryIndex;
	SignSummary signSummary;
	/**
	 * Texts from reply 216; while null, both the picker and the modify button do nothing.
	 */
	PubSignTxt[] signTxts;
	/**
	 * idTxt of the chosen text, seeded from the summary and replaced by the picker.
	 */
	int selectedTxtId = 0;

	PendingRequest progressDialog = null;
	
	/**
	 * OK handler of the success dialog: closes the dialog, then the screen.
	 */
	private void finishOnDialogOk(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		finish();
	}
	
	@Override
	public boolean onDialogDismissed(AlertDialog dialog) 
	{
		if( progressDialog == dialog )
		{
			progressDialog = null;
			return true;
		}
		return false;
	}

	@Override 
	public void onCmdReply( CmdMessage msg )
	{
		int iCmd = msg.cmd;
		int arg1 = msg.arg1;
		int arg2 = msg.arg2;

		if( progressDialog != null )
		{
			if( progressDialog.checkReply(iCmd, this) )
				progressDialog = null;
		}
		
		// reply with the list of signature texts
		if( iCmd == 216 )
		{
			if( arg2 != 0 )
			{
				AppDialogs.showMessage(this, LangStrings.getString("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}
			if( msg.data == null )
			{
				AppDialogs.showMessage(this, LangStrings.getString("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return;
			}
			// Turns the reply data into a PubSignTxt array, then shows the text matching the
			// current selection.
			this.signTxts = ArrayStrUtil.castArray(msg.data, PubSignTxt.class);
			showSelectedTxt();
		}
		// reply to the sign summary change
		else if( iCmd == 276 )
		{
			if( arg2 != 0 )
			{
				AppDialogs.showMessage(this, LangStrings.getString("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}
			// A nonnegative arg1 means success; a negative value is shown as an error code.
			if( arg1 >= 0 )
			{
				AppDialogs.showMessageWithOk(this, null, LangStrings.getString("UTF8_OPERATION_SUCCEEDS"),
						(dialog, which) -> finishOnDialogOk(dialog, which));
			}
			else
			{
				AppDialogs.showMessage(this, LangStrings.getFormatted("UTF8_FMT_UNKNOWN_ERR_D", arg1));
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Bundle bl = ActivityUtil.getResultExtras(resultCode, data);
		if( bl == null )
			return;
		
		int nSelect = bl.getInt("nSelect");
		// result of the signature text selection
		if( requestCode == 2 )
		{
			int[] iValueList = bl.getIntArray("iValueList");
			selectedTxtId = iValueList[nSelect];
			showSelectedTxt();	
		}
	}
	@Override
	public void onClick(View v) 
	{
		if( v == btnTitleLeft )
			finish();
		else if( v == btnTitleRight )
		{
			if( this.signTxts == null )
				return;
			
			// The edited name and comment are sent as byte arrays with the summary's object id and
			// the chosen text id; the wait dialog is tied to reply 276.
			String sName = ActivityUtil.getEditText(nameEdit);
			String sComment = ActivityUtil.getEditText(commentEdit);
			byte[] nameCs = ArrayStrUtil.stringToBytes( sName );
			byte[] commentCs = ArrayStrUtil.stringToBytes( sComment );
			JNIOmClient.SendChangeSignSummary( signSummary.idObj, selectedTxtId, 
					nameCs, commentCs);
			progressDialog = AppDialogs.showWaitDialog(this, 276, null, true);
		}
		else if( v == contentLayout )
		{
			if( this.signTxts == null )
				return;
			
			// Labels and ids are built in the same order, so a picker row index maps to its idTxt.
			int iCount = this.signTxts.length;
    		ArrayList<String> strList = new ArrayList<String>();
    		int[] iValueList = new int[iCount];
    		
    		for( int i = 0; i < iCount; ++i )
			{
    			byte[] strTxt = this.signTxts[i].strTxt;
    			String sTxt = ArrayStrUtil.bytesToString(strTxt);
    			strList.add(sTxt);
    			iValueList[i] = this.signTxts[i].idTxt;
			}

            SingleCheckActivity.startWithSelection(
            		this, 
					2, 
					LangStrings.getString("UTF8_SIGNATURE_CONTENT"), 
					strList, iValueList, 
					selectedTxtId, 
					0);	
		}
	}
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{	
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signa_modify);
		// initBundleData has already called finish on failure, so view setup is skipped.
		if( false == initBundleData() )
			return;
		
		titleText		= (TextView) findViewById(R.id.textView_tTitle);
		btnTitleLeft 	= (Button) findViewById(R.id.btn_titleLeft);
		btnTitleRight 	= (Button) findViewById(R.id.btn_titleRight);
		contentLayout 	= (LinearLayout) findViewById(R.id.linearLayout_signContent);
		contentLabel 	= (TextView) findViewById(R.id.textView_signContentL);
		contentValue 	= (TextView) findViewById(R.id.textView_signContentR);
		nameLabel 		= (TextView) findViewById(R.id.textView_name);
		toolText		= (TextView) findViewById(R.id.textView_comment);
		nameEdit		= (EditText) findViewById(R.id.edit_name);
		commentEdit		= (EditText) findViewById(R.id.edit_comment);
		setButtonTexts();

		ActivityUtil.setVisibility(btnTitleRight, View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		
		// Prefills from the summary loaded in initBundleData, which must have succeeded to reach
		// this point.
		nameEdit.setText(ArrayStrUtil.bytesToString(signSummary.strSignName));
		commentEdit.setText(ArrayStrUtil.bytesToString(signSummary.strSignComment));
		this.selectedTxtId = signSummary.iSignTxtId;
		
		// Registers for reply 216 before asking for the text list; onDestroy unregisters 216 and
		// 276.
		OmCmdCallback.SetCmdCallback(216,true,0,this);
		JNIOmClient.SendGetSignTxt();
	}
	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallback(216,false,0,this);
		OmCmdCallback.SetCmdCallback(276,false,0,this);
		super.onDestroy();
	}

	boolean initBundleData()
	{
		Bundle bl = getIntent().getExtras();
    	if( bl == null )
    	{
    		DebugLog.log( this, "InitBundleData bundle == null" );
    		this.finish();
    		return false;
    	}
    	
    	this.summaryIndex = bl.getInt("nIndex");
    	this.signSummary = JNIOMapSrv.GetSignSummaryOne(summaryIndex);
    	// Without a summary there is nothing to edit, so the screen closes.
    	if( this.signSummary == null )
    	{
    		DebugLog.log( this, "InitBundleData ss == null" );
    		this.finish();
    		return false;
    	}
    	return true;
	}
	void setButtonTexts()
	{
		ActivityUtil.setText(titleText, LangStrings.getString("UTF8_MODIFY_SIGNA"));
		ActivityUtil.setText(btnTitleRight, LangStrings.getString("UTF8_MODIFY"));
		ActivityUtil.setText(contentLabel, LangStrings.getString("UTF8_SIGNATURE_CONTENT"));
		ActivityUtil.setText(nameLabel, LangStrings.getString("UTF8_NAME"));
		ActivityUtil.setText(toolText, LangStrings.getString("UTF8_COMMENT"));
	}
	/**
	 * Searches the texts for the selected id; if none matches, the shown text is left as it was.
	 */
	void showSelectedTxt()
	{
		if( this.signTxts == null )
			return;
		for(PubSignTxt signTxt : this.signTxts )
		{
			if( this.selectedTxtId == signTxt.idTxt )
			{
				byte[] strTxt = signTxt.strTxt;
				String sTxt = ArrayStrUtil.bytesToString(strTxt);
				ActivityUtil.setText(contentValue, sTxt);
			}
		}
	}
}
