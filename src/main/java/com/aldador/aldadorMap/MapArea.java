/*
 * Field-only holder for a map area's name, points, group, display settings and comment.
 */
package com.aldador.aldadorMap;

class MapArea{
	byte[] strName;
	int bEditMode;
	VcMapPoint[] pmp;
	byte[] strGroup;
	int bShowSize;
	int iShowLevel;
	byte[] pstrComment;
}
