/*
 * Holds cloud usage counts and lengths next to count and kilobyte limits.
 */
package com.aldador.aldadorMap;

/** Cloud storage counts, sizes and limits. */
public class VcSrvObjLimit {
	public int nRootCount;
	public int nRecycleCount;
	public int nAttaCount;
	/**
	 * The attachment length is split across nAttaLenHigh and nAttaLenLow; no code here joins them.
	 */
	public int nAttaLenHigh;
	public int nAttaLenLow;
	public int nRootLen;
	public int nRecycleLen;
	public int iShareFlag;
	public int nCountLimit;
	public int nKByteLimit;
}
