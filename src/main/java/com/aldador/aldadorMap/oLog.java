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

/** oLog */
public class oLog {
	/** Logs the first bytes of a buffer (up to maxCount) in hex. */
	public static void DebugLogFile(int maxCount, byte[] data) {
		// Passes maxCount and the buffer to LogUtil.dumpBin unchanged.
		LogUtil.dumpBin(maxCount, data);
	}
	public static void dLogE(String tag, String msg) {
		LogUtil.error(tag, "%s", msg);
	}
	public static void dLogI(String tag, String msg) {
		LogUtil.info(tag, "%s", msg);
	}
	public static void fFmtClassLogE(Object owner, String msg) {
		LogUtil.error(owner, "%s", msg);
	}
	public static void fLogE(String tag, String msg) {
		LogUtil.error(tag, "%s", msg);
	}
	/**
	 * The owner object takes the place of a tag, and the caller's format and arguments go through
	 * as given.
	 */
	public static void fmtClassLogE(Object owner, String fmt, Object... args) {
		LogUtil.error(owner, fmt, args);
	}
	public static void fmtClassLogI(Object owner, String fmt, Object... args) {
		LogUtil.info(owner, fmt, args);
	}
	public static void fmtLogE(String tag, String fmt, Object... args) {
		LogUtil.error(tag, fmt, args);
	}
	/** True while a debugger is attached. */
	public static boolean isDbgConnect() {
		return android.os.Debug.isDebuggerConnected();
	}
}
