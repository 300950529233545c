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

/** Native byte strings and command reply arrays. */
public class TextUtil {
	public static int arrayLen(Object[] a) {
		return a == null ? 0 : a.length;
	}
	public static byte[] getUtf8Bytes(String s) {
		return StringUtil.toBytes(s);
	}
	/** Length of a native byte string, up to its first 0. */
	public static int strLen(byte[] b) {
		return StringUtil.byteLength(b);
	}
	public static byte[] stringToBytes(String s) {
		return StringUtil.toBytes(s);
	}
	/** The objects a command reply carries (an array or a list) as an array of cls. */
	public static <T> T[] decodeArray(Object data, Class<T> cls) {
		return ArrayStrUtil.castArray(data, cls);
	}
	public static String fromUtf8(byte[] b) {
		return StringUtil.fromBytes(b);
	}
}
