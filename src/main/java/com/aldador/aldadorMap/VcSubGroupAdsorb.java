package com.aldador.aldadorMap;

/** Counts of a folder adsorbing objects. */
public class VcSubGroupAdsorb {
	public int iTotalObj;
	public int iHasAdsorb;
	public int iWillAdsorb;
	public int iNotAdsorb;
	public int iUnsetGroup;
}
