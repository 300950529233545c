package com.aldador.aldadorMap;

/** A map type and its index. */
public class VcMapTypeSdbIndex {
	public int iMapType;
	public int iMapIdx;
}
