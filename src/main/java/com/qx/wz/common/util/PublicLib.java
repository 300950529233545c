package com.qx.wz.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small helpers shared by the SDK.
 */
public class PublicLib {

    /**
     * The throwable's text followed by its stack trace.
     */
    public static String getThrowableMsg(Throwable throwable) {
        StringWriter buf = new StringWriter();
        throwable.printStackTrace(new PrintWriter(buf));
        return buf.toString();
    }
}
