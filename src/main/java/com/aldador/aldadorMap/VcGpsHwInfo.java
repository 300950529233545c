package com.aldador.aldadorMap;

/** Hardware information of a GPS logger. */
public class VcGpsHwInfo {
	public byte[] fwrelease;
	public int nLogCount;
	public int logFullOverwrite;
}
