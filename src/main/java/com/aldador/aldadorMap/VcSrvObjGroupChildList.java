package com.aldador.aldadorMap;

/** A child of a cloud folder. */
public class VcSrvObjGroupChildList {
	public int idObj;
}
