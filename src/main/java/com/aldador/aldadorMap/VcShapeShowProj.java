/*
 * Stores a named set of line, area and fill values. Its fields match those of VcMapShapeUniqueAttr
 * except iShowFlag, bNoClickEvent and event.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A shape display preset. */
public class VcShapeShowProj implements Serializable {
	public int iFillType;
	public int dwFillChgClr;
	public int dwAreaClr;
	public int dwFillPattern;
	public float fFillRotate;
	public int iFillSubType;
	public byte[] strName;
	public int iLineAlpha;
	public int iLineWidth;
	public int iAreaAlpha;
	public int dwLineClr;
	public float fFillOffsetX;
	public float fFillOffsetY;
	public float fFillScale;
	public int idShowScheme;
}
