package com.aldador.aldadorMap;

/** Progress of an external sync. */
public class VcExtSyncInfo {
	public int iExit;
	public int iTotal;
	public int iStatus;
	public int iCur;
}
