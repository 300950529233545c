/*
 * Asks the user to confirm a login requested through a scanned QR code. The launching intent
 * supplies the login URL and the message to show. Confirming passes the URL to
 * JNIOmClient.SendQrLoginCodeAllow and finishes with an OK result, while cancelling only closes
 * the screen.
 */
package com.aldador.aldadorMap;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class QrLoginActivity extends BaseActivity2 implements View.OnClickListener 
{
	TextView infoView;
	Button loginButton, cancelButton;
	ImageView logoView;
	
	String loginUrl, infoText; 
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
			
		if( !readIntentExtras() ) {
			finish();
			return;
		}
		
		// Portrait is forced unless the device runs exactly API level O or the map activity's
		// bFreeOrientation flag is set.
		if( Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O && !aldadorMapActivity.bFreeOrientation ) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

	    }
		
        setContentView( R.layout.qr_login );
		
		infoView = (TextView)findViewById( R.id.textView_info );
		loginButton = (Button)findViewById( R.id.btn_login );
		cancelButton = (Button)findViewById( R.id.btn_cancel );
		logoView = (ImageView)findViewById( R.id.imageView_logo );
		
		bindTexts();

		loginButton.setOnClickListener( this );
    	cancelButton.setOnClickListener( this );
    	
    	// The logo follows the current theme, using the dark drawable when oFun reports a dark
    	// theme.
    	logoView.setImageResource( oFun.isDarkTheme( this ) ? R.drawable.login_pc_dark : R.drawable.login_pc );
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override  
    public void onConfigurationChanged( Configuration cfg ) {
		super.onConfigurationChanged( cfg );
    }
	
	@Override
	public void onClick( View v ) {
		if( v == cancelButton ) {
    		finish();
    	}else if( v == loginButton ) {
    		JNIOmClient.SendQrLoginCodeAllow( StringUtil.toNative( loginUrl ) );
    		ViewUtil.finishOk( this, null );
    	}
	}
	
	boolean readIntentExtras()
	{        
    	Bundle bundle = getIntent().getExtras();	
        if( bundle == null ) {
        	LogUtil.error( this, "InitBundleData bundle == null" );
            return false;
        }
	
        // Either value is null if its key is absent; loginUrl is converted with
        // StringUtil.toNative and sent unchanged when login is tapped.
        loginUrl = bundle.getString( "strQrLoginUrl" );
        infoText = bundle.getString( "strQrLoginInfo" );
        
        return true;
	}
	
	void bindTexts()
	{
		ViewUtil.setText( infoView, infoText );
		ViewUtil.setText( loginButton, StringRes.get( "登录" ) );
		ViewUtil.setText( cancelButton, StringRes.get( "取消登录" ) );
	}
}
