package com.aldador.aldadorMap;

/** A device found for syncing. */
public class VcOstDevInfo {
	public int iDevType;
	public int idDev;
}
