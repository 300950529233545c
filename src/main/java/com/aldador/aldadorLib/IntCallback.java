package com.aldador.aldadorLib;

/**
 * Callback with one int (a chosen index, a key action, a result).
 */
public interface IntCallback {
	void call(int value);
	default void onResult(int value) { call(value); }
}
