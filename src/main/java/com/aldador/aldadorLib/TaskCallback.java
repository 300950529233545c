package com.aldador.aldadorLib;

/**
 * Callback with no arguments, run at a step of a task.
 */
public interface TaskCallback extends Runnable {
}
