/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.aldador.aldadorMap;

public class BbsObj {
}
