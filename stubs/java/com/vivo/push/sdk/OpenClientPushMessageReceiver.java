package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

/**
 * Stand-in for the Vivo push SDK's receiver (not served by the registry): no Vivo push service
 * sends to it here, so the broadcasts it gets are ignored; subclasses override the two callbacks.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/** Called with a pass-through message. */
	public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
	}

	/** Called with the registration id of this device. */
	public void onReceiveRegId(Context context, String regId) {
	}
}
