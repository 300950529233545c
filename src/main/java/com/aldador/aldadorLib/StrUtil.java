/*
 * Adds more names for existing helpers. The plural names forward to getPlural, and the context
 * names, which take the context first and then the key, forward to getInContext. fillPlaceholders
 * forwards to format, getLanguageType to getLanguage, and the two log names to log. markInt and
 * markLatLng do nothing.
 */
package com.aldador.aldadorLib;

import android.content.Context;

/**
 * String helpers under the names some callers use; the bodies are StringUtil's and StringRes'.
 */
public class StrUtil extends StringUtil {
	public static String trPlural(String key, long count) { return getPlural(key, count); }
	public static String trNum(String key, long count) { return getPlural(key, count); }
	public static String translateNum(String key, long count) { return getPlural(key, count); }
	public static String translateCtx(String context, String key) { return getInContext(context, key); }
	public static String trJoin(String context, String key) { return getInContext(context, key); }
	public static String translateJoin(String context, String key) { return getInContext(context, key); }
	/**
	 * This two-argument getString is the context look-up; the one-argument getString in StringRes
	 * is the plain look-up.
	 */
	public static String getString(String context, String key) { return getInContext(context, key); }
	public static String fillPlaceholders(String fmt, Object... args) { return format(fmt, args); }
	public static int getLanguageType(Context ctx) { return getLanguage(ctx); }
	public static void logCellIdentity(Object cell) { log(cell); }
	/**
	 * Logs the two numbers as one list, for example [31.2, 121.5].
	 */
	public static void logLatLng(double lat, double lng) { log(lat, lng); }
	public static void markInt(Object... a) {}
	public static void markLatLng(Object... a) {}
}
