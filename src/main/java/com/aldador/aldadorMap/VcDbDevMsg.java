package com.aldador.aldadorMap;

/** A device message stored in the database. */
public class VcDbDevMsg {
	public int idSender;
	public int idRecver;
	public int tmRecv;
	public byte[] strMsg;
}
