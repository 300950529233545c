package com.aldador.aldadorLib;

/**
 * Library helpers under the names some callers use; texts come from StringRes.
 */
public class LibUtil extends StringRes {
	public static void reportEvent(Object... a) { log(a); }
}
