package com.aldador.aldadorMap;

/** An event of a user's device. */
public class VcUserDevEvent {
	public int tmCreate;
	public int tmLl;
	public int iEvent;
	public double dLng;
	public double dLat;
	public byte[] strInfo;
}
