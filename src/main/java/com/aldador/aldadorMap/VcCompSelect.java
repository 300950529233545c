package com.aldador.aldadorMap;

/** A company the user can choose, with the user id in it. */
public class VcCompSelect {
	public int idUser;
	public byte[] strComp;
}
