package com.aldador.aldadorMap;

/** A view position of a tour. */
public class VcOmapTmLatlng {
	public double fLng;
	public double fLat;
	public int bReal;
	public double fRotatex;
	public double fRotatez;
	public double fEye;
	public double fAlt;
	public int iLevel;
	public int nMs;
}
