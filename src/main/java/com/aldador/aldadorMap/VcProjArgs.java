package com.aldador.aldadorMap;

/** Ellipsoid arguments of a projection. */
public class VcProjArgs {
	public double a;
	public double rf;
}
