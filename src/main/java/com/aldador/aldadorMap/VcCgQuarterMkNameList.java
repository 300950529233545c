package com.aldador.aldadorMap;

/** The quarters offered for purchase: version ids and names. */
public class VcCgQuarterMkNameList {
	public int[] iVerList;
	public int nList;
	public byte[][] strName;
}
