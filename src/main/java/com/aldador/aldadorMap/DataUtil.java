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

/** DataUtil */
public class DataUtil {
	/** The length of an array, 0 for none. */
	public static int arrayLength(Object[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static String bytesToStr(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	/** An object as the class the caller expects. */
	public static <T> T castAs(Object o, Class<T> cls) {
		return cls.cast(o);
	}
	public static <T> T castTo(Object a0, Class<T> a1) {
		Object o = a0;
		return a1.isInstance(o) ? a1.cast(o) : null;
	}
	public static <T> T castTo(Serializable a0, Class<T> a1) {
		Object o = a0;
		return a1.isInstance(o) ? a1.cast(o) : null;
	}
	public static <T> T convert(Object a0, Class<T> a1) {
		Object o = a0;
		return a1.isInstance(o) ? a1.cast(o) : null;
	}
	public static int convertColor(Integer c, boolean toAndroid) {
		return convertColor(c.intValue(), toAndroid);
	}
	/** An engine colour to an Android one (toAndroid) or back; StringUtil.convertColor does it. */
	public static int convertColor(int c, boolean toAndroid) {
		return StringUtil.convertColor(c, toAndroid);
	}
	public static <T> T getSerializable(Bundle a0, String a1, Class<T> a2) {
		Object o = a0.getSerializable(a1);
		return a2.isInstance(o) ? a2.cast(o) : null;
	}
	public static int len(Object[] a0) {
		return arrayLength(a0);
	}
	/** A list as an array of cls. */
	@SuppressWarnings("unchecked")
	public static <T> T[] listToArray(List<?> list, Class<T> cls) {
		return list.toArray((T[]) java.lang.reflect.Array.newInstance(cls, list.size()));
	}
	public static <T> T[] toArray(List<?> list, Class<T> cls) { return listToArray(list, cls); }
	public static byte[] strToBytes(String a0) {
		return StringUtil.toBytes(a0);
	}
	public static byte[] stringToBytes(String a0) {
		return StringUtil.toBytes(a0);
	}
	public static byte[] toBytes(String a0) {
		return StringUtil.toBytes(a0);
	}
	public static long[] toLongArray(List<Long> l) {
		long[] r = new long[l.size()];
		for (int i = 0; i < r.length; i++) r[i] = l.get(i);
		return r;
	}
	public static String toStr(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	public static void addAll(ArrayList<ListItem> list, ListItem[] items) {
		if (items != null) Collections.addAll(list, items);
	}
	public static boolean bytesEqual(byte[] a, byte[] b) {
		return StringUtil.fromBytes(a).equals(StringUtil.fromBytes(b));
	}
	public static String bytesToString(String a0) {
		return a0 == null ? "" : a0;
	}
	public static String bytesToString(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	public static <T> T cast(Object a0, Class<T> a1) {
		Object o = a0;
		return a1.isInstance(o) ? a1.cast(o) : null;
	}
	public static <T> T[] castArray(Object a0, Class<T> a1) {
		Object o = a0;
		if (o == null) return null;
		Object[] src = o instanceof Collection ? ((Collection<?>) o).toArray() : (Object[]) o;
		@SuppressWarnings("unchecked") T[] out = (T[]) java.lang.reflect.Array.newInstance(a1, src.length);
		for (int i = 0; i < src.length; i++) out[i] = a1.cast(src[i]);
		return out;
	}
	public static <T> T castObj(Object a0, Class<T> a1) {
		Object o = a0;
		return a1.isInstance(o) ? a1.cast(o) : null;
	}
	public static boolean contains(int v, int[] arr) {
		return oFun.indexOf(v, arr) >= 0;
	}
	public static String convertString(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	/** A picture from its encoded bytes (png/jpg), or null. */
	public static Bitmap decodeBitmap(byte[] buf, BitmapFactory.Options opts) {
		return buf == null ? null : BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
	}
	/** The length of a native (zero-ended) string. */
	public static int strLen(byte[] s) {
		return StringUtil.fromBytes(s).length();
	}
	public static int toArgb(int c, boolean toAndroid) {
		return convertColor(c, toAndroid);
	}
	public static String toDisplayName(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	public static String toText(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	public static <T> T castOrNull(Object a0, Class<T> a1) {
		Object o = a0;
		return a1.isInstance(o) ? a1.cast(o) : null;
	}
}
