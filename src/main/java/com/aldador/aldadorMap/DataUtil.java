/*
 * Gathers static helpers that ConvertUtil extends: checked casts, byte-to-text conversions via
 * StringUtil, list and array conversions and colour conversion. Most cast variants return null on
 * a mismatch; castAs and castArray throw instead.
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

/** DataUtil */
public class DataUtil {
	/** The length of an array, 0 for none. */
	public static int arrayLength(Object[] arr) {
		// A null array counts as empty.
		return arr == null ? 0 : arr.length;
	}
	public static String bytesToStr(byte[] bytes) {
		return StringUtil.fromBytes(bytes);
	}
	/** An object as the class the caller expects. */
	public static <T> T castAs(Object o, Class<T> cls) {
		// Throws ClassCastException on a wrong type, unlike the null-returning variants below;
		// null passes through.
		return cls.cast(o);
	}
	public static <T> T castTo(Object obj, Class<T> cls) {
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}
	/**
	 * A Serializable argument picks this overload; the result is the same as for Object.
	 */
	public static <T> T castTo(Serializable obj, Class<T> cls) {
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}
	public static <T> T convert(Object obj, Class<T> cls) {
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}
	public static int convertColor(Integer c, boolean toAndroid) {
		// Unboxes c, so a null Integer throws NullPointerException.
		return convertColor(c.intValue(), toAndroid);
	}
	/** An engine colour to an Android one (toAndroid) or back; StringUtil.convertColor does it. */
	public static int convertColor(int c, boolean toAndroid) {
		return StringUtil.convertColor(c, toAndroid);
	}
	public static <T> T getSerializable(Bundle b, String key, Class<T> cls) {
		Object o = b.getSerializable(key);
		return cls.isInstance(o) ? cls.cast(o) : null;
	}
	public static int len(Object[] arr) {
		return arrayLength(arr);
	}
	/** A list as an array of cls. */
	@SuppressWarnings("unchecked")
	public static <T> T[] listToArray(List<?> list, Class<T> cls) {
		// The array is sized exactly to the list, so toArray fills and returns it; an element not
		// of cls throws ArrayStoreException.
		return list.toArray((T[]) java.lang.reflect.Array.newInstance(cls, list.size()));
	}
	public static <T> T[] toArray(List<?> list, Class<T> cls) { return listToArray(list, cls); }
	public static byte[] strToBytes(String s) {
		return StringUtil.toBytes(s);
	}
	public static byte[] stringToBytes(String s) {
		return StringUtil.toBytes(s);
	}
	public static byte[] toBytes(String s) {
		return StringUtil.toBytes(s);
	}
	public static long[] toLongArray(List<Long> l) {
		long[] r = new long[l.size()];
		// Unboxes each element, so a null entry throws NullPointerException.
		for (int i = 0; i < r.length; i++) r[i] = l.get(i);
		return r;
	}
	public static String toStr(byte[] bytes) {
		return StringUtil.fromBytes(bytes);
	}
	public static void addAll(ArrayList<ListItem> list, ListItem[] items) {
		// A null array adds nothing.
		if (items != null) Collections.addAll(list, items);
	}
	public static boolean bytesEqual(byte[] a, byte[] b) {
		// Compares the decoded text, not the raw bytes.
		return StringUtil.fromBytes(a).equals(StringUtil.fromBytes(b));
	}
	public static String bytesToString(String s) {
		return s == null ? "" : s;
	}
	public static String bytesToString(byte[] bytes) {
		return StringUtil.fromBytes(bytes);
	}
	public static <T> T cast(Object obj, Class<T> cls) {
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}
	public static <T> T[] castArray(Object obj, Class<T> cls) {
		if (obj == null) return null;
		// A Collection is copied into an array; anything else must already be an object array or
		// the cast throws.
		Object[] src = obj instanceof Collection ? ((Collection<?>) obj).toArray() : (Object[]) obj;
		@SuppressWarnings("unchecked") T[] out = (T[]) java.lang.reflect.Array.newInstance(cls, src.length);
		// Each element is checked; one of the wrong type throws, nulls are kept.
		for (int i = 0; i < src.length; i++) out[i] = cls.cast(src[i]);
		return out;
	}
	public static <T> T castObj(Object obj, Class<T> cls) {
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}
	public static boolean contains(int v, int[] arr) {
		// Found when oFun.indexOf gives a non-negative index.
		return oFun.indexOf(v, arr) >= 0;
	}
	public static String convertString(byte[] bytes) {
		return StringUtil.fromBytes(bytes);
	}
	/** A picture from its encoded bytes (png/jpg), or null. */
	public static Bitmap decodeBitmap(byte[] buf, BitmapFactory.Options opts) {
		// decodeByteArray returns null when the bytes are not a readable image.
		return buf == null ? null : BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
	}
	/** The length of a native (zero-ended) string. */
	public static int strLen(byte[] s) {
		// Counts the chars of the decoded String, which can differ from the number of bytes.
		return StringUtil.fromBytes(s).length();
	}
	public static int toArgb(int c, boolean toAndroid) {
		return convertColor(c, toAndroid);
	}
	public static String toDisplayName(byte[] bytes) {
		return StringUtil.fromBytes(bytes);
	}
	public static String toText(byte[] bytes) {
		return StringUtil.fromBytes(bytes);
	}
	public static <T> T castOrNull(Object obj, Class<T> cls) {
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}
}
