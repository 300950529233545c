package com.aldador.aldadorMap;

/** The placing of a TIFF map. */
public class VcTiffCfg {
	public boolean bReady;
	public double dLngCenter;
	public double dLatCenter;
	public int iLevel;
}
