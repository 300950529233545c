package com.aldador.aldadorMap;

/** A satellite image order flow: created, expires, count and status. */
public class VcCresdaFlowInfo {
	public int tmCreate;
	public int tmExpire;
	public int nCount;
	public int iStatus;
}
