package com.aldador.aldadorLib;

/**
 * Callback with no arguments, run when the user confirms an action.
 */
public interface ActionCallback extends Runnable {
}
