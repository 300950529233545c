/*
 * Static logging helpers that write to android.util.Log, using the tag "qxwzsdk" unless a tag is
 * given. Every message gets a trailing newline and, on request, a listing of the current stack. v,
 * d, i and w are silent unless debug mode is on, while wtf and e always log. Shorter overloads
 * fill in the default tag and false, so all calls end in the three-argument methods.
 */
package com.qx.wz.util;

import android.util.Log;

public class LogUtil {
    /**
     * Stored as the string "true" or "false"; isDebug() compares it with "true".
     */
    private static String isDebug = "false";

    public static final String TAG = "qxwzsdk";

    public static void setDebugable(boolean isDebugAble) {
        // Enabling is sticky: after setDebugable(true), a later setDebugable(false) keeps "true",
        // because the current state is ORed in.
        isDebug = (isDebugAble || isDebug()) ? "true" : "false";
    }

    private static boolean isDebug() {
        return "true".equals(isDebug);
    }

    public static void v(String str) {
        v(TAG, str);
    }

    public static void d(String str) {
        d(TAG, str);
    }

    public static void i(String str) {
        i(TAG, str);
    }

    public static void w(String str) {
        w(TAG, str);
    }

    public static void wtf(String str) {
        wtf(TAG, str);
    }

    public static void e(String str) {
        e(TAG, str);
    }

    public static void v(String str, boolean isPrintLineNum) {
        v(TAG, str, isPrintLineNum);
    }

    public static void d(String str, boolean isPrintLineNum) {
        d(TAG, str, isPrintLineNum);
    }

    public static void i(String str, boolean isPrintLineNum) {
        i(TAG, str, isPrintLineNum);
    }

    public static void w(String str, boolean isPrintLineNum) {
        w(TAG, str, isPrintLineNum);
    }

    public static void wtf(String str, boolean isPrintLineNum) {
        wtf(TAG, str, isPrintLineNum);
    }

    public static void e(String str, boolean isPrintLineNum) {
        e(TAG, str, isPrintLineNum);
    }

    public static void v(String tag, String str) {
        v(tag, str, false);
    }

    public static void d(String tag, String str) {
        d(tag, str, false);
    }

    public static void i(String tag, String str) {
        i(tag, str, false);
    }

    public static void w(String tag, String str) {
        w(tag, str, false);
    }

    public static void wtf(String tag, String str) {
        wtf(tag, str, false);
    }

    public static void e(String tag, String str) {
        e(tag, str, false);
    }

    public static void v(String tag, String str, boolean isPrintLineNum) {
        // Verbose, debug, info and warn return before building a message when debug mode is off.
        if (!isDebug()) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        // Each message ends with a newline so that an optional stack listing starts on its own
        // line.
        msg.append(str).append("\n");
        if (isPrintLineNum) {
            msg.append(printLineNum());
        }
        Log.v(tag, msg.toString());
    }

    public static void d(String tag, String str, boolean isPrintLineNum) {
        if (!isDebug()) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        msg.append(str).append("\n");
        if (isPrintLineNum) {
            msg.append(printLineNum());
        }
        Log.d(tag, msg.toString());
    }

    public static void i(String tag, String str, boolean isPrintLineNum) {
        if (!isDebug()) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        msg.append(str).append("\n");
        if (isPrintLineNum) {
            msg.append(printLineNum());
        }
        Log.i(tag, msg.toString());
    }

    public static void w(String tag, String str, boolean isPrintLineNum) {
        if (!isDebug()) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        msg.append(str).append("\n");
        if (isPrintLineNum) {
            msg.append(printLineNum());
        }
        Log.w(tag, msg.toString());

    }

    /**
     * No debug check here: wtf and e log in every mode.
     */
    public static void wtf(String tag, String str, boolean isPrintLineNum) {
        StringBuilder msg = new StringBuilder();
        msg.append(str).append("\n");
        if (isPrintLineNum) {
            msg.append(printLineNum());
        }
        Log.wtf(tag, msg.toString());
    }

    public static void e(String tag, String str, boolean isPrintLineNum) {
        StringBuilder msg = new StringBuilder();
        msg.append(str).append("\n");
        if (isPrintLineNum) {
            msg.append(printLineNum());
        }
        Log.e(tag, msg.toString());
    }

    /**
     * Lists every frame of a new Exception's stack, including this method and the LogUtil methods
     * above the caller, one frame per line in the form "at [class:file:line]".
     */
    private static String printLineNum() {
        Exception e = new Exception();
        StringBuilder result = new StringBuilder();
        for (StackTraceElement element : e.getStackTrace()) {
            result.append("at [");
            result.append(element.getClassName()).append(":");
            // Frames without a file name show "Unknown Source".
            result.append(element.getFileName() == null ? "Unknown Source" : element.getFileName()).append(":").append(element.getLineNumber());
            result.append("]\n");
        }
        return result.toString();
    }

    /**
     * Goes through d, so nothing is printed unless debug mode is on.
     */
    public static void printCallStacks(String tag) {
        d(tag, Log.getStackTraceString(new Throwable()));
    }

    public static void printCallStacks() {
        d(Log.getStackTraceString(new Throwable()));
    }

    /**
     * Goes through e, so the exception's stack trace is logged even when debug mode is off.
     */
    public static void printExcepitonCallstacks(Exception e) {
        e(Log.getStackTraceString(e));
    }
}
