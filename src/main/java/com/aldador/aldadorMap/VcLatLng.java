/*
 * A mutable lat/lng pair whose constructor takes latitude before longitude.
 */
package com.aldador.aldadorMap;

/** A longitude/latitude in degrees. */
public class VcLatLng {
	public double lat;
	public double lng;

	public VcLatLng() {
	}

	public VcLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
