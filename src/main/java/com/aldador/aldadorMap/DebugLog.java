/*
 * Static wrappers that forward to LogUtil by tag or by owner object. Single messages are passed as
 * the argument of a "%s" format rather than as the format itself.
 */
package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** Debug log lines, handed to LogUtil. */
public class DebugLog {
	public static void d(String tag, String msg) {
		LogUtil.debug(tag, "%s", msg);
	}
	public static void e(String tag, String msg) {
		LogUtil.error(tag, "%s", msg);
	}
	public static void error(Object owner, String msg) {
		LogUtil.error(owner, "%s", msg);
	}
	public static void log(Object owner, String msg) {
		LogUtil.log(owner, "%s", msg);
	}
	/**
	 * Here the caller's text is the format, filled with the one int value.
	 */
	public static void log(Object owner, String fmt, int v) {
		LogUtil.log(owner, fmt, v);
	}
	public static void logError(Object owner, String msg) {
		LogUtil.error(owner, "%s", msg);
	}
}
