package com.aldador.aldadorMap;

/** The route specific attributes for saving a route. */
public class VcMapDirectionsUniqueAttr {
	public int iLineWidth;
	public int iLineAlpha;
	public int dwLineClr;
}
