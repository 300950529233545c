package com.aldador.aldadorMap;

/** Collision settings of a 3D model. */
public class VcModelCollisionInfo {
	public boolean bCollisionCheck;
	public double dGravityValue;
	public VcRVector rvCheckBoxSize;
	public double dSkipCollisionHeight;
}
