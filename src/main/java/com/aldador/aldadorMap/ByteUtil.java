/*
 * Casting and conversion helpers on top of DataUtil. castTo throws ClassCastException on a wrong
 * type, while convertObj returns null instead. getObject returns null for a missing key, since
 * cls.cast(null) is null.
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

/** ByteUtil */
public class ByteUtil extends DataUtil {
	public static <T> T[] convertObjList(Object obj, Class<T> cls) {
		return castArray(obj, cls);
	}
	public static <T> T getObject(Bundle b, String key, Class<T> cls) {
		return cls.cast(b.getSerializable(key));
	}
	public static int[] toIntArray(ArrayList<Integer> list) {
		int[] r = new int[list.size()];
		// Each element is unboxed, so a null entry in the list throws NullPointerException.
		for (int i = 0; i < r.length; i++) r[i] = list.get(i);
		return r;
	}
	public static byte[] toTextBytes(String s) {
		return StringUtil.toBytes(s);
	}
	public static String toUtf8(byte[] bytes) {
		return StringUtil.fromBytes(bytes);
	}
	public static <T> T castTo(Object obj, Class<T> cls) {
		return cls.cast(obj);
	}
	public static <T> T convertObj(Object obj, Class<T> cls) {
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}
}
