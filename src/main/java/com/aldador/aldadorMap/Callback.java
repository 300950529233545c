package com.aldador.aldadorMap;

/** Receives the text entered in an input dialog (InputCallback under the name the font screen uses). */
public interface Callback extends InputCallback {
}
