package com.aldador.aldadorMap;

/** Receives the time entered in a time input dialog. */
public interface TimeInput {
	void input(int nTime);
}
