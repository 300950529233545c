package com.aldador.aldadorMap;

/** Receives the text entered in an input dialog. */
public interface InputCallback {
	void onInput(String text);
}
