package com.aldador.aldadorMap;

/** A 3D view in double precision. */
public class VcMapObj3DViewDouble {
	public double dViewLng;
	public double dViewLat;
	public int bRealLl;
	public double dRotateX;
	public double dRotateZ;
	public double dEyeToView;
	public double dAlt;
	public int bAltType;
}
