package com.aldador.aldadorMap;

import java.io.Serializable;

/** CAD coordinate settings: coordinate type, plane centre, UTM zone, Mercator and related projection. */
public class VcCadArgv implements Serializable {
	public int iCadCoordType;
	public VcOvCoordCenter ovCenter;
	public int iUtmZone;
	public VcMercatorArgv maCfg;
	public boolean bOffsetLl;
	public VcOvRelateProj ovRelateProj;
	public int iUtmNorth;
	public int iPolyType;
}
