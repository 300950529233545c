/*
 * A record of a 3D model object with no behaviour. It nests a VcMapShape in ms2d, which stays null
 * until set.
 */
package com.aldador.aldadorMap;

/** A 3D model object. */
public class VcMapModel {
	/**
	 * bDnLatlng and bInclinePhoto are bytes, unlike the int b-fields, so any value above 127 wraps
	 * to a negative.
	 */
	public byte bDnLatlng;
	public double dLat;
	public double dLng;
	public byte[] strModPath;
	public int bNeedSaveFlag;
	public int nTotalVector;
	public float fMinDistShow;
	public float fMaxDistShow;
	public VcMapShape ms2d;
	public double dAlt;
	public int bRealLl;
	public long lpModelData;
	public float fScale;
	public int bAltType;
	public float fRotateX;
	public float fRotateY;
	public float fRotateZ;
	public float fScaleX;
	public float fScaleY;
	public float fScaleZ;
	public int iShowLevel;
	public int bNoClickEvent;
	public int bKeepInMemory;
	public int iLoadErrCode;
	public byte bInclinePhoto;
	public int bDrawObj;
	public int bNetType;
	public int idInSrv;
	public float fDistScale;
}
