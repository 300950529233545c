package com.aldador.aldadorMap;

/** A track point of a server GPS track. */
public class VcLatLngPoint {
	public int idBak;
	public int time;
	public double lat;
	public double lng;
	public int bGcj02;
	public int iAlt;
	public int iSpeed;
}
