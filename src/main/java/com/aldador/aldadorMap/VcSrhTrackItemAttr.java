package com.aldador.aldadorMap;

/** The track attributes a search matches; each b* flag turns its value on. */
public class VcSrhTrackItemAttr {
	public int bLineColor, bLineOpacity, bLineType, bLineWidth, bShowType, bTrackType;
	public int dwLineClr, iLineAlpha, iLineType, iLineWidth, iShowType, iTrackType;
}
