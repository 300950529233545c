/*
 * Runs a login request off the UI thread. It sends the request through a RequestSender built from
 * the auth settings in AppState, reads "Success" and the token nested in "Data" from the JSON
 * reply, and on success shows a confirmation dialog; otherwise it shows a failure dialog on the UI
 * thread.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.RequestSender;
import com.aldador.aldadorLib.StrUtil;

import org.json.JSONObject;

class LoginTask implements Runnable {
    final aldadorMapActivity activity;
    final String request;

    LoginTask(aldadorMapActivity activity, String request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            String str = new RequestSender(AppState.geoVisAuthUrl, AppState.geoVisAuthKey, AppState.geoVisAuthSecret, null, null).send(request);
            JSONObject obj = new JSONObject(str);
            // A reply that is not JSON, or one missing the Success, Data or token key, throws and
            // ends in the failure dialog.
            if ("true".equals(obj.getString("Success"))) {
                String data = obj.getString("Data");
                String token = new JSONObject(data).getString("token");
                ThreadUtil.runOnUi(() -> {
                    oFun.showConfirmDlg(activity, null, StrUtil.localize("身份认证成功"), (dialog, which) -> {
                        // The token is applied and menu command 57 runs only when the user
                        // confirms the dialog, not when the reply arrives.
                        JNIOMapSrv.SetGeoVisToken(StringUtil.toUtf8(token));
                        oFun.runMenuCmd(activity, 57, false, null);
                    });
                });
                // This return is what keeps the failure dialog from also showing after a success.
                return;
            }
        } catch (Exception e) {
            // Falls through to the failure dialog below.
        }
        ThreadUtil.runOnUi(() -> {
            oFun.showMsgDlg(activity, null, StrUtil.localize("认证失败"));
        });
    }
}
