/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.aldador.aldadorMap;

public abstract class AbstractTask {}
