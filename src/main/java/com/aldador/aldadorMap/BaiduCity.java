/*
 * Declares an empty class with no members of its own.
 */
package com.aldador.aldadorMap;

public class BaiduCity {
}
