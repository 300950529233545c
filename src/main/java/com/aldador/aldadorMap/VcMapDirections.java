/*
 * Public fields only. mov3d is a nested object that stays null until assigned, so code that reads
 * it must check for null.
 */
package com.aldador.aldadorMap;

/** A route object. */
public class VcMapDirections {
	public int iShowLevel;
	public int iShowLevelMax;
	public int dwLineClr;
	public int bEdit;
	public VcMapObj3DView mov3d;
	public byte[] strName;
	public byte[] pstrComment;
	public int iLineWidth;
	public int iLineAlpha;
	public int iOverlayIdx;
}
