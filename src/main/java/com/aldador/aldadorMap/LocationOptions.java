package com.aldador.aldadorMap;

/** Options given to a location SDK source: whether GPS may be used and whether indoor mode is on. */
public class LocationOptions {
	public boolean allowGps;
	public boolean indoorMode;
}
