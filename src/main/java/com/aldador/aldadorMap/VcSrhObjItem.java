package com.aldador.aldadorMap;

/** An object found by a search. */
public class VcSrhObjItem {
	public int iData;
	public int iObjType;
	public long llData;
	public byte[] strPath;
	public byte[] strName;
	public byte[] strPath2;
}
