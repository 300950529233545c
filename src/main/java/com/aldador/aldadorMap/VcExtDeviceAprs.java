package com.aldador.aldadorMap;

/** The APRS part of an external device. */
public class VcExtDeviceAprs {
	public long id;
}
