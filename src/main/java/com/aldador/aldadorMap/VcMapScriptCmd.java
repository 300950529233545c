package com.aldador.aldadorMap;

/** A command of a map script. */
public class VcMapScriptCmd {
	public int iCmdID;
	public long pCmdArgv;
	public int bTmp;
}
