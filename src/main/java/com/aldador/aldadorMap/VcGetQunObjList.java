package com.aldador.aldadorMap;

/** A request for a page of group objects. */
public class VcGetQunObjList {
	public int idQun;
	public int idParent;
	public long lpEnd;
	public int tmEnd;
}
