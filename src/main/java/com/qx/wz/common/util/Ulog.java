package com.qx.wz.common.util;

import android.util.Log;

import com.qx.wz.util.LogUtil;

/**
 * The SDK's short logger; every line goes to {@link LogUtil}, which holds the logging.
 */
public class Ulog {

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    public static void w(String tag, Throwable e) {
        LogUtil.w(tag, Log.getStackTraceString(e));
    }

    public static void e(String tag, String msg, Throwable e) {
        LogUtil.e(tag, msg + "\n" + Log.getStackTraceString(e));
    }
}
