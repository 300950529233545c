package com.aldador.aldadorLib;

/**
 * Callback with the colour (or value) picked in a picker dialog.
 */
public interface ColorPickCallback {
	void onCallback(Object color);
}
