/*
 * Handles push service callbacks. Incoming data messages go only to the base class. Each new push
 * token is saved to the config store under "strPushToken" before the base class gets it.
 */
package com.aldador.aldadorMap;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class MyHonorMsgService extends HonorMessageService {

    @Override
    public void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {
        super.onMessageReceived(honorPushDataMsg);
    }

    @Override
    public void onNewToken(String pushToken) {
        JNIOMapSrv.DbSetCfgBlob("strPushToken", StringUtil.toBytes(pushToken));
        super.onNewToken(pushToken);
    }
}
