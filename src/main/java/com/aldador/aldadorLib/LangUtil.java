/*
 * Adds further names for StringRes' lookups, each passing its arguments unchanged: get, getLead,
 * getTail and getInline for a key's plain, lead, tail and inline forms, and four names for
 * formatRes, which takes a key with format arguments.
 */
package com.aldador.aldadorLib;

/**
 * Language texts under the names some callers use; the bodies are StringRes'.
 */
public class LangUtil extends StringRes {
	public static String getRaw(String key) { return get(key); }
	public static String getLeadText(String key) { return getLead(key); }
	public static String getLabel(String key) { return getLead(key); }
	public static String getTailText(String key) { return getTail(key); }
	public static String getInlineString(String key) { return getInline(key); }
	public static String getFmt(String key, Object... args) { return formatRes(key, args); }
	public static String getFormat(String key, Object... args) { return formatRes(key, args); }
	public static String getFormatted(String key, Object... args) { return formatRes(key, args); }
	public static String getFormatString(String key, Object... args) { return formatRes(key, args); }
}
