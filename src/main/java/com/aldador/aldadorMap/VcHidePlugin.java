package com.aldador.aldadorMap;

/** A plugin path and whether it is enabled. */
public class VcHidePlugin {
	public byte[] strPath;
	public int bEnable;
}
