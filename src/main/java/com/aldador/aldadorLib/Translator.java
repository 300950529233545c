package com.aldador.aldadorLib;

/**
 * Language texts under the names some callers use; the bodies are StringRes'.
 */
public class Translator extends StringRes {
}
