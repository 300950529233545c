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
	public static int getLength(Object[] a0) {
		return arrayLength(a0);
	}
	public static int length(Object[] a0) {
		return arrayLength(a0);
	}
	public static <T> T[] toArray(Object a0, Class<T> a1) {
		return castArray(a0, a1);
	}
	public static String toStr(String a0) {
		return a0 == null ? "" : a0;
	}
	public static String bytesToStr(String a0) {
		return a0 == null ? "" : a0;
	}
	public static int strLength(String a0) {
		return a0 == null ? 0 : a0.length();
	}
	/** Length of a C string: the bytes before the first 0. */
	public static int strLength(byte[] a0) {
		return StringUtil.strlen(a0);
	}
}
