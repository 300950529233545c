package com.aldador.aldadorMap;

/** Receives the machine code entered; see InputCallback. */
public interface MacInputCallback extends InputCallback {
}
