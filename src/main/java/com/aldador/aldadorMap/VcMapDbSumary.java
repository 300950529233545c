package com.aldador.aldadorMap;

/** Tile counts and sizes per level of a map database. */
public class VcMapDbSumary {
	public int[] iTotalLevelRec;
	public long[] iTotalLevelLen;
}
