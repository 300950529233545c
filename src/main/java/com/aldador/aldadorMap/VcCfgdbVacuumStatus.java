package com.aldador.aldadorMap;

/** The result of compacting the configuration database. */
public class VcCfgdbVacuumStatus {
	public int iErrorFlag;
	public byte[] strErr;
	public int nOldDbSize;
	public int nNewDbSize;
}
