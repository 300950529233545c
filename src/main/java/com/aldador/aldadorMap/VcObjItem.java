package com.aldador.aldadorMap;

/** An object of the object tree. */
public class VcObjItem {
	public long lpThis;
	public long lpObjBuf;
	public int idParent;
	public int iType;
	public int idObj;
	public int tmModify;
	public int idSrv;
}
