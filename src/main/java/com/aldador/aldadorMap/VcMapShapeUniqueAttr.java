/*
 * Holds a shape's line, area and fill settings as public fields with no logic; the numbers start
 * at zero and event starts null until a caller sets them.
 */
package com.aldador.aldadorMap;

/** The shape specific attributes for saving a shape. */
public class VcMapShapeUniqueAttr {
	public int iShowFlag;
	public int dwLineClr;
	public int iLineWidth;
	public int iLineAlpha;
	public int iAreaAlpha;
	public int dwAreaClr;
	public int iFillType;
	public int iFillSubType;
	public int dwFillPattern;
	public int dwFillChgClr;
	public float fFillRotate;
	public float fFillScale;
	public float fFillOffsetX;
	public float fFillOffsetY;
	public int bNoClickEvent;
	public VcMapSignEvent event;
	public int idShowScheme;
}
