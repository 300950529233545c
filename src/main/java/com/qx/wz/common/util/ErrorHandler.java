/*
 * Reports errors by logging them through Ulog and showing a short toast on the main thread; the
 * toast uses the context stored by init.
 */
package com.qx.wz.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ErrorHandler {

    private static java.lang.String LOG_TAG = "POP_ERROR";

    private static Context context;

    public static void handleError(String message, Throwable e) {
        // For example, handleError(null, new IOException("timeout")) shows 'Error:timeout'; a null
        // message is not logged on its own.
        String errorString = message != null ? message : "Error";
        if (message != null) {
            Ulog.w(LOG_TAG, message);
        }
        if (e != null) {
            errorString += ":" + e.getMessage();
            Ulog.w(LOG_TAG, e);
        }
        // Shown from the main thread, whichever thread reports the error.
        String toastText = errorString;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show());
    }

    public static void handleError(String message) {
        handleError(message, null);
    }

    public static synchronized void init(Context context) {
        // Keeping the application context rather than the one passed avoids holding an Activity in
        // a static field.
        ErrorHandler.context = context.getApplicationContext();
    }

}
