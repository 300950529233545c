/*
 * Lists nine shape values to match, plus five int flags named for line width, line colour, line
 * opacity, fill type and fill opacity.
 */
package com.aldador.aldadorMap;

/** Shape attributes to search for. */
public class VcSrhShapeItemAttr {
	public int iLineAlpha;
	public int iAreaAlpha;
	public int iLineWidth;
	public int dwLineClr;
	public int dwAreaClr;
	public int dwFillChgClr;
	public int dwFillPattern;
	public int iFillType;
	public int iFillSubType;
	public int bLineWidth;
	public int bLineColor;
	public int bLineOpacity;
	public int bFillType;
	public int bFillOpacity;
}
