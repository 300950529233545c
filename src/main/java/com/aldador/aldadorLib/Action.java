package com.aldador.aldadorLib;

/**
 * An action with no arguments, run later or on another thread.
 */
public interface Action extends Runnable {
}
