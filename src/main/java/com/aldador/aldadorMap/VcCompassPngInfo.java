package com.aldador.aldadorMap;

/** A compass image, by name and id. */
public class VcCompassPngInfo {
	public byte[] strName;
	public int id;
}
