package com.aldador.aldadorMap;

/** The track specific attributes for saving a track. */
public class VcMapTrackUniqueAttr {
	public int iTrackType;
	public int bShowName;
	public int bClose;
	public int iLineWidth;
	public int iLineAlpha;
	public int iCircleWidth;
	public int dwLineClr;
	public int dwCircleClr;
	public int iShowType;
	public int iLineType;
	public int bClickEvent;
	public VcMapTrackExtAttr extAttr;
}
