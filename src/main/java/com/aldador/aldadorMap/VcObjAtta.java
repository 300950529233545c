package com.aldador.aldadorMap;

/** Transfer figures of an object attachment. */
public class VcObjAtta {
	public int nRecvLen;
	public int nDataLen;
}
