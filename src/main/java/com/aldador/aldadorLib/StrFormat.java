package com.aldador.aldadorLib;

/**
 * Text formatting under the name some callers use; the body is StringRes.format.
 */
public class StrFormat extends StringRes {
}
