package com.aldador.aldadorLib;

/**
 * Language texts (multi-language, "Ml") under the names some callers use; the bodies are
 * StringRes'.
 */
public class IL extends StringRes {
	public static String getMl(String key) { return get(key); }
	/* E: 后接空格, L: 前接空格, B: 前后都接空格 */
	public static String getMlE(String key) { return getLead(key); }
	public static String getMlL(String key) { return getTail(key); }
	public static String getMlB(String key) { return getInline(key); }
	public static String fmtS(String fmt, Object... args) { return format(fmt, args); }
	public static String fmtMl(String key, Object... args) { return formatRes(key, args); }
}
