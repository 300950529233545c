package com.aldador.aldadorMap;

/** How a track is drawn (the fields are MapTrackDraw's), with the distance options. */
public class VcMapTrackDraw extends MapTrackDraw {
	public int iAddDistStart;
	public int bAddDistDire;
}
