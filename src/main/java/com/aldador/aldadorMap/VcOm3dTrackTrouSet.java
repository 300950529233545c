/*
 * Holds a 3D track tour's speed, view angles, eye mode and waits. bAlpha1 and bAlpha2 are Java
 * bytes, so values above 127 read back negative.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** Settings of a 3D track tour. */
public class VcOm3dTrackTrouSet implements Serializable {
	public int idPic;
	public double dSpeed;
	public double dAngleX;
	public double dAngleZ;
	public int iEyeToView;
	public int iMoveSlideUs;
	public int iPivotalWaitUs;
	public byte bAlpha1;
	public byte bAlpha2;
	public int bNotShowLine;
	public int bEyeAngleSensitivity;
}
