package com.aldador.aldadorMap;

/** A sign image on the server. */
public class VcSignImgSrvInfo {
	public int iExist;
	public VcSignImgSrvHdr imgHdr;
	public byte[] baImgBig;
	public byte[] baImgLittle;
}
