/*
 * Holds a shapefile projection's name and type, plus its central meridian, false easting and
 * northing, scale factor and origin latitude as doubles.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

/** The projection of a shapefile. */
public class VcShpPrj implements Serializable {
	public byte[] strPrjName;
	public int iType;
	public double dCentral_Meridian;
	public double dFalse_Easting;
	public double dScale_Factor;
	public double dLatitude_Of_Origin;
	public double dFalse_Northing;
}
