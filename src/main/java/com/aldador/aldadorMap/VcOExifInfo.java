package com.aldador.aldadorMap;

/** The EXIF position and time of a photo. */
public class VcOExifInfo {
	public double dLat;
	public double dLng;
	public int dwDateTime;
}
