package com.aldador.aldadorMap;

/** A located point with its time. */
public class VcLatLngDfAlt {
	public int tmLocate;
	public VcLatLng ll;
}
