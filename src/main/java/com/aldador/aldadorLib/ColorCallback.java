package com.aldador.aldadorLib;

/**
 * Callback with the colour picked in a picker dialog.
 */
public interface ColorCallback extends ColorPickCallback {
	void onColor(Object color);

	@Override
	default void onCallback(Object color) {
		onColor(color);
	}
}
