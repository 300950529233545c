package com.aldador.aldadorMap;

/**
 * One location fix. The SDK sources fill latitude/longitude/altitude/time, the app's own fixes
 * lat/lng/alti/timeMs; set() fills both.
 */
public class LocationInfo {
	public float accuracy;
	public double altitude;
	public boolean hasAltitude;
	public double head;
	public double lat;
	public double latitude;
	public double lng;
	public double longitude;
	public String provider;
	public float speed;
	public long time;
	public long timeMs;
	public boolean valid;
	public double alti;

	/** Sets the position (degrees), altitude (m) and time (ms) under both sets of names. */
	public void set(double lat, double lng, double alti, long timeMs) {
		this.lat = latitude = lat;
		this.lng = longitude = lng;
		this.alti = altitude = alti;
		this.timeMs = time = timeMs;
		valid = true;
	}
}
