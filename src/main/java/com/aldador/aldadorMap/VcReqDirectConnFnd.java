package com.aldador.aldadorMap;

import java.io.Serializable;

/** A request for a direct connection to a friend. */
public class VcReqDirectConnFnd implements Serializable {
	public int iReqFlag;
	public long idFnd;
	public int iFndFlag;
	public int bReqType;
	public int bUdp;
	public int[] ret;
	public int iRefuseFlag;
	public int dwMyIP;
	public int dwFndIP;
	public int wMyPort;
	public int wFndPort;
}
