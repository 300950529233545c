/*
 * Holds a named track style class. Line colour, width, opacity, line type and track style each
 * come after an int bClose flag of the same name, and iLinkAttr stands alone.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A class of track style. */
public class VcTrackClass implements Serializable {
	public int iLinkAttr;
	public int bCloseLineClr;
	public int iLineClr;
	public int bCloseLineWidth;
	public int iLineWidth;
	public int bCloseOpacity;
	public int iOpacity;
	public int bCloseLineType;
	public int iLineType;
	public int bCloseTrackStyle;
	public int iTrackStyle;
	public byte[] strClassName;
}
