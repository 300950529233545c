/*
 * An empty class with no fields or methods of its own.
 */
package com.aldador.aldadorMap;

public class MapObjItem {
}
