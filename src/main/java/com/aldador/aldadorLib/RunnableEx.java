package com.aldador.aldadorLib;

/**
 * A piece of work run through runEx.
 */
public interface RunnableEx {
	void runEx();
}
