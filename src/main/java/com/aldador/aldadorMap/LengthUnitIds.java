/*
 * Holds integer codes handed to the engine, grouped by prefix: two coordinate systems, fifteen
 * file formats, four length display modes, two track styles and a track display type.
 */
package com.aldador.aldadorMap;

/** Codes of length units, file formats, coordinate systems and track styles handed to the engine. */
public final class LengthUnitIds {
	/**
	 * The coordinate codes are 0 and 1, so an int field left at its default of 0 means GCJ02.
	 */
	public static final int COORD_TYPE_CGCS2000 = 1;
	public static final int COORD_TYPE_GCJ02 = 0;
	/**
	 * File-format codes run from 1 to 15 with no gaps or repeats; none is 0.
	 */
	public static final int FILE_TYPE_CSV = 12;
	public static final int FILE_TYPE_DJI_KMZ = 6;
	public static final int FILE_TYPE_DWG = 10;
	public static final int FILE_TYPE_DXF = 9;
	public static final int FILE_TYPE_GEOJSON = 3;
	public static final int FILE_TYPE_GPX = 7;
	public static final int FILE_TYPE_KML = 14;
	public static final int FILE_TYPE_KMZ = 15;
	public static final int FILE_TYPE_OVJSN = 2;
	public static final int FILE_TYPE_OVKML = 4;
	public static final int FILE_TYPE_OVKMZ = 5;
	public static final int FILE_TYPE_OVOBJ = 1;
	public static final int FILE_TYPE_PLT = 8;
	public static final int FILE_TYPE_SHP = 13;
	public static final int FILE_TYPE_TXT = 11;
	/**
	 * Codes repeat across groups (LENGTH_KM and HIDDEN_WIDTH_STYLE are both 2), so a value means
	 * something only together with the group it was taken from.
	 */
	public static final int HIDDEN_WIDTH_STYLE = 2;
	public static final int LENGTH_KM = 2;
	public static final int LENGTH_KM_METER = 3;
	public static final int LENGTH_METER = 0;
	public static final int LENGTH_METER_CM = 1;
	public static final int LOCKED_STYLE = 1;
	public static final int trackShowType = 0;
}
