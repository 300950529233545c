package com.aldador.aldadorMap;

/** Mileage and time statistics of a GPS device. */
public class VcGpsDevCount {
	public int idDev;
	public int iGpsDay;
	public double dMileage;
	public int nSecond;
	public int tmStart;
	public int tmEnd;
}
