package com.aldador.aldadorLib;

/**
 * Language texts under the names some callers use; the bodies are StringRes'.
 */
public class LangText extends StringRes {
	public static String getRawText(String key) { return get(key); }
	public static String getFmt(String key, Object... args) { return formatRes(key, args); }
	public static String formatText(String key, Object... args) { return formatRes(key, args); }
	/* 文件名或扩展名统一为小写后比较 */
	public static String normalize(String s) { return toLower(s); }
}
