package com.aldador.aldadorMap;

/** A historical position of a group member. */
public class VcQunHisStaGet {
	public double fLng;
	public double fLat;
	public int idUser;
	public int tmLocate;
	public double fAlt;
}
