package com.aldador.aldadorLib;

/**
 * Language texts under the names some callers use; the bodies are StringRes'.
 */
public class StrRes extends StringRes {
	/* 查文字后填入参数 */
	public static String get(String key, Object... args) { return formatRes(key, args); }
}
