package com.aldador.aldadorMap;

/** Formats values in the units that the settings choose. */
public class UnitFormat {
	public static String formatAltitude(double altitude) {
		return JNIOCommon.MyFmtAltitudeTxt(altitude, -1);
	}
}
