package com.aldador.aldadorMap;

/** An elevation got for a point. */
public class VcGetLlElevObj {
	public double dAltitude;
}
