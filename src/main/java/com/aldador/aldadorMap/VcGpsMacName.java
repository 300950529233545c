package com.aldador.aldadorMap;

/** The name of a GPS device. */
public class VcGpsMacName {
	public long idMac;
	public int idBelong;
	public long lpThis;
}
