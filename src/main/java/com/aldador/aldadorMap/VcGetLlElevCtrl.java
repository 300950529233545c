package com.aldador.aldadorMap;

/** Progress of getting elevations for points. */
public class VcGetLlElevCtrl {
	public int iGetFlag;
	public int iPtIndex;
	public int iPtCnt;
	public int iExitFlag;
}
