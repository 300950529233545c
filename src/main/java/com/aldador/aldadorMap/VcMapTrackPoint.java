package com.aldador.aldadorMap;

/** A point of a track or shape. */
public class VcMapTrackPoint {
	public VcMapPoint mp;
	public int iAltitude;
	public int diff;
	public int time;
	public int iCadRet;
	public double dd;
}
