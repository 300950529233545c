/*
 * Length and string helpers where null reads as empty. getLength and length make the same DataUtil
 * call, and toStr and bytesToStr both turn null into "".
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

/** ArrayStrUtil */
public class ArrayStrUtil extends DataUtil {
	public static int getLength(Object[] arr) {
		return arrayLength(arr);
	}
	public static int length(Object[] arr) {
		return arrayLength(arr);
	}
	public static <T> T[] toArray(Object obj, Class<T> cls) {
		return castArray(obj, cls);
	}
	public static String toStr(String s) {
		return s == null ? "" : s;
	}
	public static String bytesToStr(String s) {
		return s == null ? "" : s;
	}
	/**
	 * A null string counts as length 0 rather than failing.
	 */
	public static int strLength(String s) {
		return s == null ? 0 : s.length();
	}
	/** Length of a C string: the bytes before the first 0. */
	public static int strLength(byte[] bytes) {
		return StringUtil.strlen(bytes);
	}
}
