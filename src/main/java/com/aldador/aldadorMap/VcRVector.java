package com.aldador.aldadorMap;

/** A 3D vector. */
public class VcRVector {
	public double x;
	public double y;
	public double z;
}
