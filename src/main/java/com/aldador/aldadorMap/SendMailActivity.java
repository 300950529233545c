/*
 * Exports signs the user picks as kml text, kml, ovobj, gpx or plt data, either by mail or into a
 * file. The spinner position indexes dataMailType and decides which input rows refreshShow shows.
 * A send or save click is checked in doSelSign, which opens SelectSignActivity with the matching
 * request code. onActivityResult takes the returned pFndMsg handle, encodes it for the selected
 * type, frees it, and mails or writes the bytes. The type, name and password are read again when
 * the result arrives, not saved when the picker opens.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;

import java.util.ArrayList;

public class SendMailActivity extends Activity implements OnClickListener, OnItemSelectedListener, OnCheckedChangeListener
{
	TextView textView_title;
	Button btn_finish, btn_back;
	
	TextView textView_mailType;
	Spinner spinner_mailType;
	
	TableRow tableRow_name;
	TextView textView_name;
	EditText edit_name;
	
	TableRow tableRow_encrypt;
	CheckBox check_encrypt;
	
	TableRow tableRow_pwd;
	TextView textView_pwd;
	EditText edit_pwd;
	
	Button btn_sendSign;
	Button btn_saveSign;
	
	/**
	 * Positions 0 and 1 are both kml: 0 is mailed as body text, 1 as an attachment. Position 2,
	 * ovobj, alone has encryption and object count limits, and positions 3 and up pass through the
	 * VIP check in doSelSign.
	 */
	String dataMailType[] = {"kml", "kml", "ovobj", "gpx", "plt"};
	/**
	 * Request codes for SelectSignActivity; onActivityResult uses them to choose between mailing
	 * the bytes and writing them to a file.
	 */
	final int ID_RC_SEND_MAIL = 1;
	final int ID_RC_SAVE_SIGN = 2;
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
		// A cancelled picker, missing extras, a zero handle or an unknown request code all return
		// without doing anything.
		if ( resultCode != RESULT_OK || data == null )
		{
			return;
		}
		Bundle bundle = data.getExtras();
		if ( bundle == null )
		{
			return;
		}
		long pFndMsg = bundle.getLong("pFndMsg");
		if ( pFndMsg == 0 || ( requestCode != ID_RC_SEND_MAIL
				&& requestCode != ID_RC_SAVE_SIGN ) )
		{
			return;
		}
		int iMailType = spinner_mailType.getSelectedItemPosition();
		
		// For ovobj, object types 7, 8 and 13 are each counted in the handle and compared with
		// that type's limit. The first one over its limit frees the handle and reports both
		// numbers; 120 objects of type 7 against a limit of 100 stops the export.
		if ( iMailType == 2 )
		{
			//检查对象个数限制
			int iObjType[] =new int[] { 7, 8, 13 };
			for( final int i : iObjType )
			{
				int iObjCnt = JNIOCommon.GetSrvMsgSignObjCnt(pFndMsg, i);
				int nLimit = JNIOMapSrv.GetVipLevelLimit(i, -1 );
				if ( iObjCnt > nLimit )
				{
					JNIOMapSrv.FreeSrvMsg(pFndMsg, 1);
					String strObj = JCommon.GetSignObjTypeName(i);
					int iLevel = JNIOMapSrv.GetVipLevel();
					String strLevel = JCommon.GetVipTypeName(-1, iLevel);
					
					String ss = IL.fmtMl("UTF8_FMT_S_OBJ_D_NUM_EXCEED_S_D_DEL_TO_EXPORT", strObj, iObjCnt, strLevel, nLimit);
					
					oFun.showPromptAlertDlg(SendMailActivity.this, null, ss);
					return;
				}
			}
		}
		
		// A password is used only for ovobj with encryption checked, and an empty one is passed as
		// null.
		String strPwd = null;
		if ( iMailType == 2 && check_encrypt.isChecked() )
		{
			strPwd = edit_pwd.getText().toString();
		}
		byte[] bbPwd = null;
		if ( strPwd != null && strPwd.length() != 0 )
			bbPwd = oChg.SToU8(strPwd);
		byte[] bbInfo = JNIOCommon.EncodeSignObj(iMailType, pFndMsg, bbPwd);
		// The handle is freed right after encoding on every path that gets here, so nothing below
		// may use pFndMsg.
		JNIOMapSrv.FreeSrvMsg(pFndMsg, 1);
		
		if ( bbInfo == null )
		{
			oFun.showPromptAlertDlg(SendMailActivity.this, null, IL.getMl("UTF8_CONVERT_FAILED"));
		}
		else if( iMailType == 0 )
		{
			// Saving kml text is rejected earlier in doSelSign, so only a send reaches the mail
			// step for type 0.
			if ( requestCode != ID_RC_SAVE_SIGN )
			{
				String strKml = oChg.U8ToS(bbInfo);
				oFun.sendMailTxtByIntent(this, strKml);
			}
		}
		else
		{
			String strName = edit_name.getText().toString();
			
			if ( strName == null || strName.length() == 0 )
			{
				oFun.showPromptAlertDlg(SendMailActivity.this, null, IL.getMl("UTF8_NAME_CANNOT_BE_EMPTY"));
			}
			else
			{
				// The extension comes from dataMailType; the name trip with gpx selected becomes
				// trip.gpx, saved under mstrOmapPath of the main activity.
				strName += "." + dataMailType[iMailType];
				if ( requestCode == ID_RC_SAVE_SIGN )
				{
					String strDir = MyStaMem.mainActivity.mstrOmapPath;
					String strPathName = strDir + "/"+strName;
					if ( oFun.WriteByteToFile(strPathName, bbInfo) )
					{
						oFun.showPromptAlertDlg(SendMailActivity.this, null, IL.getMl("UTF8_OPERATION_SUCCEEDS"));
					}
					else
					{
						oFun.showPromptAlertDlg(SendMailActivity.this, null, IL.getMl("UTF8_OPERATION_FAILS"));
					}
				}
				else
				{
					oFun.sendMailAttachByIntent(this, strName, bbInfo);
				}
			}
		}
    }
    void IntL()
	{
		textView_title.setText(IL.getMl("UTF8_EXPORT_SIGN"));
		btn_finish.setText(IL.getMl("UTF8_CLOSE"));
		btn_back.setText(IL.getMl("UTF8_BACK"));
		
		textView_mailType.setText(IL.getMl("UTF8_FILE_TYPE"));
		
		textView_name.setText(IL.getMl("UTF8_NAME"));
		
		check_encrypt.setText(IL.getMl("UTF8_ENCRYPTION"));
		textView_pwd.setText(IL.getMl("UTF8_PASSWORD"));
		
		btn_sendSign.setText(IL.getMl("UTF8_SEND_MAIL"));
		btn_saveSign.setText(IL.getMl("UTF8_SAVE_TO_FILE"));
	}
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_mail);
		
		textView_title = (TextView)findViewById(R.id.textView_tTitle);
		
		btn_finish = (Button)findViewById(R.id.btn_titleRight);
		btn_back = (Button)findViewById(R.id.btn_titleLeft);
		
		textView_mailType = (TextView)findViewById(R.id.textView_mailType);
		spinner_mailType = (Spinner)findViewById(R.id.spinner_mailType);
		
		tableRow_name = (TableRow)findViewById(R.id.tableRow_name);
		textView_name = (TextView)findViewById(R.id.textView_name);
		edit_name = (EditText)findViewById(R.id.edit_name);
		
		tableRow_encrypt = (TableRow)findViewById(R.id.tableRow_encrypt);
		check_encrypt = (CheckBox)findViewById(R.id.check_encrypt);
		
		tableRow_pwd = (TableRow)findViewById(R.id.tableRow_pwd);
		textView_pwd = (TextView)findViewById(R.id.textView_pwd);
		edit_pwd = (EditText)findViewById(R.id.edit_pwd);
		
		btn_sendSign = (Button)findViewById(R.id.btn_sendSign);
		btn_saveSign = (Button)findViewById(R.id.btn_saveSign);
		
		IntL();
		
		
		btn_back.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		oFun.setViewVisibility(btn_finish, View.VISIBLE);
		
		btn_sendSign.setOnClickListener(this);
		btn_saveSign.setOnClickListener(this);
		// Each label joins the extension with a localized word, text for position 0 and file for
		// the rest, so spinner positions match dataMailType indexes.
		ArrayList<String>  alMapType = new ArrayList <String>  ();
		for( int i = 0; i < dataMailType.length; i++ )
		{
			String strAttach = IL.getMl("UTF8_FILE");
			if ( i == 0 )
				strAttach = IL.getMl("UTF8_TEXT");
			String strInfo = dataMailType[ i ]+" " + strAttach;
			alMapType.add( strInfo );
		}	
		
		ArrayAdapter<String> adapterType=new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, alMapType);
		
		adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_mailType.setAdapter(adapterType);
		//第0项( kml )
		spinner_mailType.setSelection(0);
		spinner_mailType.setOnItemSelectedListener(this);
		
		check_encrypt.setOnCheckedChangeListener(this);
		// Runs once so the rows match the initial selection before any listener fires.
		refreshShow();
	}
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onClick( View v )
	{
		if ( v == btn_back )
		{
			finish();
		}
		else if ( v == btn_finish )
		{
			oFun.finishWithEndParent(this, null);
		}
		else if ( v == btn_sendSign )
		{
			doSelSign(ID_RC_SEND_MAIL); //选择发送的对象
		}
		else if ( v == btn_saveSign )
		{
			doSelSign(ID_RC_SAVE_SIGN); //选择保存的对象
		}
	}
	@Override
	public void onItemSelected( AdapterView<?> parent, View view,
			int position, long id )
	{
		if ( parent == spinner_mailType )
		{
			refreshShow();
		}
		
	}
	@Override
	public void onNothingSelected( AdapterView<?> arg0 )
	{
	}
	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		if ( buttonView == check_encrypt )
		{
			refreshShow();
		}
	}
	/**
	 * The name row is hidden only for type 0 and the encryption row shown only for type 2. The
	 * password row needs type 2 with the box checked, so a checked box is ignored while another
	 * type is selected.
	 */
	void refreshShow()
	{
		int iMailType = spinner_mailType.getSelectedItemPosition();
		
		oFun.setViewVisibility(tableRow_name, iMailType==0?View.GONE:View.VISIBLE);
	
		oFun.setViewVisibility(tableRow_encrypt, iMailType==2?View.VISIBLE:View.GONE);
		
		boolean bEnrypt = false;
		if ( iMailType == 2 )
		{
			bEnrypt = check_encrypt.isChecked();
		}
		oFun.setViewVisibility(tableRow_pwd, bEnrypt?View.VISIBLE:View.GONE);
	}
	/**
	 * Checks everything before opening the picker: it refuses to save kml text, runs the VIP check
	 * for types 3 and up, requires a name for every type above 0, and requires a password for
	 * encrypted ovobj.
	 */
	void doSelSign( int requestCode )
	{
		int iMailType = spinner_mailType.getSelectedItemPosition();
		
		if ( iMailType == 0 && requestCode == ID_RC_SAVE_SIGN )
		{
			String strInfo = IL.fmtMl("UTF8_FMT_FILE_TYPE_CANNOT_BE_S", dataMailType[0]+" "+IL.getMl("UTF8_TEXT"));
			oFun.showPromptAlertDlg(this, null, strInfo);
			return;
		}
		String strCheckType = IL.fmtS(IL.getMl("UTF8_FMT_NORMAL_VERSION_DOES_NOT_SUPPORT_SEND_S"), dataMailType[iMailType]);
		if ( iMailType >= 3 )
		{
			if ( oFun.showCheckVipLevelDlg(this, strCheckType) == false )
				return;
		}
		if ( iMailType > 0 )
		{
			String strName = edit_name.getText().toString();
			
			if ( strName == null || strName.length() == 0 )
			{
				oFun.showPromptAlertDlg(SendMailActivity.this, null, IL.getMl("UTF8_NAME_CANNOT_BE_EMPTY"));
				return;
			}
			if ( iMailType == 2 )
			{
				boolean bEnrypt = check_encrypt.isChecked();
				if ( bEnrypt )
				{
					String strPwd = edit_pwd.getText().toString();
					
					if ( strPwd == null || strPwd.length() == 0 )
					{
						oFun.showPromptAlertDlg(this, null, IL.getMl("UTF8_PASSWORD_CANNOT_BE_EMPTY"));
						return;
					}
				}
			}
		}
		Intent it = new Intent(this, SelectSignActivity.class);
		Bundle bundle = new Bundle();
		// Types other than ovobj limit the picker to object types 7 and 8; ovobj sends no list.
		if ( iMailType != 2 )
		{
			//非ovobj格式只允许选择这些对象类型
			final int[] iObjType = new int[] { 7, 8 };
			bundle.putIntArray("iObjType", iObjType);
		}
		// For a save, the picker gets a localized save label under strRBtnTxt.
		if ( requestCode == ID_RC_SAVE_SIGN )
		{
			bundle.putString("strRBtnTxt", IL.getMl("UTF8_SAVE"));
		}
		it.putExtras(bundle);
		startActivityForResult(it, requestCode);
	}
}
