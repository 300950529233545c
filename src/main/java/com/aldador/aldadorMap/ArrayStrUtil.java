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
public class ArrayStrUtil {
	public static int arrayLength(PubSignSupport[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static int arrayLength(SignSummary[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static int arrayLength(TrackSummary[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static String bytesToString(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	public static <T> T[] castArray(Object a0, Class<T> a1) {
		Object o = a0;
		if (o == null) return null;
		Object[] src = o instanceof Collection ? ((Collection<?>) o).toArray() : (Object[]) o;
		@SuppressWarnings("unchecked") T[] out = (T[]) java.lang.reflect.Array.newInstance(a1, src.length);
		for (int i = 0; i < src.length; i++) out[i] = a1.cast(src[i]);
		return out;
	}
	public static int getLength(SignSummary[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static int getLength(VcFndGoArea[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static int getLength(VcMapPubInfo[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static int getLength(VcRankingAreaReply[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static int getLength(VcRankingUserReply[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static int length(MapInfoComment[] a0) {
		return a0 == null ? 0 : a0.length;
	}
	public static byte[] strToBytes(String a0) {
		return StringUtil.toBytes(a0);
	}
	public static byte[] stringToBytes(String a0) {
		return StringUtil.toBytes(a0);
	}
	public static <T> T[] toArray(Object a0, Class<T> a1) {
		return castArray(a0, a1);
	}
	public static String toStr(String a0) {
		return a0 == null ? "" : a0;
	}
	public static String toStr(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	public static String bytesToStr(String a0) {
		return a0 == null ? "" : a0;
	}
	public static int strLength(String a0) {
		return a0 == null ? 0 : a0.length();
	}
	public static String bytesToStr(byte[] a0) {
		return bytesToString(a0);
	}
	/** Length of a C string: the bytes before the first 0. */
	public static int strLength(byte[] a0) {
		return StringUtil.strlen(a0);
	}
}
