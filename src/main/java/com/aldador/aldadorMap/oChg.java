package com.aldador.aldadorMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldador.aldadorLib.StringUtil;

/** Conversions between Java strings and the native UTF-8 byte strings, and of image bytes. */
public class oChg {
	public static byte[] SToU8(String s) {
		return StringUtil.toBytes(s);
	}
	public static String U8ToS(byte[] b) {
		return StringUtil.fromBytes(b);
	}
	public static Bitmap bytes2img(byte[] b) {
		return b == null || b.length == 0 ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}
	public static int getByteArrayLen(byte[] b) {
		return b == null ? 0 : b.length;
	}
	public static int getObjArrayLen(FndInfo[] a) {
		return a == null ? 0 : a.length;
	}
}
