package com.aldador.aldadorMap;

/** A compass image, by name and id. */
public class VcCompassPngInfo implements java.io.Serializable {
	public byte[] strName;
	public int id;
}
