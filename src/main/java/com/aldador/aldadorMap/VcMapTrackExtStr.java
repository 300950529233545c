package com.aldador.aldadorMap;

/** The custom type texts of a track. */
public class VcMapTrackExtStr {
	public byte[] pstrCustomType0;
	public byte[] pstrCustomType1;
	public byte[] pstrCustomType2;
	public byte[] pstrCustomType3;
	public byte[] pstrCustomType4;
}
