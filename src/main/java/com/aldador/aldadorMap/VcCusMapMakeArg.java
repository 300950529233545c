package com.aldador.aldadorMap;

/** Progress of making a custom map. */
public class VcCusMapMakeArg {
	public int iThreadRunFlag;
	public int iOpType;
	public int iDealRec;
	public int iSuccessLen;
	public int iTotalRec;
	public int iDealLevel;
}
