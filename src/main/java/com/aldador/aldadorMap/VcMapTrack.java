/*
 * Holds a track's draw settings, name, comment, time fields, show levels and custom values as
 * public fields; mtd and mov3d start null.
 */
package com.aldador.aldadorMap;

/** A track object. */
public class VcMapTrack {
	public VcMapTrackDraw mtd;
	public int iTrackType;
	public byte[] strName;
	public int iTime0;
	public byte[] pstrComment;
	public int iShowLevel;
	public int iShowLevelMax;
	public int iOverlayIdx;
	/**
	 * bClickEvent is a byte here, unlike the int field of the same name in VcMapSign.
	 */
	public byte bClickEvent;
	public int bEdit;
	public int bShowName;
	public int iCustomType1;
	public int iCustomType2;
	public int iCustomType3;
	public int iCustomType4;
	public int dwCustom1;
	public int dwCustom2;
	public long idMac;
	public VcMapObj3DView mov3d;
	public int nMtp;
	public long pMtp;
	public int iTimeN;
	public int bRealLl;
}
