package com.aldador.aldadorMap;

/** A web plugin. */
public class VcWebPlugin {
	public int iPlatform;
	public int iAppVer;
	public long lpThis;
}
