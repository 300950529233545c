package com.aldador.aldadorMap;

/** A request for a page of cloud object infos. */
public class VcGetSrvObjDataInfo {
	public int idParent;
	public int iFlag;
	public int iCount;
	public int iStart;
}
