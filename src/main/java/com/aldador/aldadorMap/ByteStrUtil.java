/*
 * Gives an array length that treats null as 0, and passes byte arrays straight to
 * StringUtil.fromBytes.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorLib.StringUtil;

/** Native byte strings and array lengths. */
public class ByteStrUtil {
	public static int arrayLength(Object[] a) {
		return a == null ? 0 : a.length;
	}
	public static String bytesToStr(byte[] b) {
		return StringUtil.fromBytes(b);
	}
	public static String toStr(byte[] b) {
		return StringUtil.fromBytes(b);
	}
}
