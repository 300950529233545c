package com.aldador.aldadorMap;

/** A request to bind a device. */
public class VcReqBindDev {
	public int idDev;
	public byte[] strDevName;
	public int iDevType;
	public int tmReq;
	public byte[] strReq;
}
