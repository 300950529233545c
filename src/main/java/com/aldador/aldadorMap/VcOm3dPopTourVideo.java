package com.aldador.aldadorMap;

import java.io.Serializable;

/** A video popped up on a 3D track tour. */
public class VcOm3dPopTourVideo implements Serializable {
	public int bReg;
	public double fRegDist;
	public double fSpeedRatio;
	public int bVideoNoPauseTrack;
}
