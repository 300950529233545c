/*
 * Single-method callback that receives a connectivity change with its ConnectivityReceiver,
 * Context and Intent.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;

interface OConnectActionListener {
	public void onReceiveConnectChange(ConnectivityReceiver receiver, Context context, Intent intent);
}
