package com.aldador.aldadorMap;

import java.io.Serializable;

/** A map point: longitude/latitude, map pixel, level and map type. */
public class VcMapPoint implements Serializable {
	public int mapx;
	public int mapy;
	public int iLevel;
	public int iMapType;
	public double lat;
	public double lng;
}
