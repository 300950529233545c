/*
 * Passes each connectivity-change broadcast to oConListener when one is set. bind registers for
 * CONNECTIVITY_ACTION and unbind removes the registration.
 */
package com.aldador.aldadorMap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class ConnectivityReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent)
    {
		if (oConListener != null) {
			oConListener.onReceiveConnectChange(this, context, intent);
		}
		return;
    }
	public void bind(Context context) {
		// bBind makes a repeated bind or unbind do nothing. The receiver is therefore never
		// registered twice, and unregister is never called on a receiver that is not registered.
		if (bBind != false) {
			return;
		}
		bBind = true;
        IntentFilter filter = new IntentFilter();
        // 接收网络状态改变Action
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
	}
	
	public void unbind(Context context) {
		if (bBind == false) {
			return;
		}
		bBind = false;
		context.unregisterReceiver(this);
		
	}
	OConnectActionListener oConListener = null;
	boolean bBind = false;
}
