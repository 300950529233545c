package com.aldador.aldadorMap;

/** The header of a sign image on the server. */
public class VcSignImgSrvHdr {
	public int iSignIdx;
	public byte[] strName;
	public int tmModify;
}
