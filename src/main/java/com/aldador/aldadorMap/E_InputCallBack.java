package com.aldador.aldadorMap;

/** Receives the text entered in an input dialog (as input); see InputCallback. */
public interface E_InputCallBack extends InputCallback {
	void input(String text);

	@Override
	default void onInput(String text) { input(text); }
}
