package com.aldador.aldadorMap;

import java.io.Serializable;

/** The 3D view of a map object. */
public class VcMapObj3DView implements Serializable {
	public float dViewLat;
	public double dViewLng;
	public int bRealLl;
	public int bAltType;
	public int iEyeToView;
}
