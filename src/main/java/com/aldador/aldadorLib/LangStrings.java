/*
 * Adds further names for StringRes' text helpers, each passing its argument straight through: get
 * for the plain text of a key, getLead and getTail for its lead and tail forms, formatRes for a
 * key with format arguments, plus toSuffix, wordSpace and log.
 */
package com.aldador.aldadorLib;

/**
 * Language texts under the names some callers use; the bodies are StringRes'.
 */
public class LangStrings extends StringRes {
	public static String text(String key) { return get(key); }
	public static String getRaw(String key) { return get(key); }
	public static String getWord(String key) { return get(key); }
	public static String getHead(String key) { return getLead(key); }
	public static String textHead(String key) { return getLead(key); }
	public static String getAsPrefix(String key) { return getLead(key); }
	public static String getPrefixText(String key) { return getLead(key); }
	public static String textTail(String key) { return getTail(key); }
	public static String getAsSuffix(String key) { return getTail(key); }
	public static String getSuffixText(String key) { return getTail(key); }
	/**
	 * getUnit is the tail form, the same as textTail and getAsSuffix.
	 */
	public static String getUnit(String key) { return getTail(key); }
	public static String toTail(String text) { return toSuffix(text); }
	public static String unitSeparator() { return wordSpace(); }
	public static String formatKey(String key, Object... args) { return formatRes(key, args); }
	public static String getFormatted(String key, Object... args) { return formatRes(key, args); }
	public static String formatText(String key, Object... args) { return formatRes(key, args); }
	public static void note(Object... a) { log(a); }
}
