/*
 * Field-only shape overlay record: byte-array texts, line and fill colour with alpha, visible
 * level range, edit mode and start/end angles.
 */
package com.aldador.aldadorMap;

class MapShape {
	int iOverlayIdx;
	
	byte[] strGroup;
	byte[] strName;
	byte[] pstrComment;
	int iShowFlag;
	int dwLineClr;
	int iLineWidth;
	int iLineAlpha;
	int dwAreaClr;
	int iAreaAlpha;
	int iShowLevel;
	int iShowLevelMax;
	int bEditMode;
	double dStartAngle;
	double dEndAngle;
}
