package com.aldador.aldadorMap;

/** A page of a sign image search. */
public class VcSrhSignImgHdr {
	public int iPageNo;
	public int idUser;
	public int iTotal;
}
