package com.aldador.aldadorMap;

/** Devices to export objects for. */
public class VcOvobjMacArgv {
	public int iObjFlag;
	public long[] idMac;
	public int nMac;
}
