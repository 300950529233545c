/*
 * Field-only track record: byte-array texts, start and end times, display flags, level range,
 * type, a MapTrackDraw, nMtp and idMac.
 */
package com.aldador.aldadorMap;

class MapTrack {
	int iOverlayIdx;
	
	byte[] strGroup;
	byte[] strName;
	byte[] pstrComment;
	int iTime0;
	int iTimeN;
	int bShowName;
	int iShowLevel;
	int iShowLevelMax;
	int bEdit;
	int iTrackType;
	MapTrackDraw mtd;
	int nMtp;
	long idMac;
};
