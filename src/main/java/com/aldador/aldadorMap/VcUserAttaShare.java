package com.aldador.aldadorMap;

/** The sharing of an attachment with a friend. */
public class VcUserAttaShare {
	public int idFnd;
	public int iShareFlag;
}
