package com.aldador.aldadorMap;

/** A map script: its commands, text and tracks. */
public class VcMapScript {
	public byte[] strName;
	public VcMapScriptCmd[] pMsc;
	public int nMsc;
	public byte[] pstrScript;
	public VcMapScriptTrack[] pMst;
	public int nMst;
}
