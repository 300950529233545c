/*
 * Sets when and how an image appears during a 3D track tour: timings held as longs named in Msec,
 * start and end scale and alpha, alignment and a position.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** An image popped up on a 3D track tour. */
public class VcOm3dPopTourImg implements Serializable {
	public int bReg;
	public double fRegDist;
	public long nBeforeMsec;
	public long nOneMsec;
	public long nKeepMsec;
	public int nStartScale;
	public int nEndScale;
	public int nStartAlpha;
	public int nEndAlpha;
	public int bImgNoPauseTrack;
	public int bAlignType;
	public int bAlignXPercent;
	public int bAlignYPercent;
	public int ptX;
	public int ptY;
}
