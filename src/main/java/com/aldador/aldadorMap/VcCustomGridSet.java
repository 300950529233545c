package com.aldador.aldadorMap;

/** Settings of a custom grid overlay. */
public class VcCustomGridSet {
	public int iStaType;
	public int iGridType;
	public int nUnit;
	public double dUnitLen;
	public double dMidLng;
	public double dMidLat;
	public int dwClr;
	public int dwClr5;
}
