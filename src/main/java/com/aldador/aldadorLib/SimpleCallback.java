package com.aldador.aldadorLib;

/**
 * Callback with no arguments.
 */
public interface SimpleCallback extends Runnable {
}
