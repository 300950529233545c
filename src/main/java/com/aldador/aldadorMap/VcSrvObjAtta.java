package com.aldador.aldadorMap;

/** A cloud attachment being transferred. */
public class VcSrvObjAtta {
	public int idAtta;
	public int iDealFlag;
	public long pData;
	public int nDataLen;
	public int nDealLen;
}
