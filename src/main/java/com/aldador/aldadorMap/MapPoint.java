/*
 * Holds one point as longitude/latitude and integer map x/y, tagged with a map type and level.
 */
package com.aldador.aldadorMap;

class MapPoint {
	double lng;
	double lat;
	int mapx;
	int mapy;
	
	int iMapType;
	int iLevel;
}
