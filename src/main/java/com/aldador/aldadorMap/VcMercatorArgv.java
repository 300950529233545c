/*
 * Holds projection and datum parameters for one coordinate conversion, and no method checks their
 * ranges or links one field to another. It is Serializable with no serialVersionUID, so adding,
 * removing or retyping a field changes the computed id and stops older serialized copies from
 * loading.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** Transverse Mercator and datum transform parameters. */
public class VcMercatorArgv implements Serializable {
	public double fMeridian;
	public double fDx;
	public double fDy;
	public double fDz;
	public double fRx;
	public double fRy;
	public double fRz;
	public double fKk;
	public int iOffsetLl;
	public int iFixedProj;
	public double fPrjScale;
	public double fEastOffset;
	public double fNorthOffset;
	public double fOffsetX;
	public double fOffsetY;
	public double fOffsetZ;
	public double fLongHalfAxis;
	public double fOblatenessInverse;
	public double fLatBaseline;
	public boolean bUseOffset;
	public int iCoordType;
	public int iBandCode;
	public double fDt;
	public double fDk;
	public double fElev;
	public int iConvType;
	public int iConvMode;
}
