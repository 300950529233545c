package com.aldador.aldadorMap;

public abstract class NoopHelper
{
	/**
	 * Does nothing, so calling it has no effect.
	 */
	public static void reset() {
	}
}
