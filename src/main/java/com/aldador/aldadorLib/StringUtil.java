/*
 * Converts between Java strings and zero-terminated UTF-8 byte buffers, and casts values read from
 * bundles, turning an OvSerializableArray into a typed array. It also has array, list, bitmap and
 * colour helpers. Most public methods are aliases that forward to one body method per group, such
 * as toBytes, fromBytes, byteLength, cast or decodeBitmap, so a change to a body changes every
 * alias that calls it. Text look-ups go to the inherited StringRes methods, colours to
 * oLib.InvertedColor and sizes to UiUtil. Every method is static and the class keeps no state.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * String helpers: text look-up (from StringRes), conversion between Java strings and the engine's
 * UTF-8 byte strings, casts of bundle values, array and colour helpers.
 */
public class StringUtil extends StringRes {

	/* ---- Java string -> UTF-8 bytes: toBytes holds the body ---- */
	public static byte[] toBytes(String s) {
		// Null gives null, and no terminating zero is appended, so "é" becomes exactly two bytes.
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}
	/**
	 * Each alias down to toNativeText returns toBytes' result unchanged.
	 */
	public static byte[] stringToBytes(String s) { return toBytes(s); }
	public static byte[] strToBytes(String s) { return toBytes(s); }
	public static byte[] toUtf8Bytes(String s) { return toBytes(s); }
	public static byte[] toUtf8(String s) { return toBytes(s); }
	public static byte[] toNative(String s) { return toBytes(s); }
	public static byte[] getBytes(String s) { return toBytes(s); }
	public static byte[] toByteArray(String s) { return toBytes(s); }
	public static byte[] encode(String s) { return toBytes(s); }
	public static byte[] encodeString(String s) { return toBytes(s); }
	public static byte[] encodeComment(String s) { return toBytes(s); }
	public static byte[] toNativeText(String s) { return toBytes(s); }

	/* ---- UTF-8 bytes (up to the first 0) -> Java string: fromBytes holds the body ---- */
	public static String fromBytes(byte[] b) {
		// Null gives an empty string, unlike toBytes, which gives null for null. Decoding stops at
		// the first zero byte, so {0x41, 0x42, 0, 0x43} gives "AB".
		return b == null ? "" : new String(b, 0, byteLength(b), StandardCharsets.UTF_8);
	}
	public static String bytesToString(byte[] b) { return fromBytes(b); }
	public static String bytesToStr(byte[] b) { return fromBytes(b); }
	public static String toText(byte[] b) { return fromBytes(b); }
	/** The text as UTF-8 bytes for the engine (the reverse of toText(byte[])). */
	public static byte[] toText(String s) { return toBytes(s); }
	public static String toStr(byte[] b) { return fromBytes(b); }
	public static String decode(byte[] b) { return fromBytes(b); }
	public static String decodeStr(byte[] b) { return fromBytes(b); }
	public static String decodeString(byte[] b) { return fromBytes(b); }
	public static String decodeText(byte[] b) { return fromBytes(b); }
	public static String decodeComment(byte[] b) { return fromBytes(b); }
	public static String fromNative(byte[] b) { return fromBytes(b); }
	public static String fromNativeText(byte[] b) { return fromBytes(b); }
	public static String fromUtf8(byte[] b) { return fromBytes(b); }
	public static String getString(byte[] b) { return fromBytes(b); }
	public static String toDisplay(byte[] b) { return fromBytes(b); }
	public static String toDisplayString(byte[] b) { return fromBytes(b); }
	public static String toSafeString(byte[] b) { return fromBytes(b); }
	public static String toJavaString(byte[] b) { return fromBytes(b); }
	public static String cString(byte[] b) { return fromBytes(b); }
	public static String toUrl(byte[] b) { return fromBytes(b); }
	/**
	 * No zero scan here: all len bytes from start are decoded, zeros included. A range that runs
	 * outside b throws instead of being clipped.
	 */
	public static String bytesToStringRange(byte[] b, int start, int len) {
		return new String(b, start, len, StandardCharsets.UTF_8);
	}

	/* 字节串长度(到第一个0为止) */
	public static int byteLength(byte[] b) {
		// A null buffer counts as length 0, which lets fromBytes pass it straight through.
		if (b == null) {
			return 0;
		}
		int n = 0;
		// The bounds test comes first, so a buffer with no zero yields its full length: {0x41, 0,
		// 0x42} gives 1, {0x41, 0x42} gives 2 and an empty array gives 0.
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return n;
	}
	public static int byteLen(byte[] b) { return byteLength(b); }
	public static int byteStrLen(byte[] b) { return byteLength(b); }
	public static int strlen(byte[] b) { return byteLength(b); }
	/**
	 * Overloaded with length(Object[]) further down; an argument typed byte[] selects this one,
	 * which counts to the first zero rather than returning the array length.
	 */
	public static int length(byte[] b) { return byteLength(b); }

