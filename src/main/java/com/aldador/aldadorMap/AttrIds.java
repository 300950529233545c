/*
 * Static aliases for two theme attribute ids from the generated R class.
 */
package com.aldador.aldadorMap;

/** Theme attribute ids (R.attr). */
public final class AttrIds {
	public static final int buttonBackground = R.attr.appButtonBackground;
	public static final int buttonTextColor = R.attr.appButtonTextColor;
}
