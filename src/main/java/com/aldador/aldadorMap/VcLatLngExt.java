package com.aldador.aldadorMap;

import java.io.Serializable;

/** A longitude/latitude with a flag whether it is real (not offset). */
public class VcLatLngExt implements Serializable {
	public double lng;
	public double lat;
	public int bRealLl;

	public VcLatLngExt() {
	}

	public VcLatLngExt(double lat, double lng, int bRealLl) {
		this.lat = lat;
		this.lng = lng;
		this.bRealLl = bRealLl;
	}
}
