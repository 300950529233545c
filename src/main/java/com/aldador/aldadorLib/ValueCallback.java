package com.aldador.aldadorLib;

/**
 * Callback with the value chosen in a dialog.
 */
public interface ValueCallback {
	void onComplete(Object value);
}
