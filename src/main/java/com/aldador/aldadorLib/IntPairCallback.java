package com.aldador.aldadorLib;

/**
 * Callback with two ints (e.g. the minimum and maximum of a chosen range).
 */
public interface IntPairCallback {
	void call(int first, int second);
}
