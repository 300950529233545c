package com.aldador.aldadorMap;

import java.io.Serializable;

/** The centre of a plane coordinate system. */
public class VcOvCoordCenter implements Serializable {
	public double cLng;
	public double cLat;
	public double fUnit;
	public int iOffX;
	public int iOffY;
}
