package com.aldador.aldadorMap;

/** The custom types and values of a track. */
public class VcMapTrackCustomAttr {
	public int iCustomType1;
	public int iCustomType2;
	public int iCustomType3;
	public int iCustomType4;
	public int dwCustom1;
	public int dwCustom2;
}
