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
	public static <T> T[] convertObjList(Object a0, Class<T> a1) {
		return castArray(a0, a1);
	}
	public static <T> T getObject(Bundle a0, String a1, Class<T> a2) {
		return a2.cast(a0.getSerializable(a1));
	}
	public static int[] toIntArray(ArrayList<Integer> a0) {
		int[] r = new int[a0.size()];
		for (int i = 0; i < r.length; i++) r[i] = a0.get(i);
		return r;
	}
	public static byte[] toTextBytes(String a0) {
		return StringUtil.toBytes(a0);
	}
	public static String toUtf8(byte[] a0) {
		return StringUtil.fromBytes(a0);
	}
	public static <T> T castTo(Object a0, Class<T> a1) {
		return a1.cast(a0);
	}
	public static <T> T convertObj(Object a0, Class<T> a1) {
		Object o = a0;
		return a1.isInstance(o) ? a1.cast(o) : null;
	}
}
