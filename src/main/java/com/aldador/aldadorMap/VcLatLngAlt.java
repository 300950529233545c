package com.aldador.aldadorMap;

/** A longitude/latitude with altitude. */
public class VcLatLngAlt {
	public double alt;
	public double lng;
	public double lat;
}
