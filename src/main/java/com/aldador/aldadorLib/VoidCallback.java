package com.aldador.aldadorLib;

/**
 * Callback with no arguments.
 */
public interface VoidCallback {
	void invoke();
	default void call() { invoke(); }
}
