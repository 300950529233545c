package com.aldador.aldadorLib;

/**
 * Callback with no arguments, run when the caller's action is done.
 */
public interface Callback extends Runnable {
	default void call() { run(); }
}
