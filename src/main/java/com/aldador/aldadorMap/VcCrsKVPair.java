/*
 * Holds one key and value pair, with an int key, a string key and a data type code.
 */
package com.aldador.aldadorMap;

class VcCrsKVPair {
	int			iKey;
	String		strKey;
	String		strVal;
	int			iDataType;
}
