package com.aldador.aldadorMap;

/** The state of a sync thread. */
public class VcSyncThreadParam {
	public int iRunFlag;
	public byte[] strCurrentPath;
	public byte[] strCurrentName;
	public int iRunningType;
	public int iOpFlag;
	public int iObjType;
	public int iSync;
	public int iSyncTotal;
}
