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
	public static String bytesToStr(String a0) {
		return a0 == null ? "" : a0;
	}
	public static <T> T castSerializable(Serializable o, Class<T> cls) {
		return cls.cast(o);
	}
	public static <T> T castTo(Object a0, Class<T> a1) {
		return a1.cast(a0);
	}
	/** An engine colour to an Android one (toAndroid) or back. */
	public static int e(int c, boolean toAndroid) {
		return StringUtil.convertColor(c, toAndroid);
	}
	public static byte[] i(String a0) {
		return StringUtil.toBytes(a0);
	}
	public static int[] toIntArray(ArrayList<Integer> a0) {
		int[] r = new int[a0.size()];
		for (int i = 0; i < r.length; i++) r[i] = a0.get(i);
		return r;
	}
	public static byte[] toUtf8Bytes(String a0) {
		return StringUtil.toBytes(a0);
	}
	/** A deep copy of a map sign event. */
	public static VcMapSignEvent cloneObj(VcMapSignEvent e) {
		try {
			return e == null ? null : (VcMapSignEvent) oFun.deserialize(oFun.serialize(e));
		} catch (java.io.IOException | ClassNotFoundException ex) {
			return null;
		}
	}
	public static VcMapSignEvent copyObj(VcMapSignEvent e) {
		return cloneObj(e);
	}
	public static String fromUtf8Bytes(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	public static String j(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	/** Moves the item at from to position to. */
	public static void moveItem(ArrayList<ListItem> items, int from, int to) {
		items.add(to, items.remove(from));
	}
}
