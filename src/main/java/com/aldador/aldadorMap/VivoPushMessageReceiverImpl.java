/*
 * Receives vivo push SDK callbacks for pass-through messages and registration ids. Both overrides
 * only delegate to OpenClientPushMessageReceiver and add no handling of their own.
 */
package com.aldador.aldadorMap;

import android.content.Context;

import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onTransmissionMessage(Context context, final UnvarnishedMessage message) {
        super.onTransmissionMessage(context, message);

    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
    }
}