	public static String toHex(byte[] b) {
		// An empty array gives an empty string, and each byte adds exactly two lowercase digits.
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff makes negative bytes print as their unsigned value: (byte) -1
			// gives "ff", not a sign-extended "ffffffff".
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
	/* 输入的数字文字: 去掉首尾空白, 逗号作小数点 */
	public static String normalizeNumber(String s) { return s.trim().replace(',', '.'); }
	/**
	 * Every comma is replaced, not just one: " 3,5 " gives "3.5", while "1,234,5" gives "1.234.5".
	 */
	public static String normalize(String s) { return normalizeNumber(s); }
	public static String toNumberText(String s) { return normalizeNumber(s); }

	/* ---- language texts (StringRes) ---- */
	public static String getStr(String key) { return get(key); }
	public static String getLangText(String key) { return get(key); }
	public static String getLangTextRaw(String key) { return get(key); }
	/**
	 * Formatting is done by the inherited formatRes with the same key and arguments.
	 */
	public static String getLangTextFmt(String key, Object... args) { return formatRes(key, args); }
	/**
	 * Unlike the other look-ups here, this goes to getLead, not get.
	 */
	public static String getLabel(String key) { return getLead(key); }

	/* ---- casts: cast holds the body; an OvSerializableArray is copied into the array type asked ---- */
	public static <T> T cast(Object o, Class<T> c) {
		// Only an array target triggers the conversion. For a non-array class, an
		// OvSerializableArray is checked as it is and so usually yields null.
		if (o instanceof OvSerializableArray && c.isArray()) {
			o = ((OvSerializableArray) o).toArray(c);
		}
		// Null or a value of another type returns null rather than throwing; isInstance is false
		// for null.
		return c.isInstance(o) ? c.cast(o) : null;
	}
	public static <T> T castTo(Object o, Class<T> c) { return cast(o, c); }
	public static <T> T castAs(Object o, Class<T> c) { return cast(o, c); }
	public static <T> T asType(Object o, Class<T> c) { return cast(o, c); }
	public static <T> T safeCast(Object o, Class<T> c) { return cast(o, c); }
	/**
	 * Performs only the cast of the single value given; no search over several values is done.
	 */
	public static <T> T getLastOfType(Object o, Class<T> c) { return cast(o, c); }
	public static <T> T castObject(Object o, Class<T> c) { return cast(o, c); }
	public static <T> T castSerializable(Object o, Class<T> c) { return cast(o, c); }
	/**
	 * Performs only the cast; o is not read from bytes or a stream.
	 */
	public static <T> T deserialize(Object o, Class<T> c) { return cast(o, c); }
	public static <T> T convertObj(Object o, Class<T> c) { return cast(o, c); }
	/**
	 * Takes the array class itself, such as String[].class, not the element class.
	 */
	public static <A> A castArray(OvSerializableArray o, Class<A> arrayClass) { return cast(o, arrayClass); }
	/* 转为元素类型为c的数组 */
	@SuppressWarnings("unchecked")
	public static <T> T[] castArray(Object o, Class<T> c) {
		// The element class is turned into its array class through a zero-length array:
		// String.class gives String[].class, which cast then uses. A caller whose argument is
		// declared as OvSerializableArray gets the overload above instead, and that one expects
		// the array class.
		return (T[]) cast(o, Array.newInstance(c, 0).getClass());
	}
	public static <T> T[] toObjArray(Object o, Class<T> c) { return castArray(o, c); }

	/**
	 * A missing key gives null from the bundle, which cast passes on as null.
	 */
	public static <T> T getSerializable(Bundle b, String key, Class<T> c) { return cast(b.getSerializable(key), c); }
	public static <T> T getBundleObject(Bundle b, String key, Class<T> c) { return getSerializable(b, key, c); }
	public static <T> T getBundleSerializable(Bundle b, String key, Class<T> c) { return getSerializable(b, key, c); }

	/* 通过序列化复制一份 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T deepCopy(T o) {
		// Every object reachable from o must be Serializable. A failure in writing or reading is
		// rethrown unchecked, and a null o is written and read back as null.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			new ObjectOutputStream(bos).writeObject(o);
			return (T) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/* ---- boxed values read from a bundle or message: the default when null ---- */
	public static long longOrDefault(Long v, long def) { return v != null ? v : def; }
	/**
	 * Example: toLong(null, -1) gives -1, and toLong(5L, -1) gives 5.
	 */
	public static long toLong(Long v, long def) { return longOrDefault(v, def); }
	public static int intOrDefault(Integer v, int def) { return v != null ? v : def; }
	public static int toInt(Integer v, int def) { return intOrDefault(v, def); }
	public static boolean boolOrDefault(Boolean v, boolean def) { return v != null ? v : def; }

	/* ---- arrays and lists ---- */
	public static int arrayLength(Object[] a) { return a == null ? 0 : a.length; }
	public static int length(Object[] a) { return arrayLength(a); }
	public static int getLength(Object[] a) { return arrayLength(a); }
	/* 前面连续的非null元素个数 */
	public static int validCount(Object[] a) {
		// Counts only the leading run: {a, null, b} gives 1, and a null array gives 0.
		int n = 0;
		// arrayLength is tested first on every pass, so a null array stops the loop before a[n] is
		// touched.
		while (n < arrayLength(a) && a[n] != null) {
			n++;
		}
		return n;
	}
	public static int[] toIntArray(List<Integer> list) {
		// Each element is unboxed, so a null entry throws NullPointerException.
		int[] a = new int[list.size()];
		for (int k = 0; k < a.length; k++) {
			a[k] = list.get(k);
		}
		return a;
	}
	public static long[] toLongArray(List<Long> list) {
		long[] a = new long[list.size()];
		for (int k = 0; k < a.length; k++) {
			a[k] = list.get(k);
		}
		return a;
	}
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(List<T> list, Class<T> c) {
		// The array passed in already has the list's size, so toArray fills it, and the result's
		// runtime type is c's array, not Object[].
		return list.toArray((T[]) Array.newInstance(c, list.size()));
	}
	public static <T> void moveItem(List<T> list, int from, int to) {
		// The removal happens before the insertion, so to indexes the shortened list. With [A, B,
		// C, D], from 0 and to 2: removing A gives [B, C, D], and inserting at 2 gives [B, C, A,
		// D].
		list.add(to, list.remove(from));
	}
	public static <T> void addAll(List<T> list, T[] a) {
		// A null array leaves the list unchanged instead of throwing.
		if (a != null) {
			Collections.addAll(list, a);
		}
	}
	public static <T> void addArray(List<T> list, T[] a) { addAll(list, a); }
	public static <T> void appendAll(List<T> list, T[] a) { addAll(list, a); }
	public static <T> T getListItem(List<T> list, int index) {
		// An index out of range gives null instead of throwing, the same result as a stored null
		// element.
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/* ---- bitmaps ---- */
	/* 解码图片数据, 内存不足时pOutOfMemory[0]置为true并返回null */
	public static Bitmap decodeBitmap(byte[] data, boolean[] pOutOfMemory) {
		// Null data returns null without touching pOutOfMemory. Data BitmapFactory cannot decode
		// also returns null, with the flag untouched.
		if (data == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			// The flag is only ever set, never cleared, so the caller must start it as false. A
			// null array just skips the report.
			if (pOutOfMemory != null) {
				pOutOfMemory[0] = true;
			}
			return null;
		}
	}
	public static Bitmap convertBitmap(byte[] data, boolean[] pOutOfMemory) { return decodeBitmap(data, pOutOfMemory); }
	/* 引擎的位图句柄: 编码成图片数据(格式3, 同PhotoShowActivity)再解码 */
	public static Bitmap createBitmap(long hBmp, boolean[] pOutOfMemory) {
		// A zero handle returns null without calling the engine. Otherwise the handle's image is
		// encoded to bytes and those bytes decoded, so out-of-memory reporting is decodeBitmap's.
		return hBmp == 0 ? null : decodeBitmap(com.aldador.aldadorMap.JNIOConvObj.HImageEncodeToByteArray(hBmp, 3), pOutOfMemory);
	}

	/* ---- sizes and colours ---- */
	public static int dpToPx(Context ctx, float dp) { return UiUtil.dpToPx(ctx, dp); }
	public static int dipToPx(Context ctx, float dp) { return UiUtil.dpToPx(ctx, dp); }
	public static int pxToDp(Context ctx, float px) { return UiUtil.pxToDp(ctx, px); }
	/**
	 * Example: 0x000000FF towards Android swaps to 0x00FF0000, and since its top byte is 0 it
	 * becomes 0xFFFF0000.
	 */
	public static int convertColor(int c, boolean bToAndroid) { return oLib.InvertedColor(c, bToAndroid); }
	/** The colour as text "#AARRGGBB" (Color.parseColor reads it back), converted as InvertedColor does. */
	public static String formatColor(int c, boolean bToAndroid) { return String.format("#%08X", oLib.InvertedColor(c, bToAndroid)); }
	/**
	 * Returns the same int as convertColor.
	 */
	public static int adjustColor(int c, boolean bToAndroid) { return oLib.InvertedColor(c, bToAndroid); }
	/**
	 * Example: (0x000000FF, true) gives "#FFFF0000". %08X prints the int's 32 bits unsigned, so a
	 * negative colour still gives eight digits.
	 */
	public static String toColor(int c, boolean bToAndroid) { return formatColor(c, bToAndroid); }
	public static String toArgb(int c, boolean bToAndroid) { return formatColor(c, bToAndroid); }
	/**
	 * Same result as convertColor and adjustColor.
	 */
	public static int makeColorValue(int c, boolean bToAndroid) { return oLib.InvertedColor(c, bToAndroid); }
}
