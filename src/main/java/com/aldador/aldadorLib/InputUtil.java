package com.aldador.aldadorLib;

/**
 * Soft keyboard helpers under the name some callers use; the bodies are UiUtil's.
 */
public class InputUtil extends UiUtil {
}
