package com.aldador.aldadorLib;

/**
 * Callback with no arguments, run when the user confirms.
 */
public interface ConfirmCallback extends Runnable {
}
