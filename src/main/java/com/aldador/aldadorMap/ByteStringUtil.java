package com.aldador.aldadorMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldador.aldadorLib.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

/** Native byte strings, icon bytes and mark list helpers. */
public class ByteStringUtil {
	public static void addAll(ArrayList<MarkItem> list, MarkItem[] items) {
		if (items != null) Collections.addAll(list, items);
	}
	public static String bytesToString(byte[] b) {
		return StringUtil.fromBytes(b);
	}
	public static Bitmap decodeBitmap(byte[] data, BitmapFactory.Options opts) {
		return data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
	/** Moves the item at from so that it ends up at to. */
	public static void moveItem(ArrayList<MarkItem> list, int from, int to) {
		list.add(to, list.remove(from));
	}
	public static byte[] stringToBytes(String s) {
		return StringUtil.toBytes(s);
	}
	public static byte[] toBytes(String s) {
		return StringUtil.toBytes(s);
	}
	public static String toStr(byte[] b) {
		return StringUtil.fromBytes(b);
	}
}
