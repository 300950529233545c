package com.aldador.aldadorMap;

/** A group member's position data. */
public class VcQunStaData {
	public int idQun;
	public int idFnd;
	public byte[] strNick;
}
