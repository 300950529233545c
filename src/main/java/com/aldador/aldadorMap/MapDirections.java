/*
 * Field-only record of a direction-line overlay: index, byte-array texts, line colour, width,
 * alpha, level range and an edit flag.
 */
package com.aldador.aldadorMap;

class MapDirections {
	int iOverlayIdx;

	byte[] strGroup;
	byte[] strName;
	byte[] pstrComment;
	int dwLineClr;
	int iLineWidth;
	int iLineAlpha;
	int iShowLevel;
	int iShowLevelMax;
	int bEdit;
}
