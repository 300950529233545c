package com.aldador.aldadorMap;

/** A cloud object to delete. */
public class VcDelSrvObj {
	public long idObj;
	public long idParent;
	public int iType;
}
