/*
 * An empty class with no fields or methods, so it holds no state.
 */
package com.aldador.aldadorMap;

public class SearchClass {
}
