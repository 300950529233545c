/*
 * Gathers a sign's name, comment, icon, event, show levels and position into one mutable record.
 * The fields ei, pic, mse, mov3d and mp start null.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** A sign (marker) object. */
public class VcMapSign implements Serializable {
	public VcMapSignExtInfo ei;
	/**
	 * strName and pstrComment are raw byte arrays; this class fixes no text encoding for them.
	 */
	public byte[] strName;
	public byte[] pstrComment;
	public VcSignPic pic;
	public int iTxtType;
	public VcMapSignEvent mse;
	public int bClickEvent;
	public int iTxtShowStaSet;
	public int iShowLevel;
	public int iShowLevelMax;
	public int iOverlayIdx;
	public VcMapObj3DView mov3d;
	public long idMac;
	public long lpThis;
	public int tmCreate;
	public int iType;
	public double fDiff;
	public VcMapPoint mp;
	public int bRealLl;
	public int bEditMode;
	public int iAltitude;
	public int idObj;
}
