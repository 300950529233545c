package com.aldador.aldadorMap;

import java.io.Serializable;

/** A longitude/latitude with a map level. */
public class VcLatLngLv implements Serializable {
	public double lng;
	public double lat;
	public int iLevel;
}
