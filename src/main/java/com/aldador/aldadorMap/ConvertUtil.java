/*
 * Adds casts, copies and list helpers on top of DataUtil.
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

/** ConvertUtil */
public class ConvertUtil extends DataUtil {
	public static String bytesToStr(String s) {
		return s == null ? "" : s;
	}
	/**
	 * Like the next method, this throws ClassCastException on a mismatch, where DataUtil's
	 * null-returning casts do not.
	 */
	public static <T> T castSerializable(Serializable o, Class<T> cls) {
		return cls.cast(o);
	}
	/**
	 * Hides DataUtil.castTo(Object, Class): called through ConvertUtil, a mismatch throws instead
	 * of returning null; null still passes as null.
	 */
	public static <T> T castTo(Object obj, Class<T> cls) {
		return cls.cast(obj);
	}
	public static int[] toIntArray(ArrayList<Integer> list) {
		int[] r = new int[list.size()];
		for (int i = 0; i < r.length; i++) r[i] = list.get(i);
		return r;
	}
	public static byte[] toUtf8Bytes(String s) {
		return StringUtil.toBytes(s);
	}
	/** A deep copy of a map sign event. */
	public static VcMapSignEvent cloneObj(VcMapSignEvent e) {
		try {
			// Serializing and reading back gives a copy sharing no objects with e; an I/O or class
			// error returns null, just as null input does.
			return e == null ? null : (VcMapSignEvent) oFun.deserialize(oFun.serialize(e));
		} catch (java.io.IOException | ClassNotFoundException ex) {
			return null;
		}
	}
	public static VcMapSignEvent copyObj(VcMapSignEvent e) {
		return cloneObj(e);
	}
	public static String fromUtf8Bytes(byte[] bytes) {
		return StringUtil.fromBytes(bytes);
	}
	/** Moves the item at from to position to. */
	public static void moveItem(ArrayList<ListItem> items, int from, int to) {
		// to indexes the list after removal: [a,b,c] with from 0 and to 2 becomes [b,c] then
		// [b,c,a].
		items.add(to, items.remove(from));
	}
}
