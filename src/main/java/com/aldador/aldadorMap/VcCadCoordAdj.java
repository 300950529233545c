package com.aldador.aldadorMap;

import java.io.Serializable;

/** A relate point pairing an engine longitude/latitude with CAD x/y. */
public class VcCadCoordAdj implements Serializable {
	public double latAldador;
	public double lngAldador;
	public double dxCad;
	public double dyCad;
	public byte[] strName;
	public int bOffset;
	public int bSysUse;
	public int bTmpCheck;
	public double altiAldador;
}
