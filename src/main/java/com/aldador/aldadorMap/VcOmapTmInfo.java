package com.aldador.aldadorMap;

/** Duration and position of a tour, in seconds. */
public class VcOmapTmInfo {
	public int msDuration;
	public int msCurrent;
}
