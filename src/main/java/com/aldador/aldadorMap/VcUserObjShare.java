package com.aldador.aldadorMap;

/** The sharing of an object with a friend. */
public class VcUserObjShare {
	public int idFnd;
	public int iShareFlag;
}
