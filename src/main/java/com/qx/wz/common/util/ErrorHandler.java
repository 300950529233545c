package com.qx.wz.common.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public final class ErrorHandler {

    private static java.lang.String LOG_TAG = "POP_ERROR";

    private static Context context;

    public static void handleError(String message, Throwable e) {
        String errorString = message != null ? message : "Error";
        if (message != null) {
            Ulog.w(LOG_TAG, message);
        }
        if (e != null) {
            errorString += ":" + e.getMessage();
            Ulog.w(LOG_TAG, e);
        }
        // The thread must not already own a Looper, or prepare throws. loop() blocks this thread
        // until its Looper quits.
        Looper.prepare();
        Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
        Looper.loop();
    }

    public static void handleError(String message) {
        handleError(message, null);
    }

    /**
     * Must be called before handleError. Only the application context is kept.
     */
    public static synchronized void init(Context context) {
        ErrorHandler.context = context.getApplicationContext();
    }

}
