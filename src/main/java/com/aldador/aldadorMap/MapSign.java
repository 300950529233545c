/*
 * Field-only sign record: index, number, byte-array texts, MapPoint position, picture, time, level
 * range, altitude and idMac.
 */
package com.aldador.aldadorMap;

class MapSign {
	int iOverlayIdx;
	
	int iSignNum;
	byte[] strGroup;
	byte[] strName;
	byte[] pstrComment;
	MapPoint mp;
	int iSignPic;
	int iTime;
	int iTxtType;
	int bEditMode;
	int iShowLevel;
	int iShowLevelMax;
	int iAltitude;
	long idMac;
}
