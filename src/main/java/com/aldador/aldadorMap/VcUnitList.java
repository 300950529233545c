package com.aldador.aldadorMap;

/** A unit (tracked device) of a friend. */
public class VcUnitList {
	public byte[] strUname;
	public int idFnd;
	public int iType;
	public int idUnit;
}
