/*
 * Plain holder of three ints, a map identifier, nGo and a level, with no behavior.
 */
package com.aldador.aldadorMap;

class FndGoArea {
	int iMapID;//地图标识ID
	int nGo;
	int iLevel;
}
