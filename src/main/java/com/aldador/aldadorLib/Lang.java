package com.aldador.aldadorLib;

/**
 * Language texts under the names some callers use; the bodies are StringRes'.
 */
public class Lang extends StringRes {
	public static String getLabel(String key) { return getLead(key); }
	public static String fmt(String fmt, Object... args) { return format(fmt, args); }
	public static String getFmt(String key, Object... args) { return formatRes(key, args); }
	public static String getFormat(String key, Object... args) { return formatRes(key, args); }
}
