package com.aldador.aldadorMap;

/** A coordinate pair in x/longitude and y/latitude. */
public class VcCoordTrans {
	public double x_lng;
	public double y_lat;
}
