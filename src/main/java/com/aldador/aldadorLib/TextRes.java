package com.aldador.aldadorLib;

/**
 * Language texts under the names some callers use; the bodies are StringRes'.
 */
public class TextRes extends StringRes {
	public static String getPrefix(String key) { return getLead(key); }
	public static String getSuffix(String key) { return getTail(key); }
	public static String formatText(String key, Object... args) { return formatRes(key, args); }
	public static String getFormat(String key, Object... args) { return formatRes(key, args); }
}
