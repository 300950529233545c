package com.aldador.aldadorLib;

/**
 * A piece of work with no arguments.
 */
public interface Task extends Runnable {
}
