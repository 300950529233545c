package com.aldador.aldadorMap;

/** View ids of the export machine-code screen (R.id). */
public final class ResIdCore {
	public static final int list_mac = R.id.list_mac;
	public static final int text_hint = R.id.text_hint;
}
