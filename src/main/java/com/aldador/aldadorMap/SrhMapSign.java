/*
 * Search result entry holding an object type, an index and a name as raw bytes.
 */
package com.aldador.aldadorMap;

class SrhMapSign {
	int iObjType;//对象标识类型
	int nIndex;
	byte[] strName;
}
