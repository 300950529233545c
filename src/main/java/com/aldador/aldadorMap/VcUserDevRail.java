package com.aldador.aldadorMap;

import java.io.Serializable;

/** A fence (rail) around a point, with alert flags. */
public class VcUserDevRail implements Serializable {
	public int iRadius;
	public int bFlag;
	public float dlng;
	public float dlat;
}
