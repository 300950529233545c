package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Honor push SDK's message service (not served by the registry): no push service
 * delivers to it here, so no message or token arrives; subclasses override the two callbacks.
 */
public abstract class HonorMessageService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Called with a pushed data message. */
	public void onMessageReceived(HonorPushDataMsg msg) {
	}

	/** Called with a new push token of this device. */
	public void onNewToken(String token) {
	}
}
