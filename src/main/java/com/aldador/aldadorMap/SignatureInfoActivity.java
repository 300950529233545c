/*
 * Shows who produced a map sign or track signature, given an object id in the extras. onCreate
 * finds the object and builds a time line from it. If the object was made on this device, the
 * screen says so and stops there. Otherwise it asks the server about the creating device and shows
 * a waiting text. The reply comes in on command 202, which is registered in onCreate and
 * unregistered in onDestroy, and onCmdResult then completes the text.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class SignatureInfoActivity extends BaseActivity2 implements
		View.OnClickListener,CmdCallbackListener {

	TextView titleView;
    Button leftButton;
    Button pubButton;
    
    TextView signInfoView;

	/**
	 * idObj comes from the extras; macId is the creating device, read from the sign or track
	 * object.
	 */
	int idObj = 0;
	int objType;
	long macId;
	MacUinfo macUser;
	
	/**
	 * Holds the time line on its own, so onCmdResult can rebuild the full text after the waiting
	 * message.
	 */
	String signInfo;
	
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if ( bundle == null ) {
			LogUtil.error( this, "InitBundleData bundle == null" );
			finish();
			return false;
		}

		
		idObj = bundle.getInt( "idObj" );
		// Zero is taken as no object, and the screen closes.
		if ( idObj == 0 ) {
    		LogUtil.error( this, "InitBundleData Err idObj == 0" );
			return false;
		}

		return true;
	}

	void initTitleText() {
		ViewUtil.setText( titleView, StringRes.translate( "签名信息" ) );
		ViewUtil.setText( pubButton, StringRes.translate( "发布" ) );
		
		// The publish button stays hidden, and no click handler acts on it.
		ViewUtil.setVisibility( pubButton, View.GONE );
	}


	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

	}

	@Override
	public void onClick(View v) {

		if ( v == leftButton ) {
			super.finish();
		} 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ( !initBundleData() ) {
			finish();
			return ;
		}

		setContentView(R.layout.signature_info);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
	    leftButton = (Button) findViewById(R.id.btn_titleLeft);
	    signInfoView = (TextView) findViewById( R.id.textView_signInfo );
	    pubButton = (Button) findViewById(R.id.btn_pub);
	    
		initTitleText();

		leftButton.setOnClickListener(this);
		pubButton.setOnClickListener(this);
		
		ViewUtil.setVisibility( pubButton, View.GONE );
		
		// Registered before the object lookup, so a reply to GetMapSignSignatureInfo reaches
		// onCmdResult.
		OmCmdCallback.SetCmdCallback( 202, true, 0, this );

		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree( idObj, true );
		if ( objItem == null ) {
			finish();
			return ;
		}
		
		objType = objItem.iType;
		
		Object oObj = JNIOMapSrv.GetObjItemObjSign( objItem.lpThis, 0, objItem.iType );
		// Called right after reading the object and before the null check, so it runs whether or
		// not an object came back.
		JNIOMapSrv.UnLockObj( true );
		if ( oObj == null ) {
			finish();
			return ;
		}
		
		
		String sDesc0;
		
		// Type 7 is read as a VcMapSign with one creation time. Type 8 is read as a VcMapTrack
		// with a start–end time range. Any other type closes the screen.
		if ( objType == 7 ) {// 标签
			VcMapSign so = (VcMapSign)oObj;
			macId = so.idMac;
			sDesc0 = TimeUtil.formatTime( so.tmCreate, "yyyy-mm-dd hh:mi:ss" );
			sDesc0 = StringRes.format( "%s: %s", StringRes.translate( "签名时间" ), sDesc0 );
		} else if ( objType == 8 ) {// 轨迹
			VcMapTrack tso = (VcMapTrack)oObj;
			macId = tso.idMac;
			String sTime0 = TimeUtil.formatTime( tso.iTime0, "yyyy-mm-dd hh:mi:ss" );
			String sTimeN = TimeUtil.formatTime( tso.iTimeN, "yyyy-mm-dd hh:mi:ss" );
			sDesc0 = StringRes.format( "[%s ~ %s]", sTime0, sTimeN );
			sDesc0 = StringRes.format( "%s: %s", StringRes.translate( "轨迹时间" ), sDesc0 );
		} else {
			finish();
			return ;
		}
		
		long idMac = JNIOmClient.GetMyMacID();
		
		signInfo = sDesc0;
		

		// Matching this device's id needs no server call; otherwise the request is sent and the
		// text says it is waiting.
		if ( macId == idMac ) {
			sDesc0 = StringRes.format( "%s\n%s", StringRes.translate( "此签名由本机生成" ), sDesc0 );
		} else {
			sDesc0 = StringRes.format( "%s\n%s", sDesc0, StringRes.translate( "正在获取签名设备的相关信息 ..." ) );
			JNIOmClient.GetMapSignSignatureInfo( macId );
		}
		
		ViewUtil.setText( signInfoView, sDesc0 );
	}

	@Override
	protected void onDestroy() {
		// Removes the same command 202 callback set in onCreate, so replies stop once the activity
		// is gone.
		OmCmdCallback.SetCmdCallback( 202, false, 0, this );
		
		super.onDestroy();
	}

	@Override
	public void onCmdResult(CmdEvent e) {
		int cmdId = e.cmd;
		int retv = e.result;
		
		if ( cmdId == 202 ) {
			// A negative result or a missing payload shows an alert, and the waiting text stays on
			// screen.
			if ( retv < 0 || null == e.data ) {
				String sText = StringRes.translate( "从服务器获取信息失败" );
				oFun.showAlert( this, null, sText );
				return ;
			}
			
			macUser = (MacUinfo)e.data;
			
			String sDesc;
			sDesc = StringRes.formatIndexed( StringRes.translate( "此签名由编号为%1的%2设备生成" ),
					macUser.idMacSn, JNIOCommon.GetDeviceTypeName( macUser.iType ) );
			
			String sUser = StringUtil.fromBytes( macUser.strUser );
			sDesc += StringRes.format( "\n%s\n%s: %s(%d)",
					signInfo,
					StringRes.translate( "该设备关联的用户" ),
					sUser, macUser.idUser );
			ViewUtil.setText( signInfoView, sDesc );
		}
	}
	
}
