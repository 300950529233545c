package com.aldador.aldadorMap;

/** Settings for marking elevations. */
public class VcMarkElevSet {
	public VcSignPic pic;
	public double elev;
	public double dist;
	public int bConDraw;
	public int idGroup;
}
