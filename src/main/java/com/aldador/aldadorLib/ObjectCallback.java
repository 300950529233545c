package com.aldador.aldadorLib;

/**
 * Callback with one value of any type.
 */
public interface ObjectCallback extends ColorPickCallback {
	void onResult(Object value);

	@Override
	default void onCallback(Object value) {
		onResult(value);
	}
}
