package com.aldador.aldadorMap;

/** A command for an external device. */
public class VcOutDevCmd {
	public int iCmdID;
	public long lpCmd;
	public byte[] strCmd;
}
