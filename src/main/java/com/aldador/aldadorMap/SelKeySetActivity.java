/*
 * Lets the user pick which of three map API keys to edit and saves the choice through JNIOMapSrv
 * when OK is pressed. onCreate wires every control to onClick, opens on index 0 and loads the
 * stored Google key mode. The type and mode buttons open single-choice dialogs whose callbacks
 * update typeIndex or googleKeyType and swap the visible layouts. OK then writes whichever key or
 * mode typeIndex selects and closes with a result. Back and cancel close without writing anything.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class SelKeySetActivity extends BaseActivity2  implements View.OnClickListener
{

	TextView titleView;
	Button backButton;
	Button okSideButton;
	Button okButton;
	Button googleTypeButton;
	Button typeButton;
	Button cancelButton;
	
	RelativeLayout googleTypeLayout;
	RelativeLayout keyLayout;
	
	TextView typeLabel;
	TextView keyLabel;
	
	TextView howToApplyView;
	EditText keyEdit;
	
	/**
	 * Index into typeNames. Values 0 and 1 edit a key in keyEdit, while 2 hides keyEdit and uses
	 * googleKeyType instead.
	 */
	int typeIndex = 0;
	/**
	 * Index into googleTypeNames. It is read from config in onCreate and written back only when OK
	 * is pressed.
	 */
	int googleKeyType = 0;
	final String[] typeNames = { StringRes.get("天地图API密钥"), StringRes.get("OpenCycle API密钥"), StringRes.get("谷歌API密钥") };
	final String[] googleTypeNames = 
		{ StringRes.get("默认"), StringRes.get("自动获取"), StringRes.get("手动配置") };
	
	/**
	 * Item 2 shows the Google mode row. Any other item reloads keyEdit from the stored key, so
	 * unsaved edits to the previous type's key are lost.
	 */
	private void onKeyTypeChosen(DialogInterface dialog, int item) {
		
		typeIndex = item;
		ViewUtil.setText( typeButton, typeNames[item] );
		if( item==2 ) {
			keyLayout.setVisibility(View.GONE);
			googleTypeLayout.setVisibility(View.VISIBLE);
		} else {
			keyLayout.setVisibility(View.VISIBLE);
			googleTypeLayout.setVisibility(View.GONE);
			String sTmp = typeIndex==0 ? JNIOMapSrv.GetTiandituApiKeyTxt() : JNIOMapSrv.GetOpenCycleApiKey();
			ViewUtil.setText( keyEdit, sTmp );
		}
		dialog.dismiss();
	}

	/**
	 * For mode 2 the input dialog is prefilled with the stored key and saves through
	 * DbCfgSetGoogleApiKeyTxt itself. The key text is therefore stored even if the user later
	 * cancels this screen, though the mode is not.
	 */
	private void onGoogleKeyTypeChosen(DialogInterface dialog, int item) {
		
		googleKeyType = item;
		ViewUtil.setText( googleTypeButton, googleTypeNames[item] );
		
		if( googleKeyType==2 ) {
			String	sTmp;
			sTmp = JNIOMapSrv.DbCfgGetGoogleApiKeyTxt();
			InputDialog.show( this, JNIOMapSrv::DbCfgSetGoogleApiKeyTxt, 
					StringRes.get("请输入谷歌API密钥"), StringRes.get("谷歌API密钥"), sTmp, null, null, 0 );
		}
		
		dialog.dismiss();
	}
	
	void initLabels()
	{

		ViewUtil.setText( titleView, StringRes.get("密钥设置") );
		ViewUtil.setText( okButton, StringRes.get("确定") );		
		ViewUtil.setText( typeLabel, StringRes.get("类型") );
		ViewUtil.setText( keyLabel, StringRes.get("密钥") );
		ViewUtil.setText( howToApplyView, StringRes.get("如何申请密钥") );
	}
		
	@Override
	public void onClick(View v) {
				
		// Back and cancel both close without saving.
		if(v==backButton) {
			finish();
		} else if( v==cancelButton ) {
			finish();
		} else if(v==okButton) {
			
			String	strKey;
			strKey = ViewUtil.getText(keyEdit);
			if( typeIndex==0 ) {
				JNIOMapSrv.SetTiandituApiKeyTxt(StringUtil.toNative(strKey), false);
				JNIOMapSrv.SetTiandituApiKeyType( 0, true );
			} else if( typeIndex==1 )
				JNIOMapSrv.SetOpenCycleApiKey( StringUtil.toNative(strKey) );
			else if( typeIndex==2 ) {
				// In manual mode keyEdit is hidden, so the stored key is checked instead. A null
				// key or one shorter than 20 characters (for example 19) shows an alert and
				// returns, leaving the screen open and the mode unsaved.
				if( googleKeyType==2 ) {
					strKey = JNIOMapSrv.DbCfgGetGoogleApiKeyTxt();
					if( strKey==null || strKey.length()<20 ) {
						String	sMsg;
						sMsg = StringRes.get("您选择了手动秘钥模式，请设置有效的谷歌地图API秘钥！");
						oFun.showAlert(this, null, sMsg );
						return;
					}
				}
				
				JNIOMapSrv.DbCfgSetGoogleApiKeyType( googleKeyType );
			}
			
			
			// Reached for every typeIndex once its write has succeeded.
			ViewUtil.finishWithResult( this, null );
		} else if(v==typeButton) {
			String	strTitle;
			strTitle = StringRes.get("访问类型");
			DialogInterface.OnClickListener itemBtnListener = (dialog, item) -> {
				onKeyTypeChosen(dialog, item);
			};
			// The dialog preselects the current typeIndex; the choice is applied in
			// onKeyTypeChosen.
			oFun.showSingleChoice( this, typeNames, strTitle, typeIndex, itemBtnListener );
		} else if(v==googleTypeButton) {
			DialogInterface.OnClickListener itemBtnListener = (dialog, item) -> {
				onGoogleKeyTypeChosen(dialog, item);
			};
			oFun.showSingleChoice( this, googleTypeNames, null, googleKeyType, itemBtnListener );			
		} else if(v==howToApplyView) {
			// Each type maps to its own help page id. The value stays 0 only if typeIndex is
			// outside 0..2.
			int iTid = 0;
			
			if( typeIndex==0 ) {
				iTid = 154;
			} else if( typeIndex==1 ) {
				iTid = 156;
			} else if( typeIndex==2 ) {
				iTid = 155;
			}
			
			String sUrl = StringRes.format("http://www.maphelp.example/help.php?id=%d", iTid );
			oFun.openUrl(this, sUrl);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_key_set);
		titleView=(TextView)findViewById(R.id.textView_title);
		backButton=(Button)findViewById(R.id.btn_back);
		
		okSideButton=(Button)findViewById(R.id.btn_rOK);
		okButton=(Button)findViewById(R.id.btn_ok);
		googleTypeButton=(Button)findViewById(R.id.btn_typeGoogle);
		cancelButton=(Button)findViewById(R.id.btn_cancel);
		
		googleTypeLayout=(RelativeLayout)findViewById(R.id.relativeLayout_typeGoogle);
		keyLayout=(RelativeLayout)findViewById(R.id.relativeLayout_key);

		typeLabel=(TextView)findViewById(R.id.textView_type);
		TextView tvTmp = (TextView)findViewById(R.id.textView_typeGoogle);
		keyLabel=(TextView)findViewById(R.id.textView_key);
		howToApplyView=(TextView)findViewById(R.id.textView_howRecSecKey);
		
		keyEdit=(EditText)findViewById(R.id.editText_key);
		typeButton=(Button)findViewById(R.id.btn_type);
		
		initLabels();
		// Only okButton saves, so the side OK button is hidden.
		ViewUtil.setVisibility( okSideButton, View.INVISIBLE );
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		typeButton.setOnClickListener(this);
		googleTypeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		howToApplyView.setOnClickListener(this);

		// The screen always opens on index 0 with its key loaded, whatever type was saved last;
		// the Google row is hidden to match.
		typeIndex = 0;
		googleTypeLayout.setVisibility(View.GONE);

		ViewUtil.setText( typeButton, typeNames[typeIndex] );
		ViewUtil.setText( keyEdit, JNIOMapSrv.GetTiandituApiKeyTxt() );

		// The stored mode is used directly as an array index, so any value outside 0..2 throws
		// ArrayIndexOutOfBoundsException.
		googleKeyType = JNIOMapSrv.DbCfgGetGoogleApiKeyType();
		ViewUtil.setText( googleTypeButton, googleTypeNames[googleKeyType] );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
