/*
 * Holds settings for marking stations along a track: begin and end distances, interval, mark type,
 * position, side, length and spacing, text height, the text and line colours, and a head text.
 */
package com.aldador.aldadorMap;

/** Settings for marking stations along a track. */
public class VcTrackStationSet {
	public double dDistEnd;
	public int iSubStation;
	public double dDistBegin;
	public int bKmStation;
	public int bTextAlign;
	public byte[] strHead;
	public int bShowAlt;
	public int bShowStaPreName;
	public int bGetFromModel;
	public int iInterval;
	public int bMarkType;
	public int bMarkPosition;
	public int bMarkSide;
	public int m_iBegin1;
	public double m_dBegin2;
	public double dMarkLen;
	public double dMarkDist;
	public double dTextHei;
	public int dwTextClr;
	public int dwLineClr;
}
